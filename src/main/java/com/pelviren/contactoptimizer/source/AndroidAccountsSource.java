/*
 * Reads and writes the contacts provider's aggregation exceptions of type KEEP_TOGETHER, as
 * JoinedPair objects. getJoinedPairs queries the provider and turns each row into a pair.
 * applyPairs turns each pair into one update operation and sends them all in one batch to the
 * contacts authority.
 */
package com.pelviren.contactoptimizer.source;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;

import com.pelviren.contactoptimizer.model.JoinedPair;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes KEEP_TOGETHER aggregation exceptions of the contacts provider.
 */
public class AndroidAccountsSource implements AccountsSource {

    private Context context;

    public AndroidAccountsSource(Context context) {
        this.context = context;
    }

    @Override
    public List<JoinedPair> getJoinedPairs() {
        List<JoinedPair> pairs = new ArrayList<>();
        // The type is passed as a string argument against TYPE, so only KEEP_TOGETHER rows come
        // back.
        Cursor cursor = context.getContentResolver().query(AggregationExceptions.CONTENT_URI,
                new String[]{AggregationExceptions.RAW_CONTACT_ID1, AggregationExceptions.RAW_CONTACT_ID2},
                AggregationExceptions.TYPE + "=?",
                new String[]{"" + AggregationExceptions.TYPE_KEEP_TOGETHER},
                null);
        // A null cursor yields an empty list rather than an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Columns 0 and 1 follow the projection order: first id, then second id.
                pairs.add(new JoinedPair(cursor.getLong(0), cursor.getLong(1)));
            }
            // Closed after the loop, once every row has been copied into the list.
            cursor.close();
        }
        return pairs;
    }

    @Override
    public void applyPairs(List<JoinedPair> pairs) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (JoinedPair pair : pairs) {
            // One update per pair, setting its type to KEEP_TOGETHER and writing both raw contact
            // ids.
            operations.add(ContentProviderOperation.newUpdate(AggregationExceptions.CONTENT_URI)
                    .withValue(AggregationExceptions.TYPE, AggregationExceptions.TYPE_KEEP_TOGETHER)
                    .withValue(AggregationExceptions.RAW_CONTACT_ID1, pair.getFirstId())
                    .withValue(AggregationExceptions.RAW_CONTACT_ID2, pair.getSecondId())
                    .build());
        }
        // All operations go in one applyBatch call. RemoteException and
        // OperationApplicationException reach the caller, and an empty list sends an empty batch.
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
    }
}
