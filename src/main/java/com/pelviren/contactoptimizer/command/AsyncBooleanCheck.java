/*
 * Runs the settings source's skipped-groups query on an AsyncTask worker thread and hands the
 * answer to the callback on the main thread through onPostExecute.
 */
package com.pelviren.contactoptimizer.command;

import android.os.AsyncTask;

import com.pelviren.contactoptimizer.source.DataRowsSource;
import com.pelviren.contactoptimizer.source.ResultCallback;

public class AsyncBooleanCheck implements BooleanCheck {

    private DataRowsSource settings;

    public AsyncBooleanCheck(DataRowsSource settings) {
        this.settings = settings;
    }

    @Override
    public void checkAsync(final ResultCallback<Boolean> callback) {
        // A new task is built on each call, so every checkAsync call runs its own query, and the
        // callback only ever receives onSuccess.
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // Whatever hasSkippedGroups returns is passed to the callback unchanged; no failure
                // path is reported.
                return settings.hasSkippedGroups();
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                callback.onSuccess(aBoolean);
            }
        }.execute();
    }
}
