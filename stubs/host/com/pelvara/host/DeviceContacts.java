package com.pelvara.host;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;

/**
 * The phone's address book (the contacts provider, ContactsContract): raw contacts and their data
 * rows (a name, phone numbers, e-mails...) on SQLite, as the platform keeps them. Apps and the
 * `contact` command add contacts (a raw contact, then its rows); the phone numbers are read as
 * Phone.CONTENT_URI answers them, one row per number with its contact's display name. A name row
 * without a display name gets one from its parts, as the provider makes it (family name first in
 * Chinese).
 */
public class DeviceContacts extends ContentProvider {

    private static final String PHONES = "SELECT p._id AS _id, p.raw_contact_id AS contact_id, "
            + "p.raw_contact_id AS raw_contact_id, p.mimetype AS mimetype, p.data1 AS data1, p.data2 AS data2, "
            + "p.data3 AS data3, NULL AS photo_uri, NULL AS photo_thumb_uri, n.data1 AS display_name FROM data p "
            + "LEFT JOIN data n ON n.raw_contact_id = p.raw_contact_id AND n.mimetype = '"
            + StructuredName.CONTENT_ITEM_TYPE + "' WHERE p.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'";

    private SQLiteDatabase db;

    /** Registers the address book of a new device: empty. */
    public static void install() {
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact with a mobile number, as the user does in the phone's contacts app. */
    public static void add(ContentResolver resolver, String name, String number) {
        long id = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        values.clear();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, id);
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, data1 TEXT, "
                + "data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uri.equals(ContactsContract.RawContacts.CONTENT_URI)) {
            return ContentUris.withAppendedId(uri, db.insert("raw_contacts", "_id", new ContentValues()));
        }
        if (!uri.equals(ContactsContract.Data.CONTENT_URI)) {
            return null;
        }
        ContentValues row = new ContentValues(values);
        if (StructuredName.CONTENT_ITEM_TYPE.equals(row.getAsString(ContactsContract.Data.MIMETYPE))
                && row.getAsString(StructuredName.DISPLAY_NAME) == null) {
            String given = nonNull(row.getAsString(StructuredName.GIVEN_NAME));
            String family = nonNull(row.getAsString(StructuredName.FAMILY_NAME));
            boolean chinese = (given + family).codePoints().anyMatch(
                    c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
            row.put(StructuredName.DISPLAY_NAME, (chinese ? family + given : given + " " + family).trim());
        }
        return ContentUris.withAppendedId(uri, db.insert("data", null, row));
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        if (!uri.equals(Phone.CONTENT_URI)) {
            return null;
        }
        String sql = "SELECT " + (projection == null ? "*" : String.join(", ", projection)) + " FROM (" + PHONES + ")"
                + (selection == null || selection.isEmpty() ? "" : " WHERE (" + selection + ")")
                + (sortOrder == null || sortOrder.isEmpty() ? "" : " ORDER BY " + sortOrder);
        return db.rawQuery(sql, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
