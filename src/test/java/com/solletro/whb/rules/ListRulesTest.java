/*
 * Checks the list rules in ThreadPoolAndBase and the category adapter. They cover which pictures a
 * load keeps and marks new, how a category list is filtered and sorted, how getNext and getPrev
 * stop at both ends, and which pictures the unseen list holds. Most state is held in static fields
 * of ThreadPoolAndBase that the tests assign directly or fill through AppHost.start. Assertions
 * compare id lists built by the helpers below instead of PicObject instances.
 */
package com.solletro.whb.rules;

import android.app.Application;

import com.solletro.whb.Adapter.frag_category_detail_adap;
import com.solletro.whb.AppHost;
import com.solletro.whb.Fragments.frag_main_1_placeholder;
import com.solletro.whb.Helper.FavoriteStore;
import com.solletro.whb.Helper.SeenStore;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.Objects.Category_simple;
import com.solletro.whb.Objects.PicObject;
import com.solletro.whb.R;
import com.solletro.whb.Threads.LoadAllPicturesThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Rules under J1, J4, J5, J6, J11, J15: picture filters, category list and sorts, next/prev ends, unseen list. */
@RunWith(RobolectricTestRunner.class)
public class ListRulesTest {

    /**
     * Keeps the list's own order, so it is used where the order itself is asserted.
     */
    static List<Integer> ids(List<PicObject> list) {
        return list.stream().map(PicObject::getId).collect(Collectors.toList());
    }

    /**
     * Sorts the ids for checks where order does not matter; for example, ids 3, 1, 2 become [1, 2,
     * 3].
     */
    static List<Integer> sorted(List<PicObject> list) {
        return ids(list).stream().sorted().collect(Collectors.toList());
    }

    /**
     * Both ends are included, then the listed ids are dropped. removeAll takes a collection and
     * removes by value, so the ids are not treated as indexes. For example, range(101, 129, 115)
     * gives 28 ids.
     */
    static List<Integer> range(int from, int to, Integer... without) {
        List<Integer> r = IntStream.rangeClosed(from, to).boxed().collect(Collectors.toList());
        r.removeAll(Arrays.asList(without));
        return r;
    }

    /**
     * Builds a picture with one category, file name p<id>.png and the flag false. In the sort
     * test, the fourth argument decides sort mode 1 and the fifth decides mode 0.
     */
    static PicObject pic(int id, String cat, String date, int newcomer, int top) {
        return new PicObject(id, "http://images.example/", "p" + id + ".png", new ArrayList<>(Arrays.asList(cat)), "src", date, false, newcomer, top);
    }

    @Test
    public void loadDropsFutureAndHiddenNsfwAndMarksOnlyIdsMissingFromASavedList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Sets NSFW off and stores ids 102 to 129 as the saved list before the first load, so id
        // 101 is the only id the saved list lacks.
        app.getSharedPreferences("settings", 0).edit().putBoolean("NSFW", false).commit();
        app.getSharedPreferences("offline", 0).edit().putString("pics_saved", range(102, 129).toString()).commit();
        AppHost.start();
        // With NSFW off, id 115 is expected to be missing; it comes back below once NSFW is on.
        assertEquals(range(101, 129, 115), sorted(ThreadPoolAndBase.mainList));
        assertEquals(Arrays.asList(101), ids(ThreadPoolAndBase.newImages));

        app.getSharedPreferences("settings", 0).edit().putBoolean("NSFW", true).commit();
        app.getSharedPreferences("offline", 0).edit().remove("pics_saved").commit();
        // The reload is detected by reference: the wait ends only when mainList points to a
        // different list object from this one.
        ArrayList<PicObject> before = ThreadPoolAndBase.mainList;
        new LoadAllPicturesThread(app).run();
        AppHost.waitFor("the second load", 30000, () -> ThreadPoolAndBase.mainList != before);
        assertEquals(range(101, 129), sorted(ThreadPoolAndBase.mainList));
        // With the saved list removed, no id is treated as new.
        assertTrue(ThreadPoolAndBase.newImages.isEmpty());
    }

    @Test
    public void categoryListHoldsOnlyItsPicturesNewestFirstAndEachSortModeOrdersIt() throws Exception {
        ThreadPoolAndBase.mainList = new ArrayList<>(Arrays.asList(
                pic(1, "nature", "2024-01-01 10:00:00", 10, 30), pic(2, "nature", "2024-03-01 10:00:00", 40, 10),
                pic(5, "cities", "2024-05-01 10:00:00", 99, 99), pic(3, "nature", "2024-02-01 10:00:00", 20, 40),
                pic(4, "nature", "2024-04-01 10:00:00", 30, 20)));
        // The adapter reads the static category_ when it is built, so the category must be set
        // first. Here it is category 1, "nature".
        frag_main_1_placeholder.category_ = new Category_simple(1, "nature", "", 2, "#4CAF50");
        frag_category_detail_adap adap = new frag_category_detail_adap(RuntimeEnvironment.getApplication(), R.layout.frag_main_1_detail_content);
        // Only the four nature pictures remain, newest first by date: 4, 2, 3, 1. Picture 5 is in
        // cities and is left out.
        assertEquals(Arrays.asList(4, 2, 3, 1), ids(ThreadPoolAndBase.currentCategoryList));
        assertEquals(4, adap.getCount());
        // Mode 0 sorts by the fifth pic argument, highest first (40, 30, 20, 10 gives 3, 1, 4, 2).
        // Mode 1 sorts by the fourth argument, highest first (2, 4, 3, 1). Mode 2 is newest first
        // and mode 3 is oldest first.
        int[][] expected = {{3, 1, 4, 2}, {2, 4, 3, 1}, {4, 2, 3, 1}, {1, 3, 2, 4}};
        for (int mode = 0; mode < 4; mode++) {
            adap.changeSort(mode);
            assertEquals("mode " + mode, Arrays.stream(expected[mode]).boxed().collect(Collectors.toList()), ids(ThreadPoolAndBase.currentCategoryList));
        }
        // Mode 4 has no fixed order, so the test compares as a set plus a size check. Together
        // these show no picture was lost or repeated.
        adap.changeSort(4);
        assertEquals(new HashSet<>(Arrays.asList(1, 2, 3, 4)), new HashSet<>(ids(ThreadPoolAndBase.currentCategoryList)));
        assertEquals(4, ThreadPoolAndBase.currentCategoryList.size());
    }

    @Test
    public void nextAndPrevStopAtBothEndsWithTheirNoticeAndMoveTheDiscoverPosition() throws Exception {
        MainActivity main = AppHost.start();
        ThreadPoolAndBase tp = ThreadPoolAndBase.getInstance();
        ThreadPoolAndBase.contentList = new ArrayList<>(ThreadPoolAndBase.mainList.subList(0, 3));
        ThreadPoolAndBase.contentListPosition = 0;
        // With discover on, discover_position is expected to follow contentListPosition.
        ThreadPoolAndBase.discover_on = true;
        ThreadPoolAndBase.discover_position = 0;

        // At position 0, prev leaves the position unchanged and shows the wrong_direction toast.
        tp.getPrev(main);
        assertEquals(0, ThreadPoolAndBase.contentListPosition);
        assertEquals(main.getString(R.string.wrong_direction), ShadowToast.getTextOfLatestToast());
        tp.getNext(main);
        tp.getNext(main);
        assertEquals(2, ThreadPoolAndBase.contentListPosition);
        assertEquals(2, ThreadPoolAndBase.discover_position);
        // Clears earlier toasts so the end_list check below can only come from the next getNext
        // call.
        ShadowToast.reset();
        tp.getNext(main);
        assertEquals(2, ThreadPoolAndBase.contentListPosition);
        assertEquals(2, ThreadPoolAndBase.discover_position);
        assertEquals(main.getString(R.string.end_list), ShadowToast.getTextOfLatestToast());
        tp.getPrev(main);
        assertEquals(1, ThreadPoolAndBase.contentListPosition);
        assertEquals(1, ThreadPoolAndBase.discover_position);
        assertEquals(ThreadPoolAndBase.contentList.get(1), ThreadPoolAndBase.showing);
        // With discover off, next still moves contentListPosition, but discover_position stays at
        // 1.
        ThreadPoolAndBase.discover_on = false;
        tp.getNext(main);
        assertEquals(2, ThreadPoolAndBase.contentListPosition);
        assertEquals(1, ThreadPoolAndBase.discover_position);
    }

    @Test
    public void unseenListHoldsOnlyUnseenPicturesOfChosenCategories() throws Exception {
        AppHost.start();
        // Right after start, every category is chosen and nothing is seen, so all 29 ids from 101
        // to 129 are unseen.
        assertEquals(new HashSet<>(range(101, 129)), new HashSet<>(ids(ThreadPoolAndBase.createRandomUnseenWithCategories())));
        for (PicObject p : ThreadPoolAndBase.mainList) {
            if (Arrays.asList(101, 102, 104).contains(p.getId())) SeenStore.setPicObjSeen(p);
        }
        FavoriteStore.removeCategoryFromList(3);
        // createUserCategories rebuilds the chosen list after category 3 is removed; the unseen
        // list is then built from that rebuilt list.
        ThreadPoolAndBase.createUserCategories();
        List<Integer> unseen = ids(ThreadPoolAndBase.createRandomUnseenWithCategories());
        // Ids 101, 102 and 104 drop out as seen. Ids 109, 120, 124 and 129 are expected to drop
        // out with category 3.
        assertEquals(new HashSet<>(range(101, 129, 101, 102, 104, 109, 120, 124, 129)), new HashSet<>(unseen));
        // The list and set sizes must match, so no picture may appear twice.
        assertEquals(unseen.size(), new HashSet<>(unseen).size());
        // Puts category 3 back in the chosen list.
        FavoriteStore.addCategoryToList(3);
    }
}
