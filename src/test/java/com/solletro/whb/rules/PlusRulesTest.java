/*
 * Checks the PLUS and rating rules. It tests ThreadPoolAndBase's PLUS predicates on the "plus"
 * preferences and MainActivity.shouldShowRate on the "fav_count" counters. Under a German locale
 * it also tests the save button's VIP gate and its daily limit, with the limit value taken from
 * the test server. Each test writes preferences directly and then reads back the verdicts.
 */
package com.solletro.whb.rules;

import android.app.Application;
import android.content.SharedPreferences;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.solletro.whb.AppHost;
import com.solletro.whb.Fragments.frag_category_detail;
import com.solletro.whb.Fragments.frag_fullscreen;
import com.solletro.whb.Helper.DialogPlus;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules under J8, J16, J17, J20: PLUS predicates, daily save limit and VIP gate (DE), when to ask for a rating. */
@RunWith(RobolectricTestRunner.class)
public class PlusRulesTest {

    @Test
    public void excludedAboveTriggerTwentyFiveCountsOnlyForAnyPlus() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences plus = app.getSharedPreferences("plus", 0);
        assertFalse(ThreadPoolAndBase.isPLUSexcluded(app));
        // A triggerSP of 25 is not enough; 26 is the lowest value tried that makes the app count
        // as excluded.
        plus.edit().putInt("triggerSP", 25).commit();
        assertFalse(ThreadPoolAndBase.isAnyPlusActivated(app));
        plus.edit().putInt("triggerSP", 26).commit();
        assertTrue(ThreadPoolAndBase.isPLUSexcluded(app));
        assertTrue(ThreadPoolAndBase.isAnyPlusActivated(app));
        // An exclusion counts for isAnyPlusActivated but not for isAnyRealPlusActivated.
        assertFalse(ThreadPoolAndBase.isAnyRealPlusActivated(app));
        // Drops triggerSP to 5 so the exclusion cannot mask the flags checked in the loop.
        plus.edit().putInt("triggerSP", 5).commit();
        for (String key : new String[]{"plus", "plusManual", "plusApps"}) {
            plus.edit().putBoolean(key, true).commit();
            assertTrue(key, ThreadPoolAndBase.isAnyRealPlusActivated(app));
            assertTrue(key, ThreadPoolAndBase.isAnyPlusActivated(app));
            // Each flag is turned back off, so every pass checks a single flag alone.
            plus.edit().putBoolean(key, false).commit();
        }
    }

    @Test
    public void rateIsAskedAtThreeSavesTwoFavsOrTwoSharesThenCountsAgainButNeverAfterRating() throws Exception {
        MainActivity main = AppHost.start();
        SharedPreferences count = main.getSharedPreferences("fav_count", 0);
        // Each counter sits one below its trigger: downloads 2 of 3, fav 1 of 2 and share 1 of 2.
        count.edit().putInt("downloads", 2).putInt("fav", 1).putInt("share", 1).commit();
        assertFalse(MainActivity.shouldShowRate());
        for (String key : new String[]{"downloads", "fav", "share"}) {
            count.edit().putInt(key, key.equals("downloads") ? 3 : 2).commit();
            assertTrue(key, MainActivity.shouldShowRate());
            // With a default of -1, a removed key would make the sum negative. A sum of 0 shows
            // all three counters were stored as 0, so the next pass starts with only one raised.
            assertEquals(0, count.getInt("downloads", -1) + count.getInt("fav", -1) + count.getInt("share", -1));
        }
        // Once send_rating is true, the rate prompt stays off and the counters are left as they
        // are: downloads stays 5.
        count.edit().putInt("downloads", 5).putBoolean("send_rating", true).commit();
        assertFalse(MainActivity.shouldShowRate());
        assertEquals(5, count.getInt("downloads", 0));
    }

    @Test
    @Config(qualifiers = "de")
    public void germanSaveWithoutPlusStopsAtVipAndAtTheDailyLimitFromTheServer() throws Exception {
        // The "de" qualifier sets a German locale, which getLanguage reports as "DE".
        assertEquals("DE", ThreadPoolAndBase.getLanguage());
        MainActivity main = AppHost.start();
        SharedPreferences plus = main.getSharedPreferences("plus", 0);
        // The test waits until the limit from the server, 6, has been stored in the "plus"
        // preferences.
        AppHost.waitFor("limits", 20000, () -> plus.getInt("downloadLimit", 0) == 6);
        RecyclerView cats = main.findViewById(com.solletro.whb.R.id.frag_main_1_listview);
        cats.findViewHolderForAdapterPosition(0).itemView.performClick();
        AppHost.waitFor("category grid", 20000, () -> frag_category_detail.adap != null && frag_category_detail.grid != null);
        frag_category_detail.adap.getView(1, null, frag_category_detail.grid).performClick();
        AppHost.waitFor("viewer", 20000, () -> frag_fullscreen.save != null && frag_fullscreen.save.isShown());
        // Grid position 1 is picture 122, which is a VIP picture.
        assertEquals(122, ThreadPoolAndBase.showing.getId());
        frag_fullscreen.save.performClick();
        assertEquals("Für VIP Bilder musst du auf PLUS upgraden!", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogPlus);
        // Daily saves are counted under today's date as a yyyyMMdd key; the refused VIP save
        // leaves that count at 0.
        String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
        SharedPreferences count = main.getSharedPreferences("fav_count", 0);
        assertEquals(0, count.getInt(today, 0));

        frag_category_detail.adap.getView(0, null, frag_category_detail.grid).performClick();
        AppHost.idle(1000);
        assertFalse(ThreadPoolAndBase.showing.isVip());
        // Saves one to five raise the daily count to match. The sixth save is refused with the
        // count still at 5 and opens the limit dialog.
        for (int i = 1; i <= 5; i++) {
            frag_fullscreen.save.performClick();
            assertEquals(i, count.getInt(today, 0));
        }
        // Until the limit is reached, the latest dialog is still the DialogPlus, not an
        // AlertDialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        frag_fullscreen.save.performClick();
        assertEquals(5, count.getInt(today, 0));
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertEquals("Heutiges Limit erreicht!", ((TextView) limit.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
    }
}
