/*
 * Contract for grouping likely duplicate raw contacts, with the groups delivered later through a
 * callback.
 */
package com.pelviren.contactoptimizer.command;

import java.util.List;

import com.pelviren.contactoptimizer.model.DuplicateGroup;
import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.source.ResultCallback;

public interface DuplicateFinder {
    void findDuplicates(List<RawContact> contacts, ResultCallback<List<DuplicateGroup>> callback);
}
