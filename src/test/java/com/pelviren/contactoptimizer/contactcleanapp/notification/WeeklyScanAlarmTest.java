/*
 * Checks the two entry points of the weekly scan through the application's alarm manager shadow. A
 * boot broadcast reschedules the alarm only once PrefsSettingsStore holds the scan as on. Firing
 * the alarm's pending intent starts CleanAppBackgroundService only while no activity is resumed.
 * Before each test the DataHolder singleton is cleared by reflection.
 */
package com.pelviren.contactoptimizer.contactcleanapp.notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelviren.contactoptimizer.contactcleanapp.controller.SettingsActivity;
import com.pelviren.contactoptimizer.contactcleanapp.data.DataHolder;
import com.pelviren.contactoptimizer.contactcleanapp.service.CleanAppBackgroundService;
import com.pelviren.contactoptimizer.contactcleanapp.settings.PrefsSettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weekly alarm after a reboot, and what it does when it fires.
 */
@RunWith(RobolectricTestRunner.class)
public class WeeklyScanAlarmTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application's alarm manager, holding the alarms the receivers under test set.
     */
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    @Before
    public void setUp() throws Exception {
        // screens left resumed by other tests would count as in front
        Field instance = DataHolder.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void bootSchedulesTheScanAgainOnlyWhenItIsOn() {
        // Nothing has turned the scan on yet, so a boot must schedule nothing.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling delivers the broadcast before the alarm list is read.
        shadowOf(app.getMainLooper()).idle();
        assertNull(alarms.peekNextScheduledAlarm());

        // Once the setting is stored as on, the same broadcast must set an alarm aimed at the scan
        // receiver.
        new PrefsSettingsStore(app).setPeriodic(true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(app.getMainLooper()).idle();
        assertEquals(ScheduledPeriodicScanReceiver.class.getName(),
                shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmStartsTheScanOnlyWhenNoScreenIsInFront() throws PendingIntent.CanceledException {
        // Scheduling directly gives the test the same pending intent the alarm would fire.
        new AlarmScheduler(app).schedulePeriodicScan();
        PendingIntent operation = alarms.peekNextScheduledAlarm().operation;

        // setup leaves the settings activity resumed, so a screen is in front.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        // send delivers what the alarm would; no service may start while settings is resumed.
        operation.send();
        shadowOf(app.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());

        // Pausing leaves no screen in front, so the second send must start the background service.
        settings.pause();
        operation.send();
        shadowOf(app.getMainLooper()).idle();
        assertEquals(CleanAppBackgroundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
