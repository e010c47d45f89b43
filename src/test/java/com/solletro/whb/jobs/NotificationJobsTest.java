/*
 * Checks two notification paths: the menu's noti dialog stores the chosen threshold in the "sort"
 * preferences, and a Firebase data message posts notification 31 on the WHB channel whose text
 * follows the default locale and whose tap opens Splashscreen. The first test starts through
 * DiscoverJobsTest.start, and DiscoverJobsTest.reset runs after every test.
 */
package com.solletro.whb.jobs;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.google.firebase.messaging.RemoteMessage;
import com.solletro.whb.Helper.FireBaseMessagingService;
import com.solletro.whb.MainActivity;
import com.solletro.whb.R;
import com.solletro.whb.Splashscreen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** J19 notification threshold, J24 push notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {

    /**
     * Runs DiscoverJobsTest.reset after each test so state from its start helper does not carry
     * into the next test.
     */
    @After
    public void exit() {
        DiscoverJobsTest.reset();
    }

    @Test
    public void menuNotiStoresTheChosenThreshold() throws Exception {
        MainActivity main = DiscoverJobsTest.start();
        main.onOptionsItemSelected(MainActivity.menu.findItem(R.id.noti));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.getListView();
        // Row 1 is checked initially, matching the default of 1 read from the preferences below;
        // clicking row 3 stores 3 and closes the dialog.
        assertEquals(1, list.getCheckedItemPosition());
        // getView builds the row passed to performItemClick, since that row may not be laid out in
        // the test.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertEquals(3, main.getSharedPreferences("sort", 0).getInt("noti", 1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pushPostsANotificationThatOpensTheApp() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        FireBaseMessagingService service = Robolectric.buildService(FireBaseMessagingService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("text", "Neue Bilder");
        data.put("texten", "New pictures");
        // The same message is delivered under en and then de: German picks the "text" value, any
        // other locale "texten". Both posts use id 31, so the manager ends with one notification.
        for (String language : new String[]{"en", "de"}) {
            Locale.setDefault(new Locale(language));
            service.onMessageReceived(new RemoteMessage("whb", data, null));
            Notification n = shadowOf(manager).getNotification(31);
            assertEquals("WHB", n.getChannelId());
            assertEquals(data.get(language.equals("de") ? "text" : "texten"), shadowOf(n).getContentText());
            assertEquals(Splashscreen.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals(1, shadowOf(manager).size());
    }
}
