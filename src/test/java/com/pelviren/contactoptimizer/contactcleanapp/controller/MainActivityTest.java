/*
 * Exercises the main screen's paths in Robolectric with one seeded contact and the shared data
 * holder reset before each test. Screens are built directly, and their starts are read back as
 * short class names, so each test follows one hop at a time: terms dialog, permission answer,
 * scan, review result, or the menu and back. Permission answers and review results are handed to
 * the activity by calling its callbacks as the system would. The last test checks the progress
 * pacing of the match task on the main looper alone.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.DialogFragment;
import android.widget.TextView;

import com.pelviren.contactoptimizer.AddressBook;
import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.contactcleanapp.controller.fragment.ErrorDialogFragment;
import com.pelviren.contactoptimizer.contactcleanapp.controller.fragment.PermissionsRequiredDialogFragment;
import com.pelviren.contactoptimizer.contactcleanapp.data.DataHolder;
import com.pelviren.contactoptimizer.contactcleanapp.settings.PrefsSettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's paths around the scan: terms, permission, where a run ends, menu and back.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // The data holder is shared across tests, so a merged count set by one test would
        // otherwise reach the next.
        DataHolder.get().reset();
        AddressBook.seed("{'contacts': ["
                + "{'account_type': 'Phone', 'account_name': 'Phone', 'name': 'Olof Strand', 'given': 'Olof', 'family': 'Strand',"
                + " 'phones': [{'number': '+46 70 333 44 55', 'type': 1}]}]}");
    }

    private MainActivity launch() {
        // Setup takes the activity to resumed, so the terms dialog and the views already exist
        // when the test looks.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The short class name is relative to the package, such as
        // ".contactcleanapp.controller.MergeActivity"; null when nothing was started.
        return intent == null ? null : intent.getComponent().getShortClassName();
    }

    @Test
    public void termsAreAskedUntilAcceptedAndCancelCloses() {
        MainActivity first = launch();
        AlertDialog terms = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.app_terms_title), shadowOf(terms).getTitle().toString());
        // back does not close the terms: they are answered by a button
        terms.onBackPressed();
        assertTrue(terms.isShowing());
        terms.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work the click posted before acceptance is read back.
        shadowOf(app.getMainLooper()).idle();
        assertTrue(new PrefsSettingsStore(app).isTermsAccepted());
        assertFalse(first.isFinishing());

        // Resetting the latest dialog means a null afterwards proves that the second launch showed
        // no terms.
        ShadowDialog.reset();
        launch();
        assertNull(ShadowDialog.getLatestDialog());

        // Clearing acceptance brings the terms back, and the negative button finishes the screen.
        new PrefsSettingsStore(app).setTermsAccepted(false);
        MainActivity declined = launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(app.getMainLooper()).idle();
        assertTrue(declined.isFinishing());
    }

    @Test
    public void refusedPermissionShowsDialogAndGrantedOneScans() {
        new PrefsSettingsStore(app).setTermsAccepted(true);
        MainActivity activity = launch();
        // Without the contacts permission, tapping the button asks for it before any scan.
        activity.findViewById(R.id.cleanapp_progress_text).performClick();
        assertEquals(Manifest.permission.READ_CONTACTS,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        int requestCode = shadowOf(activity).getLastRequestedPermission().requestCode;
        // A refusal is handed straight to the callback, and the permissions dialog fragment is
        // expected under its tag.
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(activity.getMainLooper()).idle();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("permissions"));
        assertTrue(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("permissions"))
                instanceof PermissionsRequiredDialogFragment);

        // The permissions are granted before the second answer, because the scan that follows
        // reads the contacts provider.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        activity.onRequestPermissionsResult(requestCode, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Waiting on the looper and background tasks lets the scan end and start the review
        // screen.
        AddressBook.settle();
        assertEquals(".contactcleanapp.controller.MergeActivity", next(activity));
    }

    @Test
    public void runEndsOnNoDuplicatesOrFinishScreen() {
        new PrefsSettingsStore(app).setTermsAccepted(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        MainActivity activity = launch();
        activity.findViewById(R.id.cleanapp_progress_text).performClick();
        AddressBook.settle();
        // The button shows the progress as text and ends at "100 %" when the scan is done.
        assertEquals("100 %", ((TextView) activity.findViewById(R.id.cleanapp_progress_text)).getText().toString());

        // nothing to review: the review screen closes at once with RESULT_OK
        Intent review = shadowOf(activity).getNextStartedActivity();
        // The review screen is built from the very intent the main screen started.
        ActivityController<MergeActivity> merge = Robolectric.buildActivity(MergeActivity.class, review).setup();
        assertTrue(merge.get().isFinishing());
        // The review's own result code is passed back with no data; with nothing merged the main
        // screen goes on to the no duplicates screen.
        shadowOf(activity).receiveResult(review, shadowOf(merge.get()).getResultCode(), null);
        assertEquals(".contactcleanapp.controller.NoDuplicatesActivity", next(activity));

        MainActivity merged = launch();
        // A merged count of 2 set before the result makes the same result lead to the finish
        // screen instead.
        DataHolder.get().setNbrAutoMerged(2);
        shadowOf(merged).receiveResult(review, Activity.RESULT_OK, null);
        assertEquals(".contactcleanapp.controller.FinishActivity", next(merged));
        // The finish screen reads the count from the shared data holder, which gives the text with
        // 2.
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class).setup().get();
        assertEquals("2 duplicate contacts merged", ((TextView) finish.findViewById(R.id.finish_text)).getText().toString());
    }

    @Test
    public void failedRunShowsErrorAndButtonWorksAgain() {
        new PrefsSettingsStore(app).setTermsAccepted(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        MainActivity activity = launch();
        activity.findViewById(R.id.cleanapp_progress_text).performClick();
        // The failure callback is called directly, so no failing provider is needed to reach the
        // error path.
        activity.new MergeCallback().onFailure();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("error") instanceof ErrorDialogFragment);
        // After a failure the button shows its start text again, so the user can try once more.
        assertEquals(app.getString(R.string.main_cleanup_button_text),
                ((TextView) activity.findViewById(R.id.cleanapp_progress_text)).getText().toString());

        activity.findViewById(R.id.cleanapp_progress_text).performClick();
        AddressBook.settle();
        assertEquals(".contactcleanapp.controller.MergeActivity", next(activity));
    }

    @Test
    public void menuOpensSettingsAndBackOpensMoreApps() {
        new PrefsSettingsStore(app).setTermsAccepted(true);
        MainActivity activity = launch();
        // The settings menu item starts the settings screen without closing the main one.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(".contactcleanapp.controller.SettingsActivity", next(activity));

        // Back starts the more apps screen and finishes the main one.
        activity.onBackPressed();
        assertEquals(".contactcleanapp.controller.MoreActivity", next(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void matchTaskCompletesAtHundredAndStopsWhenCancelled() {
        // A one slot array lets the anonymous listener write the last progress it was given.
        final int[] last = {-1};
        MatchTask task = new MatchTask(new MatchTask.ProgressListener() {
            @Override
            public void onProgress(int progress) {
                last[0] = progress;
            }
        });
        task.start();
        // Two seconds of looper time bring the progress to 2.
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, last[0]);
        // A higher target is reached within two more seconds.
        task.setTargetProgress(50);
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(50, last[0]);
        // Completing drives the progress on to 100 within five seconds.
        task.complete();
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(100, last[0]);

        task.start();
        shadowOf(app.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After cancel the progress stays where it was, even across ten minutes of looper time.
        task.cancel();
        int stopped = last[0];
        shadowOf(app.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(stopped, last[0]);
    }
}
