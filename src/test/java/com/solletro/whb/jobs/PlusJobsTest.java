/*
 * Robolectric tests that drive MainActivity through the PLUS upgrade paths and check the outcome
 * through the "plus" SharedPreferences, the dialogs shown and the toasts. plus() reads that
 * preference file, alert() polls until the newest dialog carries a given title, and offer() runs
 * an action and waits for a newly shown offer dialog. Key values reach "plus" asynchronously, so
 * each test waits for the "triggerSP" key before checking PLUS state. The tests start the app
 * through DiscoverJobsTest, which holds static state, and exit() resets that state after every
 * test.
 */
package com.solletro.whb.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.solletro.whb.AppHost;
import com.solletro.whb.Helper.DialogPlus;
import com.solletro.whb.Helper.DialogPlusHelp;
import com.solletro.whb.Helper.FavoriteStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J16 PLUS offer, J17 PLUS by partner apps and limits, J28 purchases at first start. */
@RunWith(RobolectricTestRunner.class)
public class PlusJobsTest {

    /**
     * Toast text that every buy button in these tests is expected to show; no purchase completes,
     * so PLUS never comes from buying.
     */
    static final String NOT_AVAILABLE = "Das ist momentan leider nicht verfügbar!";
    /**
     * Installing all of these packages grants PLUS, and removing one revokes it, as the last test
     * checks.
     */
    static final String[] APPS = AppHost.PARTNER_APPS;

    @After
    public void exit() {
        // Clears the shared static state, such as the running activity controller, so the next
        // test starts as a fresh process.
        DiscoverJobsTest.reset();
    }

    static SharedPreferences plus() {
        // Mode 0 is MODE_PRIVATE; the same file holds the PLUS flag, the offer timer "time",
        // "finished" and the key values loaded from the server.
        return RuntimeEnvironment.getApplication().getSharedPreferences("plus", 0);
    }

    static void alert(String title) {
        // Polls for up to 30 s; the null check lets a newest dialog without an appcompat title
        // view, such as an offer dialog, simply keep the wait going.
        AppHost.waitFor(title, 30000, () -> {
            TextView shown = ShadowDialog.getLatestDialog().findViewById(android.support.v7.appcompat.R.id.alertTitle);
            return shown != null && title.equals(shown.getText().toString());
        });
    }

    static DialogPlus offer(Runnable open) {
        // Capturing the newest dialog first means the wait passes only on a dialog shown by open,
        // not on one left from earlier.
        Dialog before = ShadowDialog.getLatestDialog();
        open.run();
        // Dialogs that contain layout_include are skipped; the cast below then expects the new
        // dialog to be a DialogPlus.
        AppHost.waitFor("PLUS offer", 30000, () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().findViewById(R.id.layout_include) == null);
        return (DialogPlus) ShadowDialog.getLatestDialog();
    }

    @Test
    public void firstStartChecksPurchasesAndUnlocksNothing() throws Exception {
        MainActivity main = DiscoverJobsTest.start();
        // A first start binds a Play Store service, package com.android.vending, to look up
        // existing purchases.
        assertEquals("com.android.vending", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getPackage());
        // The "first" flag in AD_FIRST is read with default true, so false proves the first start
        // was recorded.
        assertFalse(main.getSharedPreferences("AD_FIRST", 0).getBoolean("first", true));
        // Waits for the key values so the PLUS checks below run against settled state rather than
        // an unfinished load.
        AppHost.waitFor("key values", 30000, () -> plus().contains("triggerSP"));
        assertFalse(ThreadPoolAndBase.isAnyRealPlusActivated(main));
        assertFalse(FavoriteStore.isAdDisabled());
    }

    @Test
    @Config(qualifiers = "de")
    public void offerOpensFromMenuBannerAndGatesAndBuyingEndsUnpaid() throws Exception {
        Intent intent = DiscoverJobsTest.splash();
        // Cleared so the later menu checks can only pass on a menu created by this activity.
        MainActivity.menu = null; // no menu yet, as in a fresh process
        // Only create() runs here; start and resume follow after the key values arrive, so the
        // menu is built with them in place.
        DiscoverJobsTest.running = Robolectric.buildActivity(MainActivity.class, intent).create();
        AppHost.waitFor("key values before the menu", 30000, () -> plus().contains("triggerSP"));
        MainActivity main = DiscoverJobsTest.running.start().postCreate(null).resume().visible().get();
        AppHost.idle(1500);
        // Index 1 is the Discover tab.
        MainActivity.tabLayout.getTabAt(1).select();
        assertEquals("DE", ThreadPoolAndBase.getLanguage());
        // Without PLUS the ads entry is shown and the myPlus entry hidden.
        assertTrue(MainActivity.menu.findItem(R.id.ads).isVisible());
        assertFalse(MainActivity.menu.findItem(R.id.myPlus).isVisible());
        DialogPlus dialog = offer(() -> main.onOptionsItemSelected(MainActivity.menu.findItem(R.id.ads)));
        TextView timer = dialog.findViewById(R.id.sp1_timer);
        // The offer counts down from 30 minutes, so right after opening the text reads for example
        // "Gilt noch 29:58", matching the prefix.
        AppHost.waitFor("timer", 10000, () -> timer.getText().toString().startsWith("Gilt noch 29:5"));
        dialog.findViewById(R.id.sp1_buy).performClick();
        assertEquals(NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
        dialog.dismiss();

        // Moves the stored start time back 31 minutes, past the 30-minute window, so the next
        // offer opens on the sp3 page and "finished" becomes true.
        plus().edit().putLong("time", plus().getLong("time", 0) - 31 * 60000).commit();
        RecyclerView top = DiscoverJobsTest.openTop(main);
        DialogPlus banner = offer(() -> main.findViewById(R.id.plus_banner).performClick());
        AppHost.waitFor("sp3 page", 10000, () -> banner.findViewById(R.id.sp3_buy) != null);
        assertTrue(plus().getBoolean("finished", false));
        ShadowToast.reset();
        banner.findViewById(R.id.sp3_buy).performClick();
        assertEquals(NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
        banner.dismiss();

        // The third top picture is a VIP picture in the stub data, which the next assertion
        // confirms.
        top.getChildAt(2).performClick();
        AppHost.idle(1000);
        assertTrue(ThreadPoolAndBase.showing.isVip());
        // Saving a VIP picture without PLUS opens the sp3 offer and shows the upgrade toast.
        assertNotNull(offer(() -> main.findViewById(R.id.save_fs).performClick()).findViewById(R.id.sp3_buy));
        assertEquals("Für VIP Bilder musst du auf PLUS upgraden!", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();

        main.findViewById(R.id.fs_next).performClick();
        // Five saves of the next picture use up the day's downloads without PLUS.
        for (int i = 0; i < 5; i++) main.findViewById(R.id.save_fs).performClick();
        // Remembers how many dialogs were shown, so get(shown) below is the first dialog opened by
        // the sixth click, before the limit alert.
        int shown = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.save_fs).performClick();
        assertTrue(ShadowDialog.getShownDialogs().get(shown) instanceof DialogPlus);
        alert("Heutiges Limit erreicht!");
    }

    @Test
    @Config(qualifiers = "de")
    public void freeListsMissingPartnerAppsAndAllInstalledGivesPlus() throws Exception {
        AppHost.install(APPS[0]);
        // Serves keyvals.tsv with its SalesPageChance row changed from 1 to 0, and with one
        // partner app already installed.
        DiscoverJobsTest.serverWith("keyvals.tsv", "SalesPageChance\t1", "SalesPageChance\t0");
        MainActivity main = DiscoverJobsTest.start();
        DialogPlus dialog = offer(() -> main.onOptionsItemSelected(MainActivity.menu.findItem(R.id.ads)));
        dialog.findViewById(R.id.pls_buy).performClick();
        assertEquals(NOT_AVAILABLE, ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.pls_free).performClick();
        AppHost.waitFor("partner apps", 30000, () -> ((TextView) dialog.findViewById(R.id.plus_remaining)).getText().length() > 0);
        // Two of the three partner apps are still missing, so the text and the list both count 2.
        assertEquals("Installiere diese 2 Apps noch und PLUS gehört dir!", ((TextView) dialog.findViewById(R.id.plus_remaining)).getText().toString());
        ListView apps = dialog.findViewById(R.id.app_list);
        assertEquals(2, apps.getAdapter().getCount());
        assertEquals("Klingeltöne Studio", ((TextView) apps.getAdapter().getView(0, null, apps).findViewById(R.id.app_header)).getText().toString());

        // The help dialog opens over the offer, and its okay button only closes the help.
        dialog.findViewById(R.id.plus_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        assertTrue(help instanceof DialogPlusHelp && help.isShowing());
        help.findViewById(R.id.plus_help_okay).performClick();
        assertFalse(help.isShowing());

        // Installing the last two apps, then going back and choosing free again, repeats the check
        // and now reaches the final page.
        AppHost.install(APPS[1], APPS[2]);
        dialog.findViewById(R.id.plus_back).performClick();
        dialog.findViewById(R.id.pls_free).performClick();
        AppHost.waitFor("plus_final", 30000, () -> dialog.findViewById(R.id.plus_final_ok) != null);
        assertTrue(plus().getBoolean("plus", false));
    }

    @Test
    @Config(qualifiers = "de")
    public void partnerAppsGivePlusAndRemovingOneTakesItBack() throws Exception {
        AppHost.install(APPS);
        MainActivity main = DiscoverJobsTest.start();
        // All partner apps are installed before start, so the first start grants PLUS and shows
        // the congratulation alert.
        alert("Glückwunsch!");
        SharedPreferences p = plus();
        // Joins eight key values into one string so a single assertion shows every value loaded
        // from the stub server at once.
        assertEquals("6 5 1 3;5;2 1,99 € 3,99 €", p.getInt("downloadLimit", 0) + " " + p.getInt("triggerSP", 0) + " " + p.getInt("chanceSP", 0) + " "
                + p.getString("triggerDL", "") + ";" + p.getString("triggerFav", "") + ";" + p.getString("triggerShare", "") + " " + p.getString("price0002", "") + " " + p.getString("price0003", ""));
        assertTrue(p.getBoolean("plus", false));

        ShadowDialog.getLatestDialog().dismiss();
        DiscoverJobsTest.openTop(main);
        // With PLUS the top list is requested with limit=251 and the tab reads "Top 250".
        assertTrue(AppHost.server.requests().stream().anyMatch(u -> u.contains("getTop50.php") && u.contains("limit=251")));
        assertEquals("Top 250", MainActivity.tab_special_name.getText().toString());

        // Removing one partner app and starting again revokes PLUS, shows the deactivation alert
        // and brings the ads entry back.
        shadowOf(main.getPackageManager()).deletePackage(APPS[2]);
        DiscoverJobsTest.start();
        alert("Schade! PLUS wurde deaktiviert.");
        assertFalse(p.getBoolean("plus", true));
        assertTrue(MainActivity.menu.findItem(R.id.ads).isVisible());
        // The default read is 2, so 3 proves a sort mode was written when PLUS was taken back.
        assertEquals(3, main.getSharedPreferences("sort", 0).getInt("sortmode", 2));
    }
}
