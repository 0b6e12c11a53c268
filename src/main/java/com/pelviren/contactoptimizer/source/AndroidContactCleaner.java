/*
 * Reads raw contacts from the Android contacts provider and merges duplicates into one record per
 * account. loadAllContacts and loadContactsByIds query RawContactsEntity for name, phone and email
 * rows sorted by raw contact id. parseContacts folds those rows into RawContact objects, and
 * selectEligibleContacts then filters them, marks the write-protected ones and attaches photo
 * uris. cleanUp skips write-protected contacts and groups the rest by account. In each group it
 * copies the other contacts' extra rows into the first contact and deletes the others, then
 * rewrites the survivors' name, phone, email and photo from the keeper data in one final batch.
 * The only state shared by the methods is the Context whose content resolver serves every query
 * and write.
 */
package com.pelviren.contactoptimizer.source;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.RawContactsEntity;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Log;

import com.pelviren.contactoptimizer.model.ContactData;
import com.pelviren.contactoptimizer.model.PhotoData;
import com.pelviren.contactoptimizer.model.RawContact;
import com.pelviren.contactoptimizer.model.StructuredName;
import com.pelviren.contactoptimizer.avatar.AccountResources;
import com.pelviren.contactoptimizer.operations.raw.DataRow;
import com.pelviren.contactoptimizer.operations.raw.EmailRow;
import com.pelviren.contactoptimizer.operations.raw.NameRow;
import com.pelviren.contactoptimizer.operations.raw.PhoneRow;
import com.pelviren.contactoptimizer.operations.raw.PhotoRow;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Each instance holds only a Context, and every provider call below goes through that context's
 * content resolver.
 */
public class AndroidContactCleaner implements ContactCleaner {

    /**
     * Indices into RAW_CONTACT_PROJECTION unless noted; they must be changed together with the
     * projection order.
     */
    private static final int ACCOUNT_NAME_COLUMN = 8;
    private static final int ACCOUNT_TYPE_COLUMN = 9;
    private static final int DATA2_COLUMN = 4;
    private static final int DATA1_COLUMN = 3;
    private static final int CONTACT_ID_COLUMN = 1;
    /**
     * Unlike the columns around it, this index points into EXTENDED_DATA_PROJECTION, where
     * position 3 is the group source id; in RAW_CONTACT_PROJECTION position 3 is DATA1.
     */
    private static final int GROUP_SOURCE_ID_COLUMN = 3;
    private static final int DATA4_COLUMN = 6;
    private static final int DATA3_COLUMN = 5;
    /**
     * Also an index into EXTENDED_DATA_PROJECTION: DATA1 sits at position 4 there, so column i + 4
     * holds DATA_COLUMNS[i].
     */
    private static final int DATA_START_INDEX = 4;
    private static final int ID_COLUMN = 0;
    private static final int DATA5_COLUMN = 7;
    private static final int MIMETYPE_COLUMN = 2;

    /**
     * Limits rows to non-deleted name, phone and email entries, the only three kinds that
     * parseContacts turns into ContactData.
     */
    private static final String CONTACT_DATA_SELECTION =
            "deleted=0 AND mimetype IN "
                    + "('vnd.android.cursor.item/name',"
                    + "'vnd.android.cursor.item/phone_v2',"
                    + "'vnd.android.cursor.item/email_v2')";
    /**
     * Followed by the output of buildPlaceholders, with one bound argument per raw contact id.
     */
    private static final String ID_IN_CLAUSE = "_id IN ";
    /**
     * Selects every row of one raw contact except the four kinds that cleanUp writes from the
     * merged ContactData; queryExtendedData uses it to find the rows that copyDataFrom moves
     * between duplicates.
     */
    private static final String SINGLE_CONTACT_EXTENDED_SELECTION =
            "_id=? AND mimetype NOT IN "
                    + "('vnd.android.cursor.item/name',"
                    + "'vnd.android.cursor.item/phone_v2',"
                    + "'vnd.android.cursor.item/email_v2',"
                    + "'vnd.android.cursor.item/photo')";

    private static final String EXTENDED_DATA_SELECTION =
            "mimetype NOT IN "
                    + "('vnd.android.cursor.item/name',"
                    + "'vnd.android.cursor.item/phone_v2',"
                    + "'vnd.android.cursor.item/email_v2',"
                    + "'vnd.android.cursor.item/photo')";
    /**
     * Applied to the aggregated Contacts table by countContacts, so each merged person with at
     * least one number counts once.
     */
    private static final String HAS_PHONE_NUMBER_SELECTION = "has_phone_number=1";
    /**
     * Matches group membership rows of non-deleted raw contacts whose account type is the bound
     * argument; queryGoogleGroupMemberIds binds it to "com.google".
     */
    private static final String GOOGLE_GROUP_SELECTION =
            RawContactsEntity.DELETED + "=0 AND "
                    + RawContacts.ACCOUNT_TYPE + "=? AND "
                    + Data.MIMETYPE + "='"
                    + GroupMembership.CONTENT_ITEM_TYPE + "'";
    /**
     * Ordered like positions 4 to 18 of EXTENDED_DATA_PROJECTION, so queryExtendedData can name
     * each value it copies: for example, i = 0 is column 4 (DATA1) and i = 14 is column 18
     * (DATA15).
     */
    protected static final String[] DATA_COLUMNS = new String[]{
            Data.DATA1, Data.DATA2, Data.DATA3, Data.DATA4, Data.DATA5, Data.DATA6, Data.DATA7,
            Data.DATA8, Data.DATA9, Data.DATA10, Data.DATA11, Data.DATA12, Data.DATA13,
            Data.DATA14, Data.DATA15
    };
    /**
     * Queries using this projection sort by raw contact id, which keeps all rows of one raw
     * contact together; parseContacts relies on that grouping.
     */
    private static final String[] RAW_CONTACT_PROJECTION =
            new String[]{
                    RawContacts._ID, // 0, raw contact id
                    RawContacts.CONTACT_ID, // 1, aggregated id
                    Data.MIMETYPE, // 2
                    Data.DATA1, // 3
                    Data.DATA2, // 4
                    Data.DATA3, // 5
                    Data.DATA4, // 6
                    Data.DATA5, // 7
                    RawContacts.ACCOUNT_NAME,  // 8
                    RawContacts.ACCOUNT_TYPE, // 9
            };
    private static final String[] EXTENDED_DATA_PROJECTION =
            new String[]{
                    Data.MIMETYPE, // 0
                    Data.IS_PRIMARY, // 1
                    Data.IS_SUPER_PRIMARY,  // 2
                    GroupMembership.GROUP_SOURCE_ID,   // 3
                    Data.DATA1, // 4
                    Data.DATA2, // 5
                    Data.DATA3, // 6
                    Data.DATA4, // 7
                    Data.DATA5, // 8
                    Data.DATA6, // 9
                    Data.DATA7, // 10
                    Data.DATA8, // 11
                    Data.DATA9, // 12
                    Data.DATA10,    // 13
                    Data.DATA11,    // 14
                    Data.DATA12,    // 15
                    Data.DATA13,    // 16
                    Data.DATA14,    // 17
                    Data.DATA15,    // 18
            };

    private static final String TAG = AndroidContactCleaner.class.getSimpleName();
    /**
     * Used for every query, delete, batch and file descriptor in the class.
     */
    private Context context;

    public AndroidContactCleaner(Context context) {
        this.context = context;
    }

    /**
     * Some cursors hold ids as text, so a ClassCastException from getLong falls back to parsing
     * the string; a non-numeric string then throws NumberFormatException to the caller.
     */
    private Long readLong(Cursor cursor, int index) {
        try {
            return cursor.getLong(index);
        } catch (ClassCastException ex) {
            return Long.valueOf(cursor.getString(index));
        }
    }

    /**
     * Builds the parenthesised list for an IN clause: count 3 gives "(?,?,?)" and count 1 gives
     * "(?)".
     */
    private String buildPlaceholders(int count) {
        StringBuilder sb = new StringBuilder();
        sb.append("(");
        for (int i = 0; i < count; i++) {
            sb.append("?");
            if (i != count - 1) {
                sb.append(",");
            }
        }
        sb.append(")");
        return sb.toString();
    }

    /**
     * Keeps null as null so that callers can still tell a missing column from an empty one.
     */
    private String trimOrNull(String input) {
        return input != null ? input.trim() : null;
    }

    /**
     * Returns an empty list for a null cursor and always closes a non-null cursor after reading
     * it, so a cursor must not be reused after this call.
     */
    private ArrayList<RawContact> parseContacts(Cursor cursor) {
        ArrayList<RawContact> list = new ArrayList<>();
        if (cursor != null) {
            long contactId = -1L;
            RawContact contact = null;
            while (cursor.moveToNext()) {
                // a row that fails to parse leaves the previous contact as the current one
                RawContact rowContact = contact;
                try {
                    // A row whose id is greater than the last one seen starts a new RawContact,
                    // and any other row adds to the current one. For ids 5, 5, 7 the first row
                    // creates contact 5, the second adds to it and the third creates contact 7.
                    long newContId = readLong(cursor, ID_COLUMN);
                    if (newContId > contactId) {
                        // The account name and type are taken from the first row of each raw
                        // contact only.
                        rowContact = new RawContact(newContId, readLong(cursor, CONTACT_ID_COLUMN));
                        list.add(rowContact);
                        rowContact.setAccountName(cursor.getString(ACCOUNT_NAME_COLUMN));
                        rowContact.setAccountType(cursor.getString(ACCOUNT_TYPE_COLUMN));
                        contactId = newContId;
                    }
                    String mimetype = cursor.getString(MIMETYPE_COLUMN);
                    if (!TextUtils.isEmpty(mimetype)) {
                        // For a name row, DATA1 holds the display name, DATA2 the given name,
                        // DATA3 the family name and DATA5 the middle name. A later name row for
                        // the same raw contact replaces the earlier one.
                        if (mimetype.equals(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)) {
                            String displayName = cursor.getString(DATA1_COLUMN);
                            String givenName = cursor.getString(DATA2_COLUMN);
                            String familyName = cursor.getString(DATA3_COLUMN);
                            String middleName = cursor.getString(DATA5_COLUMN);
                            displayName = trimOrNull(displayName);
                            givenName = trimOrNull(givenName);
                            familyName = trimOrNull(familyName);
                            middleName = trimOrNull(middleName);
                            rowContact.getContactData().setName(new StructuredName(displayName, givenName, familyName, middleName));
                        } else if (mimetype.equals(Phone.CONTENT_ITEM_TYPE)) {
                            String phone = cursor.getString(DATA1_COLUMN);
                            int type = readInteger(cursor, DATA2_COLUMN);
                            phone = trimOrNull(phone);
                            // A number that is empty after trimming is dropped, but the row still
                            // counts as parsed.
                            if (!TextUtils.isEmpty(phone)) {
                                rowContact.getContactData().addPhone(phone, type);
                            }
                        } else if (mimetype.equals(Email.CONTENT_ITEM_TYPE)) {
                            // This inner catch confines a failure to the email itself, so the row
                            // still reaches the assignment below and the contact stays current.
                            try {
                                String email = cursor.getString(DATA1_COLUMN);
                                int type = readInteger(cursor, DATA2_COLUMN);
                                String label = cursor.getString(DATA4_COLUMN);
                                email = trimOrNull(email);
                                label = trimOrNull(label);
                                if (!TextUtils.isEmpty(email)) {
                                    rowContact.getContactData().addEmail(label, email, type);
                                }
                            } catch (Exception ex) {
                                // no email
                            }
                        }
                    }
                    // Runs only when the whole row parsed without error, so a failure before this
                    // line leaves the earlier contact as the target for the following rows.
                    contact = rowContact;
                } catch (Exception e) {
                    // this data row was corrupt.
                }
            }

            cursor.close();
        }
        return list;
    }

    /**
     * Only queues the delete; the raw contact is removed when purgeDuplicates applies its batch.
     */
    private void addDeleteOperation(long id, ArrayList<ContentProviderOperation> operations) {
        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newDelete(Uri.withAppendedPath(RawContacts.CONTENT_URI, "" + id));
        operations.add(builder.build());
    }

    /**
     * Deletes at once, outside any batch, and returns true when the provider reports at least one
     * deleted row.
     */
    private boolean deleteRawContact(long rawContactId) {
        int rows = context.getContentResolver().delete(Uri.withAppendedPath(RawContacts.CONTENT_URI, "" + rawContactId), null, null);
        Log.d(TAG, "delete() deleted " + rows + " rows");
        return rows > 0;
    }

    /**
     * Same text fallback as readLong, for int columns.
     */
    private Integer readInteger(Cursor cursor, int index) {
        try {
            return cursor.getInt(index);
        } catch (ClassCastException ex) {
            return Integer.valueOf(cursor.getString(index));
        }
    }

    /**
     * The parsed list goes through selectEligibleContacts, so callers receive only filtered
     * contacts with their photo uris filled in.
     */
    private List<RawContact> parseContactList(Cursor cursor) {
        ArrayList<RawContact> list = parseContacts(cursor);
        // keep only the contacts eligible for cleanup
        return selectEligibleContacts(list);
    }

    /**
     * Fills in a thumbnail uri for contacts that still have no photo uri after
     * attachHighResPhotoUris, so a display photo found earlier takes precedence. Contacts are
     * keyed by aggregated id, so when several raw contacts share one aggregate, only the last one
     * put into the map gets the thumbnail.
     */
    private void attachThumbnailUris(List<RawContact> contacts) {
        HashMap<String, RawContact> contactsById = new HashMap<>();
        for (RawContact contact : contacts) {
            contactsById.put(String.valueOf(contact.getAggregatedId()), contact);
        }

        // With no selection, this scans every aggregated contact on the device and matches them
        // against the map in memory.
        Cursor c = context.getContentResolver().query(Contacts.CONTENT_URI, new String[]{Contacts._ID, Contacts.PHOTO_THUMBNAIL_URI}, null, null, null);
        if (c != null) {
            while (c.moveToNext()) {
                try {
                    long aggregatedId = readLong(c, 0);
                    String uri = c.getString(1);
                    if (!TextUtils.isEmpty(uri)) {
                        // add thumbnail uri to raw contacts that have no photo uri yet
                        RawContact contact = contactsById.get(String.valueOf(aggregatedId));
                        if (contact != null && TextUtils.isEmpty(contact.getContactData().getPhotoUri())) {
                            Log.d(TAG, "set thumb uri for contact id = " + contact.getAggregatedId());
                            contact.getContactData().setPhotoUri(uri);
                        }
                    }
                } catch (Exception ex) {
                    // A failing row is logged and skipped, and the scan moves on to the next
                    // contact.
                    Log.e("Exceptionnn", ex.getMessage());
                    ex.printStackTrace();
                }
            }
            c.close();
        }
    }

    /**
     * A contact counts as protected when its account type appears in
     * AccountRules.getProtectedAccountTypes().
     */
    private boolean isProtectedAccount(RawContact rawContact) {
        return AccountRules.getProtectedAccountTypes().contains(rawContact.getAccountType());
    }

    /**
     * Collects the ids of raw contacts in "com.google" accounts that belong to at least one group;
     * a raw contact with several memberships appears once.
     */
    private HashSet<Long> queryGoogleGroupMemberIds() {
        Cursor cursor = context.getContentResolver().query(RawContactsEntity.CONTENT_URI,
                new String[]{RawContactsEntity._ID, Data.DATA2},
                GOOGLE_GROUP_SELECTION,
                new String[]{"com.google"},
                RawContactsEntity._ID + " ASC");

        HashSet<Long> googleGroupMemberIds = new HashSet<>();
        if (cursor != null) {
            try {
                // Rows come sorted by id, so repeats of one raw contact are adjacent and comparing
                // with lastId is enough to skip them.
                if (cursor.getCount() > 0) {
                    long lastId = -1L;
                    long currentId;
                    while (cursor.moveToNext()) {
                        currentId = cursor.getLong(0);
                        if (currentId != lastId) {
                            googleGroupMemberIds.add(currentId);
                            lastId = currentId;
                        }
                    }
                }
            } catch (Throwable t) {
                // keep the ids read so far
            } finally {
                cursor.close();
            }
        }

        return googleGroupMemberIds;
    }

    /**
     * Makes one provider call per contact and opens the descriptor only to test whether a display
     * photo exists; nothing is read from it. On success the contact's photo uri is set to the
     * display-photo uri of its aggregated contact, replacing any earlier value.
     */
    private void attachHighResPhotoUris(List<RawContact> contacts) {
        AssetFileDescriptor fd = null;
        for (RawContact contact : contacts) {
            Uri uri = Uri.withAppendedPath(
                    ContentUris.withAppendedId(Contacts.CONTENT_URI, contact.getAggregatedId()),
                    Contacts.Photo.DISPLAY_PHOTO);
            try {
                fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
                Log.d(TAG, "set high res uri for contact id = " + contact.getAggregatedId());
                contact.getContactData().setPhotoUri(uri.toString());
            } catch (FileNotFoundException e) {
                // FileNotFoundException is the provider's answer when no display photo exists, so
                // the contact's photo uri is left as it was.
                Log.d(TAG, "no high res photo exists for contact id = " + contact.getAggregatedId());
            } catch (Throwable t) {
                // photo could not be opened, skip it
            } finally {
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Counts aggregated contacts with a phone number; returns 0 when the query yields null or
     * throws.
     */
    @Override
    public int countContacts() {
        Cursor cursor = null;
        int count = 0;
        try {
            cursor = context.getContentResolver().query(Contacts.CONTENT_URI, null, HAS_PHONE_NUMBER_SELECTION, null, null);
            if (cursor != null) {
                count = cursor.getCount();
            }
        } catch (Throwable t) {
            count = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Runs in this order: fetch the keeper photo once, skip write-protected contacts, group the
     * rest by account, purge each group down to its first contact, then queue name, phone, email
     * and small-photo rows for every survivor in one batch. For example, A and B in the same
     * account plus C on the device give groups {A, B} and {C}; B's extra rows go to A, B is
     * deleted, and A and C are rewritten. The purge batches and any large-photo write run before
     * the final batch, and a failure of the final batch returns an empty CleanupResult.
     */
    @Override
    public CleanupResult cleanUp(List<RawContact> contacts, ContactData keeper) {
        CleanupResult result = new CleanupResult();

        PhotoData photoData = AccountResources.fetchPhoto(context, keeper.getPhotoUri());

        Map<List<String>, List<RawContact>> accountGroups = groupByAccount(filterWriteProtectedContacts(contacts, result));

        // The groups come from a HashMap, so the order of updateList, and therefore of the batch
        // operations, is not defined.
        List<RawContact> updateList = flattenAndPurgeDuplicates(accountGroups, result);

        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        for (RawContact contact : updateList) {
            result.addUpdated(contact.getRawContactId());
            addContactUpdateOperations(contact.getRawContactId(), keeper, photoData, operations);
        }

        try {
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
            return result;
        } catch (RemoteException e) {
            e.printStackTrace();
            return new CleanupResult();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
            return new CleanupResult();
        }
    }

    /**
     * Changes the passed ContentValues in place and turns each one into an insert into the Data
     * table.
     */
    protected ArrayList<ContentProviderOperation> buildInsertOperations(RawContact contact, ArrayList<ContentValues> values) {
        Log.d(TAG, "buildOperations");
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        ContentProviderOperation.Builder builder;
        for (ContentValues value : values) {
            // a group membership with a row id does not need its source id
            if (value.get(Data.MIMETYPE).equals(GroupMembership.CONTENT_ITEM_TYPE) &&
                    value.containsKey(GroupMembership.GROUP_ROW_ID) &&
                    value.containsKey(GroupMembership.GROUP_SOURCE_ID)) {
                value.remove(GroupMembership.GROUP_SOURCE_ID);
            }

            // Overwrites any raw contact id, so rows read from a duplicate are attached to the
            // keeper.
            value.put(Data.RAW_CONTACT_ID, contact.getRawContactId());
            Log.d(TAG, "adding row for mimetype = " + value.get(Data.MIMETYPE) + " and data = " + value.get(Data.DATA1));
            builder = ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(value);
            operations.add(builder.build());
        }
        return operations;
    }

    /**
     * Marks write protected contacts and keeps the contacts eligible for cleanup, with their photo uris attached.
     */
    @VisibleForTesting
    protected ArrayList<RawContact> selectEligibleContacts(ArrayList<RawContact> contacts) {
        // Also has side effects on the input: markWriteProtected is set on the original objects,
        // including ones that are then filtered out.
        ArrayList<RawContact> list = new ArrayList<>();
        HashSet<Long> plusIds = queryPlusContactIds();
        HashSet<Long> googleMemberIds = queryGoogleGroupMemberIds();

        for (RawContact contact : contacts) {
            Long rawContactId = contact.getRawContactId();
            if (plusIds.contains(rawContactId) || isProtectedAccount(contact)) {
                contact.markWriteProtected();
            }
            // A contact must first pass isEligibleContact. Contacts outside "com.google" accounts
            // are then always kept, while a "com.google" contact is kept only when it is
            // write-protected or in a group; a Google contact that is in no group and not in the
            // plus data set is dropped.
            if (isEligibleContact(contact)) {
                if (!contact.getAccountType().equalsIgnoreCase("com.google")
                        || contact.isWriteProtected()
                        || googleMemberIds.contains(rawContactId)) {
                    list.add(contact);
                }
            }
        }

        // Order matters here: high-res uris are set first, and the thumbnail pass fills only the
        // contacts still lacking a uri.
        attachHighResPhotoUris(list);
        attachThumbnailUris(list);
        return list;
    }

    /**
     * Uses the given objects only for their raw contact ids and returns freshly parsed and
     * filtered objects. For ids 12 and 40 the selection ends in "_id IN (?,?)" with the arguments
     * "12" and "40".
     */
    @Override
    public List<RawContact> loadContactsByIds(List<RawContact> contacts) {
        String[] ids = new String[contacts.size()];
        for (int i = 0; i < contacts.size(); i++) {
            ids[i] = "" + contacts.get(i).getRawContactId();
        }

        Cursor cursor = context.getContentResolver().query(RawContactsEntity.CONTENT_URI,
                RAW_CONTACT_PROJECTION,
                CONTACT_DATA_SELECTION + " AND " + ID_IN_CLAUSE + buildPlaceholders(ids.length),
                ids,
                RawContactsEntity._ID + " ASC");

        return parseContactList(cursor);
    }

    /**
     * Works on a copy, so the caller's list is unchanged; each removed contact is recorded as
     * skipped in the result.
     */
    protected List<RawContact> filterWriteProtectedContacts(List<RawContact> list, CleanupResult result) {
        Log.d(TAG, "filterWriteProtectedContacts");
        List<RawContact> processList = new ArrayList<>(list);
        Iterator<RawContact> itr = processList.iterator();
        while (itr.hasNext()) {
            RawContact contact = itr.next();
            if (contact.isWriteProtected()) {
                Log.d(TAG, "filtered write protected contact");
                result.addSkipped(contact.getRawContactId());
                itr.remove();
            }
        }
        return processList;
    }

    /**
     * Returns one contact per account: the first of each account's list, which purgeDuplicates
     * keeps.
     */
    protected List<RawContact> flattenAndPurgeDuplicates(Map<List<String>, List<RawContact>> accountGroups, CleanupResult result) {
        Log.d(TAG, "filterAndPurgeDuplicatesFromSameAccount");
        List<RawContact> flattenedList = new ArrayList<>();

        for (List<RawContact> accountList : accountGroups.values()) {

            // Groups with one contact skip the purge, because purgeDuplicates throws on fewer than
            // two.
            if (accountList.size() > 1) {
                // multiple contacts in the same account
                purgeDuplicates(accountList, result);
            }

            // After the purge, the first contact of each group is the one left in the provider.
            flattenedList.add(accountList.get(0));
        }

        return flattenedList;
    }

    /**
     * Here contactId is a raw contact id. The name, phone and email rows, and the photo row for
     * small photos, each append their operations to the caller's list in that order, and nothing
     * runs until the caller applies the batch.
     */
    protected void addContactUpdateOperations(long contactId, ContactData mergedData, PhotoData photoData, ArrayList<ContentProviderOperation> operations) {
        Log.d(TAG, "updateContact with id = " + contactId);
        ArrayList<DataRow> dataRows = new ArrayList<>();
        NameRow nameRow = new NameRow(contactId, mergedData.getName());
        dataRows.add(nameRow);

        PhoneRow phoneRow = new PhoneRow(contactId, mergedData.getPhones());
        dataRows.add(phoneRow);

        EmailRow emailRow = new EmailRow(contactId, mergedData.getEmails());
        dataRows.add(emailRow);

        // Photos wider than 96 pixels are written immediately through setContactPhoto, outside the
        // batch, so they stay even when the batch fails.
        if (photoData.getWidth() > 96) {
            // large photo, write it as display photo
            Log.d(TAG, "photo is larger than thumb, size = " + photoData.getWidth());
            // Written at once through a file descriptor, before the caller applies its batch.
            setContactPhoto(contactId, photoData.getBytes());

        } else {
            // small photo, insert as raw contact photo row
            Log.d(TAG, "photo is thumbnail, size = " + photoData.getWidth());
            // Photos of 96 pixels or less in width are written as a photo data row inside the
            // batch.
            PhotoRow photoRow = new PhotoRow(contactId, photoData.getBytes());
            dataRows.add(photoRow);
        }

        for (DataRow dataRow : dataRows) {
            dataRow.addOperations(operations);
        }
    }

    /**
     * Writes the bytes as the display photo of the raw contact with this id, unlike
     * attachHighResPhotoUris, which reads by aggregated id. Any failure is swallowed, and the
     * stream and descriptor are each closed in finally when they were opened.
     */
    public void setContactPhoto(long contactId, byte[] bytes) {
        Uri rawContactPhotoUri = Uri.withAppendedPath(
                ContentUris.withAppendedId(RawContacts.CONTENT_URI, contactId),
                Contacts.Photo.DISPLAY_PHOTO);
        AssetFileDescriptor fd = null;
        OutputStream os = null;
        try {
            fd = context.getContentResolver().
                    openAssetFileDescriptor(rawContactPhotoUri, "rw");
            os = fd.createOutputStream();
            os.write(bytes);
        } catch (Throwable e) {
            // photo could not be written
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fd != null) {
                try {
                    fd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the keeper's extra rows, then each duplicate's extra rows, drops those already present
     * on the keeper, and inserts the rest under the keeper in a single batch. Batch errors are
     * only printed.
     */
    protected void copyDataFrom(RawContact keeper, List<RawContact> duplicates) {
        Log.d(TAG, "copyData");
        ArrayList<ContentProviderOperation> operations;
        ArrayList<ContentValues> values = new ArrayList<>();
        values.addAll(queryExtendedData(keeper));
        ArrayList<ContentValues> insertValues = new ArrayList<>();

        for (RawContact c : duplicates) {
            Log.d(TAG, "adding extended data, from contact " + c.getRawContactId());
            List<ContentValues> list = queryExtendedData(c);
            // Removes matches from list in place before it is added, so only rows the keeper lacks
            // are inserted.
            removeDuplicateRows(values, list);
            insertValues.addAll(list);
        }

        try {
            operations = buildInsertOperations(keeper, insertValues);
            context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
        } catch (RemoteException | OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * For every host row, removes from guestData each guest row that isDuplicateRow matches;
     * hostData itself is never changed.
     */
    protected void removeDuplicateRows(List<ContentValues> hostData, List<ContentValues> guestData) {
        for (ContentValues to : hostData) {
            Iterator<ContentValues> itr = guestData.iterator();
            while (itr.hasNext()) {
                ContentValues from = itr.next();
                if (isDuplicateRow(to, from)) {
                    itr.remove();
                }
            }
        }
    }

    /**
     * Two rows match when their mimetypes are equal and non-null and their DATA1 values are equal
     * and non-null; every other column is ignored. For example, two note rows both saying "call
     * later" match even if their other columns differ, while two rows with null DATA1 never match.
     * Null arguments throw IllegalArgumentException.
     */
    protected boolean isDuplicateRow(ContentValues hostData, ContentValues guestData) {
        if (hostData == null || guestData == null) {
            throw new IllegalArgumentException();
        } else {
            Log.d(TAG, "isDuplicateRow");
            String mimeTypeTo = hostData.getAsString(ContactsContract.Data.MIMETYPE);
            String mimeTypeFrom = guestData.getAsString(ContactsContract.Data.MIMETYPE);

            String dataTo = hostData.getAsString(ContactsContract.Data.DATA1);
            String dataFrom = guestData.getAsString(ContactsContract.Data.DATA1);
            Log.d(TAG, "mimeTypeTo = " + mimeTypeTo);
            Log.d(TAG, "mimeTypeFrom = " + mimeTypeFrom);
            Log.d(TAG, "dataTo = " + dataTo);
            Log.d(TAG, "dataFrom = " + dataFrom);
            return mimeTypeTo != null
                    && mimeTypeTo.equals(mimeTypeFrom)
                    && dataTo != null
                    && dataTo.equals(dataFrom);
        }
    }

    /**
     * A contact without a name row, or whose name's getFullName() is empty, is never eligible;
     * neither is one whose account type appears in AccountRules.getExcludedAccountTypes().
     */
    protected boolean isEligibleContact(RawContact contact) {
        if (contact == null
                || contact.getContactData().getName() == null
                || TextUtils.isEmpty(contact.getContactData().getName().getFullName())) {
            return false;
        }
        // Comparison is exact and case-sensitive, so a contact with a null account type is never
        // excluded here.
        for (String account : AccountRules.getExcludedAccountTypes()) {
            if (account.equals(contact.getAccountType())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Requires at least two contacts from the same account type and name, else throws. The first
     * contact keeps the others' extended data, the others are deleted; returns the number of
     * delete results.
     */
    protected int purgeDuplicates(List<RawContact> duplicates, CleanupResult result) {
        // The account of the first contact is the reference, and every contact must match both its
        // type and its name before anything is written.
        Log.d(TAG, "purgeDuplicates");
        int deleted = 0;
        if (duplicates != null && duplicates.size() > 1) {
            String accountType = duplicates.get(0).getAccountType();
            String accountName = duplicates.get(0).getAccountName();
            for (RawContact contact : duplicates) {
                if (!contact.getAccountType().equals(accountType) || !contact.getAccountName().equals(accountName)) {
                    throw new IllegalArgumentException("All contacts must be of same account, to purge them");
                }
            }

            // A separate list, so later changes to duplicates do not reach the contacts being
            // merged.
            List<RawContact> mergeSources = new ArrayList<>(duplicates.subList(1, duplicates.size()));
            // Must run before the deletes, because queryExtendedData reads the rows from the
            // duplicates that are about to be removed.
            copyDataFrom(duplicates.get(0), mergeSources);

            // delete operations for the merged contacts, executed in one batch
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (RawContact contact : mergeSources) {
                // Recorded as deleted while the operation is only queued, before the batch runs.
                result.addDeleted(contact.getRawContactId());
                addDeleteOperation(contact.getRawContactId(), operations);
            }
            try {
                ContentProviderResult[] opResult = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                // Counts batch results, one per delete operation: a group of 3 contacts queues 2
                // deletes and returns 2.
                deleted = opResult == null ? 0 : opResult.length;
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
            return deleted;
        } else {
            throw new IllegalArgumentException("At least 2 contacts are needed to purge duplicate(s)");
        }
    }

    /**
     * Returns every raw contact that has at least one name, phone or email row, after
     * parseContactList's filtering and photo lookup.
     */
    @Override
    public List<RawContact> loadAllContacts() {
        Cursor cursor = context.getContentResolver().query(RawContactsEntity.CONTENT_URI,
                RAW_CONTACT_PROJECTION,
                CONTACT_DATA_SELECTION,
                null,
                RawContactsEntity._ID + " ASC");

        return parseContactList(cursor);
    }

    /**
     * Cursor.getType, used below to keep each value's storage type, is available from Honeycomb
     * on.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected List<ContentValues> queryExtendedData(RawContact keeper) {
        List<ContentValues> list = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(RawContactsEntity.CONTENT_URI,
                EXTENDED_DATA_PROJECTION,
                SINGLE_CONTACT_EXTENDED_SELECTION,
                new String[]{"" + keeper.getRawContactId()},
                null);

        // One ContentValues per data row, keyed by column name; null data columns are left out
        // instead of being stored as null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ContentValues contentValues = new ContentValues();
                contentValues.put(Data.MIMETYPE, cursor.getString(0));
                contentValues.put(Data.IS_PRIMARY, readInteger(cursor, 1));
                contentValues.put(Data.IS_SUPER_PRIMARY, readInteger(cursor, 2));
                // The group source id is added only when present, which lets buildInsertOperations
                // tell memberships with a row id from those without.
                if (!cursor.isNull(GROUP_SOURCE_ID_COLUMN)) {
                    contentValues.put(GroupMembership.GROUP_SOURCE_ID, cursor.getString(GROUP_SOURCE_ID_COLUMN));
                }

                for (int i = 0; i < DATA_COLUMNS.length; i++) {
                    final int columnIndex = i + DATA_START_INDEX;
                    final String columnName = DATA_COLUMNS[i];
                    if (cursor.isNull(columnIndex)) {
                        // don't put anything
                    } else if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_INTEGER) {
                        contentValues.put(columnName, cursor.getLong(columnIndex));
                    } else if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_FLOAT) {
                        contentValues.put(columnName, cursor.getFloat(columnIndex));
                    } else {
                        // Remaining values are expected to be strings or blobs;
                        // anything else is ignored.
                        try {
                            if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_STRING) {
                                contentValues.put(columnName, cursor.getString(columnIndex));
                            } else if (cursor.getType(columnIndex) == Cursor.FIELD_TYPE_BLOB) {
                                contentValues.put(columnName, cursor.getBlob(columnIndex));
                            }
                        } catch (Exception ex) {
                            Log.d(TAG, "could not read data row, " + ex.getMessage());
                        }
                    }
                }
                list.add(contentValues);

                Log.d(TAG, "get extended contact data from contact " + keeper.getRawContactId());
                Log.d(TAG, "mimetype = " + contentValues.get(Data.MIMETYPE));
                Log.d(TAG, "data1 = " + contentValues.get(Data.DATA1));
            }
            cursor.close();
        }

        return list;
    }

    /**
     * Contacts group by the pair of account name and type, kept as a list because
     * android.accounts.Account rejects the empty account of a contact stored only on the device.
     */
    protected Map<List<String>, List<RawContact>> groupByAccount(List<RawContact> list) {
        // Lists compare element by element, so contacts with the same (type, name) pair, nulls
        // included, share one key. For example, two contacts with ("com.google", "a") form one
        // group of two. Input order is kept within each group, so the first contact given becomes
        // the keeper.
        Map<List<String>, List<RawContact>> accountGroups = new HashMap<>();
        for (RawContact contact : list) {
            List<String> account = Arrays.asList(contact.getAccountType(), contact.getAccountName());
            if (accountGroups.containsKey(account)) {
                accountGroups.get(account).add(contact);
            } else {
                ArrayList<RawContact> accountList = new ArrayList<>();
                accountList.add(contact);
                accountGroups.put(account, accountList);
            }
        }

        return accountGroups;
    }

    /**
     * Returns the ids of non-deleted raw contacts in the "plus" data set of "com.google" accounts.
     * The DATA_SET column exists only from Ice Cream Sandwich on, so older devices get an empty
     * set, and a query failure keeps the ids read so far.
     */
    protected HashSet<Long> queryPlusContactIds() {
        HashSet<Long> ids = new HashSet<>();

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(RawContactsEntity.CONTENT_URI,
                        new String[]{RawContactsEntity._ID, RawContactsEntity.DATA_SET},
                        RawContactsEntity.DELETED + "=" + "0"
                                + " AND " + RawContactsEntity.DATA_SET + "=?"
                                + " AND " + RawContacts.ACCOUNT_TYPE + "=?", new String[]{"plus", "com.google"},
                        ContactsContract.RawContactsEntity._ID + " ASC");

                while (cursor != null && cursor.moveToNext()) {
                    // only raw contacts of the Google+ data set
                    if ("plus".equalsIgnoreCase(cursor.getString(1))) {
                        ids.add(readLong(cursor, 0));
                    }
                }
            } catch (Throwable t) {
                // keep the ids read so far
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return ids;
    }
}
