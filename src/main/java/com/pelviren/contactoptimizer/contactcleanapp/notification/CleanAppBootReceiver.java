/*
 * Re-arms the weekly periodic scan when stored settings have periodic scanning on; it ignores the
 * intent's action, so any broadcast delivered here does the same.
 */
package com.pelviren.contactoptimizer.contactcleanapp.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelviren.contactoptimizer.contactcleanapp.settings.PrefsSettingsStore;

public class CleanAppBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PrefsSettingsStore settingsStore = new PrefsSettingsStore(context);

        if (settingsStore.isPeriodic()) {
            new AlarmScheduler(context).schedulePeriodicScan();
        }
    }
}
