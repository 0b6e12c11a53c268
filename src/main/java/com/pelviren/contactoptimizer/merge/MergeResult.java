/*
 * Holds the outcome of a merge pass: how many groups were merged automatically and the editor
 * groups left for the user; the no-argument form means 0 and an empty list.
 */
package com.pelviren.contactoptimizer.merge;

import java.util.ArrayList;
import java.util.List;

public class MergeResult {

    private final int mergedCount;
    private final List<ContactEditor> groups;

    MergeResult() {
        mergedCount = 0;
        groups = new ArrayList<>();
    }

    MergeResult(int mergedCount, List<ContactEditor> groups) {
        this.mergedCount = mergedCount;
        this.groups = groups;
    }

    public int getMergedCount() {
        return mergedCount;
    }

    public List<ContactEditor> getGroups() {
        return groups;
    }
}
