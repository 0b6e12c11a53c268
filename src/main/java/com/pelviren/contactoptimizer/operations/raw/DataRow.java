/*
 * Contract for anything that appends its content-provider operations to a shared batch list.
 */
package com.pelviren.contactoptimizer.operations.raw;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

public interface DataRow
{
    public void addOperations(ArrayList<ContentProviderOperation> operationList);
}
