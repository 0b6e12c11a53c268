/*
 * Checks that back on NoDuplicatesActivity starts MainActivity and closes the screen.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screen after a run that merged nothing: back returns to the main screen.
 */
@RunWith(RobolectricTestRunner.class)
public class NoDuplicatesTest {

    @Test
    public void backOpensMainScreen() {
        NoDuplicatesActivity activity = Robolectric.buildActivity(NoDuplicatesActivity.class).setup().get();
        // A bare activity with no intent extras is enough for back to be checked.
        activity.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
