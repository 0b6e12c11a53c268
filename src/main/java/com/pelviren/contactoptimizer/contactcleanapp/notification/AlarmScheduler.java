/*
 * Wraps the system AlarmManager to arm and cancel a weekly repeating broadcast to
 * ScheduledPeriodicScanReceiver, and to arm a one-shot broadcast to
 * ScheduledNotifcationAlarmReceiver. Both use RTC_WAKEUP, so they fire at wall-clock now plus the
 * delay and wake the device. The periodic PendingIntent is rebuilt the same way for scheduling and
 * cancelling, which lets cancelPeriodicScan match the alarm schedulePeriodicScan set.
 */
package com.pelviren.contactoptimizer.contactcleanapp.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

public class AlarmScheduler {
    private static final long ONE_MINUTE_MS = 1000 * 60;
    /**
     * 60,000 × 60 × 24 × 7 = 604,800,000 ms, used as both first delay and repeat interval.
     */
    private static final long ONE_WEEK_MS = ONE_MINUTE_MS * 60 * 24 * 7;

    private static final String TAG = AlarmScheduler.class.getSimpleName();

    private Context context;
    private AlarmManager alarmManager;

    public AlarmScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    private void schedulePeriodic(long delay, long interval) {
        Log.d(TAG, "schedule periodic scan");

        // AlarmManager replaces an alarm that has an equal PendingIntent, so repeated calls keep a
        // single periodic alarm.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + delay,
                interval,
                buildPeriodicIntent());
    }

    private void includeStoppedPackages(Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // if this flag is not set and CleanApp is killed by user then the system will prevent alarms from being delivered
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        }
    }

    private PendingIntent buildPeriodicIntent() {
        Intent intent = new Intent(context, ScheduledPeriodicScanReceiver.class);
        includeStoppedPackages(intent);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    public void schedulePeriodicScan() {
        schedulePeriodic(ONE_WEEK_MS, ONE_WEEK_MS);
    }

    /**
     * Schedules a one-shot alarm for ScheduledNotifcationAlarmReceiver after the given delay.
     */
    public void scheduleOneShot(long delay) {
        Intent intent = new Intent(context, ScheduledNotifcationAlarmReceiver.class);

        // Request code 0 matches the periodic one, but the different receiver class keeps the two
        // PendingIntents apart.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        alarmManager.set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + delay,
                pendingIntent);
    }

    public void cancelPeriodicScan() {
        Log.d(TAG, "cancel periodic scan");
        alarmManager.cancel(buildPeriodicIntent());
    }
}
