/*
 * Checks that with PLUS granted, banners stay hidden on the category, viewer, top and newcomer
 * screens, and that no interstitial exists after three saves. The partner apps and the storage
 * permission are set up before the start. The test then waits until the app reports PLUS and
 * disabled ads. Only after that does it walk the first tab's picture and then the two list screens
 * of the second tab.
 */
package com.solletro.whb.jobs;

import android.Manifest;
import android.app.Application;
import android.view.View;

import com.solletro.whb.AppHost;
import com.solletro.whb.Fragments.*;
import com.solletro.whb.Helper.*;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J27 ads: no banner and no interstitial for PLUS (given for the partner apps). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "de")
public class AdsJobsTest {

    @Test
    public void plusHidesBannersAndSkipsInterstitials() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.install(AppHost.PARTNER_APPS);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = AppHost.start();
        // Waiting for both flags keeps the ad assertions from running before the app's check has
        // finished.
        AppHost.waitFor("PLUS", 20000, () -> ThreadPoolAndBase.isPLUSAppsActivated(main) && FavoriteStore.isAdDisabled());

        FavoritesJobsTest.openPicture(0, 0);
        assertEquals(View.GONE, frag_category_detail.mAdView.getVisibility());
        AppHost.idle(1500);
        assertNotEquals(View.VISIBLE, frag_fullscreen.mAdView.getVisibility());
        // Saves the shown picture three times, then expects no interstitial to have been created.
        for (int n = 1; n <= 3; n++) {
            SaveShareJobsTest.save(ThreadPoolAndBase.showing.getId(), n);
        }
        assertNull(frag_fullscreen.mInterstitial);
        main.onBackPressed();

        MainActivity.tabLayout.getTabAt(1).select();
        AppHost.idle(1000);
        main.findViewById(R.id.cover_top50).performClick();
        // The list screen counts as ready once its loading dialog is no longer showing.
        AppHost.waitFor("top list", 20000, () -> !frag_main_2_placeholder.top50dia.isShowing());
        assertEquals(View.GONE, frag_top50.mAdView.getVisibility());
        main.onBackPressed();
        AppHost.idle(1000);
        main.findViewById(R.id.cover_newcomer).performClick();
        AppHost.waitFor("newcomer list", 20000, () -> !frag_main_2_placeholder.newcomerdia.isShowing());
        assertEquals(View.GONE, frag_newcomer.mAdView.getVisibility());
    }
}
