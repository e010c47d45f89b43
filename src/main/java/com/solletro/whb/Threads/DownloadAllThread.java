/*
 * Downloads every picture and category cover the app has loaded into an offline folder, writes the
 * lists next to them, and reports back to a listener on the UI thread. run() first creates both
 * picture folders and copies ThreadPoolAndBase.mainList and the category map. It then downloads
 * one file at a time and reports progress after each. It serializes the four list files only after
 * all downloads succeed. The first IOException ends the pass and reports failed with the exception
 * text instead of finished; nothing already written is removed.
 */
package com.solletro.whb.Threads;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.Objects.Category_simple;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Saves everything offline mode reads back under <external storage>/<app_name>/.Offline/: the
 * pictures of the content list in GeneralContent, the category covers in IndexContent, and the
 * index, content, top and newcomer lists as serialized files. The lists are the ones the app has
 * loaded; the callbacks run on the UI thread, finished() only after everything is written.
 */
public class DownloadAllThread implements Runnable {

    /**
     * Callbacks the caller implements; run() invokes each one through runOnUiThread, so
     * implementations may touch views.
     */
    public interface globalDownloader {
        void failed(String error);

        void finished();

        /**
         * progress counts finished downloads from 1 to max; text is the same pair formatted, e.g.
         * "3 / 12".
         */
        void progressUpdate(int progress, int max, String text);
    }

    private final Activity activity;
    private final globalDownloader listener;

    public DownloadAllThread(Activity activity, globalDownloader listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public void run() {
        // The result of mkdirs is ignored; if a folder is missing, the first FileOutputStream in
        // download throws and the pass ends in failed.
        File folder = new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app_name) + "/.Offline/");
        File general = new File(folder, "GeneralContent");
        File index = new File(folder, "IndexContent");
        general.mkdirs();
        index.mkdirs();

        // Shallow copies, so the loops and the written ContentList see one fixed set even if the
        // shared lists are replaced meanwhile.
        ArrayList<PicObject> content = new ArrayList<>(ThreadPoolAndBase.mainList);
        ArrayList<Category_simple> cats = new ArrayList<>(ThreadPoolAndBase.categories.values());
        // max is fixed before any download: with 20 pictures and 5 categories updates run from 1 /
        // 25 to 25 / 25; with both empty only the list files are written.
        int max = content.size() + cats.size();
        int done = 0;
        try {
            for (PicObject pic : content) {
                // The file is stored under the picture's own name, so pictures with equal names
                // share one file.
                download(pic.getUrl().concat(pic.getPicName()), new File(general, pic.getPicName()));
                progress(++done, max);
            }
            // The saved index points at the saved covers, so the category list shows them offline.
            HashMap<Integer, Category_simple> offlineIndex = new HashMap<>();
            for (Category_simple cat : cats) {
                // The copy put into offlineIndex carries a file URI of the saved cover instead of
                // its web URL; the loaded category objects stay unchanged.
                File cover = new File(index, String.valueOf(cat.getID()));
                download(cat.getUrl(), cover);
                offlineIndex.put(cat.getID(), new Category_simple(cat.getID(), cat.getName(),
                        Uri.fromFile(cover).toString(), cat.getSortvalue(), cat.getColor()));
                progress(++done, max);
            }
            // Written only after every download succeeded, so a failed pass writes no list file.
            write(new File(folder, "Top250List.desire"), ranked(ThreadPoolAndBase.top50List, content, true));
            write(new File(folder, "NewcomerList.desire"), ranked(ThreadPoolAndBase.newcomerList, content, false));
            write(new File(folder, "ContentList.desire"), content);
            write(new File(folder, "IndexList.desire"), offlineIndex);
        } catch (final IOException e) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.failed(e.toString());
                }
            });
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.finished();
            }
        });
    }

    private void progress(final int progress, final int max) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.progressUpdate(progress, max, progress + " / " + max);
            }
        });
    }

    /**
     * The list as loaded, or, when it was not loaded yet, the content ranked by top or newcomer
     * score, at most 251 entries like the PLUS request.
     */
    private static ArrayList<PicObject> ranked(ArrayList<PicObject> loaded, ArrayList<PicObject> content, final boolean top) {
        // A loaded list is copied as is, without ranking or trimming.
        if (loaded != null) {
            return new ArrayList<>(loaded);
        }
        ArrayList<PicObject> list = new ArrayList<>(content);
        Collections.sort(list, new Comparator<PicObject>() {
            @Override
            public int compare(PicObject o1, PicObject o2) {
                // Descending by score: for scores 7 and 3 the comparator gives 3 - 7 = -4, so 7
                // comes first.
                return top ? o2.getTopscore() - o1.getTopscore() : o2.getNewcomerscore() - o1.getNewcomerscore();
            }
        });
        // Copying the subList view into a new ArrayList makes the written object a serializable
        // ArrayList; 30 pictures keep all 30, 400 keep the first 251.
        return new ArrayList<>(list.subList(0, Math.min(251, list.size())));
    }

    private static void download(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Any final status other than 200 fails the whole pass, naming the code and URL.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at end of stream; a blocking read into a non-empty buffer does not
            // return 0.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            out.close();
            in.close();
        } finally {
            // disconnect runs whether the copy succeeded or threw.
            connection.disconnect();
        }
    }

    private static void write(File file, Object object) throws IOException {
        // Each list file holds one serialized object, so the reader must cast to the type written
        // here.
        ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(file));
        oos.writeObject(object);
        oos.close();
    }
}
