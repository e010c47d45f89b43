/*
 * Checks the offline files that ThreadPoolAndBase keeps under WHB/.Offline on external storage.
 * restoreContentList must read back a stored picture list and return null for other content.
 * DownloadAllThread must write files that each restore method reads back to match the in-memory
 * lists. In offline mode, the category grid must show its error image for a file name that points
 * outside the folder. The write helper stores any object in ContentList.desire, so restore can be
 * fed content the app does not write itself.
 */
package com.solletro.whb.rules;

import android.net.Uri;
import android.os.Environment;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.solletro.whb.Adapter.frag_category_detail_adap;
import com.solletro.whb.AppHost;
import com.solletro.whb.Fragments.frag_main_1_placeholder;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.Category_simple;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.R;
import com.solletro.whb.Threads.DownloadAllThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules under J18: offline files written and read back, foreign classes refused, names outside the folder refused. */
@RunWith(RobolectricTestRunner.class)
public class OfflineRulesTest {

    static List<Integer> ids(List<PicObject> list) {
        return list.stream().map(PicObject::getId).collect(Collectors.toList());
    }

    /**
     * offline("") is the WHB/.Offline folder itself.
     */
    static File offline(String name) {
        return new File(Environment.getExternalStorageDirectory(), "WHB/.Offline/" + name);
    }

    /**
     * Creates the folder first, since FileOutputStream cannot create missing parent folders. Each
     * call replaces ContentList.desire.
     */
    static void write(Object o) throws Exception {
        offline("").mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(offline("ContentList.desire")))) {
            out.writeObject(o);
        }
    }

    @Test
    public void contentListReadsBackPicturesButRefusesForeignClasses() throws Exception {
        AppHost.startSplash();
        PicObject pic = new PicObject(7, "http://images.example/", "p7.png", new ArrayList<>(Arrays.asList("space")), "src", "2024-01-01 10:00:00", true, 1, 2);
        write(new ArrayList<>(Arrays.asList(pic)));
        ArrayList<PicObject> back = ThreadPoolAndBase.restoreContentList();
        assertEquals(Arrays.asList(7), ids(back));
        assertEquals("space", back.get(0).getCategory().get(0));
        // A TreeMap is not a list, so restore is expected to return null.
        write(new TreeMap<>());
        assertNull(ThreadPoolAndBase.restoreContentList());
        // The outer object is an ArrayList, but its element is a URI, not a PicObject. Restore
        // still returns null, so element classes are checked as well.
        write(new ArrayList<Object>(Arrays.asList(new java.net.URI("http://x.example/"))));
        assertNull(ThreadPoolAndBase.restoreContentList());
    }

    @Test
    public void downloadAllWritesTheListsTheRestoreMethodsReadBack() throws Exception {
        MainActivity main = AppHost.start();
        // loadTop50 fills newcomerList and top50List asynchronously, so both are awaited before
        // the download starts.
        ThreadPoolAndBase.loadTop50(main);
        AppHost.waitFor("top and newcomer lists", 30000, () -> ThreadPoolAndBase.newcomerList != null && ThreadPoolAndBase.top50List != null);
        // A one-element array lets the anonymous listener set a flag that the wait lambda can
        // read.
        boolean[] finished = {false};
        new Thread(new DownloadAllThread(main, new DownloadAllThread.globalDownloader() {
            public void failed(String error) {
                throw new AssertionError(error);
            }

            public void finished() {
                finished[0] = true;
            }

            public void progressUpdate(int progress, int max, String text) {
            }
        })).start();
        // The download runs on its own thread; the test waits up to 60 seconds for the finished
        // callback.
        AppHost.waitFor("offline download", 60000, () -> finished[0]);

        // The id lists are compared in order, so restore must keep each list's order.
        assertEquals(ids(ThreadPoolAndBase.mainList), ids(ThreadPoolAndBase.restoreContentList()));
        assertEquals(ids(ThreadPoolAndBase.newcomerList), ids(ThreadPoolAndBase.restoreNewcomerList(main)));
        // restoreTop250List is expected to return top50List's ids.
        assertEquals(ids(ThreadPoolAndBase.top50List), ids(ThreadPoolAndBase.restoreTop250List(main)));
        assertTrue(ThreadPoolAndBase.top50List.size() > 0 && ThreadPoolAndBase.newcomerList.size() > 0);
        HashMap<Integer, Category_simple> index = ThreadPoolAndBase.getInstance().restoreIndexList();
        assertEquals(ThreadPoolAndBase.categories.keySet(), index.keySet());
        for (Category_simple cat : index.values()) {
            assertEquals(ThreadPoolAndBase.categories.get(cat.getID()).getName(), cat.getName());
            // The category URL is a URI; getPath drops the scheme, and canonical paths are
            // compared so that . or .. segments cannot cause a mismatch.
            File cover = new File(Uri.parse(cat.getUrl()).getPath());
            assertEquals(offline("IndexContent/" + cat.getID()).getCanonicalPath(), cover.getCanonicalPath());
            assertTrue(cover.length() > 0);
        }
        assertTrue(offline("GeneralContent/wp_101.png").length() > 0);
    }

    @Test
    public void offlineGridShowsTheErrorImageForANameOutsideTheOfflineFolder() throws Exception {
        MainActivity main = AppHost.start();
        // The offline flag in the "offline" preferences switches the adapter to reading files from
        // the offline folder.
        main.getSharedPreferences("offline", 0).edit().putBoolean("offline", true).commit();
        ThreadPoolAndBase.mainList = new ArrayList<>(Arrays.asList(
                new PicObject(1, "http://images.example/", "../x.png", new ArrayList<>(Arrays.asList("nature")), "s", "2024-02-01 10:00:00", false, 0, 0),
                new PicObject(2, "http://images.example/", "wp_101.png", new ArrayList<>(Arrays.asList("nature")), "s", "2024-01-01 10:00:00", false, 0, 0)));
        frag_main_1_placeholder.category_ = new Category_simple(1, "nature", "", 2, "#4CAF50");
        frag_category_detail_adap adap = new frag_category_detail_adap(main, R.layout.frag_main_1_detail_content);
        FrameLayout parent = new FrameLayout(main);
        // Passing a null convertView makes getView inflate a new row instead of reusing one.
        ImageView outside = adap.getView(0, null, parent).findViewById(R.id.detail_cover);
        assertNotNull(outside.getDrawable());
        // The Robolectric shadow tells which resource the drawable was made from, here the
        // cat_error mipmap.
        assertEquals(R.mipmap.cat_error, shadowOf(outside.getDrawable()).getCreatedFromResId());
        ImageView inside = adap.getView(1, null, parent).findViewById(R.id.detail_cover);
        AppHost.idle(1000);
        // The in-folder picture may still have no drawable after loading, so the test only rules
        // out the error image.
        assertTrue(inside.getDrawable() == null || shadowOf(inside.getDrawable()).getCreatedFromResId() != R.mipmap.cat_error);
    }
}
