/*
 * Checks which raw contacts the duplicate scan puts together, building the contacts in memory
 * rather than in the provider. The test is its own result callback: onSuccess turns each group
 * into its raw contact ids joined with commas, and findGroups runs one scan, waits for it and
 * sorts what it collected. Joined pairs and the skipped group go through the real sources over
 * Robolectric's application context, so the scan reads them as the app would.
 */
package com.pelviren.contactoptimizer.command;

import android.content.Context;

import com.pelviren.contactoptimizer.AddressBook;
import com.pelviren.contactoptimizer.model.JoinedPair;
import com.pelviren.contactoptimizer.model.DuplicateGroup;
import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.model.StructuredName;
import com.pelviren.contactoptimizer.source.AndroidAccountsSource;
import com.pelviren.contactoptimizer.source.DataRowsResolver;
import com.pelviren.contactoptimizer.source.ResultCallback;
import com.pelviren.contactoptimizer.source.SharedMergePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Which contacts the scan groups as duplicates, and which groups it leaves out.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactDuplicateFinderTest implements ResultCallback<List<DuplicateGroup>> {

    private final Context app = RuntimeEnvironment.getApplication();
    private final List<RawContact> contacts = new ArrayList<>();
    private final List<String> found = new ArrayList<>();

    private void add(long id, String accountType, String name, String phone, String email) {
        // The same number is passed for both ids of the raw contact.
        RawContact contact = new RawContact(id, id);
        contact.setAccountType(accountType);
        contact.getContactData().setName(new StructuredName(name, name, "", ""));
        contact.getContactData().addPhone(phone, 2);
        contact.getContactData().addEmail("", email, 1);
        contacts.add(contact);
    }

    @Override
    public void onProgress(int progress) {
    }

    @Override
    public void onSuccess(List<DuplicateGroup> result) {
        for (DuplicateGroup group : result) {
            List<String> ids = new ArrayList<>();
            // Ids keep the order the scan gives inside a group, such as "1,2".
            for (RawContact contact : group.getContacts()) {
                ids.add("" + contact.getRawContactId());
            }
            found.add(String.join(",", ids));
        }
    }

    @Override
    public void onFailure() {
    }

    /**
     * The groups found, each as its raw contact ids.
     */
    private List<String> findGroups() {
        // Cleared so a second scan in the same test reports only its own groups.
        found.clear();
        new ContactDuplicateFinder(new AndroidAccountsSource(app), new DataRowsResolver(app),
                new SharedMergePreferences(app)).findDuplicates(contacts, this);
        // Waiting for the looper and background tasks lets onSuccess run before the result is
        // read.
        AddressBook.settle();
        // Sorted as strings, so "11,12" comes before "3,4".
        Collections.sort(found);
        return found;
    }

    @Test
    public void groupsByNameEmailAndNumberLeavingOutJoinedAndSkippedGroups() throws Exception {
        String phone = "vnd.sec.contact.phone";
        add(1, phone, "Lars Nilsson", "070-765 43 21", null);
        add(2, phone, "Lars Nilsson", "+46 70 765 43 21", null);
        add(3, phone, "Olof Strand", "+46 70 333 44 55", null);
        add(4, "com.google", "O. Strand", "0703334455", null);
        // alike in the last six digits only
        add(5, phone, "Karin Holm", "070 111 22 33", null);
        add(6, phone, "Kerstin Holm", "070 911 22 33", null);
        add(7, phone, "Johan Ek", null, "j.ek@example.com");
        add(8, phone, "Jonas Eklund", null, "j.ek@example.com");
        // already one contact across accounts, one of them kept on the device without an account
        add(9, "com.google", "Erik Lund", null, null);
        add(10, phone, "Erik Lund", null, null);
        add(13, null, "Sofia Dahl", null, null);
        add(14, "com.google", "Sofia Dahl", null, null);
        // skipped by the user before
        add(11, phone, "Maria Svensson", null, null);
        add(12, phone, "Maria Svensson", null, null);
        // too many of one name
        for (int i = 20; i < 30; i++) {
            add(i, phone, "Anna Berg", null, null);
        }
        // The provider is registered, with no contacts, before the joined pairs and the skipped
        // group are written.
        AddressBook.seed("{'contacts': []}");
        // Pairs are given in either order, 9 with 10 and 14 with 13.
        new AndroidAccountsSource(app).applyPairs(Arrays.asList(new JoinedPair(9L, 10L), new JoinedPair(14L, 13L)));
        new DataRowsResolver(app).addGroupedIds(Arrays.asList(11L, 12L));

        // With remembering skips off by default, the skipped group 11,12 is still found, while the
        // joined contacts, the look-alike names and the ten of one name are not.
        assertEquals(Arrays.asList("1,2", "11,12", "3,4", "7,8"), findGroups());
        // Turning remembering skips on is all that changes between the two scans.
        new SharedMergePreferences(app).setEnabled(true);
        assertEquals(Arrays.asList("1,2", "3,4", "7,8"), findGroups());
    }

    @Test
    public void suffixMustCoverEightyFivePercent() {
        // 8 of 10 digits, 17 of 20
        assertFalse(ContactDuplicateFinder.suffixMatches("0701234567", "0601234567", 5));
        assertTrue(ContactDuplicateFinder.suffixMatches("00012345678901234567", "99912345678901234567", 5));
    }
}
