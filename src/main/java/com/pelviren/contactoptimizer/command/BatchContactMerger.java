/*
 * Merges a list of raw contacts into one set of contact data and then records every pair of the
 * ids it touched with the accounts source. applyMerge does the work for both the AsyncTask path
 * and the blocking path: cleanUp runs first, its result feeds buildPairs, and those pairs go to
 * applyPairs. A RemoteException or OperationApplicationException from either step becomes a false
 * result.
 */
package com.pelviren.contactoptimizer.command;

import android.content.OperationApplicationException;
import android.os.AsyncTask;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.pelviren.contactoptimizer.model.JoinedPair;
import com.pelviren.contactoptimizer.model.ContactData;
import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.source.AccountsSource;
import com.pelviren.contactoptimizer.source.ContactCleaner;
import com.pelviren.contactoptimizer.source.ResultCallback;

public class BatchContactMerger implements ContactMerger {

    private ContactCleaner database;
    private AccountsSource source;

    public BatchContactMerger(ContactCleaner database, AccountsSource source) {
        this.database = database;
        this.source = source;
    }

    /**
     * Builds every unordered pair of the updated and skipped ids, with the smaller id first after
     * sorting. For ids 7, 3, 5 the sorted list is 3, 5, 7 and the pairs are (3,5), (3,7), (5,7); n
     * ids give n(n-1)/2 pairs, and zero or one id gives none.
     */
    private List<JoinedPair> buildPairs(ContactCleaner.CleanupResult result) {
        List<JoinedPair> pairs = new ArrayList<>();

        List<Long> ids = new ArrayList<>();
        ids.addAll(result.getUpdatedIds());
        ids.addAll(result.getSkippedIds());
        Collections.sort(ids);

        for (int i = 0; i < ids.size(); i++) {
            Long idOne = ids.get(i);
            int k = i + 1;
            while (k < ids.size()) {
                Long idTwo = ids.get(k);
                pairs.add(new JoinedPair(idOne, idTwo));
                k++;
            }
        }

        return pairs;
    }

    private boolean applyMerge(List<RawContact> contacts, ContactData contactData) {
        boolean result = true;
        try {
            ContactCleaner.CleanupResult cleanupResult = database.cleanUp(contacts, contactData);
            // Pairs are applied only after cleanUp returns; if cleanUp throws, applyPairs is never
            // reached.
            source.applyPairs(buildPairs(cleanupResult));
        } catch (RemoteException | OperationApplicationException e) {
            result = false;
        }
        return result;
    }

    @Override
    public void mergeContacts(final List<RawContact> contacts, final ContactData contactData, final ResultCallback<Boolean> callback) {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                return applyMerge(contacts, contactData);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                // False is reported through onFailure rather than onSuccess(false).
                if (aBoolean) {
                    callback.onSuccess(true);
                } else {
                    callback.onFailure();
                }
            }
        }.execute();
    }

    @Override
    public boolean mergeBlocking(List<RawContact> contacts, ContactData contactData) {
        return applyMerge(contacts, contactData);
    }
}
