/*
 * Contract for reloading a list of raw contacts, either returning the result directly or handing
 * it to a callback.
 */
package com.pelviren.contactoptimizer.command;

import java.util.List;

import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.source.ResultCallback;

public interface ContactListProcessor {
    List<RawContact> processContacts(List<RawContact> contacts);
    void processContactsAsync(List<RawContact> contacts, ResultCallback<List<RawContact>> callback);
}
