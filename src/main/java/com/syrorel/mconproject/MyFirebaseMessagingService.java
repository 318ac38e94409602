/*
 * Handles Firebase Cloud Messaging events. It stores each new registration token for LoginPage's
 * "token" header and shows a notification for pushes received while the app is open.
 */
package com.syrorel.mconproject;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "MCON";

    SharedPreferences sharedPreferences;

    @Override
    public void onNewToken(@NonNull String s) {
        sharedPreferences = getSharedPreferences("tokenFile", Context.MODE_PRIVATE);
        // The suffix is stored as literal text, and LoginPage sends the stored value unchanged.
        s+="%40android";
        sharedPreferences.edit().putString("token", s).apply();
    }

    /**
     * A push that comes while the app is open is shown as Firebase shows one in the background: a
     * notification with its title and body, whose tap opens the launcher activity.
     */
    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        // Messages without a notification block, such as data-only pushes, produce nothing here.
        if (notification == null) return;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // From API level O a notification needs a channel, and re-creating a channel that already
        // exists has no effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "MCON", NotificationManager.IMPORTANCE_DEFAULT));
        }
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // FLAG_IMMUTABLE keeps the wrapped intent from being changed by whoever fires it, and
        // newer Android releases require an explicit mutability flag.
        PendingIntent open = PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE);
        // The ID comes from the current time, so notifications posted in different milliseconds do
        // not replace each other. Auto-cancel removes each notification when it is tapped.
        manager.notify((int) System.currentTimeMillis(), new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setContentIntent(open)
                .setAutoCancel(true)
                .build());
    }
}
