/*
 * Drives the favourites flow end to end: the favourites tab starts empty, the heart in the
 * fullscreen viewer marks a picture, the tab then lists it, its "use" button saves it as wallpaper
 * after a storage grant, and reopening it from the list lets the heart remove it again.
 * openPicture and grantStorage are package-visible and reused by the other job tests; they read
 * the app's static fragment fields, so they only work after AppHost.start. Counters on
 * AppHost.server confirm that the favourite and download actions reach the backend.
 */
package com.solletro.whb.jobs;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.solletro.whb.AppHost;
import com.solletro.whb.Fragments.*;
import com.solletro.whb.Helper.*;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J7 favourites. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesJobsTest {

    /**
     * Walks from the main list to the category grid to the viewer by zero-based child index, so
     * only rows already laid out can be clicked. Each step polls up to 20 seconds because the
     * lists fill asynchronously, and the last wait needs the cover drawable loaded so callers can
     * read ThreadPoolAndBase.showing right after.
     */
    static void openPicture(int category, int picture) {
        AppHost.waitFor("categories", 20000, () -> frag_main_1.frag_main_1_listview.getChildCount() > category);
        frag_main_1.frag_main_1_listview.getChildAt(category).performClick();
        AppHost.waitFor("grid", 20000, () -> frag_category_detail.grid != null && frag_category_detail.grid.getChildCount() > picture);
        frag_category_detail.grid.getChildAt(picture).performClick();
        AppHost.waitFor("viewer", 20000, () -> MainActivity.isFullScreenOn && frag_fullscreen.cover != null && frag_fullscreen.cover.getDrawable() != null);
    }

    /**
     * The permissions are granted in the shadow application before the callback is replayed with
     * the caller's requestCode, so the save or share that asked for them resumes as if the user
     * had accepted both.
     */
    static void grantStorage(MainActivity main, int requestCode) {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        main.onRequestPermissionsResult(requestCode, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Selects a tab by index (0 is the main list and 2 the favourites list in these tests) and
     * idles so the tab's fragment is shown before it is read.
     */
    private static void showTab(int tab) {
        MainActivity.tabLayout.getTabAt(tab).select();
        AppHost.idle(1000);
    }

    @Test
    public void heartListsOpensAndUsesFavourites() throws Exception {
        MainActivity main = AppHost.start();
        showTab(2);
        assertEquals(View.VISIBLE, frag_main_3.no_favs.getVisibility());
        showTab(0);
        openPicture(0, 0);
        // The id is kept so the server counters and the saved file name can be checked after the
        // viewer has closed.
        int id = ThreadPoolAndBase.showing.getId();
        ImageView heart = frag_fullscreen.mainView.findViewById(R.id.fs_fav);
        heart.performClick();
        assertTrue(FavoriteStore.isPicFavorite(ThreadPoolAndBase.showing));
        assertEquals(R.drawable.fav_on, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // The server counter is updated asynchronously, so this polls until exactly one favourite
        // is recorded for the id.
        AppHost.waitFor("favourites counter", 10000, () -> AppHost.server.count("Favorites", id) == 1);
        main.onBackPressed();
        showTab(2);
        ListView list = frag_main_3.frag_main_3_listview;
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.INVISIBLE, frag_main_3.no_favs.getVisibility());

        // The "use" button asks for storage with request code 1221; once granted, the picture is
        // written to WHB/wp_<id>.png and a chooser is started whose inner intent carries that
        // file's Uri as EXTRA_STREAM.
        list.getChildAt(0).findViewById(R.id.use).performClick();
        assertEquals(1221, shadowOf(main).getLastRequestedPermission().requestCode);
        grantStorage(main, 1221);
        File file = new File(Environment.getExternalStorageDirectory(), "WHB/wp_" + id + ".png");
        AppHost.waitFor("download counter", 20000, () -> AppHost.server.count("Download", id) == 1);
        assertTrue(file.length() > 0);
        // started() pops the chooser intent; the intent it wraps is read from EXTRA_INTENT.
        Intent offered = MenuJobsTest.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), offered.getParcelableExtra(Intent.EXTRA_STREAM));

        // Opening from the favourites list shows the same picture, with "Favorites" as the
        // viewer's caption.
        list.getChildAt(0).performClick();
        AppHost.waitFor("viewer", 10000, () -> MainActivity.isFullScreenOn);
        assertEquals(id, ThreadPoolAndBase.showing.getId());
        assertEquals("Favorites", frag_fullscreen.desc.getText().toString());
        heart.performClick();
        assertFalse(FavoriteStore.isPicFavorite(ThreadPoolAndBase.showing));
        assertEquals(R.drawable.fav_off, shadowOf(heart.getDrawable()).getCreatedFromResId());
        // After leaving the viewer the list is expected to refresh to zero rows and show no_favs
        // again.
        main.onBackPressed();
        AppHost.idle(1000);
        assertEquals(0, frag_main_3.frag_main_3_listview.getAdapter().getCount());
        assertEquals(View.VISIBLE, frag_main_3.no_favs.getVisibility());
    }
}
