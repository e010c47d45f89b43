/*
 * Covers the two ways the app starts. A normal start fetches categories and pictures from the stub
 * server, builds three tabs and the user category list in its stored order. With no active network
 * the splash shows frag_noconnection, whose help entry toggles the text; once the network is
 * restored, try again starts MainActivity.
 */
package com.solletro.whb.jobs;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.solletro.whb.AppHost;
import com.solletro.whb.Fragments.frag_closeapp;
import com.solletro.whb.Fragments.frag_noconnection;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;
import com.solletro.whb.Splashscreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1 start, J2 no connection at start. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    @Test
    public void startLoadsIndexAndPicturesAndListsChosenCategoriesBySort() throws Exception {
        MainActivity main = AppHost.start();
        assertTrue(AppHost.server.requests().stream().anyMatch(u -> u.contains("getCategories.php")));
        assertTrue(AppHost.server.requests().stream().anyMatch(u -> u.contains("getImages.php")));
        // The tab titles are the default English strings, since no locale qualifier is set.
        assertEquals(3, MainActivity.tabLayout.getTabCount());
        assertEquals("Categories", MainActivity.tabLayout.getTabAt(0).getText());
        assertEquals("Discover", MainActivity.tabLayout.getTabAt(1).getText());
        assertEquals("Favorites", MainActivity.tabLayout.getTabAt(2).getText());
        // stub data: space (1), nature (2), cities (3), animals (4), abstract (5), sexy (6)
        assertEquals("space", ThreadPoolAndBase.user_categories.get(0).getName());
        assertEquals("nature", ThreadPoolAndBase.user_categories.get(1).getName());
        assertEquals(6, ThreadPoolAndBase.user_categories.size());
        assertEquals(29, ThreadPoolAndBase.mainList.size());
        assertNotNull(main.findViewById(R.id.container));
    }

    @Test
    public void noConnectionShowsItsScreenAndTryAgainStartsTheApp() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be restored before try again.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the splash treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<Splashscreen> splash = AppHost.startSplash();
        // Idles so the fragment transaction finishes before the container is read.
        AppHost.idle(2000);
        Fragment shown = splash.get().getSupportFragmentManager().findFragmentById(R.id.spash_container);
        assertTrue(shown instanceof frag_noconnection);

        TextView text = splash.get().findViewById(R.id.nc_3);
        assertEquals(splash.get().getString(R.string.check_connection), text.getText().toString());
        // Each click on nc_1 toggles nc_3 between the connection hint and the help text.
        splash.get().findViewById(R.id.nc_1).performClick();
        assertEquals(splash.get().getString(R.string.help_text), text.getText().toString());
        splash.get().findViewById(R.id.nc_1).performClick();
        assertEquals(splash.get().getString(R.string.check_connection), text.getText().toString());

        // Restored before try again, so the retry finds a connection and leads on to MainActivity.
        shadowOf(cm).setActiveNetworkInfo(online);
        splash.get().findViewById(R.id.try_again).performClick();
        AppHost.waitFor("MainActivity", 60000, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null);
    }
}
