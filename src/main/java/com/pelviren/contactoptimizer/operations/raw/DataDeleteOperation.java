package com.pelviren.contactoptimizer.operations.raw;

import android.content.ContentProviderOperation;
import android.provider.ContactsContract;

import java.util.ArrayList;

abstract public class DataDeleteOperation implements DataRow
{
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
        operationList.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(dataSelection, new String[]{rawContactId + "", mimeType}).build());
    }
}
