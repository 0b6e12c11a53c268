/*
 * Seeds AddressBook with eleven raw contacts, runs MainActivity's scan twice and checks
 * DataHolder's counts and the contacts left. The two Anna Bergs, the Erik Lunds on two accounts
 * and the Lars Nilssons with one number written in two forms are merged without review, which is
 * three merges. The two Maria Svenssons with different numbers and the Johan and Jonas pair
 * sharing only an address are offered as two review groups, and the nameless contact is left
 * alone. A second scan merges nothing more but offers the same two groups again, since they were
 * never reviewed.
 */
package com.pelviren.contactoptimizer.contactcleanapp.controller;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.pelviren.contactoptimizer.AddressBook;
import com.pelviren.contactoptimizer.R;
import com.pelviren.contactoptimizer.contactcleanapp.data.DataHolder;
import com.pelviren.contactoptimizer.contactcleanapp.settings.PrefsSettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's scan: loose duplicates are merged in the address book, the others are offered
 * for review, and a second scan offers nothing merged again.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AddressBook.seed("{'contacts': ["
                + "{'account_type': 'com.google', 'account_name': 'me@example.com', 'name': 'Anna Berg', 'given': 'Anna', 'family': 'Berg', 'groups': ['6'],"
                + " 'phones': [{'number': '+46 70 123 45 67', 'type': 2}], 'emails': [{'address': 'anna@example.com', 'type': 1}]},"
                + "{'account_type': 'com.google', 'account_name': 'me@example.com', 'name': 'Anna Berg', 'given': 'Anna', 'family': 'Berg', 'groups': ['6'],"
                + " 'phones': [{'number': '+46 70 123 45 67', 'type': 2}, {'number': '+46 8 555 010 20', 'type': 3}]},"
                + "{'account_type': 'com.google', 'account_name': 'me@example.com', 'name': 'Erik Lund', 'given': 'Erik', 'family': 'Lund', 'groups': ['6'],"
                + " 'phones': [{'number': '+46 73 555 12 12', 'type': 2}]},"
                + "{'account_type': 'vnd.sec.contact.phone', 'account_name': 'Phone', 'name': 'Erik Lund', 'given': 'Erik', 'family': 'Lund',"
                + " 'phones': [{'number': '+46 73 555 12 12', 'type': 2}], 'emails': [{'address': 'erik@example.com', 'type': 2}]},"
                + "{'account_type': 'vnd.sec.contact.phone', 'account_name': 'Phone', 'name': 'Lars Nilsson', 'given': 'Lars', 'family': 'Nilsson',"
                + " 'phones': [{'number': '070-765 43 21', 'type': 2}]},"
                + "{'account_type': 'vnd.sec.contact.phone', 'account_name': 'Phone', 'name': 'Lars Nilsson', 'given': 'Lars', 'family': 'Nilsson',"
                + " 'phones': [{'number': '+46 70 765 43 21', 'type': 2}]},"
                + "{'account_type': 'vnd.sec.contact.phone', 'account_name': 'Phone', 'name': 'Maria Svensson', 'given': 'Maria', 'family': 'Svensson',"
                + " 'phones': [{'number': '+46 76 222 33 44', 'type': 2}]},"
                + "{'account_type': 'vnd.sec.contact.phone', 'account_name': 'Phone', 'name': 'Maria Svensson', 'given': 'Maria', 'family': 'Svensson',"
                + " 'phones': [{'number': '+46 72 987 65 43', 'type': 1}]},"
                + "{'account_type': 'vnd.sec.contact.phone', 'account_name': 'Phone', 'name': 'Johan Ek', 'given': 'Johan', 'family': 'Ek',"
                + " 'emails': [{'address': 'j.ek@example.com', 'type': 1}]},"
                + "{'account_type': 'vnd.sec.contact.phone', 'account_name': 'Phone', 'name': 'Jonas Eklund', 'given': 'Jonas', 'family': 'Eklund',"
                + " 'emails': [{'address': 'j.ek@example.com', 'type': 2}]},"
                + "{'account_type': 'vnd.sec.contact.phone', 'account_name': 'Phone', 'phones': [{'number': '+46 70 765 43 21', 'type': 2}]}"
                + "]}");
        // The scan reads and writes contacts, so both permissions are needed before MainActivity
        // is built.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        new PrefsSettingsStore(app).setTermsAccepted(true);
    }

    private MainActivity scan() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Tapping the progress text starts the scan.
        activity.findViewById(R.id.cleanapp_progress_text).performClick();
        // Waits for the scan's background work, so both the counts and the next screen are set.
        AddressBook.settle();
        return activity;
    }

    @Test
    public void scanMergesLooseDuplicatesAndOffersTheRest() {
        MainActivity activity = scan();

        Intent next = shadowOf(activity).getNextStartedActivity();
        // Groups left for review send MainActivity to MergeActivity.
        assertEquals(MergeActivity.class.getName(), next.getComponent().getClassName());
        // Eleven contacts become eight, one fewer for each of the three merges.
        assertEquals(3, DataHolder.get().getNbrAutoMerged());
        assertEquals(2, DataHolder.get().getNbrMergeCandidates());
        // Lars Nilsson keeps the 070 form of the number, and the nameless contact with the other
        // form stays separate.
        assertEquals(Arrays.asList(
                " | +46 70 765 43 21 | ",
                "Anna Berg | +46 70 123 45 67,+46 8 555 010 20 | anna@example.com",
                "Erik Lund | +46 73 555 12 12 | erik@example.com",
                "Johan Ek |  | j.ek@example.com",
                "Jonas Eklund |  | j.ek@example.com",
                "Lars Nilsson | 070-765 43 21 | ",
                "Maria Svensson | +46 72 987 65 43 | ",
                "Maria Svensson | +46 76 222 33 44 | "), AddressBook.contacts());

        scan();
        // Nothing is left to merge without review, but the two groups are counted again.
        assertEquals(0, DataHolder.get().getNbrAutoMerged());
        assertEquals(2, DataHolder.get().getNbrMergeCandidates());
    }
}
