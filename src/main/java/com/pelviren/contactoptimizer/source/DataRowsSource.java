package com.pelviren.contactoptimizer.source;

import java.util.List;

/**
 * The groups of raw contacts that the user skipped and asked to keep separate.
 */
public interface DataRowsSource {
    /**
     * One list of raw contact ids for each remembered group.
     */
    List<List<Long>> getGroupedIds();

    boolean hasSkippedGroups();

    void addGroupedIds(List<Long> ids);

    void clear();
}
