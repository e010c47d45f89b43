/*
 * Drives the fullscreen viewer end to end through a started MainActivity. The test opens the first
 * category, taps the first grid tile, then steps through pictures with the next and prev buttons
 * and with taps and drags on the left and right touch areas. After each step it checks the picture
 * info text, the badge visibilities and the end notices. It then opens the info link, goes back,
 * and opens the third row of the top list to check its counter. The helpers at, shown and touch
 * all look up views under frag_fullscreen.mainView, so they work only once the viewer fragment is
 * showing.
 */
package com.solletro.whb.jobs;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.solletro.whb.Fragments.frag_category_detail;
import com.solletro.whb.Fragments.frag_fullscreen;
import com.solletro.whb.Fragments.frag_main_1;
import com.solletro.whb.Fragments.frag_top50;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.solletro.whb.AppHost.idle;
import static com.solletro.whb.AppHost.server;
import static com.solletro.whb.AppHost.start;
import static com.solletro.whb.AppHost.waitFor;
import static com.solletro.whb.jobs.BrowseJobsTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J6 viewer. */
@RunWith(RobolectricTestRunner.class)
public class ViewerJobsTest {

    @Test
    public void viewerShowsPictureBadgesAndMovesByButtonsTapsAndFlings() throws Exception {
        MainActivity main = start();
        View screen = main.getWindow().getDecorView();
        RecyclerView cats = frag_main_1.frag_main_1_listview;
        // The row view holder is null until the adapter has bound position 0, so the test waits up
        // to ten seconds before clicking it.
        waitFor("category rows", 10000, () -> cats.findViewHolderForAdapterPosition(0) != null);
        cats.findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor("space grid", 10000, () -> frag_category_detail.grid != null && frag_category_detail.grid.getChildCount() > 0);
        frag_category_detail.grid.getChildAt(0).performClick();
        // The image loads asynchronously, so the test waits for both the cover and the cover_big
        // drawables to be set.
        waitFor("picture and background", 20000, () -> frag_fullscreen.cover != null && frag_fullscreen.cover.getDrawable() != null && frag_fullscreen.cover_big.getDrawable() != null);
        assertEquals("https://photos.example/u/stars", shown());
        // The fake server keeps every requested URL; a request ending in /Images/wp_128.png must
        // have been made while the viewer opened.
        assertTrue(server.requests().stream().anyMatch(u -> u.endsWith("/Images/wp_128.png")));
        assertEquals(View.VISIBLE, at(R.id.fs_new).getVisibility());
        assertEquals(View.GONE, at(R.id.fs_vip).getVisibility());
        // The first picture has no predecessor, so prev is hidden with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, at(R.id.fs_prev).getVisibility());
        at(R.id.fs_next).performClick();
        at(R.id.fs_prev).performClick();
        assertEquals("https://photos.example/u/stars", shown());
        // After moving away and coming back to the stars picture, its new badge is expected to be
        // hidden.
        assertEquals(View.INVISIBLE, at(R.id.fs_new).getVisibility());

        // Moving from x 50 to x 50 is a tap with no drag. On the left area this counts as prev, so
        // on the first picture it raises the wrong_direction notice and the picture stays.
        touch(R.id.left_fs_click, 50, 50);
        assertTrue(shows(screen, main.getString(R.string.wrong_direction)));
        assertEquals("https://photos.example/u/stars", shown());
        at(R.id.fs_next).performClick();
        assertEquals("https://photos.example/u/nebula", shown());
        assertEquals(View.VISIBLE, at(R.id.fs_vip).getVisibility());
        // A tap with no drag on the right area moves forward, from nebula to orbit.
        touch(R.id.right_fs_click, 50, 50);
        assertEquals("https://photos.example/u/orbit", shown());
        // A drag from x 400 to x 100 moves left and goes forward. For this picture the info text
        // holds a credit name instead of a link.
        touch(R.id.right_fs_click, 400, 100);
        assertEquals("Nina Vogt", shown());
        // A drag from x 100 to x 400 moves right and goes back to orbit, even though it starts on
        // the left area.
        touch(R.id.left_fs_click, 100, 400);
        assertEquals("https://photos.example/u/orbit", shown());
        assertEquals(View.INVISIBLE, at(R.id.fs_new).getVisibility());
        at(R.id.fs_prev).performClick();
        assertEquals("https://photos.example/u/nebula", shown());
        // Four next clicks from nebula reach nightsky, the last picture, where next turns
        // INVISIBLE.
        for (int i = 0; i < 4; i++) at(R.id.fs_next).performClick();
        assertEquals("https://photos.example/u/nightsky", shown());
        assertEquals(View.INVISIBLE, at(R.id.fs_next).getVisibility());
        touch(R.id.right_fs_click, 50, 50);
        assertTrue(shows(screen, main.getString(R.string.end_list)));
        at(R.id.fs_info).performClick();
        // Robolectric records started activities instead of launching them, so the ACTION_VIEW
        // intent sent by the info click can be read back here.
        Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://photos.example/u/nightsky", link.getDataString());

        main.onBackPressed();
        MainActivity.tabLayout.getTabAt(1).select();
        idle(500);
        main.findViewById(R.id.cover_top50).performClick();
        waitFor("top list", 20000, () -> frag_top50.top50List != null && frag_top50.top50List.findViewHolderForAdapterPosition(2) != null);
        frag_top50.top50List.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle(500);
        // The top-list row at adapter position 2 is expected to show "3" in the count view, one
        // more than its index.
        assertEquals("3", ((TextView) at(R.id.count)).getText().toString());
    }

    /**
     * Reads the static frag_fullscreen.mainView on each call, so it always searches the viewer
     * fragment's current view.
     */
    private static View at(int id) {
        return frag_fullscreen.mainView.findViewById(id);
    }

    /**
     * Idles 500 ms first so pending main-looper work, such as the info text update, runs before
     * the text is read.
     */
    private static String shown() {
        idle(500);
        return ((TextView) at(R.id.fs_info)).getText().toString();
    }

    /**
     * Sends DOWN, one MOVE at the midpoint and UP, 20 ms apart, all at y 300. For example, fromX
     * 400 and toX 100 give a MOVE at 250 and a net drag of 300 px to the left, while equal values
     * make a plain tap. It then idles 500 ms so the viewer can react.
     */
    private static void touch(int area, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        at(area).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        at(area).dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        at(area).dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 300, 0));
        idle(500);
    }
}
