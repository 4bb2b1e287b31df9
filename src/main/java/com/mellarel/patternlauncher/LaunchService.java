/*
 * Started service that shows or removes an ongoing notification which opens LaunchActivity, driven
 * by the Indication extra of each start intent. INIT, sent by LaunchActivity on creation, shows
 * the notification only when the enable_disable_notification preference is true;
 * START_NOTIFICATION and STOP_NOTIFICATION show or remove it directly. Showing the notification
 * also puts the service in the foreground.
 */
package com.mellarel.patternlauncher;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Random;

public class LaunchService extends Service {

    /**
     * Builds the notification and calls startForeground; on Android O and later a low-importance
     * channel must exist first, while older versions use minimum priority instead.
     */
    private void showNotification () {
        Intent notificationIntent = new Intent(this, LaunchActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // A random request code is used for each PendingIntent; FLAG_UPDATE_CURRENT makes a
        // matching existing one take the new intent's extras.
        PendingIntent pendingIntent=PendingIntent.getActivity(getApplicationContext(), new Random().nextInt(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        Notification.Builder notificationBuilder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "pl_channel_id";
            CharSequence name = "Launch Pattern Launcher";
            String description = "Channel to Show Pattern Launchers Notification";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            // Configure the notification channel.
            mChannel.setDescription(description);
            NotificationManager notificationManager =
                    getSystemService(NotificationManager.class);
            // Creating a channel whose ID already exists does not add a second one, so this can
            // run on every show.
            notificationManager.createNotificationChannel(mChannel);

            notificationBuilder = new Notification.Builder(getApplicationContext(), CHANNEL_ID)
                    .setContentIntent(pendingIntent)
                    .setContentTitle("Pattern Launcher")
                    .setContentText("Click to View Pattern Launcher")
                    .setTicker("Click to View Pattern Launcher")
                    .setSmallIcon(R.drawable.patternlauncherlogo)
                    .setOngoing(true)
                    .setChannelId(CHANNEL_ID);

            notification = notificationBuilder.build();
            // Both branches use notification ID 500, so a later call replaces the same
            // notification.
            startForeground(500, notification);

        }
        else {
            notificationBuilder = new Notification.Builder(getApplicationContext())
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_MIN)
                    .setContentTitle("Pattern Launcher")
                    .setContentText("Click to View Pattern Launcher")
                    .setTicker("Click to View Pattern Launcher")
                    .setSmallIcon(R.drawable.patternlauncherlogo)
                    .setOngoing(true);
            notification = notificationBuilder.build();
            startForeground(500, notification);
        }
    }

    private void hideNotification () {
        // Passing true also removes the notification from the status bar.
        stopForeground(true);
    }


    public LaunchService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Indication indication = Indication.INIT;

        // Because of START_STICKY the system may restart the service with a null intent; that case
        // and a missing extra both fall back to INIT.
        if (intent != null)
            indication = (Indication) intent.getSerializableExtra("indication");

        if (indication == null)
            indication = Indication.INIT;

        switch (indication) {

            case START_NOTIFICATION:
                showNotification();
                break;

            case STOP_NOTIFICATION:
                hideNotification();
                break;

            case INIT:

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
                boolean enableDisableNotification = sharedPreferences.getBoolean("enable_disable_notification", false);
                if (enableDisableNotification) {
                    Log.i("LaunchService","Starting notification");
                    showNotification();
                }

                break;
        }

        return START_STICKY;
    }

    /**
     * Values sent under the indication extra to pick the action in onStartCommand.
     */
    public enum Indication {
        START_NOTIFICATION, STOP_NOTIFICATION, INIT
    }

}
