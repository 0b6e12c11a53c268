/*
 * Target of the weekly alarm; starts CleanAppBackgroundService unless any class is flagged running
 * in DataHolder.
 */
package com.pelviren.contactoptimizer.contactcleanapp.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelviren.contactoptimizer.contactcleanapp.data.DataHolder;
import com.pelviren.contactoptimizer.contactcleanapp.service.CleanAppBackgroundService;

public class ScheduledPeriodicScanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // In a freshly started process DataHolder has no flags, so this check passes and the
        // service starts.
        if (!DataHolder.get().isAnyActivityRunning()) {
            context.startService(new Intent(context, CleanAppBackgroundService.class));
        }
    }
}
