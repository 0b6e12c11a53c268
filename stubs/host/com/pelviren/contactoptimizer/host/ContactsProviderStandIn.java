// Stand-in for Android's contacts provider, used by the start and the tests; not part of the app.
package com.pelviren.contactoptimizer.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.AggregationExceptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Android's contacts provider (authority com.android.contacts), which Robolectric lacks. It keeps
 * raw contacts, data rows and aggregation exceptions in an in-memory SQLite database and display
 * photos as files, and serves only what the app reads and writes: raw contact and data inserts
 * and deletes, RawContactsEntity and Contacts queries, KEEP_TOGETHER exceptions and photo files.
 */
public class ContactsProviderStandIn extends ContentProvider {

    private static final String AUTHORITY = ContactsContract.AUTHORITY;
    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACT = 2;
    private static final int RAW_DISPLAY_PHOTO = 3;
    private static final int DATA = 4;
    private static final int ENTITIES = 5;
    private static final int CONTACTS = 6;
    private static final int CONTACT_DISPLAY_PHOTO = 7;
    private static final int CONTACT_PHOTO = 8;
    private static final int EXCEPTIONS = 9;
    private static final String NAME = "'vnd.android.cursor.item/name'";
    private static final String PHONE = "'vnd.android.cursor.item/phone_v2'";
    private static final String PHOTO = "'vnd.android.cursor.item/photo'";

    /**
     * Data columns have no declared type, so integers, strings and blobs come back as written.
     */
    private static final String[] SCHEMA = {
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " account_name TEXT, account_type TEXT, data_set TEXT,"
                    + " deleted INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " raw_contact_id INTEGER NOT NULL, mimetype TEXT, is_primary DEFAULT 0,"
                    + " is_super_primary DEFAULT 0, group_sourceid, data1, data2, data3, data4, data5,"
                    + " data6, data7, data8, data9, data10, data11, data12, data13, data14, data15)",
            "CREATE TABLE aggregation_exceptions (type INTEGER, raw_contact_id1 INTEGER,"
                    + " raw_contact_id2 INTEGER, UNIQUE (raw_contact_id1, raw_contact_id2))",
            // raw contacts whose display photo file has been written
            "CREATE TABLE display_photos (raw_contact_id INTEGER PRIMARY KEY)",
            "CREATE VIEW raw_contact_entities AS SELECT r._id AS _id, r.contact_id AS contact_id,"
                    + " r.account_name AS account_name, r.account_type AS account_type,"
                    + " r.data_set AS data_set, r.deleted AS deleted, d._id AS data_id,"
                    + " d.mimetype AS mimetype, d.is_primary AS is_primary,"
                    + " d.is_super_primary AS is_super_primary, d.group_sourceid AS group_sourceid,"
                    + " d.data1 AS data1, d.data2 AS data2, d.data3 AS data3, d.data4 AS data4,"
                    + " d.data5 AS data5, d.data6 AS data6, d.data7 AS data7, d.data8 AS data8,"
                    + " d.data9 AS data9, d.data10 AS data10, d.data11 AS data11,"
                    + " d.data12 AS data12, d.data13 AS data13, d.data14 AS data14, d.data15 AS data15"
                    + " FROM raw_contacts r LEFT JOIN data d ON d.raw_contact_id = r._id",
            // one row per aggregate; the name comes from the oldest raw contact that has one
            "CREATE VIEW contacts AS SELECT r.contact_id AS _id,"
                    + " (SELECT d.data1 FROM data d JOIN raw_contacts m"
                    + " ON d.raw_contact_id = m._id WHERE m.contact_id = r.contact_id"
                    + " AND d.mimetype = " + NAME + " ORDER BY m._id LIMIT 1) AS display_name,"
                    + " EXISTS (SELECT 1 FROM data d JOIN raw_contacts m ON d.raw_contact_id = m._id"
                    + " WHERE m.contact_id = r.contact_id AND d.mimetype = " + PHONE
                    + ") AS has_phone_number,"
                    + " CASE WHEN EXISTS (SELECT 1 FROM raw_contacts m"
                    + " WHERE m.contact_id = r.contact_id"
                    + " AND (m._id IN (SELECT raw_contact_id FROM display_photos)"
                    + " OR m._id IN (SELECT raw_contact_id FROM data WHERE mimetype = " + PHOTO
                    + " AND data15 IS NOT NULL)))"
                    + " THEN 'content://" + AUTHORITY + "/contacts/' || r.contact_id || '/photo'"
                    + " END AS photo_thumb_uri"
                    + " FROM raw_contacts r WHERE r.deleted = 0 GROUP BY r.contact_id",
    };

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACT);
        MATCHER.addURI(AUTHORITY, "raw_contacts/#/display_photo", RAW_DISPLAY_PHOTO);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "raw_contact_entities", ENTITIES);
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/#/display_photo", CONTACT_DISPLAY_PHOTO);
        MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACT_PHOTO);
        MATCHER.addURI(AUTHORITY, "aggregation_exceptions", EXCEPTIONS);
    }

    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        // The null name gives an in-memory database, so rows last only as long as this helper,
        // while the real contacts provider keeps them on disk; the photo files under the files
        // folder are not removed with it.
        mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (String statement : SCHEMA) {
                    db.execSQL(statement);
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return mHelper.getReadableDatabase().query(view(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
    }

    /**
     * A new raw contact is its own aggregate: its contact id is its own id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                long id = db.insertOrThrow("raw_contacts", null, values);
                // Here no automatic aggregation happens, whereas the real provider may join a new
                // raw contact to an existing aggregate whose name matches.
                db.execSQL("UPDATE raw_contacts SET contact_id = _id WHERE _id = ?", new Object[]{id});
                return ContentUris.withAppendedId(uri, id);
            case DATA:
                return ContentUris.withAppendedId(uri, db.insertOrThrow("data", null, values));
            default:
                throw new IllegalArgumentException("Insert not supported: " + uri);
        }
    }

    /**
     * Deleting a raw contact also removes its data rows, its exceptions and its display photo.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        switch (MATCHER.match(uri)) {
            case DATA:
                return db.delete("data", selection, selectionArgs);
            case RAW_CONTACT:
                String[] id = {uri.getLastPathSegment()};
                db.delete("data", "raw_contact_id=?", id);
                db.delete("aggregation_exceptions", "raw_contact_id1=? OR raw_contact_id2=?",
                        new String[]{id[0], id[0]});
                db.delete("display_photos", "raw_contact_id=?", id);
                photoFile(Long.parseLong(id[0])).delete();
                // The row is removed at once, whereas the real provider, for a raw contact that
                // has an account, only sets its deleted flag and leaves the removal to the sync
                // adapter unless the caller is one.
                return db.delete("raw_contacts", "_id=?", id);
            default:
                throw new IllegalArgumentException("Delete not supported: " + uri);
        }
    }

    /**
     * Stores an aggregation exception for the pair (smaller id first), replacing an earlier one.
     * KEEP_TOGETHER moves every raw contact of both aggregates to the smaller contact id.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only aggregation exceptions can be updated here, and the selection is ignored; the real
        // provider also updates raw contacts, data rows and contacts.
        if (MATCHER.match(uri) != EXCEPTIONS) {
            throw new IllegalArgumentException("Update not supported: " + uri);
        }
        long id1 = values.getAsLong(AggregationExceptions.RAW_CONTACT_ID1);
        long id2 = values.getAsLong(AggregationExceptions.RAW_CONTACT_ID2);
        int type = values.getAsInteger(AggregationExceptions.TYPE);
        ContentValues row = new ContentValues();
        row.put(AggregationExceptions.TYPE, type);
        row.put(AggregationExceptions.RAW_CONTACT_ID1, Math.min(id1, id2));
        row.put(AggregationExceptions.RAW_CONTACT_ID2, Math.max(id1, id2));
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.insertWithOnConflict("aggregation_exceptions", null, row,
                SQLiteDatabase.CONFLICT_REPLACE);
        // KEEP_SEPARATE and AUTOMATIC are stored but never split an aggregate that is already
        // joined, unlike the real provider, which re-aggregates the pair.
        if (type == AggregationExceptions.TYPE_KEEP_TOGETHER) {
            String ids = "(SELECT contact_id FROM raw_contacts WHERE _id IN (?, ?))";
            db.execSQL("UPDATE raw_contacts SET contact_id = (SELECT MIN(contact_id)"
                    + " FROM raw_contacts WHERE contact_id IN " + ids + ") WHERE contact_id IN " + ids,
                    new Object[]{id1, id2, id1, id2});
        }
        return 1;
    }

    @Override
    public String getType(Uri uri) {
        // Always null, unlike the real provider, which answers with the MIME type of each contacts
        // URI.
        return null;
    }

    /**
     * raw_contacts/#/display_photo is written with "w" or "rw"; contacts/#/display_photo and
     * contacts/#/photo are read from any raw contact of that aggregate, the latter from its photo
     * row first.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        int match = MATCHER.match(uri);
        long id = Long.parseLong(uri.getPathSegments().get(1));
        // The file keeps the bytes as written, whereas the real provider scales the display photo
        // and stores a thumbnail in the raw contact's photo data row.
        if (match == RAW_DISPLAY_PHOTO && mode.contains("w")) {
            ContentValues row = new ContentValues();
            row.put("raw_contact_id", id);
            mHelper.getWritableDatabase().insertWithOnConflict("display_photos", null, row,
                    SQLiteDatabase.CONFLICT_IGNORE);
            return ParcelFileDescriptor.open(photoFile(id), ParcelFileDescriptor.MODE_READ_WRITE
                    | ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_TRUNCATE);
        }
        if (match == CONTACT_PHOTO) {
            byte[] bytes = photoRow(id);
            if (bytes != null) {
                return readOnly(tempFile(bytes));
            }
        }
        if (match == CONTACT_PHOTO || match == CONTACT_DISPLAY_PHOTO) {
            Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT p.raw_contact_id FROM"
                    + " display_photos p JOIN raw_contacts r ON r._id = p.raw_contact_id"
                    + " WHERE r.contact_id = ? ORDER BY r._id LIMIT 1", new String[]{"" + id});
            try {
                if (c.moveToFirst()) {
                    return readOnly(photoFile(c.getLong(0)));
                }
            } finally {
                c.close();
            }
        }
        throw new FileNotFoundException("No photo: " + uri);
    }

    private String view(Uri uri) {
        switch (MATCHER.match(uri)) {
            case ENTITIES:
                return "raw_contact_entities";
            case CONTACTS:
                return "contacts";
            case EXCEPTIONS:
                return "aggregation_exceptions";
            default:
                throw new IllegalArgumentException("Query not supported: " + uri);
        }
    }

    private byte[] photoRow(long contactId) {
        Cursor c = mHelper.getReadableDatabase().rawQuery("SELECT d.data15 FROM data d"
                + " JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE r.contact_id = ?"
                + " AND d.mimetype = " + PHOTO + " AND d.data15 IS NOT NULL ORDER BY r._id LIMIT 1",
                new String[]{"" + contactId});
        try {
            return c.moveToFirst() ? c.getBlob(0) : null;
        } finally {
            c.close();
        }
    }

    private File photoFile(long rawContactId) {
        File folder = new File(getContext().getFilesDir(), "display_photos");
        folder.mkdirs();
        return new File(folder, "" + rawContactId);
    }

    private File tempFile(byte[] bytes) throws FileNotFoundException {
        try {
            File file = File.createTempFile("photo", null, getContext().getCacheDir());
            file.deleteOnExit();
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(bytes);
            } finally {
                out.close();
            }
            return file;
        } catch (IOException e) {
            throw new FileNotFoundException(e.getMessage());
        }
    }

    private ParcelFileDescriptor readOnly(File file) throws FileNotFoundException {
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }
}
