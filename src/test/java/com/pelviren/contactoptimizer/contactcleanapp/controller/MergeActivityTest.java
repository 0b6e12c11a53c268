/*
 * Drives MergeActivity through Robolectric after seeding AddressBook with three Maria Svensson
 * contacts and a Johan Ek and Jonas Eklund pair that share a number and an address, so one scan
 * from MainActivity yields two review groups. review() runs that scan and builds the review screen
 * from the intent MainActivity started. The helpers read the field rows, the ticked-contact list
 * and the latest dialog, and query the content resolver for stored type codes and photo colours.
 * setUp clears DataHolder and the registered presenter first because both are reached through
 * static accessors, so one test's groups would otherwise reach the next.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelviren.contactoptimizer.AddressBook;
import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.contactcleanapp.data.DataHolder;
import com.pelviren.contactoptimizer.contactcleanapp.presenter.MergePresenter;
import com.pelviren.contactoptimizer.contactcleanapp.presenter.ObjectRegistry;
import com.pelviren.contactoptimizer.contactcleanapp.settings.PrefsSettingsStore;
import com.pelviren.contactoptimizer.contactcleanapp.view.DisplayableItem;
import com.pelviren.contactoptimizer.merge.MergeFactory;
import com.pelviren.contactoptimizer.merge.MergeRepository;
import com.yalantis.ucrop.UCrop;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The review screen on the groups a scan from the main screen leaves: what it shows, its edits,
 * Merge, Skip and the photo choice, checked in the contacts-provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeActivityTest {

    /**
     * Rows of the first group in display order: every ticked contact's phone in turn, then the
     * email. Seeded type 2 shows as Mobile and type 1 as Home.
     */
    private static final List<String> MARIA_ROWS = Arrays.asList("Mobile +46 76 222 33 44",
            "Home +46 72 987 65 43", "Mobile +46 70 111 22 33", "Home maria@example.com");

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Kept so end() can hand MainActivity the review screen's result.
     */
    private MainActivity main;
    /**
     * The intent MainActivity started; receiveResult needs this same intent to match the result to
     * its request.
     */
    private Intent request;
    private MergeActivity activity;

    @Before
    public void setUp() {
        DataHolder.get().reset();
        ObjectRegistry.getInstance().remove(MergeActivity.class);
        // The two-photo Marias and the shared number and address of Johan and Jonas are what the
        // tests count on: photo count 2, and rows that show once for both contacts.
        AddressBook.seed("{'contacts': [" + String.join(",",
                contact("Maria", "Svensson", "'phones': [{'number': '+46 76 222 33 44', 'type': 2}], 'photo': '#3366cc'"),
                contact("Maria", "Svensson", "'phones': [{'number': '+46 72 987 65 43', 'type': 1}],"
                        + " 'emails': [{'address': 'maria@example.com', 'type': 1}], 'photo': '#cc6633'"),
                contact("Maria", "Svensson", "'phones': [{'number': '+46 70 111 22 33', 'type': 2}]"),
                contact("Johan", "Ek", "'phones': [{'number': '+46 70 444 11 22', 'type': 2}],"
                        + " 'emails': [{'address': 'j.ek@example.com', 'type': 1}]"),
                contact("Jonas", "Eklund", "'phones': [{'number': '+46 70 444 11 22', 'type': 2},"
                        + " {'number': '+46 70 888 99 00', 'type': 3}], 'emails': [{'address': 'j.ek@example.com', 'type': 2}]"))
                + "]}");
        // The scan reads contacts and the merge writes them, so both permissions are granted
        // before any screen is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        new PrefsSettingsStore(app).setTermsAccepted(true);
    }

    /**
     * Builds one raw contact on the phone account in the seed's single-quoted JSON. data is
     * spliced in as is, so it must be a complete field list with no trailing comma before the
     * closing brace.
     */
    private static String contact(String given, String family, String data) {
        return "{'account_type': 'vnd.sec.contact.phone', 'account_name': 'Phone', 'name': '" + given + " " + family
                + "', 'given': '" + given + "', 'family': '" + family + "', " + data + "}";
    }

    /** Scans from the main screen and opens the review screen it asks for. */
    private void review() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the progress text starts the scan.
        main.findViewById(R.id.cleanapp_progress_text).performClick();
        // Lets the scan's background work finish so MainActivity has started the review screen.
        AddressBook.settle();
        request = shadowOf(main).getNextStartedActivity();
        activity = Robolectric.buildActivity(MergeActivity.class, request).setup().get();
    }

    /** Hands the closed review screen's result to the main screen; returns the screen it starts. */
    private String end() {
        assertTrue(activity.isFinishing());
        // Only the result code is passed, with no data intent; MainActivity picks its next screen
        // from the code alone.
        shadowOf(main).receiveResult(request, shadowOf(activity).getResultCode(), null);
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /** Taps a view; ButterKnife takes the next tap only after the main looper has run. */
    private void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(int id) {
        tap(activity.findViewById(id));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View row(int index) {
        return ((ViewGroup) activity.findViewById(R.id.contactfields_list)).getChildAt(index);
    }

    /** The phone and email rows, "type value" each; a spacer ends the list. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        // Stops at the first child that is not a DisplayableItem, which is the spacer; past the
        // last child getChildAt gives null, which also ends the loop.
        for (int i = 0; row(i) instanceof DisplayableItem; i++) {
            rows.add(((TextView) row(i).findViewById(R.id.field_type)).getText() + " "
                    + ((TextView) row(i).findViewById(R.id.field_value)).getText());
        }
        return rows;
    }

    /**
     * Sets the text directly without a tap, so the screen must read the field's current text when
     * it resets or merges.
     */
    private void edit(int row, String value) {
        ((TextView) row(row).findViewById(R.id.field_value)).setText(value);
    }

    /** The contact's row in the list of ticked contacts: its box, then its account icons. */
    private ViewGroup contact(int index) {
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.contacts_list)).getChildAt(index);
    }

    /** Taps the row's type and picks the label from the list that opens. */
    private void pickType(int row, String label) {
        tap(row(row).findViewById(R.id.field_type));
        // The type picker opens as an AlertDialog; its list holds the type labels as items.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            // A label missing from the list clicks nothing, so the row keeps its type.
            if (label.equals(list.getItemAtPosition(i))) {
                list.performItemClick(null, i, i);
            }
        }
        // Runs the dialog's item handler, which is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The type code stored with this number or address. */
    private int type(String value) {
        // Reads DATA2, the type column, of the first data row whose DATA1 is the given number or
        // address.
        try (Cursor cursor = app.getContentResolver().query(RawContactsEntity.CONTENT_URI,
                new String[]{RawContactsEntity.DATA2}, RawContactsEntity.DATA1 + "=?", new String[]{value}, null)) {
            // Gives -1 when no row stores the value, for example after that number was edited
            // away.
            return cursor.moveToFirst() ? cursor.getInt(0) : -1;
        }
    }

    /** The colour in the middle of the named contact's photo. */
    private int photoColor(String name) throws Exception {
        try (Cursor cursor = app.getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts.PHOTO_THUMBNAIL_URI},
                Contacts.DISPLAY_NAME + "=?", new String[]{name}, null)) {
            cursor.moveToFirst();
            // Opens the contact's stored thumbnail through the resolver and decodes it.
            Bitmap photo = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(Uri.parse(cursor.getString(0))));
            return photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        }
    }

    /** The cropped image UCrop leaves in the file MergeActivity names. */
    private Uri cropped(int color) throws Exception {
        File file = new File(app.getCacheDir(), "temp.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Fills a 40 by 40 PNG with one colour, so its middle pixel is that colour when read
            // back by photoColor.
            Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(color);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void showsTheGroupAndResetUndoesItsEdits() {
        review();
        // Two groups: the three Marias, and Johan with Jonas.
        assertEquals("1/2", text(R.id.current_match_text));
        assertEquals("Maria Svensson", text(R.id.display_name_item));
        // Two of the three Marias have a photo.
        assertEquals("2", text(R.id.photo_count_text));
        // The group photo loads in the background, so the drawable is checked only after settling.
        AddressBook.settle();
        // the group's photo has replaced the placeholder
        assertTrue(shadowOf(((ImageView) activity.findViewById(R.id.photo_item)).getDrawable()).getCreatedFromResId()
                != R.drawable.avatar_white);
        for (int i = 0; i < 3; i++) {
            // Every contact in the group starts ticked, and each row carries an account icon.
            assertTrue(((CheckBox) contact(i).getChildAt(0)).isChecked());
            assertTrue(((ImageView) contact(i).getChildAt(1)).getDrawable() != null);
        }
        assertEquals(MARIA_ROWS, rows());

        // Unticking the second Maria drops her phone and her email from the rows.
        contact(1).getChildAt(0).performClick();
        assertEquals(Arrays.asList("Mobile +46 76 222 33 44", "Mobile +46 70 111 22 33"), rows());
        contact(2).getChildAt(0).performClick();
        // With only one contact ticked the merge is refused with a toast, and the screen stays on
        // group 1.
        tap(R.id.merge_button_top);
        assertEquals("Too few contacts selected", ShadowToast.getTextOfLatestToast());
        assertEquals("1/2", text(R.id.current_match_text));

        pickType(0, "Work");
        assertEquals("Work +46 76 222 33 44", rows().get(0));
        edit(0, "+46 76 222 33 00");
        // An edit shows the reset control.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.reset_layout).getVisibility());
        // Reset restores the rows of all three contacts, the untouched types and values, and the
        // ticks as well.
        tap(R.id.reset_layout);
        assertEquals(MARIA_ROWS, rows());
        tap(row(3).findViewById(R.id.field_delete_button));
        // Deleting the email row leaves the three phone rows.
        assertEquals(MARIA_ROWS.subList(0, 3), rows());
        tap(R.id.reset_layout);
        assertEquals(MARIA_ROWS, rows());
    }

    @Test
    public void mergeWritesWhatWasChosenGroupByGroupUpToTheFinishScreen() throws Exception {
        review();
        // Leaves the third Maria out, so her contact survives the merge as it was.
        contact(2).getChildAt(0).performClick();
        ((TextView) activity.findViewById(R.id.display_name_item)).setText("Maria Berg");
        // With the third Maria unticked the rows are 76 222, 72 987 and the email, so row 2 here
        // is the email.
        pickType(0, "Work");
        pickType(2, "Work");
        edit(1, "+46 72 987 65 00");
        // the grid of the two photos; the second one is picked
        tap(R.id.photo_item);
        Intent grid = shadowOf(activity).getNextStartedActivity();
        PhotoPickingActivity picker = Robolectric.buildActivity(PhotoPickingActivity.class, grid).setup().get();
        GridView cells = picker.findViewById(R.id.gridview);
        assertEquals(2, cells.getAdapter().getCount());
        // Picks the second cell, the photo seeded with the second Maria's colour.
        cells.performItemClick(null, 1, 0);
        shadowOf(activity).receiveResult(grid, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // the progress dialog shows until the background merge reports back on the main looper
        activity.findViewById(R.id.merge_button_top).performClick();
        // The merge runs in the background, so the progress dialog is still up right after the
        // tap.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AddressBook.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Maria Berg holds both ticked numbers, with 72 987 as edited, and the email; the unticked
        // Maria keeps only her own number.
        assertEquals(Arrays.asList("Johan Ek | +46 70 444 11 22 | j.ek@example.com",
                "Jonas Eklund | +46 70 444 11 22,+46 70 888 99 00 | j.ek@example.com", "Maria Berg | +46 72 987 65 00,+46 76 222 33 44 | maria@example.com",
                "Maria Svensson | +46 70 111 22 33 | "), AddressBook.contacts());
        // 3 is ContactsContract's work phone type and 2 its work email type, the types picked
        // above.
        assertEquals(3, type("+46 76 222 33 44"));
        assertEquals(2, type("maria@example.com"));
        assertEquals(0xffcc6633, photoColor("Maria Berg"));

        // the next group: the number and address both contacts have are edited once for both
        assertEquals("2/2", text(R.id.current_match_text));
        // The shared number and address each show once, as row 0 and row 2, so one edit changes
        // them for both contacts.
        edit(0, "+46 70 444 11 99");
        pickType(0, "Work");
        edit(2, "jek@example.com");
        // With Johan unticked the rows still show the edited values, since Jonas holds the same
        // number and address.
        contact(0).getChildAt(0).performClick();
        assertEquals(Arrays.asList("Work +46 70 444 11 99", "Work +46 70 888 99 00", "Work jek@example.com"), rows());
        contact(0).getChildAt(0).performClick();
        // Removes Jonas's second number from the merge.
        tap(row(1).findViewById(R.id.field_delete_button));
        // no photo: the image picker, then UCrop
        tap(R.id.photo_item);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // An image result is handed on to UCrop before it becomes the group photo.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped(0xffff0000)));
        assertEquals("1", text(R.id.photo_count_text));
        // one photo is nothing to choose from: the picker again
        tap(R.id.photo_item);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());
        tap(R.id.merge_button_top);
        AddressBook.settle();
        // Johan's contact is merged into Jonas Eklund with the edited number and address, and the
        // deleted number is gone.
        assertEquals(Arrays.asList("Jonas Eklund | +46 70 444 11 99 | jek@example.com",
                "Maria Berg | +46 72 987 65 00,+46 76 222 33 44 | maria@example.com",
                "Maria Svensson | +46 70 111 22 33 | "), AddressBook.contacts());
        assertEquals(0xffff0000, photoColor("Jonas Eklund"));

        // A run with merges leads from MainActivity to FinishActivity.
        assertEquals(FinishActivity.class.getName(), end());
        FinishActivity finish = Robolectric.buildActivity(FinishActivity.class).setup().get();
        // Counts the two groups merged in this run.
        assertEquals("2 duplicate contacts merged", ((TextView) finish.findViewById(R.id.finish_text)).getText().toString());
    }

    @Test
    public void skipAsksUntilSkipsAreRememberedAndARememberedGroupLeavesLaterScans() {
        review();
        tap(R.id.skip_merge_button_top);
        // The first skip asks whether to remember it.
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        asked.onBackPressed();
        // Back does not close the question, so a choice has to be made.
        assertTrue(asked.isShowing());
        // The negative answer skips this group only and moves on to group 2 without remembering
        // skips.
        tap(asked.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals("2/2", text(R.id.current_match_text));
        tap(R.id.skip_merge_button_top);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The second skip asks again in a new dialog, since the first answer was not remembered.
        assertNotSame(asked, dialog);
        // The positive answer skips Johan's group and makes skips remembered from here on.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        AddressBook.settle();
        // Nothing was merged, so MainActivity goes to NoDuplicatesActivity.
        assertEquals(NoDuplicatesActivity.class.getName(), end());

        // Johan's group is remembered; Maria's, skipped before skips were remembered, is not
        review();
        // The next scan leaves out the remembered group.
        assertEquals("1/1", text(R.id.current_match_text));
        assertEquals("Maria Svensson", text(R.id.display_name_item));
        tap(R.id.skip_merge_button_top);
        // Once skips are remembered no new dialog is shown; the latest dialog is still the old
        // one.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        AddressBook.settle();
        // Skipping the only group ends the review.
        assertTrue(activity.isFinishing());
        review();
        // This later skip was remembered too, so a third scan finds no groups and nothing was
        // merged.
        assertEquals(0, DataHolder.get().getNbrMergeCandidates());
        assertEquals(5, AddressBook.contacts().size());
    }

    @Test
    public void failedMergeKeepsTheGroup() {
        // A presenter registered for MergeActivity before the screen is built is the one the
        // screen gets, so the test can swap its repository.
        MergePresenter presenter = new MergePresenter(app);
        ObjectRegistry.getInstance().put(MergeActivity.class, presenter);
        review();
        ObjectRegistry.getInstance().remove(MergeActivity.class);
        // the app's repository, but its merge fails
        final MergeRepository service = MergeFactory.createService(app);
        // Forwards every call to the real repository except mergeGroup, which reports failure at
        // once through the callback passed as its second argument.
        presenter.setRepository((MergeRepository) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{MergeRepository.class}, (proxy, method, args) -> {
                    if (method.getName().equals("mergeGroup")) {
                        ((MergeRepository.MergeCallback<?>) args[1]).onFailure();
                        return null;
                    }
                    return method.invoke(service, args);
                }));
        List<String> before = AddressBook.contacts();
        tap(R.id.merge_button_top);
        // A failure still closes the progress dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The screen stays open on the same group, counts no merge, and leaves the address book
        // unchanged.
        assertFalse(activity.isFinishing());
        assertEquals("1/2", text(R.id.current_match_text));
        assertEquals(0, DataHolder.get().getNbrManuallyMerged());
        assertEquals(before, AddressBook.contacts());
    }
}
