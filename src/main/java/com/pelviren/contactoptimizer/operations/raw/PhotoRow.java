/*
 * Replaces a raw contact's photo. It queues the inherited delete of every photo row for the
 * contact, then, when bytes are present, an insert of one new photo row carrying them. The delete
 * is added first so that the new row is not removed when the batch runs.
 */
package com.pelviren.contactoptimizer.operations.raw;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.util.Log;

import java.util.ArrayList;

public class PhotoRow extends DataDeleteOperation
{
    private static final String logTag = PhotoRow.class.getSimpleName();
    /**
     * The array is held by reference, so changes made to it before addOperations runs end up in
     * the insert.
     */
    private byte[] photoBytes;

    public PhotoRow(long rawContactId, byte[] photoBytes)
    {
        super(ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE, rawContactId);
        this.photoBytes = photoBytes;
    }

    @Override
    public void addOperations(ArrayList<ContentProviderOperation> operationList)
    {
        super.addOperations(operationList);
        // Null or empty bytes leave only the delete, which clears the contact's photo.
        if (photoBytes != null && photoBytes.length > 0)
        {
            ContentValues contentValues = new ContentValues();
            // Sets the same id and MIME type keys that addInsertOperation would set, plus the
            // photo bytes.
            contentValues.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
            contentValues.put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds
                    .Photo.CONTENT_ITEM_TYPE);
            contentValues.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photoBytes);
            Log.d(logTag, "adding new insert for photo");
            operationList.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValues(contentValues).build());
        }
    }
}
