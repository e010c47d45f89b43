/*
 * Drives the browsing screens by real clicks against the stub data: a category's grid and its sort
 * dialog, the category chooser with its restart, discover all, the connection warning and the exit
 * dialog. Each test starts the app fresh through AppHost. It reads the results from the static
 * fields the fragments and ThreadPoolAndBase expose. After each action it idles the main looper so
 * posted work and background loads land. The helpers map pictures to ids, choose a sort dialog
 * entry, open the viewer and switch connectivity with a broadcast. shows searches a view tree for
 * an exact text and is used by other tests of the package.
 */
package com.solletro.whb.jobs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solletro.whb.Fragments.frag_category_detail;
import com.solletro.whb.Fragments.frag_fullscreen;
import com.solletro.whb.Fragments.frag_main_1;
import com.solletro.whb.Fragments.frag_main_1_placeholder;
import com.solletro.whb.Fragments.frag_main_2_placeholder;
import com.solletro.whb.Helper.DialogPlus;
import com.solletro.whb.Helper.FavoriteStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static com.solletro.whb.AppHost.idle;
import static com.solletro.whb.AppHost.server;
import static com.solletro.whb.AppHost.start;
import static com.solletro.whb.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4 browse a category, J10 choose categories, J11 discover all, J25 connection warning, J26 exit. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {

    @Test
    public void categoryShowsItsPicturesNewestFirstSortsAndGoesBack() throws Exception {
        MainActivity main = start();
        RecyclerView cats = frag_main_1.frag_main_1_listview;
        // Row 1, not 0, is opened; the special tab's title then names its category, nature.
        waitFor("category rows", 10000, () -> cats.findViewHolderForAdapterPosition(1) != null);
        cats.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(1000);
        assertTrue(frag_main_1_placeholder.fr.findFragmentById(R.id.frag_main_1_placeholder_container) instanceof frag_category_detail);
        assertEquals(View.INVISIBLE, MainActivity.tabLayout.getVisibility());
        assertEquals("nature", MainActivity.tab_special_name.getText().toString());
        // The category's ids newest first; oldest is the same list reversed. Random, once sorted
        // ascending, must equal it, so it keeps the same set in some order.
        List<Integer> newest = Arrays.asList(126, 121, 117, 112, 108, 107, 102, 101), oldest = new ArrayList<>(newest);
        assertEquals(newest, ids(ThreadPoolAndBase.currentCategoryList));
        Collections.reverse(oldest);
        TextView sort = main.findViewById(R.id.sort_change);
        // sortBy chooses dialog entries by position: 3 gives oldest first, 2 newest first, 4
        // random.
        assertEquals(oldest, sortBy(sort, 3));
        assertEquals(newest, sortBy(sort, 2));
        List<Integer> random = sortBy(sort, 4);
        random.sort(null);
        assertEquals(oldest, random);
        assertEquals("Sort Random", sort.getText().toString());
        // Entries 0 and 1 need PLUS: each opens DialogPlus with its notice, and the stored
        // sortmode stays 4 from the random choice before.
        for (int plusOnly = 0; plusOnly < 2; plusOnly++) {
            sortBy(sort, plusOnly);
            assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof DialogPlus && d.isShowing()));
            assertTrue(shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Nur mit PLUS möglich!"));
            assertEquals(4, main.getSharedPreferences("sort", 0).getInt("sortmode", -1));
            // Every shown dialog is dismissed so none stays open into the next round.
            for (Dialog d : ShadowDialog.getShownDialogs()) d.dismiss();
        }
        // refresh must leave the grid on the same adapter instance.
        frag_category_detail.refresh();
        assertSame(frag_category_detail.adap, frag_category_detail.grid.getAdapter());
        // After the activity is recreated, the category detail must still fill the first tab's
        // container.
        main.recreate();
        idle(1500);
        assertTrue(frag_main_1_placeholder.fr.findFragmentById(R.id.frag_main_1_placeholder_container) instanceof frag_category_detail);

        MainActivity.tab_special_back.performClick();
        idle(1000);
        assertTrue(frag_main_1_placeholder.fr.findFragmentById(R.id.frag_main_1_placeholder_container) instanceof frag_main_1);
        assertEquals(View.VISIBLE, MainActivity.tabLayout.getVisibility());
        assertEquals(View.INVISIBLE, MainActivity.tab_special.getVisibility());
    }

    @Test
    public void chosenCategoriesReloadTheListsAndDiscoverAllMixesOnlyThem() throws Exception {
        MainActivity main = start();
        // Opens a picture through FavoritesJobsTest.openPicture, then backs out of the viewer and
        // the category to the category list, where discover all is.
        FavoritesJobsTest.openPicture(0, 3);
        main.onBackPressed();
        MainActivity.tab_special_back.performClick();
        idle(1000);
        discoverAll(frag_main_1_placeholder.fr.findFragmentById(R.id.frag_main_1_placeholder_container).getView());
        // Discover all shows the same pictures as mainList in another order, starting at the first
        // with no previous button.
        assertEquals(new HashSet<>(ids(ThreadPoolAndBase.mainList)), new HashSet<>(ids(ThreadPoolAndBase.contentList)));
        assertNotEquals(ids(ThreadPoolAndBase.mainList), ids(ThreadPoolAndBase.contentList));
        assertEquals(View.INVISIBLE, frag_fullscreen.mainView.findViewById(R.id.fs_prev).getVisibility());
        frag_fullscreen.mainView.findViewById(R.id.fs_next).performClick();
        assertEquals(ThreadPoolAndBase.contentList.get(1), ThreadPoolAndBase.showing);

        frag_fullscreen.mainView.findViewById(R.id.settings_fs).performClick();
        idle(1000);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView rows = dialog.findViewById(R.id.cat_pre_list);
        // Toggles rows 0 and 5; the store must then lack categories 4 and 11 and still hold 1.
        for (int row : new int[]{0, 5}) ((CheckBox) rows.getChildAt(row).findViewById(R.id.checkBox)).performClick();
        assertFalse(FavoriteStore.isCatinList(4) || FavoriteStore.isCatinList(11));
        assertTrue(FavoriteStore.isCatinList(1));
        TextView go = dialog.findViewById(R.id.cat_pre_go);
        assertEquals(main.getString(R.string.confirm), go.getText().toString());
        // Confirming finishes MainActivity and starts it again. The new one is built from that
        // Intent only after the second getImages.php request, the reload with the new choice.
        go.performClick();
        assertTrue(main.isFinishing());
        Intent again = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        waitFor("pictures loaded again", 20000, () -> server.requests().stream().filter(u -> u.contains("getImages.php")).count() == 2);
        Robolectric.buildActivity(MainActivity.class, again).setup();
        idle(1500);
        // The category list now holds only the four chosen categories.
        assertEquals(4, frag_main_1.frag_main_1_listview.getAdapter().getItemCount());

        MainActivity.tabLayout.getTabAt(1).select();
        idle(500);
        // On the second tab discover all mixes only the chosen categories: 24 pictures, including
        // 102 and 122 and none of the five excluded ids.
        discoverAll(frag_main_2_placeholder.fr.findFragmentById(R.id.frag_main_2_placeholder_container).getView());
        List<Integer> mix = ids(ThreadPoolAndBase.contentList);
        assertEquals(24, mix.size());
        assertTrue(mix.containsAll(Arrays.asList(102, 122)));
        for (int spaceOrSexyOnly : new int[]{105, 111, 115, 116, 128}) assertFalse(mix.contains(spaceOrSexyOnly));
    }

    @Test
    public void droppedConnectionWarnsUntilItIsBack() throws Exception {
        View screen = start().getWindow().getDecorView();
        String warning = "Bitte überprüfe dein Internet";
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A disconnected Wi-Fi network; connection() makes it active and sends the connectivity
        // broadcast.
        NetworkInfo offline = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        connection(cm, offline);
        assertTrue(shows(screen, warning));
        // The snackbar's action checks again: while still offline the warning comes back, once
        // online it is gone.
        for (NetworkInfo network : new NetworkInfo[]{offline, online}) {
            shadowOf(cm).setActiveNetworkInfo(network);
            screen.findViewById(android.support.design.R.id.snackbar_action).performClick();
            idle(1500);
            assertEquals(network == offline, shows(screen, warning));
        }
        // Recovery is checked once with a new connected Wi-Fi network and once with the original
        // one.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        for (NetworkInfo back : new NetworkInfo[]{wifi, online}) {
            connection(cm, offline);
            assertTrue(shows(screen, warning));
            connection(cm, back);
            assertFalse(shows(screen, warning));
        }
        FavoritesJobsTest.openPicture(0, 0);
        // After the connection is back, opening a picture still requests its image from the
        // server.
        assertTrue(server.requests().stream().anyMatch(u -> u.endsWith("/Images/wp_128.png")));
    }

    @Test
    public void backOnCategoriesAsksAndYesFinishes() throws Exception {
        MainActivity main = start();
        main.onBackPressed();
        idle(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Back on the category list only asks; the positive button finishes the activity.
        assertTrue(shows(dialog.getWindow().getDecorView(), main.getString(R.string.exit_dialog)));
        assertFalse(main.isFinishing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(250);
        assertTrue(main.isFinishing());
    }

    private static List<Integer> ids(List<PicObject> pics) {
        List<Integer> ids = new ArrayList<>();
        for (PicObject p : pics) ids.add(p.getId());
        return ids;
    }

    /**
     * Opens the sort dialog and clicks the entry at that position, then returns the category's ids
     * in their new order.
     */
    private static List<Integer> sortBy(TextView sort, int item) {
        sort.performClick();
        idle(500);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // performItemClick needs a row view, so one is made by the list's adapter for that
        // position.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        idle(500);
        return ids(ThreadPoolAndBase.currentCategoryList);
    }

    private static void discoverAll(View tab) {
        tab.findViewById(R.id.discover_all).performClick();
        // Returns once the viewer's root view exists and is shown.
        waitFor("viewer", 10000, () -> frag_fullscreen.mainView != null && frag_fullscreen.mainView.isShown());
    }

    private static void connection(ConnectivityManager cm, NetworkInfo network) {
        shadowOf(cm).setActiveNetworkInfo(network);
        // The broadcast announces the change; the idle gives the app time to show or hide the
        // warning.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle(1500);
    }

    /**
     * Depth-first search for a TextView whose text equals the string exactly; a view that is not a
     * group ends its branch.
     */
    static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }
}
