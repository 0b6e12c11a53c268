/*
 * Seeds the AddressBook helper with raw contacts in several account types, reads them through
 * AndroidContactCleaner and merges groups with BatchContactMerger. Results are checked three ways:
 * the cleaner's own reading through read, raw data rows through a RawContactsEntity query in rows,
 * and AddressBook.contacts(). Raw ids follow seeding order starting at 1, which every expected id
 * list relies on.
 */
package com.pelviren.contactoptimizer.source;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.RawContactsEntity;

import com.pelviren.contactoptimizer.AddressBook;
import com.pelviren.contactoptimizer.command.BatchContactMerger;
import com.pelviren.contactoptimizer.model.ContactData;
import com.pelviren.contactoptimizer.model.DuplicateGroup;
import com.pelviren.contactoptimizer.model.EmailEntry;
import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.model.StructuredName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Which contacts are offered, and what a merge writes, deletes and joins in the address book.
 */
@RunWith(RobolectricTestRunner.class)
public class AndroidContactCleanerTest {

    private static final String NAME = "'name': 'Erik Lund', 'given': 'Erik', 'family': 'Lund'";
    private final Context app = RuntimeEnvironment.getApplication();
    private final AndroidContactCleaner cleaner = new AndroidContactCleaner(app);
    /**
     * The merger writes through the same cleaner instance the tests read with.
     */
    private final BatchContactMerger merger = new BatchContactMerger(cleaner, new AndroidAccountsSource(app));

    /**
     * Every contact built here has account name me; rest is spliced in as is, so it must be valid
     * field text.
     */
    private static String contact(String accountType, String rest) {
        return "{'account_type': '" + accountType + "', 'account_name': 'me', " + rest + "}";
    }

    private static void seed(String... contacts) {
        AddressBook.seed("{'contacts': [" + String.join(",", contacts) + "]}");
    }

    /**
     * Wraps each id as both raw and aggregated id; deleted ids come back as nothing, so read(1, 2,
     * 3, 4, 5, 6) after the merges yields four entries.
     */
    private List<RawContact> load(long... ids) {
        List<RawContact> contacts = new ArrayList<>();
        for (long id : ids) {
            contacts.add(new RawContact(id, id));
        }
        return cleaner.loadContactsByIds(contacts);
    }

    /**
     * The contacts with these raw ids as the cleaner reads them: id, name columns, phones, emails.
     */
    private List<String> read(long... ids) {
        // Each entry reads as "1: Erik Lund/Erik/Lund/Johan [phones]" followed by each email and
        // its label.
        List<String> read = new ArrayList<>();
        for (RawContact contact : load(ids)) {
            ContactData data = contact.getContactData();
            StructuredName name = data.getName();
            String text = contact.getRawContactId() + ": " + name.getDisplayName() + "/" + name.getGivenName()
                    + "/" + name.getFamilyName() + "/" + name.getMiddleName() + " " + data.getPhones();
            for (EmailEntry email : data.getEmails()) {
                text += " " + email + " " + email.getLabel();
            }
            read.add(text);
        }
        return read;
    }

    /**
     * The given column of a raw contact's data rows of one kind.
     */
    private List<String> rows(long rawContactId, String mimetype, String column) {
        List<String> values = new ArrayList<>();
        // Filters by raw id and full MIME type: "group_membership" becomes
        // vnd.android.cursor.item/group_membership.
        Cursor cursor = app.getContentResolver().query(RawContactsEntity.CONTENT_URI, new String[]{column},
                "_id=? AND mimetype=?", new String[]{"" + rawContactId, "vnd.android.cursor.item/" + mimetype}, null);
        while (cursor.moveToNext()) {
            // Blob columns such as photo data are reported as "bytes" instead of their content.
            values.add(cursor.getType(0) == Cursor.FIELD_TYPE_BLOB ? "bytes" : cursor.getString(0));
        }
        cursor.close();
        return values;
    }

    @Test
    public void offersEligibleContactsAndMergeRewritesOnePerAccountJoinedWithTheProtectedOne() {
        String lars = "'name': 'Lars Nilsson', 'given': 'Lars', 'family': 'Nilsson', 'phones': [{'number': ";
        // Seed order fixes the ids: Erik in the phone account as 1 and 2, in Google group 6 as 3,
        // in Facebook as 4, Lars without an account as 5 and 6, then the four Google, WhatsApp and
        // Google+ entries as 7 to 10.
        seed(contact("vnd.sec.contact.phone", NAME + ", 'phones': [{'number': '+46 73 555 12 12', 'type': 2}]"),
                contact("vnd.sec.contact.phone", NAME + ", 'groups': ['7'], 'emails': [{'address': 'erik@example.com', 'type': 1}]"),
                contact("com.google", NAME + ", 'groups': ['6'], 'phones': [{'number': '073-555 12 12', 'type': 1}]"),
                contact("com.facebook.auth.login", NAME + ", 'phones': [{'number': '+46 70 999 88 77', 'type': 2}]"),
                // kept only on the device, without an account
                "{" + lars + "'070-765 43 21', 'type': 2}]}", "{" + lars + "'+46 70 765 43 21', 'type': 2}]}",
                // not offered: a Google contact in no group, a sync app's contact, one without name; a
                // Google+ contact is offered in no group, as a protected one
                contact("com.google", NAME), contact("com.whatsapp", NAME), contact("com.google", "'data_set': 'plus'"),
                contact("com.google", NAME + ", 'data_set': 'plus'"));
        List<String> offered = new ArrayList<>();
        for (RawContact contact : cleaner.loadAllContacts()) {
            offered.add(contact.getRawContactId() + (contact.isWriteProtected() ? " protected" : ""));
        }
        // 4 (Facebook) and 10 (Google+ with a name) are offered but write protected.
        assertEquals(Arrays.asList("1", "2", "3", "4 protected", "5", "6", "10 protected"), offered);

        // The data picked for the merge adds a middle name, a second number of type 3 and the
        // label jobb on the email.
        ContactData chosen = new ContactData();
        chosen.setName(new StructuredName("Erik Lund", "Erik", "Lund", "Johan"));
        chosen.addPhone("+46 73 555 12 12", 2);
        chosen.addPhone("+46 8 123 456", 3);
        chosen.addEmail("jobb", "erik@example.com", 0);

        // After this merge raw 2 is gone, 1 and 3 carry the chosen data, and protected 4 keeps its
        // own number.
        merger.mergeBlocking(load(1, 2, 3, 4), chosen);
        List<RawContact> lars2 = load(5, 6);
        // The Lars pair is merged with the group's own mergeContacts, leaving raw 5 with the first
        // number format and deleting 6.
        merger.mergeBlocking(lars2, new DuplicateGroup(lars2).mergeContacts());

        String erik = "Erik Lund/Erik/Lund/Johan [type = 2, number = +46 73 555 12 12, type = 3, number = +46 8 123 456]"
                + " type = 0, email = erik@example.com jobb";
        assertEquals(Arrays.asList("1: " + erik, "3: " + erik,
                "4: Erik Lund/Erik/Lund/ [type = 2, number = +46 70 999 88 77]",
                "5: Lars Nilsson/Lars/Nilsson/ [type = 2, number = 070-765 43 21]"), read(1, 2, 3, 4, 5, 6));
        // the first of one account keeps the group memberships of the deleted one
        assertEquals(Arrays.asList("7"), rows(1, "group_membership", "group_sourceid"));
        // Each entry reads name | phones | emails; the one holding all three Erik numbers shows
        // rewritten 1 and 3 and protected 4 joined into one contact.
        assertEquals(Arrays.asList(" |  | ", "Erik Lund |  | ", "Erik Lund |  | ", "Erik Lund |  | ",
                "Erik Lund | +46 70 999 88 77,+46 73 555 12 12,+46 8 123 456 | erik@example.com",
                "Lars Nilsson | 070-765 43 21 | "), AddressBook.contacts());
    }

    @Test
    public void mergeWritesTheChosenPhotoToEveryRewrittenContact() throws Exception {
        // Maria has a phone-account copy with a photo and a Google copy in group 6; raw 3 is an
        // unrelated contact used for the direct photo write.
        String maria = "'name': 'Maria Svensson', 'given': 'Maria', 'family': 'Svensson', 'phones': [{'number': '0701234567', 'type': 2}]";
        seed(contact("vnd.sec.contact.phone", maria + ", 'photo': '#3366cc'"),
                contact("com.google", maria + ", 'groups': ['6']"),
                contact("vnd.sec.contact.phone", NAME));
        // Declared final so the lambda below can capture it.
        final List<RawContact> both = load(1, 2);

        // the photo is fetched off the main thread, as the app does
        Thread merge = new Thread(() -> merger.mergeBlocking(both, new DuplicateGroup(both).mergeContacts()));
        merge.start();
        merge.join();
        // Raw 2, the Google copy that had no photo of its own, now holds photo bytes in data15.
        assertEquals(Arrays.asList("bytes"), rows(2, "photo", "data15"));

        // a large photo is written as the display photo, which the cleaner reads first
        cleaner.setContactPhoto(3, new byte[]{1, 2, 3});
        // The photo URI now points at contact 3's display photo.
        assertEquals("content://com.android.contacts/contacts/3/display_photo",
                load(3).get(0).getContactData().getPhotoUri());
    }
}
