/*
 * Follows a PLUS member through offline data in German: a download that fails when the server is
 * unreachable, a full download with progress, deleting it, downloading again, then a cold start
 * without network that loads lists and images from WHB/.Offline. The four list files in LISTS show
 * whether offline data exists. tapWeiter and download share the confirm-then-progress sequence
 * behind the member dialog's off button, which offers deletion instead when data is present.
 */
package com.solletro.whb.jobs;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.solletro.whb.AppHost;
import com.solletro.whb.Fragments.frag_category_detail;
import com.solletro.whb.Fragments.frag_fullscreen;
import com.solletro.whb.Fragments.frag_main_1;
import com.solletro.whb.Fragments.frag_noconnection;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.Category_simple;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.R;
import com.solletro.whb.Splashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J18 offline data: download with progress, a failed download, delete, and an offline start from the files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class OfflineJobsTest {

    /**
     * List files written to WHB/.Offline; all are absent after a failure or deletion and present
     * after a successful download.
     */
    private static final String[] LISTS = {"IndexList.desire", "ContentList.desire", "Top250List.desire", "NewcomerList.desire"};

    @Test
    public void plusMemberDownloadsDeletesAndStartsOfflineFromTheFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Partner apps are installed before start, and the test waits until the app reports PLUS
        // active, since the offline option sits in the member dialog.
        AppHost.install(AppHost.PARTNER_APPS);
        MainActivity main = AppHost.start();
        assertEquals("DE", ThreadPoolAndBase.getLanguage());
        AppHost.waitFor("PLUS", 30000, () -> ThreadPoolAndBase.isPLUSAppsActivated(app));
        File dir = new File(Environment.getExternalStorageDirectory(), "WHB/.Offline");
        // Snapshot of the pictures, taken before the offline start reloads mainList, so the file
        // checks and the final count compare against it.
        ArrayList<PicObject> pictures = new ArrayList<>(ThreadPoolAndBase.mainList);

        main.onOptionsItemSelected(MainActivity.menu.findItem(R.id.myPlus));
        Dialog member = ShadowDialog.getLatestDialog();
        // Without offline data the off button first asks for storage with request code 231; the
        // granted result is replayed by hand.
        member.findViewById(R.id.off).performClick();
        assertEquals(231, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(231, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // The proxy port is saved before DiscoverJobsTest.unreachable and written back after the
        // failed run, so the next download reaches the server again.
        String port = System.getProperty("http.proxyPort");
        DiscoverJobsTest.unreachable();
        ProgressDialog progress = tapWeiter();
        // A failed download closes its progress dialog, leaves no list file and keeps the offline
        // switch off.
        AppHost.waitFor("the failed download", 60000, () -> !progress.isShowing());
        System.setProperty("http.proxyPort", port);
        for (String list : LISTS) {
            assertFalse(list, new File(dir, list).exists());
        }
        assertFalse(((Switch) member.findViewById(R.id.offline)).isChecked());

        ProgressDialog progress2 = download(member);
        // Progress counts one step per file, pictures plus categories: with 10 pictures and 6
        // categories max is 16, and a finished download ends at 16.
        assertEquals(pictures.size() + ThreadPoolAndBase.categories.size(), progress2.getMax());
        assertEquals(progress2.getMax(), progress2.getProgress());
        for (String list : LISTS) {
            assertTrue(list, new File(dir, list).isFile());
        }
        // Each picture is stored under GeneralContent by its name and each category cover under
        // IndexContent by its ID, all non-empty.
        for (PicObject pic : pictures) {
            assertTrue(pic.getPicName(), new File(dir, "GeneralContent/" + pic.getPicName()).length() > 0);
        }
        for (Category_simple cat : ThreadPoolAndBase.categories.values()) {
            assertTrue(cat.getName(), new File(dir, "IndexContent/" + cat.getID()).length() > 0);
        }
        assertTrue(((Switch) member.findViewById(R.id.offline)).isChecked());

        // With data present, off asks to delete; confirming removes the lists and empties both
        // folders while the folders remain, so list() is not null.
        member.findViewById(R.id.off).performClick();
        AlertDialog delete = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sollen die Offline Daten gelöscht werden?", ((TextView) delete.findViewById(android.R.id.message)).getText().toString());
        delete.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (String list : LISTS) {
            assertFalse(list, new File(dir, list).exists());
        }
        assertEquals(0, new File(dir, "GeneralContent").list().length);
        assertEquals(0, new File(dir, "IndexContent").list().length);
        assertFalse(((Switch) member.findViewById(R.id.offline)).isChecked());

        // The data is downloaded again for the offline start; member_ok must be visible on screen
        // before it is tapped.
        download(member);
        View ok = member.findViewById(R.id.member_ok);
        assertTrue(ok.getGlobalVisibleRect(new Rect()));
        ok.performClick();
        assertFalse(member.isShowing());
        // With the server stopped and no active network, the splash shows frag_noconnection, whose
        // offl button sets the offline preference.
        AppHost.server.stop();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<Splashscreen> splash = AppHost.startSplash();
        AppHost.waitFor("frag_noconnection", 10000, () -> splash.get().getSupportFragmentManager().findFragmentById(R.id.spash_container) instanceof frag_noconnection);
        splash.get().findViewById(R.id.offl).performClick();
        assertTrue(app.getSharedPreferences("offline", 0).getBoolean("offline", false));
        // A new MainActivity loads from the files: mainList matches the snapshot, there are 6 user
        // categories, and their cover URLs point into .Offline/IndexContent/.
        Robolectric.buildActivity(MainActivity.class, AppHost.mainIntent()).setup();
        assertEquals(pictures.size(), ThreadPoolAndBase.mainList.size());
        assertEquals(6, ThreadPoolAndBase.user_categories.size());
        RecyclerView list = frag_main_1.frag_main_1_listview;
        AppHost.waitFor("the covers", 20000, () -> list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.fragment_main_3_content_cover)).getDrawable() != null);
        assertTrue(ThreadPoolAndBase.user_categories.get(0).getUrl().contains(".Offline/IndexContent/"));
        list.getChildAt(0).performClick();
        AppHost.waitFor("the category grid", 20000, () -> frag_category_detail.grid != null && frag_category_detail.grid.getChildCount() > 0
                && ((ImageView) frag_category_detail.grid.getChildAt(0).findViewById(R.id.detail_cover)).getDrawable() != null);
        assertEquals(6, frag_category_detail.grid.getAdapter().getCount());
        frag_category_detail.grid.getChildAt(0).performClick();
        AppHost.waitFor("the viewer", 10000, () -> frag_fullscreen.mainView != null && frag_fullscreen.mainView.isShown());
        // fs_next from the first picture leads to id 122, whose info link comes from the offline
        // content list.
        frag_fullscreen.mainView.findViewById(R.id.fs_next).performClick();
        assertEquals(122, ThreadPoolAndBase.showing.getId());
        assertEquals("https://photos.example/u/nebula", ((TextView) frag_fullscreen.mainView.findViewById(R.id.fs_info)).getText().toString());
    }

    /**
     * Confirms the "Weiter" prompt and idles the main looper so the ProgressDialog is shown before
     * it is read as the latest dialog.
     */
    private static ProgressDialog tapWeiter() {
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Weiter", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (ProgressDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Starts a download and waits up to 60 seconds until a new dialog replaces the progress one as
     * latest, expects the "Erfolgreich!" title, dismisses it and returns the progress dialog for
     * its max and progress checks.
     */
    private static ProgressDialog download(Dialog member) {
        member.findViewById(R.id.off).performClick();
        ProgressDialog progress = tapWeiter();
        AppHost.waitFor("Erfolgreich!", 60000, () -> ShadowDialog.getLatestDialog() != progress);
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertEquals("Erfolgreich!", ((TextView) done.findViewById(R.id.alertTitle)).getText().toString());
        done.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        return progress;
    }
}

