/*
 * Contract for loading the full list of raw contacts, with the list delivered later through a
 * callback.
 */
package com.pelviren.contactoptimizer.command;

import java.util.List;

import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.source.ResultCallback;

public interface ContactListLoader {
    void loadContacts(ResultCallback<List<RawContact>> callback);
}
