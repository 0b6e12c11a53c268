/*
 * Base for edits to one kind of data row on a raw contact: addOperations queues a delete of every
 * Data row with this MIME type for the raw contact. Subclasses queue inserts after that delete, so
 * when the batch is applied in order it replaces the old rows instead of adding to them.
 * addInsertOperation stamps each inserted row with the same raw contact id and MIME type that the
 * delete targets.
 */
package com.pelviren.contactoptimizer.operations.raw;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.provider.ContactsContract;

import java.util.ArrayList;

abstract public class DataDeleteOperation implements DataRow
{
    /**
     * Selection arguments bind in order: raw contact id first, then MIME type.
     */
    protected final static String dataSelection = ContactsContract.Data.RAW_CONTACT_ID + "=? AND " + ContactsContract.Data
            .MIMETYPE + "=?";

    private String mimeType;
    protected long rawContactId;

    public DataDeleteOperation(String mimeType, long rawContactId)
    {
        this.mimeType = mimeType;
        this.rawContactId = rawContactId;
    }

    @Override
    public void addOperations(ArrayList<ContentProviderOperation> operationList)
    {
        // Deletes all rows of this kind for the raw contact, not a single row.
        operationList.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(dataSelection, new String[]{rawContactId + "", mimeType}).build());
    }

    /**
     * Queues the insert of one row of this kind for the raw contact.
     */
    protected void addInsertOperation(ArrayList<ContentProviderOperation> operationList, ContentValues contentValues)
    {
        // Mutates the caller's values and overwrites any id or MIME type already in them.
        contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
        contentValues.put(ContactsContract.Data.MIMETYPE, mimeType);
        operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValues(contentValues).build());
    }
}
