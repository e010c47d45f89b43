/*
 * Tests the upload flow end to end: menu entry, storage permission, picture picker, details form,
 * disclaimer, POST to the stub server and final screen, plus the size and daily limits. Native
 * graphics mode makes bitmaps really encode and decode, so the uploaded picture's pixels can be
 * checked. The test writes a small red PNG and a 7,000,000-byte file into the public Pictures
 * folder. step() idles the main looper and returns the fragment now in the upload container, which
 * every helper uses to follow the steps. pick() runs the picker and hands its result back,
 * details() fills the form, and send() confirms the disclaimer and waits for the upload.
 */
package com.solletro.whb.jobs;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.solletro.whb.AppHost;
import com.solletro.whb.Fragments.frag_upload;
import com.solletro.whb.Fragments.frag_upload_disclaimer;
import com.solletro.whb.Fragments.frag_upload_final;
import com.solletro.whb.Fragments.frag_upload_placeholder;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J23 upload: menu entry, permission, picker, details, disclaimer, POST, final screen; size and daily limits. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadJobsTest {

    @Test
    public void pickedPictureIsUploadedWithItsDetailsAndTheLimitsRefuse() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        File small = new File(pictures, "mine.png");
        Bitmap red = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(small)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File big = new File(pictures, "big.jpg");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            // A 7,000,000-byte zero-filled file; it is refused by size before its content matters.
            file.setLength(7000000);
        }
        MainActivity main = AppHost.start();

        openUpload(main);
        step().getView().findViewById(R.id.upload_add).performClick();
        // Request code 100 is checked, then the grant and its result are delivered by hand.
        assertEquals(100, shadowOf(main).getLastRequestedPermission().requestCode);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        pick(main, big);
        // The oversized pick is refused with a toast and the flow stays on frag_upload.
        assertEquals("Bild zu groß! Wähle eine Anderes", ShadowToast.getTextOfLatestToast());
        assertTrue(step() instanceof frag_upload);

        step().getView().findViewById(R.id.upload_add).performClick();
        pick(main, small);
        // Kind 1 with only "http" as source is refused with a toast asking for a name or link; the
        // full link below gets through.
        View details = details(1, 3, "http");
        assertEquals("Bitte gebe deinen Name/Link ein!", ShadowToast.getTextOfLatestToast());
        ((EditText) details.findViewById(R.id.frag_upload_details_edit)).setText("https://photos.example/u/me");
        details.findViewById(R.id.frag_upload_details_button).performClick();
        send();
        assertTrue(step() instanceof frag_upload_final);
        StubServer.Upload upload = AppHost.server.uploads().get(0);
        // Category 3 and sourceIsLink 1 match the spinner position and radio choice passed to
        // details().
        assertEquals(3, upload.categoryId);
        assertEquals(1, upload.sourceIsLink);
        assertEquals("https://photos.example/u/me", upload.source);
        Bitmap sent = BitmapFactory.decodeByteArray(upload.image, 0, upload.image.length);
        // A red centre pixel shows the picture content arrived intact, whatever its size.
        assertEquals(Color.RED, sent.getPixel(sent.getWidth() / 2, sent.getHeight() / 2));
        // The expected text uses the decoded width and height, so it holds for any size the app
        // sends.
        assertEquals("Kept " + sent.getWidth() + "x" + sent.getHeight() + " picture for category 3, source \"https://photos.example/u/me\"",
                ShadowToast.getTextOfLatestToast());
        step().getView().findViewById(R.id.frag_upload_final_next).performClick();

        // 29 more uploads, n from 2 to 30, bring the day's total to 30.
        for (int n = 2; n <= 30; n++) {
            openUpload(main);
            step().getView().findViewById(R.id.upload_add).performClick();
            pick(main, small);
            details(0, 1, "Lena Berg");
            send();
            step().getView().findViewById(R.id.frag_upload_final_next).performClick();
        }
        openUpload(main);
        step().getView().findViewById(R.id.upload_add).performClick();
        pick(main, small);
        // The 31st pick is refused with the limit toast, the flow stays on frag_upload and the
        // server still holds 30 uploads.
        assertEquals("Limit erreicht, bitte versuche es morgen nochmal", ShadowToast.getTextOfLatestToast());
        assertTrue(step() instanceof frag_upload);
        assertEquals(30, AppHost.server.uploads().size());
    }

    private static void openUpload(MainActivity main) {
        main.onOptionsItemSelected(MainActivity.menu.findItem(R.id.upload));
        // Idles so the menu's fragment transaction is committed before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(step() instanceof frag_upload);
    }

    private static Fragment step() {
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the container through the static fragment manager kept by frag_upload_placeholder.
        return frag_upload_placeholder.fr.findFragmentById(R.id.frag_upload_placeholder_container);
    }

    private static void pick(MainActivity main, File file) {
        IntentForResult started;
        // Skips earlier started-for-result activities until it reaches the picker's intent.
        do {
            started = shadowOf(main).getNextStartedActivityForResult();
        } while (!started.intent.getComponent().getClassName().equals(AlbumSelectActivity.class.getName()));
        // The picker must have been started with request code 2000.
        assertEquals(2000, started.requestCode);
        AlbumSelectActivity picker = Robolectric.buildActivity(AlbumSelectActivity.class, started.intent).setup().get();
        // The picker's list is the first child of its content view.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < list.getCount(); i++) {
            // Clicks each list item whose path equals the chosen file.
            if (list.getItemAtPosition(i).equals(file.getPath())) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Delivers the picker's result back to MainActivity as the answer to the original intent.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    private static View details(int kind, int category, String source) {
        View details = step().getView();
        ((RadioGroup) details.findViewById(R.id.frag_upload_details_rg)).getChildAt(kind).performClick();
        ((Spinner) details.findViewById(R.id.frag_upload_details_spinner)).setSelection(category);
        shadowOf(Looper.getMainLooper()).idle();
        TextView next = (TextView) details.findViewById(R.id.frag_upload_details_button);
        // Scrolls the button into view, then asserts its visible height covers one text line plus
        // padding, so the button is not clipped.
        next.requestRectangleOnScreen(new Rect(0, 0, next.getWidth(), next.getHeight()), true);
        Rect shown = new Rect();
        next.getGlobalVisibleRect(shown);
        assertTrue(shown.height() >= next.getLineHeight() + next.getTotalPaddingTop() + next.getTotalPaddingBottom());
        // The first click goes before the source is typed; the second goes after it is set.
        next.performClick();
        ((EditText) details.findViewById(R.id.frag_upload_details_edit)).setText(source);
        next.performClick();
        return details;
    }

    private static void send() {
        assertTrue(step() instanceof frag_upload_disclaimer);
        // Counts taken first, so the wait needs both a new upload and a new toast.
        int before = AppHost.server.uploads().size(), toasts = ShadowToast.shownToastCount();
        step().getView().findViewById(R.id.frag_upload_disclaimer_next).performClick();
        AppHost.waitFor("the upload and its answer", 20000, () -> AppHost.server.uploads().size() > before && ShadowToast.shownToastCount() > toasts);
    }
}
