/*
 * Drives the settings activity under Robolectric and checks each control against the store it
 * writes. The skip checkbox is checked against SharedMergePreferences, the clear button against
 * DataRowsResolver, and the weekly checkbox against PrefsSettingsStore and the alarm manager's
 * shadow. Stores are read through fresh instances on the same application, and a second activity
 * is opened to prove a checked state comes from storage rather than view state.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.contactcleanapp.notification.ScheduledPeriodicScanReceiver;
import com.pelviren.contactoptimizer.contactcleanapp.settings.PrefsSettingsStore;
import com.pelviren.contactoptimizer.source.DataRowsResolver;
import com.pelviren.contactoptimizer.source.SharedMergePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The settings screen: remember skips, clear skips, the weekly scan, and leaving by back or home.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604,800,000. It is both the expected
     * repeat interval and the offset of the first trigger from the click; the 7L literal keeps the
     * product in long arithmetic.
     */
    private static final long WEEK_MS = 7L * 24 * 60 * 60 * 1000;

    /**
     * The Robolectric application the activity and the stores share, so preferences written here
     * are the ones the activity reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the activity through create, start and resume and returns it; each call builds a new
     * instance, which lets a test prove a setting was persisted.
     */
    private SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private CheckBox checkbox(SettingsActivity activity, int id) {
        return (CheckBox) activity.findViewById(id);
    }

    @Test
    public void rememberSkipsShowsAndStoresTheSetting() {
        // The preference is written before opening, so the checkbox's first state can only come
        // from the stored value.
        new SharedMergePreferences(app).setEnabled(true);
        SettingsActivity activity = open();
        assertTrue(checkbox(activity, R.id.remember_skip_checkbox).isChecked());

        // performClick toggles the checkbox and fires its listener, which is what writes the
        // preference.
        checkbox(activity, R.id.remember_skip_checkbox).performClick();
        assertFalse(new SharedMergePreferences(app).isEnabled());
        // A second, freshly built activity must read false back from storage.
        assertFalse(checkbox(open(), R.id.remember_skip_checkbox).isChecked());
    }

    @Test
    public void clearSkipsForgetsSkippedGroupsAndSaysSo() {
        // Stores two grouped ids so the clear button has something to remove.
        new DataRowsResolver(app).addGroupedIds(Arrays.asList(1L, 2L));
        SettingsActivity activity = open();

        activity.findViewById(R.id.clear_skips_button).performClick();
        // Idling runs anything the click posted to the main looper before the store and the
        // snackbar are checked.
        shadowOf(app.getMainLooper()).idle();
        assertFalse(new DataRowsResolver(app).hasSkippedGroups());
        TextView message = (TextView) activity.findViewById(R.id.snackbar_text);
        assertEquals("Skips cleared!", message.getText().toString());
    }

    @Test
    public void weeklyScanIsScheduledAWeekAheadAndCancelled() {
        // The shadow records the alarms set and cancelled on the application's alarm manager, so
        // scheduling can be inspected without waiting.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        SettingsActivity activity = open();
        assertFalse(checkbox(activity, R.id.weekly_scan_checkbox).isChecked());
        assertNull(alarms.peekNextScheduledAlarm());

        // The clock is read before and after the click because the activity reads it in between:
        // clicked at t = 1,000, the trigger must fall between 1,000 + 604,800,000 and the later
        // reading plus 604,800,000.
        long before = System.currentTimeMillis();
        checkbox(activity, R.id.weekly_scan_checkbox).performClick();
        assertTrue(new PrefsSettingsStore(app).isPeriodic());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + WEEK_MS && alarm.getTriggerAtMs() <= System.currentTimeMillis() + WEEK_MS);
        assertEquals(WEEK_MS, alarm.getIntervalMs());
        // The pending intent's saved intent shows which receiver the alarm wakes.
        assertEquals(ScheduledPeriodicScanReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(checkbox(open(), R.id.weekly_scan_checkbox).isChecked());

        // Unchecking on the same activity must clear the setting and leave no scheduled alarm at
        // all.
        checkbox(activity, R.id.weekly_scan_checkbox).performClick();
        assertFalse(new PrefsSettingsStore(app).isPeriodic());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void backAndHomeLeave() {
        SettingsActivity back = open();
        back.onBackPressed();
        assertTrue(back.isFinishing());

        SettingsActivity home = open();
        // The home-as-up bit must be set on the action bar, or the up arrow the next click selects
        // would not be shown.
        assertTrue((home.getSupportActionBar().getDisplayOptions() & android.support.v7.app.ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Selecting the up arrow arrives as the android.R.id.home menu item.
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertTrue(home.isFinishing());
    }
}
