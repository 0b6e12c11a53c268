package com.pelviren.contactoptimizer.contactcleanapp.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.contactcleanapp.controller.MainActivity;

/**
 * Notification id 2 is used for the permissions notice; after-cleanup and home notifications share
 * id 1 and replace each other.
 */
public class NotificationHelper {
    public static void showPermissionsNotification(Context context) {
        // opens MainActivity and asks it to request the required permissions
        Intent notificationIntent = new Intent(context, MainActivity.class);
        // The extra tells MainActivity to ask for the permissions when it opens.
        notificationIntent.putExtra(MainActivity.EXTRA_GRANT_PERMISSIONS, true);
        // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this intent so the new extras
        // are used. Extras don't tell intents apart, so request code 2 (this notification's id)
        // keeps the after-cleanup one from cancelling it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 2,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        String title = context.getString(R.string.permissions_required_notification_title);
        String msg = context.getString(R.string.permissions_required_notification_message);

        postNotification(context, title, msg, contentIntent, 2);
    }

    /**
     * Posts a notification that opens MainActivity after a background cleanup.
     */
    public static void showAfterCleanupNotification(Context context, String title, String msg) {
        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.putExtra(MainActivity.EXTRA_AFTER_BACKGROUND_CLEANUP, true);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        postNotification(context, title, msg, contentIntent, 1);
    }

    /**
     * A later notification with the same id replaces the earlier one. Auto-cancel removes it once
     * tapped.
     */
    public static void postNotification(Context context, String title, String msg, PendingIntent contentIntent, int id) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.notification_icon)
                .setLargeIcon(((BitmapDrawable) context.getResources().getDrawable(R.drawable.app_icon)).getBitmap())
                .setContentTitle(title)
                .setContentText(msg);

        // without a content intent tapping the notification does nothing
        if (contentIntent != null) {
            mBuilder.setContentIntent(contentIntent);
        }

        // Add as notification
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, mBuilder.build());
    }

    /**
     * Tapping this notification opens the home screen rather than the app.
     */
    public static void showHomeNotification(Context context, String title, String msg) {
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_HOME);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        postNotification(context, title, msg, contentIntent, 1);
    }
}
