/*
 * Posts and cancels the app's status bar notifications through one eagerly created instance,
 * reading the application context from CommonApplication so no activity is needed.
 * showKickedNotify posts a notice under a fixed id on one channel; it shows the app's name and
 * icon, and tapping it reopens MainActivity. cancel removes that notice together with any other
 * notification the app shows.
 */
package com.branoro.bean;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.branoro.activity.MainActivity;
import com.branoro.commonui.CommonApplication;

/**
 * The app's status bar notifications.
 */
public class NotificationBean {
    /**
     * From Android 8 every notification must name a channel; showKickedNotify registers this id
     * before posting.
     */
    private static final String CHANNEL_ID = "mc_account";
    /**
     * A fixed id, so a second logout notice replaces the first instead of stacking.
     */
    private static final int KICKED_NOTIFY_ID = 1001;
    private static final NotificationBean instance = new NotificationBean();

    private NotificationBean() {
    }

    public static NotificationBean getInstance() {
        return instance;
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** Removes every notification the app shows. */
    public void cancel() {
        NotificationManagerCompat.from(CommonApplication.getAppContext()).cancelAll();
    }

    /** Tells the user, while the app is in the background, that the account was logged out. */
    public void showKickedNotify(String tips) {
        Context context = CommonApplication.getAppContext();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        ApplicationInfo appInfo = context.getApplicationInfo();
        // Channels exist only from Android 8; creating one with an id already registered adds no
        // second channel, so this can run on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    appInfo.loadLabel(context.getPackageManager()), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT keeps reusing one PendingIntent; FLAG_IMMUTABLE
        // is the mutability flag Android 12 demands.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // An icon id of 0 means the app declares none, so the system warning icon is used instead;
        // BigTextStyle lets long tips show in full when expanded, and auto-cancel clears the
        // notice once it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(appInfo.icon != 0 ? appInfo.icon : android.R.drawable.stat_sys_warning)
                .setContentTitle(appInfo.loadLabel(context.getPackageManager()))
                .setContentText(tips)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(tips))
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(KICKED_NOTIFY_ID, builder.build());
    }
}
