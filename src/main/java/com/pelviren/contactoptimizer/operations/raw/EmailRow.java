/*
 * Rewrites a raw contact's email data. The base operation queued for the email content type and
 * raw contact id comes first, then one insert per email entry with its address, type and label.
 * Callers collect the operations in a list for a batch.
 */
package com.pelviren.contactoptimizer.operations.raw;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.provider.ContactsContract;

import com.pelviren.contactoptimizer.model.EmailEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the raw contact's email rows: DATA1 address, DATA2 type, DATA4 label.
 */
public class EmailRow extends DataDeleteOperation
{
    private List<EmailEntry> emails;

    public EmailRow(long rawContactId, List<EmailEntry> emails)
    {
        // The email item type and raw contact id go to the base class, which builds its operations
        // from them.
        super(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, rawContactId);
        this.emails = emails;
    }

    @Override
    public void addOperations(ArrayList<ContentProviderOperation> operationList)
    {
        // Queued before the inserts, so in a batch the base operations run first.
        super.addOperations(operationList);
        // One insert per entry. An empty list adds only the base operations.
        for (EmailEntry email : emails)
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ContactsContract.Data.DATA1, email.getEmail());
            contentValues.put(ContactsContract.Data.DATA2, email.getType());
            // DATA4 holds the label, which goes with a custom DATA2 type.
            contentValues.put(ContactsContract.Data.DATA4, email.getLabel());
            addInsertOperation(operationList, contentValues);
        }
    }
}
