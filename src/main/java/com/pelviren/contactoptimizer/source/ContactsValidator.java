package com.pelviren.contactoptimizer.source;

import com.pelviren.contactoptimizer.model.JoinedPair;
import com.pelviren.contactoptimizer.model.RawContact;

import java.util.List;

/**
 * Tells whether a group of raw contacts already shows as one contact: every two of them share an
 * aggregate id or are a joined pair.
 */
public class ContactsValidator {

    private ContactsValidator() {
    }

    public static boolean isValid(List<RawContact> group, List<JoinedPair> pairs) {
        for (int i = 0; i < group.size(); i++) {
            for (int k = i + 1; k < group.size(); k++) {
                if (!isJoined(group.get(i), group.get(k), pairs)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean isJoined(RawContact first, RawContact second, List<JoinedPair> pairs) {
        if (first.getAggregatedId() == second.getAggregatedId()) {
            return true;
        }
        long firstId = first.getRawContactId();
        long secondId = second.getRawContactId();
        for (JoinedPair pair : pairs) {
            if ((pair.getFirstId() == firstId && pair.getSecondId() == secondId)
                    || (pair.getFirstId() == secondId && pair.getSecondId() == firstId)) {
                return true;
            }
        }
        return false;
    }
}
