/*
 * Checks the actions reachable both from the main options menu and from the viewer's overflow
 * popup: rating, sharing the app, reporting a problem, more apps and the legal screens. menu and
 * popup each take a menu item id, so shareReportAndMoreApps runs the same checks through either
 * entry point via an IntConsumer. started and chosen read intents the app launched from the shadow
 * application, and started is also used by other job tests. The last test covers back navigation
 * through the legal screens and their restoration after activity recreation.
 */
package com.solletro.whb.jobs;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.solletro.whb.AppHost;
import com.solletro.whb.Fragments.*;
import com.solletro.whb.Helper.*;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.IntConsumer;

import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J20 rate from the menu, J21 share the app, report a problem, more apps, J22 legal and info. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    /**
     * Pops the next started activity from Robolectric's queue, so each call consumes one intent;
     * with none queued it returns null.
     */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Unwraps a chooser: the intent returned is the one passed as EXTRA_INTENT.
     */
    private static Intent chosen() {
        return started().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Calls onOptionsItemSelected with the real MenuItem from the activity's static menu, then
     * idles so the resulting dialog or fragment is shown.
     */
    private static void menu(MainActivity main, int item) {
        main.onOptionsItemSelected(MainActivity.menu.findItem(item));
        AppHost.idle(500);
    }

    /**
     * Opens the viewer's overflow and clicks, in the latest popup window's ListView, every row
     * whose MenuItem id matches; if none matches nothing is clicked.
     */
    private static void popup(int item) {
        frag_fullscreen.mainView.findViewById(R.id.menu_fs).performClick();
        AppHost.idle(500);
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == item) {
                list.performItemClick(null, i, i);
            }
        }
        AppHost.idle(500);
    }

    @Test
    public void fiveStarsOpenTheStoreFewerSendFeedback() throws Exception {
        MainActivity main = AppHost.start();
        menu(main, R.id.rate);
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate instanceof dialog_rate_simple);
        ((RatingBar) rate.findViewById(R.id.DialogBewertenRatingBar)).setRating(5);
        assertEquals(View.VISIBLE, rate.findViewById(R.id.DialogBewertenContainer).getVisibility());
        rate.findViewById(R.id.DialogBewertenBestaetigen).performClick();
        assertEquals("market://details?id=com.solletro.whb", started().getDataString());

        menu(main, R.id.rate);
        rate = ShadowDialog.getLatestDialog();
        ((RatingBar) rate.findViewById(R.id.DialogBewertenRatingBar)).setRating(3);
        Dialog feedback = ShadowDialog.getLatestDialog();
        assertTrue(feedback instanceof dialog_rate);
        assertFalse(rate.isShowing());
        ((EditText) feedback.findViewById(R.id.DialogBewertenVerbesserungenText)).setText("Mehr Tiere, bitte");
        feedback.findViewById(R.id.DialogBewertenVerbesserungenBestaetigen).performClick();
        // Sending is asynchronous; once the dialog closes, the server's first recorded rating
        // holds the typed text and the rating 3.
        AppHost.waitFor("feedback", 10000, () -> !feedback.isShowing());
        StubServer.Rating sent = AppHost.server.ratings().get(0);
        assertEquals("Mehr Tiere, bitte", sent.text);
        assertEquals(3f, sent.rating, 0f);
        assertEquals("Thanks for your feedback!", ShadowToast.getTextOfLatestToast());
    }

    /**
     * tap chooses the entry point; appsUrl differs because the main menu and the viewer link to
     * different more-apps pages.
     */
    private static void shareReportAndMoreApps(IntConsumer tap, String appsUrl) {
        tap.accept(R.id.share);
        Intent share = chosen();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.chooser_share), share.getStringExtra(Intent.EXTRA_TEXT));
        tap.accept(R.id.problem);
        Intent mail = chosen();
        // Action and decoded mailto data are joined into one string so a mismatch shows both in a
        // single message.
        assertEquals(Intent.ACTION_SENDTO + " mailto:support@mail.example", mail.getAction() + " " + Uri.decode(mail.getDataString()));
        tap.accept(R.id.apps);
        assertEquals(appsUrl, started().getDataString());
    }

    @Test
    public void shareAppReportProblemMoreAppsAndLegalFromMenuAndViewer() throws Exception {
        MainActivity main = AppHost.start();
        shareReportAndMoreApps(id -> menu(main, id), "https://links.example/apps");
        // From the main menu the legal screen opens with its own title, the detail sub-screen
        // changes it, back pops only the detail, and zurueck2 closes the screen, restoring the app
        // title and removing frag_disclaimer.
        menu(main, R.id.disclaimer);
        assertEquals("Infos zur App & Rechtliches", main.getSupportActionBar().getTitle());
        main.findViewById(R.id.KontaktiereUns).performClick();
        assertEquals("mailto:contact@apps.example", Uri.decode(chosen().getDataString()));
        main.findViewById(R.id.disclaimer_detail).performClick();
        AppHost.idle(500);
        assertEquals("Haftungsausschluss & Rechtliches", main.getSupportActionBar().getTitle());
        main.findViewById(R.id.HaftungsausschlussImpressum).performClick();
        assertEquals("http://site.example/imp/", started().getDataString());
        main.onBackPressed();
        AppHost.idle(500);
        assertNull(main.findViewById(R.id.HaftungsausschlussImpressum));
        main.findViewById(R.id.zurueck2).performClick();
        AppHost.idle(500);
        assertNull(main.findViewById(R.id.disclaimer_detail));
        assertEquals("WHB", main.getSupportActionBar().getTitle());
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof frag_disclaimer));

        FavoritesJobsTest.openPicture(0, 0);
        shareReportAndMoreApps(MenuJobsTest::popup, "https://apps.example/more");
        // From the viewer popup, disclaimer leaves fullscreen and opens the detail screen directly
        // under a different title; one back closes it.
        popup(R.id.disclaimer);
        assertFalse(MainActivity.isFullScreenOn);
        assertEquals("Rechtliches & Infos zur App", main.getSupportActionBar().getTitle());
        assertNotNull(main.findViewById(R.id.disclaimer_detail));
        main.onBackPressed();
        AppHost.idle(500);
        assertNull(main.findViewById(R.id.disclaimer_detail));

        menu(main, R.id.disclaimer);
        // After recreation with the legal screen open, the container fragment still holds exactly
        // one child and the detail view is shown; lookups go through MainActivity.acti because
        // recreate builds a new activity instance.
        main.recreate();
        AppHost.idle(1500);
        Fragment legal = MainActivity.acti.getSupportFragmentManager().findFragmentById(R.id.additional_replace_container);
        assertEquals(1, legal.getChildFragmentManager().getFragments().size());
        assertNotNull(MainActivity.acti.findViewById(R.id.disclaimer_detail));
    }
}
