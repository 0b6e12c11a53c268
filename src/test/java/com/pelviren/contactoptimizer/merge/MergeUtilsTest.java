/*
 * Checks that MergeUtils.buildGroups shows raw contacts sharing an aggregated id as one contact
 * and yields no editor for a group whose two raw contacts were joined through
 * AndroidAccountsSource.applyPairs. collectContacts is then shown to still reach every raw contact
 * behind the shown ones.
 */
package com.pelviren.contactoptimizer.merge;

import com.pelviren.contactoptimizer.AddressBook;
import com.pelviren.contactoptimizer.model.JoinedPair;
import com.pelviren.contactoptimizer.model.DuplicateGroup;
import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.source.AndroidAccountsSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * A duplicate group shows the contacts the user sees: raw contacts already one contact are one.
 */
@RunWith(RobolectricTestRunner.class)
public class MergeUtilsTest {

    /**
     * Reads ids in pairs, raw id then aggregated id: group(1, 1, 2, 3, 3, 1) gives raw 1 and raw 3
     * in contact 1 and raw 2 in contact 3. An odd count reads past the array end.
     */
    private static DuplicateGroup group(long... rawAndAggregatedIds) {
        List<RawContact> contacts = new ArrayList<>();
        for (int i = 0; i < rawAndAggregatedIds.length; i += 2) {
            contacts.add(new RawContact(rawAndAggregatedIds[i], rawAndAggregatedIds[i + 1]));
        }
        return new DuplicateGroup(contacts);
    }

    @Test
    public void rawContactsOfOneContactAreShownAsOne() throws Exception {
        AddressBook.seed("{'contacts': []}");
        AndroidAccountsSource accounts = new AndroidAccountsSource(RuntimeEnvironment.getApplication());
        // Joins raw contacts 5 and 6, so their group is already one contact.
        accounts.applyPairs(Arrays.asList(new JoinedPair(5L, 6L)));

        List<ContactEditor> editors = MergeUtils.buildGroups(Arrays.asList(group(1, 1, 2, 3, 3, 1),
                group(5, 5, 6, 6)), accounts);

        // Only the first group produces an editor.
        assertEquals(1, editors.size());
        List<AggregatedContact> shown = editors.get(0).getOriginalContacts();
        // Raw 1 and 3 share contact 1, so three raw contacts show as two: contact 1 first, then
        // contact 3.
        assertEquals(2, shown.size());
        assertEquals(1, shown.get(0).getId());
        // collectContacts still returns all three raw contacts behind the two shown ones.
        assertEquals(3, MergeUtils.collectContacts(shown).size());
    }
}
