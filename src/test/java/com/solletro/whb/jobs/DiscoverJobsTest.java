/*
 * Tests the top 50, hot newcomer and unseen screens of the second tab, each list through a failed
 * load, an answer without pictures and a working reload. The static helpers are also used by
 * DayJobsTest. splash and main split the start so a test can change the server between them. use
 * points the proxy at a given stub server and unreachable points it at a closed port. serverWith
 * starts another stub server on edited data. running and standard keep the live activity and the
 * default server, so reset can destroy the first and switch back to the second after each test.
 */
package com.solletro.whb.jobs;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.solletro.whb.AppHost;
import com.solletro.whb.Fragments.frag_main_2;
import com.solletro.whb.Fragments.frag_main_2_placeholder;
import com.solletro.whb.Fragments.frag_newcomer;
import com.solletro.whb.Fragments.frag_top50;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import stubserver.StubServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J12 top 50, J13 hot newcomer, J15 unseen. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverJobsTest {

    /**
     * The activity built by main; stop destroys it before the next start, so two MainActivity
     * instances never run at once.
     */
    static ActivityController<MainActivity> running;
    /**
     * The default server, remembered by serverWith so reset can switch back to it.
     */
    static StubServer standard;

    static MainActivity start() throws IOException {
        return main(splash());
    }

    static Intent splash() throws IOException {
        stop();
        AppHost.startSplash();
        return AppHost.mainIntent();
    }

    static MainActivity main(Intent intent) {
        running = Robolectric.buildActivity(MainActivity.class, intent).setup();
        AppHost.idle(1500);
        // Every test here starts on the second tab, where the cover tiles are.
        MainActivity.tabLayout.getTabAt(1).select();
        return running.get();
    }

    @After
    public void exit() {
        reset();
    }

    static void reset() {
        stop();
        if (standard != null) use(standard);
        if (AppHost.server == null) return;
        for (String script : new String[]{"getTop50.php", "getNewcomer.php"}) AppHost.server.answer(script, null);
    }

    /** The server answers without its "images": the screen keeps its reload button, then reloads. */
    static void answerWithoutPictures(String script, TextView reload, RecyclerView list) {
        AppHost.server.answer(script, "{}");
        reload.performClick();
        // The adapter is set once the answer is handled, even without pictures; the reload button
        // must still be visible.
        AppHost.waitFor("the answer without pictures", 30000, () -> list.getAdapter() != null);
        AppHost.idle(500);
        assertEquals(View.VISIBLE, reload.getVisibility());
        AppHost.server.answer(script, null);
    }

    static void stop() {
        // pause, stop and destroy run the lifecycle in order so the activity ends before the next
        // one is built.
        if (running != null) running.pause().stop().destroy();
        running = null;
    }

    static RecyclerView openTop(MainActivity main) {
        main.findViewById(R.id.cover_top50).performClick();
        // The list field must be this activity's view, not one left from an earlier activity, with
        // more than two rows laid out.
        AppHost.waitFor("top list", 30000, () -> frag_top50.top50List != null && frag_top50.top50List == main.findViewById(R.id.top50_list) && frag_top50.top50List.getChildCount() > 2);
        return frag_top50.top50List;
    }

    static long count(String part) {
        return AppHost.server.requests().stream().filter(u -> u.contains(part)).count();
    }

    static StubServer serverWith(String table, String regex, String replacement) throws IOException {
        standard = AppHost.server();
        // Copies each data file into a fresh folder under target and edits only the named table;
        // "(?m)^129\t.*\n" with "" drops picture 129's row.
        Path root = Files.createTempDirectory(Files.createDirectories(Paths.get("target")), "stub");
        Path data = Files.createDirectories(root.resolve("stubs/server/data"));
        for (File f : new File("stubs/server/data").listFiles()) {
            String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
            Files.write(data.resolve(f.getName()), (f.getName().equals(table) ? text.replaceAll(regex, replacement) : text).getBytes(StandardCharsets.UTF_8));
        }
        // user.dir points at the copy only while the new server starts, and finally restores it
        // even if starting fails.
        String cwd = System.getProperty("user.dir");
        System.setProperty("user.dir", root.toString());
        try {
            return use(StubServer.start(0));
        } finally {
            System.setProperty("user.dir", cwd);
        }
    }

    /** Points the app at a port where nothing answers, as when the server can't be reached. */
    static void unreachable() throws IOException {
        // The socket only reserves a free port and is closed at once, so connections to it are
        // refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
    }

    /** Waits for the failed load's notice; on the top screen the user cancels its loading dialog. */
    static void failed(boolean top) {
        // The failed load is recognised by the toast the app shows.
        AppHost.waitFor("failed load", 30000, () -> "Timeout! Trying again....".equals(ShadowToast.getTextOfLatestToast()));
        // On the top screen the loading dialog stays open and is cancelled with back before the
        // reload button is checked.
        if (top) frag_main_2_placeholder.top50dia.onBackPressed();
        assertEquals(View.VISIBLE, (top ? frag_top50.reload_50 : frag_newcomer.reload).getVisibility());
        // The proxy points back at the current server for the next load.
        use(AppHost.server);
    }

    static StubServer use(StubServer server) {
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // The server also becomes AppHost.server, which count and answer then refer to.
        return AppHost.server = server;
    }

    @Test
    public void topListsRankedPicturesInCategoryColours() throws Exception {
        MainActivity main = start();
        unreachable();
        main.findViewById(R.id.cover_top50).performClick();
        failed(true);
        answerWithoutPictures("getTop50.php", frag_top50.reload_50, frag_top50.top50List);
        frag_top50.reload_50.performClick();
        AppHost.waitFor("top list", 30000, () -> frag_top50.top50List.getChildCount() > 2);
        assertEquals(View.VISIBLE, frag_top50.top50List.getVisibility());
        assertEquals(View.INVISIBLE, frag_top50.reload_50.getVisibility());
        RecyclerView list = frag_top50.top50List;
        // At least one top list request went out without limit=251; the list shows 30 pictures
        // with 101 first.
        assertTrue(AppHost.server.requests().stream().anyMatch(u -> u.contains("getTop50.php") && !u.contains("limit=251")));
        assertEquals(30, list.getAdapter().getItemCount());
        assertEquals(101, ThreadPoolAndBase.getTop50List().get(0).getId());
        assertEquals("Top 50", MainActivity.tab_special_name.getText().toString());

        View row = list.getChildAt(0);
        TextView label = row.findViewById(R.id.top50_cat);
        assertEquals("nature", label.getText().toString());
        // The label's background takes the category's colour, #4CAF50 for nature.
        assertEquals(Color.parseColor("#4CAF50"), ((GradientDrawable) label.getBackground()).getColor().getDefaultColor());

        row.performClick();
        AppHost.idle(1000);
        assertTrue(MainActivity.isFullScreenOn);
        // The viewer uses the top list object itself, and the counter shows the 1-based position.
        assertSame(ThreadPoolAndBase.getTop50List(), ThreadPoolAndBase.contentList);
        assertEquals(101, ThreadPoolAndBase.showing.getId());
        assertEquals("1", ((TextView) main.findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void newcomerListsAfterPictureOfTheDayAndLabelsChanges() throws Exception {
        MainActivity main = start();
        assertEquals(View.INVISIBLE, frag_main_2.newLabel.getVisibility());
        unreachable();
        main.findViewById(R.id.cover_newcomer).performClick();
        failed(false);
        answerWithoutPictures("getNewcomer.php", frag_newcomer.reload, frag_newcomer.newComerList);
        long before = count("getNewcomer.php");
        frag_newcomer.reload.performClick();
        // One reload sends two getNewcomer.php requests, the list and the label check, so the wait
        // expects two more.
        AppHost.waitFor("reload and label check", 30000, () -> count("getNewcomer.php") == before + 2);
        AppHost.waitFor("newcomer list", 30000, () -> frag_newcomer.newComerList.getChildCount() > 0);
        assertEquals(View.VISIBLE, frag_newcomer.newComerList.getVisibility());
        assertEquals(View.INVISIBLE, frag_newcomer.reload.getVisibility());
        assertEquals(129, ThreadPoolAndBase.pic_of_day.getId());
        assertEquals(128, ThreadPoolAndBase.getNewcomerList().get(0).getId());
        // The list starts after the picture of the day, 129, with 128 and holds 29 entries.
        assertEquals(29, frag_newcomer.newComerList.getAdapter().getItemCount());
        frag_newcomer.newComerList.getChildAt(0).performClick();
        assertSame(ThreadPoolAndBase.getNewcomerList(), ThreadPoolAndBase.contentList);
        assertEquals(128, ThreadPoolAndBase.showing.getId());
        AppHost.idle(1000);

        // On data without picture 129, 128 becomes the picture of the day and the new label shows.
        serverWith("pictures.tsv", "(?m)^129\t.*\n", "");
        start();
        AppHost.waitFor("new label", 30000, () -> frag_main_2.newLabel.getVisibility() == View.VISIBLE);
        assertEquals(128, ThreadPoolAndBase.pic_of_day.getId());
    }

    @Test
    public void pictureWhoseIdIsNoNumberIsListedWithIdZero() throws Exception {
        // Picture 101's id becomes "x101", listed with id 0; it still heads the top list, and both
        // lists keep their sizes.
        serverWith("pictures.tsv", "(?m)^101\t", "x101\t");
        MainActivity main = start();
        assertTrue(ThreadPoolAndBase.mainList.stream().anyMatch(p -> p.getId() == 0 && p.getPicName().equals("wp_101.png")));
        assertEquals(30, openTop(main).getAdapter().getItemCount());
        assertEquals(0, ThreadPoolAndBase.getTop50List().get(0).getId());
        main.onBackPressed();
        AppHost.idle(500);
        main.findViewById(R.id.cover_newcomer).performClick();
        AppHost.waitFor("newcomer list", 30000, () -> frag_newcomer.newComerList != null && frag_newcomer.newComerList.getChildCount() > 0);
        assertEquals(29, frag_newcomer.newComerList.getAdapter().getItemCount());
        // the next test's start finds no newcomer ids of this server stored
        Realm.getInstance(new RealmConfiguration.Builder().name("NEWCOMER_TEMP").build()).deleteAll();
    }

    @Test
    public void unseenShowsUnseenPicturesUntilAllAreSeen() throws Exception {
        MainActivity main = start();
        View unseen = main.findViewById(R.id.cover_unseen), next = null;
        // The first round views the first four unseen pictures; the second restarts at the first
        // picture of the unseen list and goes through all of it, after which the tile only shows
        // the no-unseen toast.
        for (int round = 0; round < 2; round++) {
            unseen.performClick();
            AppHost.idle(1000);
            assertTrue(MainActivity.isFullScreenOn);
            assertSame(ThreadPoolAndBase.unseenList, ThreadPoolAndBase.contentList);
            assertSame(ThreadPoolAndBase.contentList.get(0), ThreadPoolAndBase.showing);
            next = main.findViewById(R.id.fs_next);
            for (int i = 1; i < (round == 0 ? 4 : ThreadPoolAndBase.contentList.size()); i++) {
                next.performClick();
                assertSame(ThreadPoolAndBase.contentList.get(i), ThreadPoolAndBase.showing);
            }
            main.onBackPressed();
            AppHost.idle(500);
        }
        unseen.performClick();
        assertEquals(main.getString(R.string.no_unseen), ShadowToast.getTextOfLatestToast());
        assertFalse(MainActivity.isFullScreenOn);
    }
}
