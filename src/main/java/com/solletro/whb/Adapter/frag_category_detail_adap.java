/*
 * Supplies the image grid for one category. The constructor takes its list from
 * ThreadPoolAndBase.createCategoryList and applies the sort mode saved under "sortmode" in the
 * "sort" preferences, and changeSort can reorder the list again later and refresh the grid.
 * getView loads each tile either from the offline folder on external storage or from the server's
 * max300 size. In online mode it also prefetches the next two images. Tapping a tile stores the
 * picture and its index in ThreadPoolAndBase before MainActivity.showFullScreen(0) opens it, so
 * the full-screen view relies on those static fields being set first.
 */
package com.solletro.whb.Adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.Objects.SquareImageView;
import com.solletro.whb.R;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class frag_category_detail_adap extends ArrayAdapter<PicObject> {

    /**
     * Replaced in the constructor, then reordered in place by changeSort; getCount and getView
     * both index into it, so positions always follow the current sort.
     */
    ArrayList<PicObject> picList = new ArrayList<>();

    public frag_category_detail_adap(Context context, int resource) throws ParseException {
        super(context, resource);
        picList = ThreadPoolAndBase.createCategoryList(getContext());
        // Mode 2 is both the default when nothing is saved and the mode that skips sorting here,
        // so the list keeps createCategoryList's order; any other saved mode, e.g. 0, runs
        // changeSort(0) once.
        int sortmode = getContext().getSharedPreferences("sort", Context.MODE_PRIVATE).getInt("sortmode", 2);
        if (sortmode != 2) {
            changeSort(sortmode);
        }
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Recycled views are reused, so the listener and image below are set again on every bind
        // to replace the previous position's data.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.frag_main_1_detail_content, null);
        }
        // The listener captures position, so it is recreated on each bind rather than set once at
        // inflation.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ThreadPoolAndBase.setShowing(picList.get(position));
                // Both indexes get the same value; the full-screen view reads them back from
                // ThreadPoolAndBase.
                ThreadPoolAndBase.currentCategoryPosition = position;
                ThreadPoolAndBase.contentListPosition = position;
                MainActivity.showFullScreen(0);
            }
        });
        SquareImageView pic = convertView.findViewById(R.id.detail_cover);

        SharedPreferences pref = MainActivity.acti.getSharedPreferences("offline", Context.MODE_PRIVATE);
        // The flag is read on every bind, so switching offline mode changes the source for tiles
        // as they are next drawn.
        if (pref.getBoolean("offline", false)) {
            File imagesFolder = new File(Environment.getExternalStorageDirectory(), MainActivity.context.getString(R.string.app_name) + "/.Offline/GeneralContent/");
            // mkdirs returns false when the folder already exists; the result is not checked,
            // because only the file lookup below matters.
            imagesFolder.mkdirs();
            File file = new File(imagesFolder, picList.get(position).getPicName());
            // Guards the name taken from the PicObject: a name such as "../x.jpg" resolves outside
            // GeneralContent and gets the error icon instead of being loaded.
            if (isInsideFolder(imagesFolder, file)) {
                Picasso.with(getContext()).load(file).into(pic);
            } else {
                pic.setImageResource(R.mipmap.cat_error);
            }
        } else {
            Picasso.with(getContext()).load(picList.get(position).getUrl().concat("/max300/").
                    concat(picList.get(position).getPicName()))
                    .error(R.mipmap.cat_error)
                    .into(pic);
            // fetch() only warms Picasso's cache; the size checks stop at the list end, so the
            // last tile prefetches nothing and the one before it prefetches one image.
            if (picList.size() > (position + 1)) {
                Picasso.with(MainActivity.context).load(picList.get(position + 1).getUrl().concat("/max300/").concat(picList.get(position + 1).getPicName())).fetch();
            }
            if (picList.size() > (position + 2)) {
                Picasso.with(MainActivity.context).load(picList.get(position + 2).getUrl().concat("/max300/").concat(picList.get(position + 2).getPicName())).fetch();
            }
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return picList.size();
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the appended separator
     * keeps a sibling such as GeneralContentX from matching GeneralContent. An IOException while
     * resolving counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String folderPath = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(folderPath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reorders picList in place: 0 = top score descending, 1 = newcomer score descending, 2 = date
     * newest first, 3 = date oldest first, 4 = random. Other modes keep the current order but still
     * notify. A null list does nothing.
     */
    public void changeSort(int sortMode) {
        if (picList != null) {
            switch (sortMode) {
                case 0:
                    Collections.sort(picList, new Comparator<PicObject>() {
                        @Override
                        public int compare(PicObject o1, PicObject o2) {
                            return o1.getTopscore() - o2.getTopscore();
                        }
                    });

                    // Sorting ascending and then reversing gives descending scores; equal scores
                    // end up in the reverse of their order after the stable sort.
                    Collections.reverse(picList);
                    break;
                case 1:
                    Collections.sort(picList, new Comparator<PicObject>() {
                        @Override
                        public int compare(PicObject o1, PicObject o2) {
                            return o1.getNewcomerscore() - o2.getNewcomerscore();
                        }
                    });
                    Collections.reverse(picList);
                    break;
                case 2:
                    Collections.sort(picList, new Comparator<PicObject>() {
                        Date startDateTime1;
                        Date startDateTime2;

                        @Override
                        public int compare(PicObject o1, PicObject o2) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            try {
                                startDateTime1 = dateFormat.parse(o1.getDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            try {
                                startDateTime2 = dateFormat.parse(o2.getDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return startDateTime1.compareTo(startDateTime2);
                        }
                    });
                    // Reversing the ascending date order puts the newest "yyyy-MM-dd HH:mm:ss"
                    // date first.
                    Collections.reverse(picList);
                    break;
                case 3:
                    Collections.sort(picList, new Comparator<PicObject>() {
                        Date startDateTime1;
                        Date startDateTime2;

                        @Override
                        public int compare(PicObject o1, PicObject o2) {
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            try {
                                startDateTime1 = dateFormat.parse(o1.getDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            try {
                                startDateTime2 = dateFormat.parse(o2.getDate());
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            return startDateTime1.compareTo(startDateTime2);
                        }
                    });
                    // No reverse here, so mode 3 leaves the oldest date first.
                    break;
                case 4:
                    Collections.shuffle(picList);
                    break;
            }
            // notifyDataSetChanged makes the grid ask for the count and views again, which is how
            // a new order becomes visible.
            notifyDataSetChanged();
        }
    }
}
