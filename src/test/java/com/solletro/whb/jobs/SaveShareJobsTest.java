/*
 * Tests saving and sharing a picture from the fullscreen viewer without PLUS, with banners
 * visible. MediaProvider answers inserts for the "media" authority and captures whatever the share
 * path writes, so the test can check the bytes and the returned uri. save() clicks save and waits
 * until the stub server has counted exactly that many Download hits for the picture. The test runs
 * in order: permission, first save with its dialog, two more saves, share, then back press, which
 * brings up the rate popup.
 */
package com.solletro.whb.jobs;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import com.solletro.whb.AppHost;
import com.solletro.whb.Fragments.*;
import com.solletro.whb.Helper.*;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J8 save, J9 share, J20 rate popup after saves, J27 banners without PLUS. */
@RunWith(RobolectricTestRunner.class)
public class SaveShareJobsTest {

    /**
     * Only insert does real work; the other methods return fixed values, and query returns null.
     */
    public static class MediaProvider extends ContentProvider {
        static Uri image;
        /**
         * Static so the test can read what the app wrote; it is never cleared, so writes from
         * every insert accumulate.
         */
        static final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        public boolean onCreate() { return true; }
        public Uri insert(Uri uri, ContentValues values) {
            // Appends "1" to the inserted uri and routes ContentResolver writes to that uri into
            // bytes.
            image = Uri.withAppendedPath(uri, "1");
            shadowOf(getContext().getContentResolver()).registerOutputStream(image, bytes);
            return image;
        }
        public int update(Uri uri, ContentValues values, String where, String[] args) { return 1; }
        public int delete(Uri uri, String where, String[] args) { return 0; }
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        public String getType(Uri uri) { return null; }
    }

    static void registerMediaStore() {
        ProviderInfo info = new ProviderInfo();
        // "media" is the authority of MediaStore, so the app's MediaStore inserts reach
        // MediaProvider.
        info.authority = "media";
        Robolectric.buildContentProvider(MediaProvider.class).create(info);
    }

    static void save(int id, int count) {
        frag_fullscreen.save.performClick();
        // Waits up to 20 s for the Download counter to equal count exactly, so an extra hit also
        // fails.
        AppHost.waitFor("save " + count, 20000, () -> AppHost.server.count("Download", id) == count);
    }

    @Test
    public void saveOffersDialogCountsAndShareGoesThroughMediaStore() throws Exception {
        registerMediaStore();
        MainActivity main = AppHost.start();
        FavoritesJobsTest.openPicture(0, 0);
        int id = ThreadPoolAndBase.showing.getId();
        assertEquals(View.VISIBLE, frag_category_detail.mAdView.getVisibility());
        AppHost.waitFor("viewer banner", 5000, () -> frag_fullscreen.mAdView.getVisibility() == View.VISIBLE);

        frag_fullscreen.save.performClick();
        // The first save asks for storage permission with request code 0; grantStorage answers it
        // and the save then continues.
        assertEquals(0, shadowOf(main).getLastRequestedPermission().requestCode);
        FavoritesJobsTest.grantStorage(main, 0);
        AppHost.waitFor("first save", 20000, () -> AppHost.server.count("Download", id) == 1);
        File file = new File(Environment.getExternalStorageDirectory(), "WHB/wp_" + id + ".png");
        assertTrue(file.length() > 0);
        // The first save shows the saved dialog; its options are tested before it is closed.
        Dialog saved = ShadowDialog.getLatestDialog();
        assertTrue(saved.isShowing());
        saved.findViewById(R.id.dia_saved_small).performClick();
        // The small option starts a chooser whose wrapped intent is ATTACH_DATA for the saved
        // file.
        Intent attach = MenuJobsTest.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals(Uri.fromFile(file), attach.getData());
        // Tapping the wrap ticks the checkbox; after that, the next save only toasts and shows no
        // new dialog, as assertSame checks.
        saved.findViewById(R.id.dia_save_wrap).performClick();
        assertTrue(((CheckBox) saved.findViewById(R.id.dia_check)).isChecked());
        saved.findViewById(R.id.dia_close).performClick();
        assertFalse(saved.isShowing());
        save(id, 2);
        assertEquals("Picture saved!", ShadowToast.getTextOfLatestToast());
        assertSame(saved, ShadowDialog.getLatestDialog());
        save(id, 3);

        // Sharing counts a Shares hit, writes the picture through MediaProvider and sends the uri
        // it returned as EXTRA_STREAM.
        frag_fullscreen.mainView.findViewById(R.id.fs_share).performClick();
        AppHost.waitFor("share counter", 10000, () -> AppHost.server.count("Shares", id) == 1);
        assertTrue(MediaProvider.bytes.size() > 0);
        Intent send = MenuJobsTest.started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(MediaProvider.image, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("https://link.example/whb"));

        // After the three saves, going back opens the simple rate dialog.
        main.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog() instanceof dialog_rate_simple);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
