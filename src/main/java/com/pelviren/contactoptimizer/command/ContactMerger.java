/*
 * Contract for merging raw contacts into given contact data, reporting the outcome through a
 * callback or as a boolean from a blocking call.
 */
package com.pelviren.contactoptimizer.command;

import java.util.List;

import com.pelviren.contactoptimizer.model.ContactData;
import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.source.ResultCallback;

public interface ContactMerger {
    void mergeContacts(List<RawContact> contacts, ContactData contactData, ResultCallback<Boolean> callback);
    boolean mergeBlocking(List<RawContact> contacts, ContactData contactData);
}
