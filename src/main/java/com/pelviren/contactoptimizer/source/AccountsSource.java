package com.pelviren.contactoptimizer.source;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.pelviren.contactoptimizer.model.JoinedPair;

import java.util.List;

/**
 * The pairs of raw contacts that the address book keeps together as one contact.
 */
public interface AccountsSource {
    List<JoinedPair> getJoinedPairs();

    /**
     * Joins every pair in one batch.
     */
    void applyPairs(List<JoinedPair> pairs) throws RemoteException, OperationApplicationException;
}
