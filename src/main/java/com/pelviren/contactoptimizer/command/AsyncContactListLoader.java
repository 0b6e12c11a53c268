package com.pelviren.contactoptimizer.command;

import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.source.ContactCleaner;
import com.pelviren.contactoptimizer.source.ResultCallback;

public class AsyncContactListLoader implements ContactListLoader {

    private static final String TAG = AsyncContactListLoader.class.getSimpleName();

    private ContactCleaner database;

    public AsyncContactListLoader(ContactCleaner database) {
        this.database = database;
    }

    @Override
    public void loadContacts(final ResultCallback<List<RawContact>> callback) {
        Log.d(TAG, "execute");
        // The contacts read happens off the main thread; onPostExecute then delivers the list on
        // the main thread.
        new AsyncTask<Void, Void, List<RawContact>>() {
            @Override
            protected List<RawContact> doInBackground(Void... params) {
                Log.d(TAG, "doInBackground");
                // No exception handling here, so a failure inside loadAllContacts is not turned into
                // onFailure.
                return database.loadAllContacts();
            }

            @Override
            protected void onPostExecute(List<RawContact> rawContacts) {
                Log.d(TAG, "onPostExecute");
                // The list from loadAllContacts is passed on as is, including a null or empty list.
                callback.onSuccess(rawContacts);
            }
        }.execute();
    }
}
