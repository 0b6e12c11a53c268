/*
 * Reloads the given contacts by their ids through the cleaner, either directly on the calling
 * thread or on an AsyncTask worker with the result sent to a callback on the main thread. Both
 * paths call loadContactsByIds with the same list, so they differ only in threading and in how the
 * result is returned.
 */
package com.pelviren.contactoptimizer.command;

import android.os.AsyncTask;

import java.util.List;

import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.source.ContactCleaner;
import com.pelviren.contactoptimizer.source.ResultCallback;

public class AsyncContactListProcessor implements ContactListProcessor {

    private ContactCleaner database;

    public AsyncContactListProcessor(ContactCleaner database) {
        this.database = database;
    }

    @Override
    public List<RawContact> processContacts(List<RawContact> contacts) {
        return database.loadContactsByIds(contacts);
    }

    @Override
    public void processContactsAsync(final List<RawContact> contacts, final ResultCallback<List<RawContact>> callback) {
        new AsyncTask<Void, Void, List<RawContact>>() {
            @Override
            protected List<RawContact> doInBackground(Void... params) {
                return database.loadContactsByIds(contacts);
            }

            @Override
            protected void onPostExecute(List<RawContact> rawContacts) {
                callback.onSuccess(rawContacts);
            }
        }.execute();
    }
}
