// Contacts file loader, used by the start and the tests; not part of the app.
package com.pelviren.contactoptimizer.host;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.Reader;
import java.util.Collections;
import java.util.List;

/**
 * Fills the contacts provider from a JSON contacts file: {"contacts": [{"account_type",
 * "account_name", "data_set", "name", "given", "family", "phones": [{"number", "type"}],
 * "emails": [{"address", "type"}], "groups": [group source id, ...], "photo": "#rrggbb"}, ...]}.
 * Every field but the account is optional; a contact without "name" gets no name row.
 */
public class ContactsSeed {

    private static final int PHOTO_SIZE = 96;

    private List<SeedContact> contacts = Collections.emptyList();

    private static class SeedContact {
        String account_type;
        String account_name;
        String data_set;
        String name;
        String given;
        String family;
        List<SeedPhone> phones = Collections.emptyList();
        List<SeedEmail> emails = Collections.emptyList();
        List<String> groups = Collections.emptyList();
        String photo;
    }

    private static class SeedPhone {
        String number;
        int type;
    }

    private static class SeedEmail {
        String address;
        int type;
    }

    /**
     * Inserts every contact of the file as one raw contact with its data rows.
     */
    public static void load(Context context, Reader json) {
        ContentResolver resolver = context.getContentResolver();
        for (SeedContact contact : new Gson().fromJson(json, ContactsSeed.class).contacts) {
            ContentValues values = new ContentValues();
            values.put(RawContacts.ACCOUNT_TYPE, contact.account_type);
            values.put(RawContacts.ACCOUNT_NAME, contact.account_name);
            values.put(RawContacts.DATA_SET, contact.data_set);
            long id = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));

            if (contact.name != null) {
                values = row(id, StructuredName.CONTENT_ITEM_TYPE, contact.name);
                values.put(StructuredName.GIVEN_NAME, contact.given);
                values.put(StructuredName.FAMILY_NAME, contact.family);
                resolver.insert(Data.CONTENT_URI, values);
            }
            for (SeedPhone phone : contact.phones) {
                values = row(id, Phone.CONTENT_ITEM_TYPE, phone.number);
                values.put(Phone.TYPE, phone.type);
                resolver.insert(Data.CONTENT_URI, values);
            }
            for (SeedEmail email : contact.emails) {
                values = row(id, Email.CONTENT_ITEM_TYPE, email.address);
                values.put(Email.TYPE, email.type);
                resolver.insert(Data.CONTENT_URI, values);
            }
            for (String group : contact.groups) {
                values = row(id, GroupMembership.CONTENT_ITEM_TYPE, null);
                values.put(GroupMembership.GROUP_SOURCE_ID, group);
                resolver.insert(Data.CONTENT_URI, values);
            }
            if (contact.photo != null) {
                values = row(id, Photo.CONTENT_ITEM_TYPE, null);
                values.put(Photo.PHOTO, square(Color.parseColor(contact.photo)));
                resolver.insert(Data.CONTENT_URI, values);
            }
        }
    }

    private static ContentValues row(long rawContactId, String mimetype, String data1) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimetype);
        values.put(Data.DATA1, data1);
        return values;
    }

    /**
     * PNG bytes of a solid square in the given colour.
     */
    private static byte[] square(int color) {
        Bitmap bitmap = Bitmap.createBitmap(PHOTO_SIZE, PHOTO_SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
