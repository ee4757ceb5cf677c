// Stand-in for Android's Contacts provider (authority com.android.contacts), which Robolectric does
// not have: a small ContentProvider over an in-memory SQLite database holding raw contacts, their
// data rows and the contacts that aggregate them. Register it with
// Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY).
package com.sb.stubs.contacts;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * <h2>ContactsProviderStandIn</h2>
 * <p>
 * The Contacts provider as the app uses it. Tables: {@code contacts} (the aggregate),
 * {@code raw_contacts} (one per account entry, each in one contact), {@code data} (mimetype,
 * data1..data15 of one raw contact), {@code deleted_contacts} and {@code settings}. A new raw
 * contact gets a contact of its own; it is joined to an older contact when its aggregation mode is
 * default or immediate, it is alone in its contact, and both contacts have the same display name
 * (case ignored) and a phone number in common. Served URIs (projection, selection, arguments and
 * sort order go to SQLite as given):</p>
 * <ul>
 * <li>{@code contacts}, {@code contacts/#}, {@code contacts/filter/*} (name or a word of it starts
 * with the text): _id, display_name, sort_key, photo_id, photo_uri, photo_thumb_uri, starred,
 * has_phone_number, contact_last_updated_timestamp. Update (starred) and delete.</li>
 * <li>{@code contacts/#/photo}: the contact's Photo data row; openFile gives its data15 bytes.</li>
 * <li>{@code raw_contacts}, {@code raw_contacts/#}: _id, contact_id, account_name, account_type,
 * sourceid, aggregation_mode, deleted, starred, display_name. Insert, update, delete.</li>
 * <li>{@code data}, {@code data/#} and the kinds {@code data/phones}, {@code data/emails},
 * {@code data/postals} (with {@code /#}): the data row with contact_id, account_name,
 * account_type and the contact's columns above. Insert (data only), update, delete.</li>
 * <li>{@code phone_lookup/*}: one row per phone row whose number matches (spaces, dashes, dots,
 * slashes, brackets and '+' left out; equal, or the same last 7 when both have 7 or more): _id and
 * contact_id (the contact), data_id,
 * display_name, photo_id, photo_uri, photo_thumb_uri, starred, has_phone_number, number, type,
 * label.</li>
 * <li>{@code deleted_contacts}: contact_id, contact_deleted_timestamp.</li>
 * <li>{@code settings}: account_name, account_type, ungrouped_visible, should_sync;
 * insert replaces the row of the same account.</li>
 * </ul>
 * <p>
 * Every write notifies the written URI and {@code contacts}; a batch runs in one transaction and
 * notifies once at its end.</p>
 */
public class ContactsProviderStandIn extends ContentProvider {

    private static final String TAG = "ContactsProviderStandIn";

    private static final String AUTHORITY = ContactsContract.AUTHORITY;

    private static final String MIME_NAME = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
    private static final String MIME_PHONE = ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
    private static final String MIME_EMAIL = ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE;
    private static final String MIME_POSTAL = ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE;
    private static final String MIME_PHOTO = ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE;

    private static final int CONTACTS = 1;
    private static final int CONTACTS_ID = 2;
    private static final int CONTACTS_FILTER = 3;
    private static final int CONTACTS_FILTER_ALL = 4;
    private static final int CONTACTS_ID_PHOTO = 5;
    private static final int RAW_CONTACTS = 10;
    private static final int RAW_CONTACTS_ID = 11;
    private static final int DATA = 20;
    private static final int DATA_ID = 21;
    private static final int PHONES = 22;
    private static final int PHONES_ID = 23;
    private static final int EMAILS = 24;
    private static final int EMAILS_ID = 25;
    private static final int POSTALS = 26;
    private static final int POSTALS_ID = 27;
    private static final int PHONE_LOOKUP = 30;
    private static final int DELETED_CONTACTS = 40;
    private static final int SETTINGS = 50;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "contacts/filter", CONTACTS_FILTER_ALL);
        MATCHER.addURI(AUTHORITY, "contacts/filter/*", CONTACTS_FILTER);
        MATCHER.addURI(AUTHORITY, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(AUTHORITY, "contacts/#/photo", CONTACTS_ID_PHOTO);
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
        MATCHER.addURI(AUTHORITY, "data/phones/#", PHONES_ID);
        MATCHER.addURI(AUTHORITY, "data/emails", EMAILS);
        MATCHER.addURI(AUTHORITY, "data/emails/#", EMAILS_ID);
        MATCHER.addURI(AUTHORITY, "data/postals", POSTALS);
        MATCHER.addURI(AUTHORITY, "data/postals/#", POSTALS_ID);
        MATCHER.addURI(AUTHORITY, "phone_lookup/*", PHONE_LOOKUP);
        MATCHER.addURI(AUTHORITY, "deleted_contacts", DELETED_CONTACTS);
        MATCHER.addURI(AUTHORITY, "settings", SETTINGS);
    }

    /** A phone number with spaces, dashes, dots, slashes, brackets and '+' removed. */
    private static final String PHONE_KEY = "REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE(REPLACE("
            + "data1, ' ', ''), '-', ''), '.', ''), '/', ''), '(', ''), ')', ''), '+', '')";

    private static final String[] SCHEMA = {
            "CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " contact_last_updated_timestamp INTEGER)",
            "CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " account_name TEXT, account_type TEXT, sourceid TEXT,"
                    + " aggregation_mode INTEGER NOT NULL DEFAULT 0, deleted INTEGER NOT NULL DEFAULT 0,"
                    + " starred INTEGER NOT NULL DEFAULT 0)",
            "CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL,"
                    + " is_primary INTEGER NOT NULL DEFAULT 0, is_super_primary INTEGER NOT NULL DEFAULT 0,"
                    + " data_version INTEGER NOT NULL DEFAULT 0,"
                    + " data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT,"
                    + " data8 TEXT, data9 TEXT, data10 TEXT, data11 TEXT, data12 TEXT, data13 TEXT,"
                    + " data14 TEXT, data15 BLOB)",
            "CREATE TABLE deleted_contacts (contact_id INTEGER PRIMARY KEY,"
                    + " contact_deleted_timestamp INTEGER)",
            "CREATE TABLE settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT,"
                    + " account_type TEXT, ungrouped_visible INTEGER NOT NULL DEFAULT 0,"
                    + " should_sync INTEGER NOT NULL DEFAULT 1,"
                    + " UNIQUE (account_name, account_type) ON CONFLICT REPLACE)",
            // A raw contact is named by its structured name, else its first e-mail, else its
            // first phone number.
            "CREATE VIEW view_raw_contacts AS SELECT r.*, COALESCE("
                    + " (SELECT d.data1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '" + MIME_NAME + "'"
                    + "  AND d.data1 <> '' ORDER BY d._id LIMIT 1),"
                    + " (SELECT d.data1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '" + MIME_EMAIL + "'"
                    + "  ORDER BY d._id LIMIT 1),"
                    + " (SELECT d.data1 FROM data d WHERE d.raw_contact_id = r._id AND d.mimetype = '" + MIME_PHONE + "'"
                    + "  ORDER BY d._id LIMIT 1)) AS display_name FROM raw_contacts r",
            // A contact takes the name of its oldest named raw contact.
            "CREATE VIEW view_contacts AS SELECT x.*, x.display_name AS sort_key,"
                    + " CASE WHEN x.photo_id IS NULL THEN NULL"
                    + "  ELSE 'content://" + AUTHORITY + "/contacts/' || x._id || '/photo' END AS photo_uri,"
                    + " CASE WHEN x.photo_id IS NULL THEN NULL"
                    + "  ELSE 'content://" + AUTHORITY + "/contacts/' || x._id || '/photo' END AS photo_thumb_uri"
                    + " FROM (SELECT c._id AS _id, c.contact_last_updated_timestamp AS contact_last_updated_timestamp,"
                    + "  (SELECT vr.display_name FROM view_raw_contacts vr WHERE vr.contact_id = c._id"
                    + "   AND vr.display_name IS NOT NULL ORDER BY vr._id LIMIT 1) AS display_name,"
                    + "  (SELECT d._id FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                    + "   WHERE r.contact_id = c._id AND d.mimetype = '" + MIME_PHOTO + "' AND d.data15 IS NOT NULL"
                    + "   ORDER BY d._id LIMIT 1) AS photo_id,"
                    + "  (SELECT IFNULL(MAX(r.starred), 0) FROM raw_contacts r WHERE r.contact_id = c._id) AS starred,"
                    + "  EXISTS (SELECT 1 FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                    + "   WHERE r.contact_id = c._id AND d.mimetype = '" + MIME_PHONE + "') AS has_phone_number"
                    + "  FROM contacts c) x",
            "CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name,"
                    + " r.account_type AS account_type, c.display_name AS display_name, c.sort_key AS sort_key,"
                    + " c.photo_id AS photo_id, c.photo_uri AS photo_uri, c.photo_thumb_uri AS photo_thumb_uri,"
                    + " c.starred AS starred, c.has_phone_number AS has_phone_number,"
                    + " c.contact_last_updated_timestamp AS contact_last_updated_timestamp"
                    + " FROM data d JOIN raw_contacts r ON d.raw_contact_id = r._id"
                    + " JOIN view_contacts c ON r.contact_id = c._id",
            "CREATE VIEW view_phone_lookup AS SELECT contact_id AS _id, contact_id, raw_contact_id,"
                    + " _id AS data_id, display_name, photo_id, photo_uri, photo_thumb_uri, starred,"
                    + " has_phone_number, data1 AS number, data2 AS type, data3 AS label, " + PHONE_KEY + " AS phone_key"
                    + " FROM view_data WHERE mimetype = '" + MIME_PHONE + "'"
    };

    private SQLiteOpenHelper helper;

    /** Nesting depth of applyBatch; writes inside a batch notify once, when it ends. */
    private int batchDepth;

    /** Last timestamp handed out, so every change gets a later one than the change before. */
    private long lastStamp;

    @Override
    public boolean onCreate() {
        // No name: the database lives in memory for as long as this provider instance.
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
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
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String table;
        String where = null;
        String[] whereArgs = null;
        int match = MATCHER.match(uri);
        switch (match) {
            case CONTACTS:
            case CONTACTS_FILTER_ALL:
                table = "view_contacts";
                break;
            case CONTACTS_ID:
                table = "view_contacts";
                where = "_id = ?";
                whereArgs = new String[]{uri.getPathSegments().get(1)};
                break;
            case CONTACTS_FILTER:
                table = "view_contacts";
                String text = uri.getLastPathSegment();
                where = "display_name LIKE ? OR display_name LIKE ?";
                // Only the display name is searched here, from its start or after a space; the
                // platform's contact filter also matches other data, such as e-mail addresses and
                // nicknames, so a filter on those finds nothing here.
                whereArgs = new String[]{text + "%", "% " + text + "%"};
                break;
            case CONTACTS_ID_PHOTO:
                table = "view_data";
                where = "_id = (SELECT photo_id FROM view_contacts WHERE _id = ?)";
                whereArgs = new String[]{uri.getPathSegments().get(1)};
                break;
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID:
                table = "view_raw_contacts";
                break;
            case PHONE_LOOKUP:
                table = "view_phone_lookup";
                String key = phoneKey(uri.getLastPathSegment());
                if (key.length() >= 7) {
                    where = "phone_key = ? OR (LENGTH(phone_key) >= 7 AND SUBSTR(phone_key, -7) = ?)";
                    whereArgs = new String[]{key, key.substring(key.length() - 7)};
                } else {
                    where = "phone_key = ?";
                    whereArgs = new String[]{key};
                }
                break;
            case DELETED_CONTACTS:
                table = "deleted_contacts";
                break;
            case SETTINGS:
                table = "settings";
                break;
            default:
                table = "view_data";
                String mimetype = kindMimetype(match);
                if (mimetype != null) {
                    where = "mimetype = ?";
                    whereArgs = new String[]{mimetype};
                }
                break;
        }
        if (match == RAW_CONTACTS_ID || match == DATA_ID || match == PHONES_ID || match == EMAILS_ID
                || match == POSTALS_ID) {
            where = join(where, "_id = ?");
            whereArgs = concat(whereArgs, new String[]{uri.getLastPathSegment()});
        }
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table);
        // Only the columns the views define can be asked for. A projection naming another platform
        // column, such as lookup or display_name_alt, makes SQLite throw here, where the platform
        // provider would return that column.
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, join(where, selection),
                concat(whereArgs, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS:
            case CONTACTS_FILTER:
            case CONTACTS_FILTER_ALL:
                return ContactsContract.Contacts.CONTENT_TYPE;
            case CONTACTS_ID:
                return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
            case RAW_CONTACTS:
                return ContactsContract.RawContacts.CONTENT_TYPE;
            case RAW_CONTACTS_ID:
                return ContactsContract.RawContacts.CONTENT_ITEM_TYPE;
            case PHONES:
                return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
            case EMAILS:
                return ContactsContract.CommonDataKinds.Email.CONTENT_TYPE;
            case POSTALS:
                return ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_TYPE;
            case DATA:
                return ContactsContract.Data.CONTENT_TYPE;
            case DATA_ID:
            case PHONES_ID:
            case EMAILS_ID:
            case POSTALS_ID:
                Cursor c = query(uri, new String[]{ContactsContract.Data.MIMETYPE}, null, null, null);
                try {
                    return c.moveToFirst() ? c.getString(0) : null;
                } finally {
                    c.close();
                }
            // Phone lookup, deleted contacts, settings and a contact's photo give null here,
            // though the platform provider names a type for phone lookup and for settings.
            default:
                return null;
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = values == null ? new ContentValues() : new ContentValues(values);
        Uri result;
        db.beginTransaction();
        try {
            switch (MATCHER.match(uri)) {
                case RAW_CONTACTS: {
                    ContentValues contact = new ContentValues();
                    contact.put("contact_last_updated_timestamp", nextStamp());
                    row.put("contact_id", db.insertOrThrow("contacts", null, contact));
                    result = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI,
                            db.insertOrThrow("raw_contacts", null, row));
                    break;
                }
                case DATA: {
                    long id = db.insertOrThrow("data", null, row);
                    touchContactsOf(db, "raw_contacts._id = ?", row.getAsString("raw_contact_id"));
                    result = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, id);
                    break;
                }
                case SETTINGS:
                    result = ContentUris.withAppendedId(ContactsContract.Settings.CONTENT_URI,
                            db.insertOrThrow("settings", null, row));
                    break;
                default:
                    throw new UnsupportedOperationException("Insert not supported on " + uri);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log.d(TAG, "insert " + uri + " -> " + result);
        changed(uri);
        return result;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        int count;
        db.beginTransaction();
        try {
            switch (match) {
                case CONTACTS:
                case CONTACTS_ID: {
                    // A contact's own column is only starred, which lives on its raw contacts.
                    String ids = idsOf(db, "view_contacts", uri, match == CONTACTS_ID, selection, selectionArgs);
                    // Starred is the only contact value written. Any other value, such as
                    // custom_ringtone or send_to_voicemail, is dropped without an error, where the
                    // platform provider stores it on the contact.
                    if (values.containsKey("starred")) {
                        ContentValues starred = new ContentValues();
                        starred.put("starred", values.getAsInteger("starred"));
                        db.update("raw_contacts", starred, "contact_id IN (" + ids + ")", null);
                    }
                    count = touchContactsOf(db, "raw_contacts.contact_id IN (" + ids + ")");
                    break;
                }
                case RAW_CONTACTS:
                case RAW_CONTACTS_ID: {
                    String ids = idsOf(db, "view_raw_contacts", uri, match == RAW_CONTACTS_ID, selection, selectionArgs);
                    count = db.update("raw_contacts", values, "_id IN (" + ids + ")", null);
                    touchContactsOf(db, "raw_contacts._id IN (" + ids + ")");
                    break;
                }
                default: {
                    String ids = dataIdsOf(db, uri, match, selection, selectionArgs);
                    count = db.update("data", values, "_id IN (" + ids + ")", null);
                    touchContactsOf(db, "raw_contacts._id IN (SELECT raw_contact_id FROM data WHERE _id IN (" + ids + "))");
                    break;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log.d(TAG, "update " + uri + ": " + count);
        changed(uri);
        return count;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int match = MATCHER.match(uri);
        int count;
        db.beginTransaction();
        try {
            switch (match) {
                case CONTACTS:
                case CONTACTS_ID: {
                    String ids = idsOf(db, "view_contacts", uri, match == CONTACTS_ID, selection, selectionArgs);
                    // The contact's raw contacts and data rows are removed at once. For a caller
                    // that is not a sync adapter, the platform provider only marks the raw
                    // contacts deleted until their sync adapter removes them, so the deleted
                    // column never becomes 1 here.
                    db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id IN (" + ids + "))", null);
                    db.delete("raw_contacts", "contact_id IN (" + ids + ")", null);
                    count = removeEmptyContacts(db);
                    break;
                }
                case RAW_CONTACTS:
                case RAW_CONTACTS_ID: {
                    String ids = idsOf(db, "view_raw_contacts", uri, match == RAW_CONTACTS_ID, selection, selectionArgs);
                    touchContactsOf(db, "raw_contacts._id IN (" + ids + ")");
                    db.delete("data", "raw_contact_id IN (" + ids + ")", null);
                    // The rows go at once, not marked deleted as the platform provider does for a
                    // caller that is not a sync adapter, so a later query never sees a raw contact
                    // with deleted set.
                    count = db.delete("raw_contacts", "_id IN (" + ids + ")", null);
                    removeEmptyContacts(db);
                    break;
                }
                default: {
                    String ids = dataIdsOf(db, uri, match, selection, selectionArgs);
                    touchContactsOf(db, "raw_contacts._id IN (SELECT raw_contact_id FROM data WHERE _id IN (" + ids + "))");
                    count = db.delete("data", "_id IN (" + ids + ")", null);
                    break;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        Log.d(TAG, "delete " + uri + ": " + count);
        changed(uri);
        return count;
    }

    /**
     * Runs the operations in one transaction (the base class applies each one through insert,
     * update and delete, back-references included) and notifies once at the end.
     */
    @Override
    public synchronized ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentProviderResult[] results;
        batchDepth++;
        db.beginTransaction();
        try {
            results = super.applyBatch(operations);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            batchDepth--;
        }
        changed(ContactsContract.AUTHORITY_URI);
        return results;
    }

    /**
     * contacts/#/photo: the bytes of the contact's photo, from a file in the cache directory.
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        byte[] photo = null;
        if (MATCHER.match(uri) == CONTACTS_ID_PHOTO) {
            Cursor c = query(uri, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null);
            if (c.moveToFirst()) {
                photo = c.getBlob(0);
            }
            c.close();
        }
        if (photo == null) {
            throw new FileNotFoundException("No photo at " + uri);
        }
        try {
            File file = File.createTempFile("contact_photo", ".img", getContext().getCacheDir());
            FileOutputStream out = new FileOutputStream(file);
            try {
                out.write(photo);
            } finally {
                out.close();
            }
            ParcelFileDescriptor descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            file.delete();
            return descriptor;
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    /**
     * After a write (or a whole batch): names composed, raw contacts aggregated, observers of the
     * URI and of contacts told.
     */
    private void changed(Uri uri) {
        if (batchDepth > 0) {
            return;
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        // A structured name given in parts gets its display name from them.
        db.execSQL("UPDATE data SET data1 = TRIM(IFNULL(data4 || ' ', '') || IFNULL(data2 || ' ', '')"
                + " || IFNULL(data5 || ' ', '') || IFNULL(data3 || ' ', '') || IFNULL(data6, ''))"
                + " WHERE mimetype = ? AND data1 IS NULL", new Object[]{MIME_NAME});
        aggregate(db);
        Context context = getContext();
        context.getContentResolver().notifyChange(uri, null);
        if (!uri.toString().startsWith(ContactsContract.Contacts.CONTENT_URI.toString())) {
            context.getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        }
    }

    /**
     * Joins each raw contact that is alone in its contact to the oldest other contact with the
     * same display name and a phone number in common.
     */
    private void aggregate(SQLiteDatabase db) {
        // The platform aggregator weighs more than this, such as name variants, e-mail addresses,
        // nicknames and aggregation exceptions, and in default mode may run after the write
        // returns. Here the only rule is a shared display name and phone key, applied
        // synchronously after every write or batch.
        Cursor candidates = db.rawQuery("SELECT r._id, r.contact_id, (SELECT p.contact_id"
                + " FROM view_phone_lookup p JOIN view_phone_lookup q ON p.phone_key = q.phone_key"
                + " WHERE q.raw_contact_id = r._id AND p.contact_id < q.contact_id"
                + " AND p.display_name = q.display_name COLLATE NOCASE ORDER BY p.contact_id LIMIT 1)"
                + " FROM raw_contacts r WHERE r.aggregation_mode IN (?, ?)"
                + " AND (SELECT COUNT(*) FROM raw_contacts o WHERE o.contact_id = r.contact_id) = 1"
                + " ORDER BY r._id DESC", new String[]{
                String.valueOf(ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT),
                String.valueOf(ContactsContract.RawContacts.AGGREGATION_MODE_IMMEDIATE)});
        List<long[]> joins = new ArrayList<>();
        while (candidates.moveToNext()) {
            if (!candidates.isNull(2)) {
                joins.add(new long[]{candidates.getLong(0), candidates.getLong(1), candidates.getLong(2)});
            }
        }
        candidates.close();
        for (long[] j : joins) {
            // An earlier join in this loop may have taken the target or emptied this contact.
            ContentValues contact = new ContentValues();
            contact.put("contact_id", j[2]);
            int moved = db.update("raw_contacts", contact, "_id = ? AND contact_id = ?"
                            + " AND EXISTS (SELECT 1 FROM contacts WHERE _id = ?)",
                    new String[]{String.valueOf(j[0]), String.valueOf(j[1]), String.valueOf(j[2])});
            if (moved > 0) {
                Log.d(TAG, "raw contact " + j[0] + " joined contact " + j[2]);
                touchContactsOf(db, "raw_contacts._id = ?", String.valueOf(j[0]));
                removeEmptyContacts(db);
            }
        }
    }

    /** Deletes contacts left without raw contacts and records them in deleted_contacts. */
    private int removeEmptyContacts(SQLiteDatabase db) {
        String empty = "_id NOT IN (SELECT contact_id FROM raw_contacts)";
        db.execSQL("INSERT OR REPLACE INTO deleted_contacts (contact_id, contact_deleted_timestamp)"
                + " SELECT _id, ? FROM contacts WHERE " + empty, new Object[]{nextStamp()});
        return db.delete("contacts", empty, null);
    }

    /** Gives the contacts of the matching raw contacts a new last-updated timestamp. */
    private int touchContactsOf(SQLiteDatabase db, String rawContactWhere, String... args) {
        ContentValues stamp = new ContentValues();
        stamp.put("contact_last_updated_timestamp", nextStamp());
        return db.update("contacts", stamp, "_id IN (SELECT contact_id FROM raw_contacts WHERE "
                + rawContactWhere + ")", args);
    }

    /** The _id values (comma-separated, for an IN list) of the rows of a view that match. */
    private String idsOf(SQLiteDatabase db, String view, Uri uri, boolean byId, String selection,
                         String[] selectionArgs) {
        String where = byId ? "_id = ?" : null;
        String[] args = byId ? new String[]{uri.getLastPathSegment()} : null;
        return idsOf(db, view, join(where, selection), concat(args, selectionArgs));
    }

    private String dataIdsOf(SQLiteDatabase db, Uri uri, int match, String selection, String[] selectionArgs) {
        String where = null;
        String[] args = null;
        String mimetype = kindMimetype(match);
        if (mimetype != null) {
            where = "mimetype = ?";
            args = new String[]{mimetype};
        }
        if (match == DATA_ID || match == PHONES_ID || match == EMAILS_ID || match == POSTALS_ID) {
            where = join(where, "_id = ?");
            args = concat(args, new String[]{uri.getLastPathSegment()});
        } else if (match != DATA && mimetype == null) {
            throw new UnsupportedOperationException("Not supported on " + uri);
        }
        return idsOf(db, "view_data", join(where, selection), concat(args, selectionArgs));
    }

    private String idsOf(SQLiteDatabase db, String view, String where, String[] args) {
        List<String> ids = new ArrayList<>();
        Cursor c = db.query(view, new String[]{"_id"}, where, args, null, null, null);
        while (c.moveToNext()) {
            ids.add(String.valueOf(c.getLong(0)));
        }
        c.close();
        return ids.isEmpty() ? "NULL" : TextUtils.join(",", ids);
    }

    private static String kindMimetype(int match) {
        switch (match) {
            case PHONES:
            case PHONES_ID:
                return MIME_PHONE;
            case EMAILS:
            case EMAILS_ID:
                return MIME_EMAIL;
            case POSTALS:
            case POSTALS_ID:
                return MIME_POSTAL;
            default:
                return null;
        }
    }

    private static String phoneKey(String number) {
        return number == null ? "" : number.replaceAll("[ \\-./()+]", "");
    }

    private synchronized long nextStamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    private static String join(String a, String b) {
        if (TextUtils.isEmpty(a)) {
            return TextUtils.isEmpty(b) ? null : b;
        }
        return TextUtils.isEmpty(b) ? a : "(" + a + ") AND (" + b + ")";
    }

    private static String[] concat(String[] a, String[] b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        String[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
