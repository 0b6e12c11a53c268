package com.pelviren.contactoptimizer.source;

import com.pelviren.contactoptimizer.model.RawContact;

import java.util.List;

/**
 * Tells a group that the user chose to keep separate.
 */
public class ContactMatchChecker {

    private ContactMatchChecker() {
    }

    /**
     * True when every contact of the group is in one remembered group of raw contact ids.
     */
    public static boolean matchesGroup(List<RawContact> group, List<List<Long>> groupedIds) {
        for (List<Long> ids : groupedIds) {
            boolean all = true;
            for (RawContact contact : group) {
                all &= ids.contains(contact.getRawContactId());
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
