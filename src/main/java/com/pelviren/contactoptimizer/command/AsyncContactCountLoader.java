/*
 * Counts contacts through the cleaner on an AsyncTask worker thread and delivers the number to the
 * callback once the task posts back to the main thread.
 */
package com.pelviren.contactoptimizer.command;

import android.os.AsyncTask;

import com.pelviren.contactoptimizer.source.ContactCleaner;
import com.pelviren.contactoptimizer.source.ResultCallback;

public class AsyncContactCountLoader implements ContactCountLoader {

    private ContactCleaner database;

    public AsyncContactCountLoader(ContactCleaner database) {
        this.database = database;
    }

    @Override
    public void countContacts(final ResultCallback<Integer> callback) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                return database.countContacts();
            }

            @Override
            protected void onPostExecute(Integer integer) {
                // The count from countContacts is passed on unchanged; nothing here ever calls
                // onFailure.
                callback.onSuccess(integer);
            }
        }.execute();
    }
}
