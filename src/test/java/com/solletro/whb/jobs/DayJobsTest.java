/*
 * Tests the picture-of-the-day tile while the newcomer list is not loaded. The app is started with
 * the server unreachable, so the tile must fetch its data itself. The first test feeds a failing
 * request and answers without pictures, and expects a notice, a closed loading dialog and no
 * viewer each time. The second opens the tile twice and expects the viewer on picture 129 alone.
 * The @After clears the shared statics so each test starts like a new process.
 */
package com.solletro.whb.jobs;

import android.content.Intent;

import com.solletro.whb.AppHost;
import com.solletro.whb.Helper.ThreadPoolAndBase;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.*;

/** J14 picture of the day, before and after the newcomer list is loaded. */
@RunWith(RobolectricTestRunner.class)
public class DayJobsTest {

    @After
    public void exit() {
        DiscoverJobsTest.reset();
        // the next test starts without the newcomer data, as a new process does
        ThreadPoolAndBase.newcomerList = null;
        ThreadPoolAndBase.pic_of_day = null;
    }

    @Test
    public void dayTileWithoutAPictureOfTheDayClosesItsLoadingWithANotice() throws Exception {
        Intent intent = DiscoverJobsTest.splash();
        DiscoverJobsTest.unreachable();
        MainActivity main = DiscoverJobsTest.main(intent);
        // a failed request, an answer without pictures twice (the list then exists), an answer without "images"
        for (String answer : new String[]{null, "{\"images\":{}}", "{\"images\":{}}", "{}"}) {
            if (answer != null) {
                DiscoverJobsTest.use(AppHost.server).answer("getNewcomer.php", answer);
            }
            // The count is read before the click, so the wait ends only on a new toast, even one
            // with the same text as the last.
            int toasts = ShadowToast.shownToastCount();
            main.findViewById(R.id.cover_day).performClick();
            AppHost.waitFor("the notice", 30000, () -> ShadowToast.shownToastCount() > toasts);
            assertEquals("Server Error 1", ShadowToast.getTextOfLatestToast());
            // The latest dialog is the tile's loading dialog, which must be closed after the
            // failure.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertFalse(MainActivity.isFullScreenOn);
            assertNull(ThreadPoolAndBase.pic_of_day);
        }
    }

    @Test
    public void dayTileOpensTheViewerOnThePictureOfTheDayAlone() throws Exception {
        Intent intent = DiscoverJobsTest.splash();
        DiscoverJobsTest.unreachable();
        MainActivity main = DiscoverJobsTest.main(intent);
        assertNull(ThreadPoolAndBase.newcomerList);
        DiscoverJobsTest.use(AppHost.server);
        // The second pass opens the tile while pic_of_day is already set and must behave the same.
        for (int open = 0; open < 2; open++) {
            main.findViewById(R.id.cover_day).performClick();
            AppHost.waitFor("viewer", 30000, () -> MainActivity.isFullScreenOn);
            AppHost.idle(500);
            assertEquals(129, ThreadPoolAndBase.pic_of_day.getId());
            // The viewer's list holds exactly the picture of the day.
            assertEquals(Collections.singletonList(ThreadPoolAndBase.pic_of_day), ThreadPoolAndBase.contentList);
            assertSame(ThreadPoolAndBase.pic_of_day, ThreadPoolAndBase.showing);
            assertEquals(main.getString(R.string.pic_day), main.getSupportActionBar().getTitle());
            main.onBackPressed();
            AppHost.idle(500);
        }
    }
}
