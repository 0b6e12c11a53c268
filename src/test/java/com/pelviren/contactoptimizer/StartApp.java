/*
 * Drives the app in Robolectric as a device and a user would, keeping its own back stack of
 * activity controllers next to a stack of their request codes. Every step goes through act, whose
 * settle step runs the main looper in 100 ms slices and after each slice starts a requested
 * service, opens the next started activity or closes a finished top screen. Open and settle call
 * each other, so a chain of screens is followed to its end. The inFront flag tells whether the top
 * screen is resumed, and show prints what is visible after each step.
 */
package com.pelviren.contactoptimizer;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.pelviren.contactoptimizer.contactcleanapp.controller.MoreAppsProvider;
import com.pelviren.contactoptimizer.host.CatalogueServer;
import com.pelviren.contactoptimizer.host.ContactsProviderStandIn;
import com.pelviren.contactoptimizer.host.ContactsSeed;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start: plays the host's part in Robolectric. It registers the contacts provider
 * stand-in seeded from a contacts file (-Dcontacts.file), serves the catalogue stand-in
 * (-Dcatalogue=none leaves it stopped), grants the permissions a user grants when asked, starts
 * the launcher activity and prints what the screen shows. -Dtaps lists, comma separated, what the
 * user does next: the text of a view, dialog button or menu item to tap, "#n" (the n-th item of a list or
 * grid), "back", "up", "home",
 * "launch" (the launcher icon), or the device's "boot",
 * "alarm" (fires the next scheduled alarm) and "notification" (taps the latest notification).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private final Application app = RuntimeEnvironment.getApplication();
    /** The app's activities, top first, each with the request code its caller asked for. */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * Pushed and popped together with the controllers, so each code belongs to the screen at the
     * same depth; -1 marks a screen that was not started for a result.
     */
    private final Deque<Integer> requestCodes = new ArrayDeque<>();
    /** False once the user has pressed Home, until the app shows a screen again. */
    private boolean inFront;

    @Test
    public void start() throws Exception {
        // The provider is registered and seeded before any screen opens, so the first scan already
        // finds the seeded contacts.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        ContactsSeed.load(app, new FileReader(System.getProperty("contacts.file", "stubs/contacts.json")));
        CatalogueServer server = new CatalogueServer();
        String catalogue = System.getProperty("catalogue", "stubs/catalogue");
        server.start(new File(catalogue));
        // The base URL is set before the launcher activity starts, so the app reads the local
        // server's address.
        MoreAppsProvider.BASE_URL = server.getBaseUrl();
        if (catalogue.equals("none")) {
            // the address stays on this machine, with nothing serving it
            server.stop();
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_EXTERNAL_STORAGE);
        try {
            // The launcher start passes -1, so closing this screen hands no result to anything
            // below it.
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
            show();
            // An unset property splits into one empty entry, which the trim check skips; each tap
            // is echoed, done, then the screen is printed.
            for (String tap : System.getProperty("taps", "").split(",")) {
                if (!tap.trim().isEmpty()) {
                    System.out.println("\n>>> " + tap.trim());
                    act(tap.trim());
                    show();
                }
            }
        } finally {
            if (!catalogue.equals("none")) {
                server.stop();
            }
        }
    }

    private void act(String tap) throws Exception {
        if (tap.equals("back")) {
            // as on a device, back goes to a dialog that shows before its screen
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                dialog.onBackPressed();
            } else {
                top().onBackPressed();
            }
        } else if (tap.equals("up")) {
            // Selecting the home menu id is how the up arrow reaches the activity's options item
            // handling.
            shadowOf(top()).clickMenuItem(android.R.id.home);
        } else if (tap.equals("home")) {
            // The top screen is paused and stopped but stays on the stack, so a later launch or
            // notification can bring the app back.
            stack.peek().pause().stop();
            inFront = false;
        } else if (tap.equals("launch")) {
            open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        } else if (tap.equals("boot")) {
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        } else if (tap.equals("alarm")) {
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            // Sending the alarm's pending intent does what the alarm would; any screen or service
            // it starts is picked up by the settle below.
            shadowOf(alarms).getNextScheduledAlarm().operation.send();
        } else if (tap.equals("notification")) {
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification latest = shadowOf(manager).getAllNotifications().get(0);
            // The content intent is sent as a tap on the notification would send it.
            latest.contentIntent.send();
        } else if (tap.matches("#\\d+")) {
            AdapterView<?> grid = findList(top().getWindow().getDecorView());
            // The number is counted from 1, so "#1" is position 0, and the same number is used as
            // the child index.
            int position = Integer.parseInt(tap.substring(1)) - 1;
            grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
        } else {
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The dialog is searched first because it covers the screen; the screen follows, then
            // the options menu.
            View view = dialog != null && dialog.isShowing() ? find(dialog.getWindow().getDecorView(), tap) : null;
            if (view == null) {
                view = find(top().getWindow().getDecorView(), tap);
            }
            // A view inside a list is clicked through performItemClick so the list's item listener
            // runs, which performClick on the row would not reach.
            if (view != null && view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else if (view != null) {
                view.performClick();
            } else {
                // This throws when no menu item has the title either, so an unknown tap ends the
                // run with that message.
                clickMenuItem(tap);
            }
        }
        // Settling after every branch lets the screens, services and results the tap causes happen
        // before show prints.
        settle();
    }

    /** Starts an activity of this app, or names the outside one the app asked for. */
    private void open(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        // An intent with no component or one aimed at another package cannot be built here, so it
        // is only reported.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("(the app asks another app to open: " + intent + ")");
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            // Only the current top screen is finished, which is enough for the launcher screen
            // under a fresh start.
            if (!stack.isEmpty() && (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                // leaves the launcher's screen behind, as the system does for this flag
                top().finish();
            }
            // After home the top screen is already stopped, so it is paused and stopped only while
            // the app is in front.
            if (inFront && !stack.isEmpty()) {
                stack.peek().pause().stop();
            }
            // Setup takes the new activity through create, start and resume, so it is on screen
            // before the next round of settle.
            stack.push(Robolectric.buildActivity(type, intent).setup());
            requestCodes.push(requestCode);
            inFront = true;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Settling here follows anything the new screen starts at once; this nests inside the
        // settle that called open.
        settle();
    }

    /** Runs the main looper, background work and the screen changes the app asks for. */
    private void settle() {
        // 150 rounds of 100 ms give each settle 15 s of looper time, with at most one screen
        // opened or closed per round.
        for (int i = 0; i < 150; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // Robolectric only records started services, so each one is built here and run through
            // create and one start command.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
            }
            IntentForResult next = nextStartedActivity();
            if (next != null) {
                open(next.intent, next.requestCode);
            } else if (top() != null && top().isFinishing()) {
                close();
            }
        }
    }

    /** The next activity the app started, from any screen or none (package-private in Robolectric). */
    private IntentForResult nextStartedActivity() {
        try {
            Method next = ShadowInstrumentation.class.getDeclaredMethod("getNextStartedActivityForResult");
            next.setAccessible(true);
            // Returns null when nothing is waiting, which leaves the round to check for a
            // finishing top screen.
            return (IntentForResult) next.invoke(shadowOf(InstrumentationRegistry.getInstrumentation()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startService(Intent intent) {
        try {
            Class<? extends android.app.Service> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(android.app.Service.class);
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the finished top activity off the screen and hands its result to the one below. */
    private void close() {
        // The activity is read before destroy so its result code and result intent can still be
        // handed on.
        Activity finished = stack.peek().get();
        if (inFront) {
            stack.peek().pause().stop();
        }
        stack.pop().destroy();
        int requestCode = requestCodes.pop();
        // Once the last screen is gone the app is no longer in front, and show prints no screen.
        inFront &= !stack.isEmpty();
        if (!stack.isEmpty() && inFront) {
            // For example, a screen started with request code 1 passes its result code and intent
            // to the screen below, while a launcher start with -1 passes nothing.
            if (requestCode >= 0) {
                shadowOf(top()).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            }
            // The screen below is resumed only when the app is in front; after home it stays
            // stopped.
            stack.peek().start().resume();
        }
    }

    private Activity top() {
        // Null when no screen is open; callers that use the result need at least one screen on the
        // stack.
        return stack.isEmpty() ? null : stack.peek().get();
    }

    /** Selects the options menu item with this title. */
    private void clickMenuItem(String title) {
        // A fresh menu is built from onCreateOptionsMenu each time, so only the items that method
        // adds can be found, and titles match ignoring case.
        Menu menu = new MenuBuilder(top());
        top().onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            if (title.equalsIgnoreCase(String.valueOf(menu.getItem(i).getTitle()))) {
                shadowOf(top()).clickMenuItem(menu.getItem(i).getItemId());
                return;
            }
        }
        throw new IllegalArgumentException("nothing on screen reads \"" + title + "\"");
    }

    /**
     * Searches depth first and skips hidden subtrees, matching the text of a text view or a
     * content description ignoring case.
     */
    private View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equalsIgnoreCase(((TextView) view).getText().toString())
                || text.equalsIgnoreCase(String.valueOf(view.getContentDescription()))) {
            // Climbs to the nearest clickable ancestor, such as a clickable row around a label,
            // but stops below a list so act can click the item through the list.
            while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent();
            }
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first list or grid in depth first order, or null when the screen has none.
     */
    private AdapterView<?> findList(View view) {
        if (view instanceof AdapterView) {
            return (AdapterView<?>) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Prints the texts of the top screen, its dialog and the notifications. */
    private void show() {
        // After home no screen is printed, though a showing dialog and the notifications still
        // are.
        Activity top = inFront ? top() : null;
        System.out.println("=== " + (top == null ? "(no screen of the app)" : top.getClass().getSimpleName()
                + " \"" + top.getTitle() + "\""));
        if (top != null) {
            print(top.getWindow().getDecorView(), "  ");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  [dialog]");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            System.out.println("  [notification] " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
    }

    private void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Only visible text views with text are printed: a field for an edit text, a box with its
        // checked state for a compound button, then button or text by clickability.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof EditText ? "field" : view instanceof CompoundButton
                    ? (((CompoundButton) view).isChecked() ? "[x]" : "[ ]") : view.isClickable() ? "button" : "text";
            System.out.println(indent + kind + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the same indent, so the screen prints as one flat list.
                print(group.getChildAt(i), indent);
            }
        }
    }
}
