# Unpacks the AARs and makes R for the app and for every AAR's package with Debian's aapt.
set -e
cd "$(dirname "$0")"
# The fonts the code loads by name: copies of Debian's DejaVu fonts under those names.
D=/usr/share/fonts/truetype/dejavu; A=src/main/assets; mkdir -p $A
cp $D/DejaVuSans-ExtraLight.ttf $A/GeosansLight.ttf; cp $D/DejaVuSans-ExtraLight.ttf $A/Roboto-Light.ttf
cp $D/DejaVuSans-Bold.ttf $A/Roboto-Black.ttf; cp $D/DejaVuSerif-Italic.ttf $A/Cookie-Regular.ttf
cp $D/DejaVuSansCondensed-Bold.ttf $A/LondrinaSolid-Regular.otf
S=""; P=""
for f in target/aar-files/*.aar; do
  d=target/aars/$(basename $f .aar); mkdir -p $d; (cd $d && jar xf ../../../$f)
  [ -d "$d/res" ] && S="$S -S $d/res"
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2); P="$P:$p"
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets $S --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
