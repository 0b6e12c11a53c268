/*
 * Converts duplicate groups from the finder into ContactEditor objects and back. Each
 * DuplicateGroup's raw contacts are split by ContactGrouper into subgroups that pass
 * ContactsValidator, each subgroup is folded into one AggregatedContact, and the list is wrapped
 * in a ContactEditor. collectContacts does the reverse flattening so editor groups can be handed
 * back to the commands as raw contacts.
 */
package com.pelviren.contactoptimizer.merge;

import android.text.TextUtils;

import com.pelviren.contactoptimizer.model.JoinedPair;
import com.pelviren.contactoptimizer.model.DuplicateGroup;
import com.pelviren.contactoptimizer.model.EmailEntry;
import com.pelviren.contactoptimizer.model.PhoneNumber;
import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.source.AccountsSource;
import com.pelviren.contactoptimizer.source.ContactsValidator;
import com.pelviren.contactoptimizer.avatar.AccountResources;

import java.util.ArrayList;
import java.util.List;

class MergeUtils {

    private MergeUtils() {
    }

    static ContactEditor buildGroup(DuplicateGroup duplicateGroup, AccountsSource accountsSource) {
        ContactGrouper grouper = new ContactGrouper(accountsSource);
        // Contacts are added in the group's own order, which decides how ContactGrouper splits
        // them.
        for (RawContact rawContact : duplicateGroup.getContacts()) {
            grouper.addContact(rawContact);
        }
        return new ContactEditor(grouper.buildAggregates());
    }

    static List<RawContact> collectContacts(List<AggregatedContact> grouped) {
        List<RawContact> contacts = new ArrayList<>();
        for (AggregatedContact contact : grouped) {
            contacts.addAll(contact.getRawContacts());
        }
        return contacts;
    }

    static List<ContactEditor> buildGroups(List<DuplicateGroup> duplicateGroups, AccountsSource accountsSource) {
        List<ContactEditor> groups = new ArrayList<>();
        for (DuplicateGroup group : duplicateGroups) {
            ContactEditor contactEditor = buildGroup(group, accountsSource);
            // Keeps an editor only when it holds more than one original aggregated contact, so a
            // group whose contacts all fit into one valid subgroup is dropped.
            if (contactEditor.getOriginalContacts().size() > 1) {
                groups.add(contactEditor);
            }
        }
        return groups;
    }

    static AggregatedContact aggregateContacts(List<RawContact> rawContacts) {
        // A null or empty list is rejected because the aggregated id is read from the first raw
        // contact.
        if (rawContacts == null || rawContacts.size() < 1) {
            throw new IllegalArgumentException("Cannot create aggregated contact from empty list");
        }
        AggregatedContact aggregate = new AggregatedContact();
        aggregate.setAggregatedId(rawContacts.get(0).getAggregatedId());
        for (RawContact rawContact : rawContacts) {
            aggregate.addRawContact(rawContact);
            aggregate.addAccount(rawContact.getAccountName(), rawContact.getAccountType());
            aggregate.addName(rawContact.getContactData().getName().getDisplayName());
            // Empty or null photo URIs are skipped, so the aggregate collects only real photos.
            if (!TextUtils.isEmpty(rawContact.getContactData().getPhotoUri())) {
                aggregate.addPhotoUri(rawContact.getContactData().getPhotoUri());
            }
            for (PhoneNumber phone : rawContact.getContactData().getPhones()) {
                // Phone and email types are turned into display labels through AccountResources as
                // they are added.
                aggregate.addPhone(phone.getNumber(), AccountResources.getTypeLabel(phone.getType()));
            }
            for (EmailEntry email : rawContact.getContactData().getEmails()) {
                aggregate.addEmail(email.getEmail(), AccountResources.getGenericTypeLabel(email.getType()));
            }
        }
        return aggregate;
    }

    /**
     * Splits a duplicate group into subgroups that pass ContactsValidator under the joined pairs.
     * Each contact joins the first subgroup it keeps valid, otherwise it starts a new one. The
     * result therefore depends on the order in which contacts are added.
     */
    private static class ContactGrouper {

        /**
         * Subgroups in order of creation; findGroup tries them in this order.
         */
        private List<List<RawContact>> groups;
        private List<JoinedPair> joinedPairs;

        ContactGrouper(AccountsSource accountsSource) {
            groups = new ArrayList<>();
            // Joined pairs are read once per grouper and reused for every validity check.
            joinedPairs = accountsSource.getJoinedPairs();
        }

        // first existing group that is still valid once the contact is added, or null
        private List<RawContact> findGroup(RawContact contact) {
            // One scratch list is refilled for each candidate, so a failed trial never alters a
            // stored subgroup.
            List<RawContact> trialGroup = new ArrayList<>();
            for (List<RawContact> group : groups) {
                trialGroup.clear();
                trialGroup.addAll(group);
                trialGroup.add(contact);
                boolean match = ContactsValidator.isValid(trialGroup, joinedPairs);
                if (match) {
                    return group;
                }
            }
            return null;
        }

        List<AggregatedContact> buildAggregates() {
            List<AggregatedContact> aggregates = new ArrayList<>();
            for (List<RawContact> group : groups) {
                aggregates.add(aggregateContacts(group));
            }
            return aggregates;
        }

        void addContact(RawContact contact) {
            List<RawContact> group = findGroup(contact);
            if (group != null) {
                // The list returned by findGroup is the stored subgroup itself, so adding here
                // grows it in place; for contacts A, B, C where A with B is invalid but A with C
                // is valid, A and B start separate subgroups and C joins A's.
                group.add(contact);
            } else {
                group = new ArrayList<>();
                group.add(contact);
                groups.add(group);
            }
        }
    }
}
