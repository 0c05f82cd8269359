/*
 * Receives Firebase Cloud Messaging messages and shows each one that carries a notification
 * payload as a local system notification. onMessageReceived takes the title and body from the
 * payload and passes them to showPushNotification. On Android O and later, that method first
 * registers the channel through createChannel, then builds and posts the notification. Data-only
 * messages produce nothing here.
 */
package com.pelnotra.musicana.pro.PushNotification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.thisisdjmcee.player.pro.R;

public class MusicanaPushNoti extends FirebaseMessagingService {

    /**
     * Every notify call passes this same ID, so a new message replaces the notification still on
     * screen instead of adding another.
     */
    private static final int NOTIFICATION_ID = 105;
    /**
     * Shared by createChannel and the builder. On O and later the two must match, or the
     * notification is not shown.
     */
    private String channelID = "MusicanaPushNoti";


    /**
     * NotificationChannel exists only from API 26. showPushNotification checks SDK_INT before
     * calling this.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private void createChannel() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        int importance = NotificationManager.IMPORTANCE_DEFAULT;
        NotificationChannel mChannel = new NotificationChannel(channelID, "Musicana", importance);

        // Configure the notification channel.
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        // The values alternate off and on times in milliseconds: start at once, vibrate 1 s, pause
        // 0.5 s, vibrate 1 s.
        mChannel.setVibrationPattern(new long[]{0, 1000, 500, 1000});
        mChannel.setDescription("JustADescription");
        mChannel.setShowBadge(false);
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }

    }

    private void showPushNotification(String title, String message) {

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Runs on every message. Creating a channel with an ID that already exists keeps its
        // importance and other behaviour settings as they were.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createChannel();
        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, channelID);
        // DEFAULT_ALL requests the default sound, vibration and lights. On O and later the channel
        // settings govern these instead.
        mBuilder.setDefaults(Notification.DEFAULT_ALL);
        mBuilder.setAutoCancel(true);
        mBuilder.setWhen(System.currentTimeMillis());
        mBuilder.setSmallIcon(R.drawable.identifysong);
        mBuilder.setContentTitle(title);
        mBuilder.setContentText(message);

        if (mNotificationManager != null)
            mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // data-only messages carry no notification payload
        if (remoteMessage.getNotification() == null) {
            return;
        }
        showPushNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);
    }
}
