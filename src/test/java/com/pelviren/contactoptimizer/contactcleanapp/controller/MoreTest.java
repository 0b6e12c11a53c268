/*
 * Starts a CatalogueServer on the files under stubs/catalogue, points MoreAppsProvider.BASE_URL at
 * it and runs SplashActivity, waiting until MoreAppsProvider holds a list. The tests then reach
 * MoreActivity through back on MainActivity, read its RecyclerView rows by adapter position, check
 * that a row's click starts a market link, and check the double-back timing. The list is held
 * statically in MoreAppsProvider, so setUp clears it to make the splash fetch it again, and the
 * last test clears it to check the empty case.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.host.CatalogueServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * More apps, opened by back on the main screen: the list the splash kept under two headers, a row
 * opens its store page, and back twice within two seconds leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final CatalogueServer server = new CatalogueServer();

    @Before
    public void setUp() throws Exception {
        // Clears any list a former test left, so the loop below waits for this splash's fetch.
        MoreAppsProvider.setAds(null);
        server.start(new File("stubs/catalogue"));
        MoreAppsProvider.BASE_URL = server.getBaseUrl();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Up to 500 rounds of 10 ms looper time plus 10 ms real sleep, so at most about five
        // seconds of real time. The loop ends as soon as a list is kept; if none arrives, setUp
        // goes on and the tests fail on the list.
        for (int i = 0; i < 500 && MoreAppsProvider.getAds() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that sleep cleared.
                Thread.currentThread().interrupt();
            }
        }
    }

    @After
    public void tearDown() {
        // Stops the server so the next test can start its own.
        server.stop();
    }

    /**
     * Back on the main screen, then the More apps screen it starts.
     */
    private MoreActivity openFromMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), next.getComponent().getClassName());
        MoreActivity more = Robolectric.buildActivity(MoreActivity.class, next).setup().get();
        // the headers show as soon as the list has laid out once, before any icon arrives
        shadowOf(Looper.getMainLooper()).idle();
        return more;
    }

    /**
     * The rows' texts in list order.
     */
    private List<String> rows(MoreActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.morelist);
        // Pre-filled with one empty string per adapter item, so rows not laid out as children stay
        // empty, and each laid-out row is set at its adapter position.
        List<String> rows = new ArrayList<>(Collections.nCopies(list.getAdapter().getItemCount(), ""));
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only header rows have the ad view; app rows show name and description joined by a
            // dash.
            TextView title = (TextView) row.findViewById(R.id.ad);
            rows.set(list.getChildAdapterPosition(row), title != null ? title.getText().toString()
                    : ((TextView) row.findViewById(R.id.name)).getText() + " - " + ((TextView) row.findViewById(R.id.desc)).getText());
        }
        return rows;
    }

    private static List<String> sorted(List<String> items) {
        List<String> copy = new ArrayList<>(items);
        Collections.sort(copy);
        return copy;
    }

    @Test
    public void backOnMainShowsKeptListUnderHeadersAndRowsOpenTheStore() {
        MoreActivity activity = openFromMain();

        List<String> rows = rows(activity);
        // The order below the first header is left open; the sorted check asks for three apps and
        // two headers and nothing else.
        assertEquals("Recommended for You", rows.get(0));
        assertEquals(Arrays.asList("Day Planner - Plan your week with simple reminders.", "New Updated Apps",
                "Pocket Weather - Today's forecast at a glance.", "Quick Notes - Jot down notes and lists in a tap.",
                "Recommended for You"), sorted(rows));

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.morelist);
        // Clicking an app row starts a market details link for its package.
        list.findViewHolderForAdapterPosition(rows.indexOf("Day Planner - Plan your week with simple reminders."))
                .itemView.performClick();
        assertEquals(Uri.parse("market://details?id=com.example.planner"), shadowOf(activity).getNextStartedActivity().getData());

        // a second visit shows the same list
        assertEquals(rows, rows(openFromMain()));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        MoreActivity activity = openFromMain();
        // Back at 2100 ms after the first press is more than two seconds later, so it does not
        // leave and starts a new two-second window.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // 1500 ms after the second press falls within that window, so the screen finishes.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // without a kept list the screen closes at once
        MoreAppsProvider.setAds(null);
        // Built without a kept list, MoreActivity finishes during setup.
        assertTrue(Robolectric.buildActivity(MoreActivity.class).setup().get().isFinishing());
    }
}
