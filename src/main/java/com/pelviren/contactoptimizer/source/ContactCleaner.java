package com.pelviren.contactoptimizer.source;

import com.pelviren.contactoptimizer.model.ContactData;
import com.pelviren.contactoptimizer.model.RawContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the raw contacts of the address book and writes merged data back into them.
 */
public interface ContactCleaner {
    /**
     * All contacts eligible for cleanup.
     */
    List<RawContact> loadAllContacts();

    /**
     * The given contacts read again from the provider; those no longer eligible are left out.
     */
    List<RawContact> loadContactsByIds(List<RawContact> contacts);

    /**
     * Writes the keeper's data into the contacts and deletes duplicates within one account.
     */
    CleanupResult cleanUp(List<RawContact> contacts, ContactData keeper);

    int countContacts();

    /**
     * Raw contact ids touched by a cleanup. Updated and skipped contacts stay and are joined
     * afterwards; deleted ones are gone.
     */
    class CleanupResult {
        private final List<Long> updatedIds = new ArrayList<>();
        private final List<Long> skippedIds = new ArrayList<>();
        private final List<Long> deletedIds = new ArrayList<>();

        public void addUpdated(long rawContactId) {
            updatedIds.add(rawContactId);
        }

        public void addSkipped(long rawContactId) {
            skippedIds.add(rawContactId);
        }

        public void addDeleted(long rawContactId) {
            deletedIds.add(rawContactId);
        }

        public List<Long> getUpdatedIds() {
            return updatedIds;
        }

        public List<Long> getSkippedIds() {
            return skippedIds;
        }
    }
}
