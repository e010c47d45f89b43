/*
 * Runs in a German locale without PLUS. VIP pictures are blocked from save and share by a
 * DialogPlus upsell before storage permission is even asked. Saves of a free picture show an
 * interstitial only after the third and fifth save. A further save or share hits the limit dialog
 * and adds nothing to the server counters. Leaving the viewer then shows the rating dialog
 * together with a partner promo whose store button starts a market intent.
 */
package com.solletro.whb.jobs;

import android.app.Dialog;
import android.widget.TextView;

import com.solletro.whb.AppHost;
import com.solletro.whb.Fragments.*;
import com.solletro.whb.Helper.*;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J8 and J9 in German without PLUS: VIP gate, daily limit, interstitial rule; J20 partner promo after two shares. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class GermanGatesJobsTest {

    /**
     * Clicks a view of the fullscreen viewer by id.
     */
    private static void tap(int view) {
        frag_fullscreen.mainView.findViewById(view).performClick();
    }

    /**
     * The limit dialog is recognised by its German message prefix and dismissed, so the next gate
     * opens a fresh one.
     */
    private static void assertLimitShown() {
        Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertTrue(((TextView) limit.findViewById(android.R.id.message)).getText().toString().startsWith("Um noch weitere Bilder"));
        limit.dismiss();
    }

    @Test
    public void vipAndDailyLimitGateSavingAndSharing() throws Exception {
        SaveShareJobsTest.registerMediaStore();
        MainActivity main = AppHost.start();
        assertEquals("DE", ThreadPoolAndBase.getLanguage());
        assertEquals(6, main.getSharedPreferences("plus", 0).getInt("downloadLimit", 0));
        // Picture index 1 of the first category is the VIP one, as the next assert confirms.
        FavoritesJobsTest.openPicture(0, 1);
        assertTrue(ThreadPoolAndBase.showing.isVip());
        tap(R.id.save_fs);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof DialogPlus);
        assertEquals("Für VIP Bilder musst du auf PLUS upgraden!", ShadowToast.getTextOfLatestToast());
        offer.dismiss();
        // Share on the VIP picture opens a second DialogPlus, not the dismissed one, and no
        // permission request has been made, so the gate runs before storage is asked.
        tap(R.id.fs_share);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogPlus);
        assertNotSame(offer, ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(shadowOf(main).getLastRequestedPermission());

        // fs_prev moves to the previous picture, which is not VIP.
        tap(R.id.fs_prev);
        AppHost.waitFor("picture", 10000, () -> frag_fullscreen.cover.getDrawable() != null);
        int id = ThreadPoolAndBase.showing.getId();
        assertFalse(ThreadPoolAndBase.showing.isVip());
        // The first share asks for storage with request code 1; granting resumes it, and the
        // second tap shares again, giving two server shares.
        tap(R.id.fs_share);
        FavoritesJobsTest.grantStorage(main, 1);
        tap(R.id.fs_share);
        AppHost.waitFor("two shares", 10000, () -> AppHost.server.count("Shares", id) == 2);
        // mInterstitial is cleared before each save so the assert sees only what that save
        // created: for n from 1 to 5 only saves 3 and 5 leave one set.
        for (int n = 1; n <= 5; n++) {
            frag_fullscreen.mInterstitial = null;
            SaveShareJobsTest.save(id, n);
            assertEquals("interstitial after save " + n, n == 3 || n == 5, frag_fullscreen.mInterstitial != null);
        }
        tap(R.id.save_fs);
        // The limit dialog is the latest shown, so the upsell opened with it is the second-to-last
        // dialog.
        assertTrue(ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2) instanceof DialogPlus);
        assertLimitShown();
        tap(R.id.fs_share);
        assertLimitShown();
        // Idling lets any late request arrive before the counters are checked to still read 5
        // downloads and 2 shares.
        AppHost.idle(1000);
        assertEquals(5, AppHost.server.count("Download", id));
        assertEquals(2, AppHost.server.count("Shares", id));

        // Backing out shows dialog_rate_simple among the shown dialogs, while the latest dialog is
        // the promo; its store button starts an intent and closes it.
        main.onBackPressed();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof dialog_rate_simple && d.isShowing()));
        Dialog promo = ShadowDialog.getLatestDialog();
        promo.findViewById(R.id.wss_playstore).performClick();
        assertEquals("market://details?id=com.solletro.statussprueche", MenuJobsTest.started().getDataString());
        assertFalse(promo.isShowing());
    }
}
