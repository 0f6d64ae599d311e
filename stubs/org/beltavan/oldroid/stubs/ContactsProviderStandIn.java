/*
 * Reads go to the view mapped from the URI and writes go to the table. update and delete pick
 * table rows through a subselect on that view, so selections written against view columns still
 * apply.
 */
package org.beltavan.oldroid.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Stand-in for the device's contacts provider (authority com.android.contacts), which Robolectric,
 * the host that Oldroid runs in here, does not have. A small provider on an in-memory SQLite
 * database with only the URIs and columns that ContactAccessorNewApi reads and writes: raw
 * contacts, data rows, phones, groups and the contacts view. Each raw contact is its own contact.
 * The start and the tests register it with Robolectric.setupContentProvider.
 */
public class ContactsProviderStandIn extends ContentProvider {

	private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
	private static final int CONTACTS = 0, CONTACT = 1, RAW_CONTACTS = 2, DATA = 3, PHONES = 4, GROUPS = 5;
	/** Per URI: the view that selections and queries read, and the table that is written. */
	private static final String[] VIEWS = { "contacts", "contacts", "raw_contacts", "data_view", "phones", "groups" };
	private static final String[] TABLES = { "raw_contacts", "raw_contacts", "raw_contacts", "data", "data", "groups" };
	/** The column of the table that holds the view's _id. */
	private static final String[] KEYS = { "contact_id", "contact_id", "_id", "_id", "_id", "_id" };

	static {
		URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
		URIS.addURI(ContactsContract.AUTHORITY, "contacts/#", CONTACT);
		URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW_CONTACTS);
		URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
		URIS.addURI(ContactsContract.AUTHORITY, "data/phones", PHONES);
		URIS.addURI(ContactsContract.AUTHORITY, "groups", GROUPS);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
						+ " account_type TEXT, account_name TEXT, starred INTEGER NOT NULL DEFAULT 0)");
				db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER,"
						+ " mimetype TEXT, data1 TEXT, data2 TEXT, group_sourceid TEXT)");
				db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, title TEXT,"
						+ " sourceid TEXT)");
				db.execSQL("CREATE TRIGGER own_contact AFTER INSERT ON raw_contacts WHEN new.contact_id IS NULL"
						+ " BEGIN UPDATE raw_contacts SET contact_id = new._id WHERE _id = new._id; END");
				db.execSQL("CREATE TRIGGER raw_contact_data AFTER DELETE ON raw_contacts"
						+ " BEGIN DELETE FROM data WHERE raw_contact_id = old._id; END");
				db.execSQL("CREATE VIEW data_view AS SELECT data.*, raw_contacts.contact_id AS contact_id"
						+ " FROM data JOIN raw_contacts ON data.raw_contact_id = raw_contacts._id");
				db.execSQL("CREATE VIEW phones AS SELECT * FROM data_view WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
				// As on the device, a contact's display name is that of its structured name row.
				db.execSQL("CREATE VIEW contacts AS SELECT contact_id AS _id, (SELECT data1 FROM data WHERE"
						+ " data.raw_contact_id = raw_contacts._id AND mimetype = '" + StructuredName.CONTENT_ITEM_TYPE
						+ "') AS display_name, starred,"
						+ " EXISTS (SELECT 1 FROM phones WHERE phones.contact_id = raw_contacts.contact_id) AS has_phone_number"
						+ " FROM raw_contacts");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		return mHelper.getReadableDatabase().query(VIEWS[match], projection, selectionOf(match, selection),
				argsOf(uri, match, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = mHelper.getWritableDatabase().insertOrThrow(TABLES[match(uri)], null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int match = match(uri);
		return mHelper.getWritableDatabase().update(TABLES[match], values, rowsOf(match, selection),
				argsOf(uri, match, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int match = match(uri);
		// Rows are removed at once here, and their data rows go with them by trigger. The platform
		// contacts provider instead marks raw contacts deleted unless the caller is a sync
		// adapter.
		return mHelper.getWritableDatabase().delete(TABLES[match], rowsOf(match, selection),
				argsOf(uri, match, selectionArgs));
	}

	@Override
	public String getType(Uri uri) {
		// This provider always returns null, while the platform contacts provider returns a MIME
		// type for each of its URIs.
		return null;
	}

	@Override
	public void shutdown() {
		mHelper.close();
	}

	private static int match(Uri uri) {
		int match = URIS.match(uri);
		if (match == UriMatcher.NO_MATCH) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return match;
	}

	/** The rows of the written table that the view's selection picks. */
	private static String rowsOf(int match, String selection) {
		String where = selectionOf(match, selection);
		return KEYS[match] + " IN (SELECT _id FROM " + VIEWS[match] + (where == null ? "" : " WHERE " + where) + ")";
	}

	/** contacts/# picks its one contact; the other URIs take the caller's selection. */
	private static String selectionOf(int match, String selection) {
		return match == CONTACT ? "_id = ?" : selection;
	}

	private static String[] argsOf(Uri uri, int match, String[] selectionArgs) {
		return match == CONTACT ? new String[] { uri.getLastPathSegment() } : selectionArgs;
	}
}
