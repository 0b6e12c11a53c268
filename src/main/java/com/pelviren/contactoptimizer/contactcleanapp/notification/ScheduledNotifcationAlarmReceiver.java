/*
 * Receiver targeted by AlarmScheduler.scheduleOneShot; the public no-argument constructor lets the
 * system instantiate it when the alarm fires.
 */
package com.pelviren.contactoptimizer.contactcleanapp.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScheduledNotifcationAlarmReceiver extends BroadcastReceiver {
    public ScheduledNotifcationAlarmReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
