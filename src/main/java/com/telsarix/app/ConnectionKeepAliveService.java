/*
 * Keeps the app's connection alive while MainActivity's keep-alive channel wants it: once started,
 * the service runs in the foreground with an ongoing notification that shows the title and text
 * extras it was started with, or the defaults for an absent one, until it is stopped.
 */
package com.telsarix.app;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

public final class ConnectionKeepAliveService extends Service {

    public static final String CHANNEL_ID = "connection_keep_alive";
    public static final int NOTIFICATION_ID = 1001;
    public static final String DEFAULT_TITLE = "Connection active";
    public static final String DEFAULT_TEXT = "Keeping the printer connection alive";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String title = intent == null ? null : intent.getStringExtra("title");
        String text = intent == null ? null : intent.getStringExtra("text");
        startForeground(NOTIFICATION_ID, buildNotification(
                title == null ? DEFAULT_TITLE : title,
                text == null ? DEFAULT_TEXT : text));
        // Restarted by the system if it is killed, until stopService is called.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public final Notification buildNotification(String title, String text) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(
                    CHANNEL_ID, "Connection keep-alive", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setContentTitle(title)
                .setContentText(text)
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setOngoing(true)
                .build();
    }
}
