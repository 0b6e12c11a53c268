/*
 * Holds a private copy of raw contacts thought to be duplicates and judges them against the first
 * one. Strict matching needs the same name and the same phones and emails in both directions,
 * while loose matching needs the same name and at least one shared phone or email. Groups of fewer
 * than two contacts never match. mergeContacts folds every contact, in list order, into one new
 * ContactData.
 */
package com.pelviren.contactoptimizer.model;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * A class which groups possibly duplicated contacts together.
 */
public class DuplicateGroup {
    private static final String TAG = DuplicateGroup.class.getSimpleName();

    private final List<RawContact> contacts;

    public DuplicateGroup(List<RawContact> contacts) {
        this.contacts = new ArrayList<>(contacts);
    }

    /*
        There are two ways to judge similarity between contacts: strict match or loose match
     */
    public boolean allMatchStrictly() {
        if (contacts.isEmpty() || contacts.size() <= 1) {
            Log.d(TAG, "less than 2 contacts in match");
            return false;
        }

        ContactData firstData = contacts.get(0).getContactData();

        for (RawContact contact : contacts) {
            // Entries that are the same object as the first are skipped, and the rest are compared
            // only with the first, not with each other.
            if ((contact != contacts.get(0)) && (!firstData.matchesContact(contact.getContactData()))) 
                    return false;
        }

        return true;
    }

    public boolean allMatchLoosely() {
        if (contacts.isEmpty() || contacts.size() <= 1) {
            Log.d(TAG, "less than 2 contacts in match");
            return false;
        }

        ContactData firstData = contacts.get(0).getContactData();

        for (RawContact contact : contacts) {
            if (contact == contacts.get(0))
                continue;

            if (!firstData.matchesNameAndOverlap(contact.getContactData())) {
                return false;
            }
        }

        return true;
    }

    /**
     * The first non-empty name wins, and phones and emails are added unless equal to one already
     * present, with phones compared on their last six digits. The last non-empty photo uri wins.
     */
    public ContactData mergeContacts() {
        ContactData targetData = new ContactData();

        for (RawContact contact : contacts) {
            targetData.mergeFrom(contact.getContactData());
        }

        return targetData;
    }

    /**
     * Returns a copy, so callers cannot change the group's list.
     */
    public List<RawContact> getContacts() {
        return new ArrayList<>(contacts);
    }

    public int getSize() {
        return contacts.size();
    }
}
