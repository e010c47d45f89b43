/*
 * Receives push messages and turns their data payload into a local notification. onMessageReceived
 * logs the sender and any notification body; only when the data map is non-empty does it pick the
 * German or English text, by the language ThreadPoolAndBase reports, and pass it to
 * handleDataMessage. That method builds a notification on channel "WHB" whose tap opens
 * Splashscreen with a "noti" extra, and posts it. A message that carries only a notification
 * payload and no data posts nothing here.
 */
package com.solletro.whb.Helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.solletro.whb.R;
import com.solletro.whb.Splashscreen;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class FireBaseMessagingService extends FirebaseMessagingService {

    String TAG = "FIREBASE NOTI";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        Log.e(TAG, "Notification Bodysdsd: " + "s");

        if (remoteMessage == null)
            return;

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData().toString());
            Map<String, String> data = remoteMessage.getData();

            // Only the key that matches the current language is used, so if it is absent no
            // notification is posted, even when the other language's key is present.
            String text = data.get("text");
            String text_en = data.get("texten");
            String count = data.get("count");

            // count is only logged, together with the stored notimode setting. A non-numeric value
            // makes parseInt throw here, before the notification step is reached.
            if (count != null && !count.equals("")) {
                Log.e("push json", "no" + Integer.parseInt(count) + "  " + getSharedPreferences("sort", Context.MODE_PRIVATE).getInt("notimode", 8));
            }

            // Any language code other than "DE" falls through to the English text.
            if (ThreadPoolAndBase.getLanguage().equals("DE")) {
                if (text != null)
                    handleDataMessage(text);
            } else {
                if (text_en != null)
                    handleDataMessage(text_en);
            }

        }
    }

    private void handleDataMessage(String json) {

        if(json ==null) return;

        Log.e(TAG, "push json: " + json);

        Intent intent = new Intent(this, Splashscreen.class);
        intent.putExtra("noti", "sotd");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and updates its extras
        // each time instead of creating a new one.
        PendingIntent pendingIntent = PendingIntent.getActivity(this,0/* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "WHB")
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_noti)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(json))
                .setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(getApplicationContext().getResources(), R.mipmap.ic_launcher))
                .setContentTitle("CORE Wallpapers")
                .setContentText(json);

        NotificationManager notificationManager =
                (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // The constant id means each new push replaces the previous notification instead of
        // stacking beside it.
        notificationManager.notify(31, notificationBuilder.build());
    }

}
