package com.pelviren.contactoptimizer.source;

import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.pelviren.contactoptimizer.model.Account2;

import java.util.List;

/**
 * The pairs of raw contacts that the address book keeps together as one contact.
 */
public interface AccountsSource {
    List<Account2> getAccounts();

    /**
     * Joins every pair in one batch.
     */
    void applyPairs(List<Account2> pairs) throws RemoteException, OperationApplicationException;
}
