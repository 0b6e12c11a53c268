/*
 * Runs the splash activity against a local CatalogueServer serving files from a directory,
 * pointing the static MoreAppsProvider.BASE_URL at it and clearing the provider's static ad list
 * before each test. Every test goes through launchAndGrant, which denies storage so the activity
 * must ask, then grants and waits for the loading dialog to close before the grid is read. The
 * card helpers read names from the grid's attached child views, and assertSkipOpensMain ends each
 * test by checking that Skip hands over to the main screen.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.host.CatalogueServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The splash screen: after the storage grant it shows the catalogue without this app, a card
 * opens its store page, Skip opens the main screen, and a failed fetch leaves the grid empty.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * Holds the broken catalogue written by the failure test; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Not final because the failure test replaces it with a server rooted in the temporary folder.
     */
    private CatalogueServer server = new CatalogueServer();

    @Before
    public void setUp() throws Exception {
        // The provider keeps fetched ads in static state; clearing it keeps a previous test's list
        // from satisfying the assertions here.
        MoreAppsProvider.setAds(null);
        // BASE_URL is read from the server only after it has started serving the stub directory.
        server.start(new File("stubs/catalogue"));
        MoreAppsProvider.BASE_URL = server.getBaseUrl();
    }

    @After
    public void tearDown() {
        // Stops whatever server the field holds, including the second one the failure test starts.
        server.stop();
    }

    /**
     * Starts the splash, answers its storage request with a grant and waits for the catalogue.
     */
    private SplashActivity launchAndGrant() {
        // Denying first makes the activity issue a storage request that the shadow records and the
        // next lines inspect.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE), Arrays.asList(request.requestedPermissions));
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The callback is called directly with the recorded request code and a single grant for
        // the one requested permission.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Each round advances the main looper by 10 ms and also sleeps 10 ms of real time, giving
        // work outside the looper time to finish; 500 rounds bound the wait at about 5 s of sleep.
        for (int i = 0; i < 500 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A dialog still open after the loop means the fetch never ended, and the test fails here
        // instead of on an empty grid.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A final idle runs the remaining main-looper work before the cards are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Searches only the grid's attached children and fails with an AssertionError naming the card
     * when none matches.
     */
    private View card(SplashActivity activity, String name) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.morelist);
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView text = (TextView) grid.getChildAt(i).findViewById(R.id.name);
            if (text.getText().toString().equals(name)) {
                return grid.getChildAt(i);
            }
        }
        throw new AssertionError("no card " + name);
    }

    /**
     * Names are sorted so the assertion does not depend on the order the grid shows them in.
     */
    private List<String> cardNames(SplashActivity activity) {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.morelist);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText().toString());
        }
        Collections.sort(names);
        return names;
    }

    private void assertSkipOpensMain(SplashActivity activity) {
        activity.findViewById(R.id.skip).performClick();
        // The next started activity is the one the click fired; isFinishing shows the splash
        // closed itself.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantShowsCatalogueWithoutThisAppAndCardsOpenTheStore() {
        SplashActivity activity = launchAndGrant();

        // The grid and the provider's stored list both hold three entries.
        assertEquals(Arrays.asList("Day Planner", "Pocket Weather", "Quick Notes"), cardNames(activity));
        assertEquals(3, MoreAppsProvider.getAds().size());

        card(activity, "Pocket Weather").performClick();
        // With activity checks off, the shadow records a started intent without resolving it, so
        // the market link is what gets recorded.
        assertEquals(Uri.parse("market://details?id=com.example.weather"), shadowOf(activity).getNextStartedActivity().getData());

        // without a store app the web page opens
        Uri web = Uri.parse("http://play.google.com/store/apps/details?id=com.example.notes");
        // Registers a browser that resolves only the web intent, so once checks are on only that
        // one can start.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), browser);
        // With checks on, the market intent has no activity to resolve to, and the card falls back
        // to the web page registered above.
        shadowOf(app).checkActivities(true);
        card(activity, "Quick Notes").performClick();
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());

        assertSkipOpensMain(activity);
    }

    @Test
    public void failedOrBadFetchLeavesGridEmptyAndSkipWorks() throws Exception {
        // Stopping the server before launch makes the fetch fail to connect.
        server.stop();
        SplashActivity activity = launchAndGrant();
        assertEquals(0, cardNames(activity).size());
        // A failed fetch leaves the provider's list null, not empty.
        assertNull(MoreAppsProvider.getAds());
        assertSkipOpensMain(activity);

        // The JSON is cut off with its array and object unclosed, so the file is served but cannot
        // be parsed; this covers a bad body rather than a failed connection.
        Files.write(new File(folder.getRoot(), "more_apps.json").toPath(),
                "{\"Ads\": [{\"name\": \"Broken\"".getBytes(StandardCharsets.UTF_8));
        // A new server is built because the first was stopped.
        server = new CatalogueServer();
        server.start(folder.getRoot());
        MoreAppsProvider.BASE_URL = server.getBaseUrl();
        activity = launchAndGrant();
        assertEquals(0, cardNames(activity).size());
        assertNull(MoreAppsProvider.getAds());
        assertSkipOpensMain(activity);
    }
}
