# Unpacks the AARs and makes R for the app and for every AAR's package with Debian's aapt.
set -e
cd "$(dirname "$0")"
S=""; P=""
for f in target/aar-files/*.aar; do
  d=target/aars/$(basename $f .aar); mkdir -p $d; (cd $d && jar xf ../../../$f)
  [ -d "$d/res" ] && S="$S -S $d/res"
  p=$(grep -o 'package="[^"]*"' $d/AndroidManifest.xml | cut -d'"' -f2); P="$P:$p"
done
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -A src/main/assets $S --extra-packages ${P#:} \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
