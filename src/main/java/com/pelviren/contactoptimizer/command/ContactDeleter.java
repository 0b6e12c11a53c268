/*
 * Collects the raw contact id of each given contact and passes the ids to the data rows source as
 * one grouped list. The callback is then told success.
 */
package com.pelviren.contactoptimizer.command;

import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.source.DataRowsSource;
import com.pelviren.contactoptimizer.source.ResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Remembers a skipped group, so later scans leave it out. No contact is deleted.
 */
public class ContactDeleter {

    private DataRowsSource dataRowsSource;

    public ContactDeleter(DataRowsSource dataRowsSource) {
        this.dataRowsSource = dataRowsSource;
    }

    /**
     * The ids keep the order of the list. An empty list still reaches addGroupedIds as an empty
     * list and still reports true.
     */
    public void deleteContacts(List<RawContact> contacts, ResultCallback<Boolean> callback) {
        List<Long> ids = new ArrayList<>();
        for (RawContact contact : contacts) {
            ids.add(contact.getRawContactId());
        }
        dataRowsSource.addGroupedIds(ids);
        // Success is reported right after addGroupedIds returns, with no result of its own
        // checked.
        callback.onSuccess(true);
    }
}
