/*
 * Rewrites a raw contact's phone data. The base operation for the phone content type comes first,
 * then one insert per number with its number and type.
 */
package com.pelviren.contactoptimizer.operations.raw;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.provider.ContactsContract;

import com.pelviren.contactoptimizer.model.PhoneNumber;

import java.util.ArrayList;
import java.util.List;

/**
 * Replaces the raw contact's phone rows: DATA1 number, DATA2 type.
 */
public class PhoneRow extends DataDeleteOperation
{
    private List<PhoneNumber> phones;

    public PhoneRow(long rawContactId, List<PhoneNumber> phones)
    {
        super(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, rawContactId);
        this.phones = phones;
    }

    @Override
    public void addOperations(ArrayList<ContentProviderOperation> operationList)
    {
        // Queued ahead of the inserts, so in a batch the base operations run first.
        super.addOperations(operationList);
        // An empty list adds no insert, leaving just the base operations.
        for (PhoneNumber phone : phones)
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put(ContactsContract.Data.DATA1, phone.getNumber());
            // Only the type code is written. No label column is set for phones.
            contentValues.put(ContactsContract.Data.DATA2, phone.getType());
            addInsertOperation(operationList, contentValues);
        }
    }
}
