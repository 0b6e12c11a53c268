/*
 * Gives tests an address book to work on: it registers the provider class under the contacts
 * authority, seeds it from JSON, and reads it back as the user would see it. Contacts reads every
 * data row through RawContactsEntity and joins rows by their contact id, so raw contacts that were
 * merged print as one line. Settle lets the main looper and the AsyncTask pool run until
 * background work has ended.
 */
package com.pelviren.contactoptimizer;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.RawContactsEntity;

import com.pelviren.contactoptimizer.host.ContactsProviderStandIn;
import com.pelviren.contactoptimizer.host.ContactsSeed;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.StringReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ThreadPoolExecutor;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the contacts provider stand-in seeded from a contacts file, and what it holds.
 */
public final class AddressBook {

    private AddressBook() {
    }

    /**
     * Registers the provider and seeds it; single quotes in the JSON stand for double quotes.
     */
    public static void seed(String json) {
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        ContactsSeed.load(RuntimeEnvironment.getApplication(), new StringReader(json.replace('\'', '"')));
    }

    /**
     * One line per contact as the user sees it, sorted: "name | phones | emails".
     */
    public static List<String> contacts() {
        // Keyed by contact id, each value holds three sorted sets: names at index 0, phones at 1
        // and emails at 2, so duplicate values within one contact print once.
        Map<Long, TreeSet<String>[]> byContact = new TreeMap<>();
        Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(RawContactsEntity.CONTENT_URI,
                new String[]{RawContactsEntity.CONTACT_ID, RawContactsEntity.MIMETYPE, RawContactsEntity.DATA1},
                null, null, null);
        while (cursor.moveToNext()) {
            TreeSet<String>[] parts = byContact.get(cursor.getLong(0));
            if (parts == null) {
                parts = new TreeSet[]{new TreeSet<String>(), new TreeSet<String>(), new TreeSet<String>()};
                byContact.put(cursor.getLong(0), parts);
            }
            // String.valueOf turns a null mimetype into "null", which matches none of the three
            // kinds.
            String mimetype = String.valueOf(cursor.getString(1));
            // Rows of any other mimetype get -1 and are left out of the line.
            int part = mimetype.equals(StructuredName.CONTENT_ITEM_TYPE) ? 0
                    : mimetype.equals(Phone.CONTENT_ITEM_TYPE) ? 1 : mimetype.equals(Email.CONTENT_ITEM_TYPE) ? 2 : -1;
            if (part >= 0) {
                parts[part].add(cursor.getString(2));
            }
        }
        cursor.close();
        List<String> lines = new ArrayList<>();
        // For a contact with the name Olof Strand, one phone and no email this gives "Olof Strand
        // | +46 70 333 44 55 | ".
        for (TreeSet<String>[] parts : byContact.values()) {
            lines.add(String.join(",", parts[0]) + " | " + String.join(",", parts[1]) + " | " + String.join(",", parts[2]));
        }
        // Sorting the lines makes the result independent of the ids the provider gave out.
        java.util.Collections.sort(lines);
        return lines;
    }

    /**
     * Runs the main looper for at least 5 s of app time, and on until the AsyncTasks are done.
     */
    public static void settle() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Runs at least 50 rounds, which is 5 s of looper time at 100 ms each, then stops after 3
        // rounds in a row with no active task and an empty queue; a busy round sets the count back
        // to 0, and 1000 rounds, 100 s, is the upper bound.
        for (int i = 0, quiet = 0; i < 1000 && (i < 50 || quiet < 3); i++) {
            quiet = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The real sleep gives the pool's threads time to run, since idling the looper
                // only advances the clock.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
