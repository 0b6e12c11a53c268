/*
 * Rewrites a raw contact's structured name. The base operation for the name content type comes
 * first, then at most one insert holding the display, given, family and middle names.
 */
package com.pelviren.contactoptimizer.operations.raw;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.pelviren.contactoptimizer.model.StructuredName;

import java.util.ArrayList;

/**
 * Replaces the raw contact's name row: DATA1 display name, DATA2 given, DATA3 family, DATA5
 * middle name.
 */
public class NameRow extends DataDeleteOperation
{
    private StructuredName name;

    public NameRow(long rawContactId, StructuredName name)
    {
        super(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, rawContactId);
        this.name = name;
    }

    @Override
    public void addOperations(ArrayList<ContentProviderOperation> operationList)
    {
        // Queued first so the base operations precede the insert in the batch.
        super.addOperations(operationList);
        // TextUtils.isEmpty is true for both null and empty strings, so such a name gets no
        // insert. For example, a display name of null queues only the base operations.
        if (!TextUtils.isEmpty(name.getDisplayName()))
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ContactsContract.Data.DATA1, name.getDisplayName());
            // Given, family and middle names may be null. They are put as they are once a display
            // name exists.
            contentValues.put(ContactsContract.Data.DATA2, name.getGivenName());
            contentValues.put(ContactsContract.Data.DATA3, name.getFamilyName());
            contentValues.put(ContactsContract.Data.DATA5, name.getMiddleName());
            addInsertOperation(operationList, contentValues);
        }
    }
}
