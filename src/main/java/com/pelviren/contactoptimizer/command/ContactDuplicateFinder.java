/*
 * Finds groups of likely duplicate raw contacts on an AsyncTask worker thread. Each contact is
 * first indexed by phone number, email and lower-cased display name. Each index is then scanned in
 * turn, and a bucket holding more than one contact but fewer than ten becomes a candidate group,
 * sorted by raw contact id. A candidate is kept only if isValidGroup accepts it, checking the
 * joined pairs and grouped ids read in the constructor and the groups already found. Progress runs
 * 0 to 70 while indexing, then 70 to 80, 80 to 90 and 90 to 100 for the name, email and phone
 * scans.
 */
package com.pelviren.contactoptimizer.command;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.pelviren.contactoptimizer.model.JoinedPair;
import com.pelviren.contactoptimizer.model.DuplicateGroup;
import com.pelviren.contactoptimizer.model.EmailEntry;
import com.pelviren.contactoptimizer.model.PhoneNumber;
import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.source.AccountsSource;
import com.pelviren.contactoptimizer.source.ContactMatchChecker;
import com.pelviren.contactoptimizer.source.ContactsValidator;
import com.pelviren.contactoptimizer.source.DataRowsSource;
import com.pelviren.contactoptimizer.source.MergePreferences;
import com.pelviren.contactoptimizer.source.ResultCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ContactDuplicateFinder implements DuplicateFinder {

    private static final String TAG = ContactDuplicateFinder.class.getSimpleName();

    /**
     * Matches runs of non-digits; removing every match keeps only the digits, so "(12) 34-56"
     * becomes "123456".
     */
    private static final String NON_DIGITS = "\\D+";

    /**
     * Taken from the sources once in the constructor and consulted by isValidGroup for every
     * candidate group.
     */
    private List<JoinedPair> joinedPairs;
    private List<List<Long>> groupedIds;
    private MergePreferences mergeRules;

    public ContactDuplicateFinder(AccountsSource source, DataRowsSource dataRowsSource, MergePreferences mergePreferences) {
        joinedPairs = source.getJoinedPairs();
        groupedIds = dataRowsSource.getGroupedIds();
        mergeRules = mergePreferences;
    }

    @Override
    public void findDuplicates(List<RawContact> contacts, ResultCallback<List<DuplicateGroup>> callback) {
        new GroupingTask(contacts, callback).execute();
    }

    // The last minimumSuffixLength characters are assumed equal; the common suffix
    // must cover at least 85% of the shorter sequence.
    protected static boolean suffixMatches(CharSequence first, CharSequence second, int minimumSuffixLength) {
        if (first.length() < minimumSuffixLength || second.length() < minimumSuffixLength) {
            return false;
        }

        int minimumStringLength;
        int firstLength = first.length();
        int secondLength = second.length();
        if (firstLength < secondLength) {
            minimumStringLength = firstLength;
        } else {
            minimumStringLength = secondLength;
        }

        // Extends the common suffix one character at a time, stopping at the first mismatch or at
        // the end of the shorter sequence; minimumSuffixLength then holds the length of the common
        // suffix.
        int index = minimumSuffixLength + 1;
        while (index <= minimumStringLength) {
            if (first.charAt(firstLength - index) != second.charAt(secondLength - index)) {
                break;
            }
            index++;
            minimumSuffixLength++;
        }

        // Integer maths: the suffix length times 20, divided by the shorter length, must reach 17.
        // A shorter length of 10 with a 9-character suffix gives 18 and matches; an 8-character
        // suffix gives 16 and does not.
        int threshold = minimumSuffixLength * 20 / minimumStringLength;
        return threshold >= 17;
    }

    // Numbers are bucketed by their last five digits, then by the full number.
    protected void indexByPhone(RawContact rawContact, Map<String, Map<String, Set<RawContact>>> phoneIndex) {
        for (PhoneNumber entry : rawContact.getContactData().getPhones()) {
            String number = entry.getNumber().replaceAll(NON_DIGITS, "");
            // Numbers with fewer than five digits are never indexed. Example: "0123456789" and
            // "123456789" share the bucket "56789", and their common suffix of 9 over a shorter
            // length of 9 scores 20, so they match.
            if (number.length() >= 5) {
                String numberSuffix = number.substring(number.length() - 5);
                if (phoneIndex.containsKey(numberSuffix)) {
                    Map<String, Set<RawContact>> match = phoneIndex.get(numberSuffix);
                    if (match.containsKey(number)) {
                        Set<RawContact> oldContacts = match.get(number);
                        oldContacts.add(rawContact);
                        match.put(number, oldContacts);
                    } else {
                        Set<RawContact> rawContacts = new HashSet<>();
                        boolean matches = false;
                        for (String numberInIndex : match.keySet()) {
                            matches |= suffixMatches(number, numberInIndex.replaceAll(NON_DIGITS, ""), 5);
                        }
                        if (matches) {
                            rawContacts.add(rawContact);
                            match.put(number, rawContacts);
                        }
                    }
                } else {
                    // The first number seen with a given suffix opens the bucket without any
                    // check.
                    Map<String, Set<RawContact>> match = new HashMap<>();
                    Set<RawContact> rawContacts = new HashSet<>();
                    rawContacts.add(rawContact);
                    match.put(number, rawContacts);
                    phoneIndex.put(numberSuffix, match);
                }
            }
        }
    }

    /**
     * Emails are keyed by the exact string, so any difference in case or spacing puts two
     * addresses in separate buckets.
     */
    protected void indexByEmail(RawContact rawContact, Map<String, Set<RawContact>> emailsIndex) {
        for (EmailEntry entry : rawContact.getContactData().getEmails()) {
            String value = entry.getEmail();
            if (emailsIndex.containsKey(value)) {
                Set<RawContact> rawContacts = emailsIndex.get(value);
                rawContacts.add(rawContact);
            } else {
                Set<RawContact> contacts = new HashSet<>();
                contacts.add(rawContact);
                emailsIndex.put(value, contacts);
            }
        }
    }

    protected void indexByName(RawContact rawContact, Map<String, Set<RawContact>> nameIndex) {
        // Names are lower-cased before keying, so letter case never splits a bucket; an empty name
        // is not indexed.
        String name = rawContact.getContactData().getName().getDisplayName().toLowerCase();
        if (!TextUtils.isEmpty(name)) {
            if (nameIndex.containsKey(name)) {
                Set<RawContact> rawContacts = nameIndex.get(name);
                rawContacts.add(rawContact);
            } else {
                Set<RawContact> rawContacts = new HashSet<>();
                rawContacts.add(rawContact);
                nameIndex.put(name, rawContacts);
            }
        }
    }

    /**
     * Returns false for a null or empty group and true for a single contact, since the loop starts
     * at index 1.
     */
    protected boolean allSameAccount(List<RawContact> group) {
        if (group == null || group.isEmpty()) {
            return false;
        }

        boolean result = true;
        RawContact first = group.get(0);
        // Accounts are compared by type and name as strings: android.accounts.Account rejects the
        // empty account of a contact stored only on the device.
        for (int i = 1, k = group.size(); i < k; i++) {
            RawContact contact = group.get(i);
            if (!first.getAccountType().equals(contact.getAccountType())
                    || !first.getAccountName().equals(contact.getAccountName())) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * Accepts a group only if all three hold: it is not both valid under ContactsValidator and
     * spread over more than one account; no equal group was added earlier; and either the merge
     * rules are off or the group does not match the stored grouped ids.
     */
    protected boolean isValidGroup(List<DuplicateGroup> groups, ArrayList<RawContact> group) {
        return !(ContactsValidator.isValid(group, joinedPairs) && !allSameAccount(group))
                && !containsGroup(groups, group) && (!mergeRules.isEnabled() || !ContactMatchChecker.matchesGroup(group, groupedIds));
    }

    /**
     * Uses List.equals, so a match needs equal contacts in the same order. Sorting each candidate
     * by id first lets the same set, found once by name and again by email, compare equal.
     */
    protected boolean containsGroup(List<DuplicateGroup> groups, List<RawContact> newGroup) {
        boolean result = false;
        for (DuplicateGroup group : groups) {
            if (group.getContacts().equals(newGroup)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Orders contacts by ascending raw contact id.
     */
    private static class ContactIdComparator implements Comparator<RawContact> {

        public int compareIds(RawContact contact1, RawContact contact2) {
            return (int)(contact1.getRawContactId() - contact2.getRawContactId());
        }

        @Override
        public int compare(RawContact lhs, RawContact rhs) {
            return compareIds(lhs, rhs);
        }
    }

    /**
     * Values published from the worker reach the callback's onProgress on the main thread, and the
     * final list reaches onSuccess there.
     */
    private class GroupingTask extends AsyncTask<Void, Integer, List<DuplicateGroup>> {

        private final List<RawContact> contacts;
        private final ResultCallback<List<DuplicateGroup>> callback;

        public GroupingTask(List<RawContact> contacts, ResultCallback<List<DuplicateGroup>> callback) {
            this.contacts = contacts;
            this.callback = callback;
        }

        protected List<DuplicateGroup> computeGroups(Void... voids) {
            return buildGroups(contacts);
        }

        private List<DuplicateGroup> buildGroups(List<RawContact> rawContacts) {
            List<DuplicateGroup> groups = new ArrayList<>();

            Map<String, Set<RawContact>> emailsIndex = new HashMap<>();
            Map<String, Set<RawContact>> nameIndex = new HashMap<>();
            Map<String, Map<String, Set<RawContact>>> phoneIndex = new HashMap<>();

            int k = rawContacts.size();
            int i = 0;
            for (RawContact contact : rawContacts) {
                indexByPhone(contact, phoneIndex);
                indexByEmail(contact, emailsIndex);
                indexByName(contact, nameIndex);

                // Progress is (70 * i) / k in integer maths, so 4 contacts report 17, 35, 52 and
                // 70. An empty list skips the loop, so k is never used as a divisor.
                publishProgress(70 * ++i/k);
            }

            // The bucket count is the divisor of the progress maths. A non-empty index is needed,
            // since a size of zero would divide by zero.
            int bucketCount = nameIndex.size();
            i = 0;
            for (Map.Entry<String, Set<RawContact>> groupEntry : nameIndex.entrySet()) {
                Set<RawContact> bucket = groupEntry.getValue();
                // A bucket of one contact has nothing to merge, and buckets of ten or more are
                // skipped entirely.
                if (bucket.size() < 10 && bucket.size() > 1) {
                    ArrayList<RawContact> duplicateContacts = new ArrayList<>();
                    for (RawContact duplicate : bucket) {
                        duplicateContacts.add(duplicate);
                    }
                    Collections.sort(duplicateContacts, new ContactIdComparator());
                    if (isValidGroup(groups, duplicateContacts)) {
                        groups.add(new DuplicateGroup(duplicateContacts));
                    }
                }
                // Each name bucket moves progress from 70 towards 80; with 3 buckets the values
                // are 73, 76 and 80.
                publishProgress(70 + 10 * ++i/bucketCount);
            }

            bucketCount = emailsIndex.size();
            i = 0;
            for (Map.Entry<String, Set<RawContact>> entry : emailsIndex.entrySet()) {
                Set<RawContact> bucket = entry.getValue();
                if (bucket.size() < 10 && bucket.size() > 1) {
                    ArrayList<RawContact> duplicateContacts = new ArrayList<>();
                    for (RawContact rawContact : bucket) {
                        duplicateContacts.add(rawContact);
                    }
                    Collections.sort(duplicateContacts, new ContactIdComparator());
                    if (isValidGroup(groups, duplicateContacts)) {
                        groups.add(new DuplicateGroup(duplicateContacts));
                    }
                }
                publishProgress(80 + 10 * ++i/bucketCount);
            }

            bucketCount = phoneIndex.size();
            i = 0;
            for (Map<String, Set<RawContact>> match : phoneIndex.values()) {
                // Each phone bucket maps a five-digit suffix to full numbers. It qualifies when it
                // holds two to nine distinct numbers, or a single number shared by more than one
                // contact.
                if ((match.size() < 10 && match.size() > 1) || (match.size() == 1 && match.values().iterator().next().size() > 1)) {
                    // Collecting into a set means a contact listed under two numbers in the bucket
                    // counts only once.
                    Set<RawContact> duplicateContacts = new HashSet<>();
                    for (Set<RawContact> rawContactSet : match.values()) {
                        for (RawContact rawContact : rawContactSet) {
                            duplicateContacts.add(rawContact);
                        }
                    }
                    // Several numbers in one bucket may all belong to one contact, which would
                    // leave a single distinct contact and no group.
                    if (duplicateContacts.size() > 1) {
                        ArrayList<RawContact> uniqueContacts = new ArrayList<>(duplicateContacts);
                        Collections.sort(uniqueContacts, new ContactIdComparator());
                        if (isValidGroup(groups, uniqueContacts)) {
                            groups.add(new DuplicateGroup(uniqueContacts));
                        }
                    }
                }
                publishProgress(90 + 10 * ++i/bucketCount);
            }

            return groups;
        }

        protected void deliverGroups(List<DuplicateGroup> groups) {
            callback.onSuccess(groups);
        }

        /**
         * Forwards only the first value; each publishProgress call here passes exactly one.
         */
        protected void reportProgress(Integer... values) {
            callback.onProgress(values[0]);
        }

        @Override
        protected List<DuplicateGroup> doInBackground(Void... voids) {
            return computeGroups(voids);
        }

        @Override
        protected void onPostExecute(List<DuplicateGroup> result) {
            deliverGroups(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }
    }
}
