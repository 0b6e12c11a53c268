/*
 * Seeds the AddressBook helper with raw contacts, runs CleanAppBackgroundService through create
 * and one startCommand, then reads the single notification it posts and follows its content intent
 * into MainActivity. The scan shares DataHolder with the screens, so each test resets it, and the
 * counts the scan leaves there are checked along with the notification text. Scan results are read
 * under notification id 1 and the permission request under id 2, and every scan must post exactly
 * one notification.
 */
package com.pelviren.contactoptimizer.contactcleanapp.service;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.pelviren.contactoptimizer.AddressBook;
import com.pelviren.contactoptimizer.contactcleanapp.controller.MainActivity;
import com.pelviren.contactoptimizer.contactcleanapp.controller.MergeActivity;
import com.pelviren.contactoptimizer.contactcleanapp.data.DataHolder;
import com.pelviren.contactoptimizer.merge.ContactEditor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The background scan and the one notification it posts: groups to review, only automatic merges,
 * no duplicates, or no contacts permission.
 */
@RunWith(RobolectricTestRunner.class)
public class CleanAppBackgroundServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Shadow that lists the notifications posted through this manager.
     */
    private final ShadowNotificationManager notifications = shadowOf(manager);

    @Before
    public void setUp() {
        // DataHolder.get returns state that outlives a test, so candidates from an earlier test
        // would otherwise still be present.
        DataHolder.get().reset();
    }

    /**
     * Builds one single-quoted contact in the form AddressBook.seed takes, with fixed account,
     * phone type 2 and email type 1. The name must hold a space: "Lars Nilsson" gives given Lars
     * and family Nilsson, while a one-word name would throw on parts[1].
     */
    private static String contact(String name, String phone, String email) {
        String[] parts = name.split(" ");
        return "{'account_type': 'vnd.sec.contact.phone', 'account_name': 'Phone', 'name': '" + name + "',"
                + " 'given': '" + parts[0] + "', 'family': '" + parts[1] + "',"
                + " 'phones': [{'number': '" + phone + "', 'type': 2}], 'emails': [{'address': '" + email + "', 'type': 1}]}";
    }

    /** Runs the service as the host does and returns the notification it posted under that id. */
    private Notification scan(int id) {
        // Clearing first makes the one-notification check count only this scan's post.
        manager.cancelAll();
        // startCommand(0, 1) passes no flags and start id 1.
        Robolectric.buildService(CleanAppBackgroundService.class).create().startCommand(0, 1);
        AddressBook.settle();
        assertEquals(1, notifications.size());
        return notifications.getNotification(id);
    }

    /**
     * A missing key makes getCharSequence return null, so toString fails here with a
     * NullPointerException rather than returning null.
     */
    private static String text(Notification notification, String key) {
        return notification.extras.getCharSequence(key).toString();
    }

    /** Taps the notification and returns the screen it opens. */
    private Intent tap(Notification notification) throws PendingIntent.CanceledException {
        // The content intent starts its activity through the application, so the started intent is
        // read from the application's shadow.
        notification.contentIntent.send();
        shadowOf(app.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void groupsLeftToReviewComeBeforeAutoMergesAndOpenTheReviewScreen() throws Exception {
        // Johan Ek and Jonas Eklund share only an email and become a group to review; the two Lars
        // Nilsson entries hold one number written two ways and merge automatically.
        AddressBook.seed("{'contacts': [" + contact("Johan Ek", "+46 70 444 11 22", "j.ek@example.com") + ","
                + contact("Jonas Eklund", "+46 70 888 99 00", "j.ek@example.com") + ","
                + contact("Lars Nilsson", "070-765 43 21", "lars@example.com") + ","
                + contact("Lars Nilsson", "+46 70 765 43 21", "lars@example.com") + "]}");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        // a review left halfway in an earlier run
        DataHolder.get().setMergeCandidates(new ArrayList<ContactEditor>(Arrays.asList(null, null)));
        // Stepping once into the two placeholders leaves a review in progress before the scan
        // runs.
        DataHolder.get().getNextMatch();

        Notification notification = scan(1);
        assertEquals("Duplicate contacts found", text(notification, Notification.EXTRA_TITLE));
        assertEquals("Groups of duplicates are waiting for your review. Tap to review them.",
                text(notification, Notification.EXTRA_TEXT));
        // One automatic merge (the Lars pair) and one candidate (the Ek pair); the placeholders
        // from the earlier run are no longer counted.
        assertEquals(1, DataHolder.get().getNbrAutoMerged());
        assertEquals(1, DataHolder.get().getNbrMergeCandidates());

        Intent opened = tap(notification);
        // MainActivity built with this intent must start MergeActivity straight away.
        assertTrue(opened.getBooleanExtra(MainActivity.EXTRA_AFTER_BACKGROUND_CLEANUP, false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        Intent review = shadowOf(main).getNextStartedActivity();
        assertEquals(MergeActivity.class.getName(), review.getComponent().getClassName());
        // The review screen must stay open after setup with the candidates the scan left.
        assertFalse(Robolectric.buildActivity(MergeActivity.class, review).setup().get().isFinishing());
    }

    @Test
    public void autoMergesAreCountedAndANewScanFindsNoDuplicates() {
        // The same name with the number in local and international form, a pair that merges
        // without review.
        AddressBook.seed("{'contacts': [" + contact("Lars Nilsson", "070-765 43 21", "lars@example.com") + ","
                + contact("Lars Nilsson", "+46 70 765 43 21", "lars@example.com") + "]}");
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);

        Notification merged = scan(1);
        assertEquals("Duplicate contacts found", text(merged, Notification.EXTRA_TITLE));
        assertEquals("1 duplicate contacts were merged automatically.", text(merged, Notification.EXTRA_TEXT));
        // The merge leaves a single contact in the address book.
        assertEquals(1, AddressBook.contacts().size());

        // A second scan on the merged book finds nothing, and the no-duplicates text is posted
        // under the same id 1.
        Notification none = scan(1);
        assertEquals("No duplicates", text(none, Notification.EXTRA_TITLE));
        assertEquals("The weekly scan found no duplicate contacts.", text(none, Notification.EXTRA_TEXT));
    }

    @Test
    public void withoutPermissionTheNotificationAsksForIt() throws Exception {
        // No permission is granted in this test, so the scan cannot read the seeded book.
        AddressBook.seed("{'contacts': []}");

        Notification notification = scan(2);
        assertEquals("Permissions required", text(notification, Notification.EXTRA_TITLE));

        Intent opened = tap(notification);
        // MainActivity opened with this extra must request the contacts permission at once, with
        // READ_CONTACTS first.
        assertTrue(opened.getBooleanExtra(MainActivity.EXTRA_GRANT_PERMISSIONS, false));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
    }
}
