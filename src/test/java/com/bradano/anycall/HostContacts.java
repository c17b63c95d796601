package com.bradano.anycall;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.List;

/**
 * The contacts a phone would hold, as the host's contacts provider gives them: raw contacts and
 * their data rows (a name row names its raw contact), read as contacts, phones and number lookups.
 * Registered under {@link CallLog#AUTHORITY} it is the phone's call log; under "media" the media
 * store, where every audio file asked about is the alarm sound "Argon".
 */
public class HostContacts extends ContentProvider {
	private static final String PHONE = Phone.CONTENT_ITEM_TYPE;
	private SQLiteDatabase db;
	/** As on a phone where reading contacts is forbidden. */
	public boolean denied;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE raw_contacts(_id INTEGER PRIMARY KEY, display_name TEXT, sort_key TEXT,"
				+ " starred INTEGER DEFAULT 0, photo_id INTEGER)");
		db.execSQL("CREATE TABLE data(_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT,"
				+ " data1 TEXT, data2 INTEGER, data3 TEXT)");
		db.execSQL("CREATE TABLE calls(_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER, date INTEGER)");
		db.execSQL("CREATE VIEW contacts AS SELECT raw_contacts.*, (SELECT count(*) > 0 FROM data WHERE"
				+ " raw_contact_id = raw_contacts._id AND mimetype = '" + PHONE + "') AS has_phone_number FROM raw_contacts");
		db.execSQL("CREATE VIEW phones AS SELECT data.*, raw_contact_id AS contact_id, display_name, starred, sort_key"
				+ " FROM data JOIN raw_contacts ON raw_contacts._id = raw_contact_id WHERE mimetype = '" + PHONE + "'");
		// a lookup matches the number whatever its format
		db.execSQL("CREATE VIEW lookup AS SELECT contact_id AS _id, display_name,"
				+ " replace(replace(replace(data1, '-', ''), ' ', ''), '+', '') AS number FROM phones");
		return true;
	}

	/** The provider's tables, for what a test reads back that the app wrote. */
	public SQLiteDatabase db() {
		return db;
	}

	/** Adds a contact with its mobile numbers and returns its id. */
	public long add(String name, String sortKey, int starred, String... mobiles) {
		ContentValues values = new ContentValues();
		values.put("display_name", name);
		values.put("sort_key", sortKey);
		values.put("starred", starred);
		long id = db.insert("raw_contacts", null, values);
		for (String number : mobiles) {
			addPhone(id, number, Phone.TYPE_MOBILE);
		}
		return id;
	}

	public void addPhone(long contactId, String number, int type) {
		ContentValues phone = new ContentValues();
		phone.put("raw_contact_id", contactId);
		phone.put("mimetype", PHONE);
		phone.put(Phone.NUMBER, number);
		phone.put(Phone.TYPE, type);
		db.insert("data", null, phone);
	}

	public void rename(long contactId, String name) {
		db.execSQL("UPDATE raw_contacts SET display_name = ? WHERE _id = ?", new Object[] { name, contactId });
	}

	public int starred(long contactId) {
		Cursor c = db.rawQuery("SELECT starred FROM raw_contacts WHERE _id = ?", new String[] { String.valueOf(contactId) });
		c.moveToFirst();
		int starred = c.getInt(0);
		c.close();
		return starred;
	}

	/** Adds a call to the call log under the given id. */
	public void addCall(long id, String number, String name, int type, long date) {
		db.execSQL("INSERT INTO calls VALUES (?, ?, ?, ?, ?)", new Object[] { id, number, name, type, date });
	}

	/** The table or view that the URI names. */
	private static String table(Uri uri) {
		if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
			return "calls";
		}
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("data")) {
			return path.size() > 1 && path.get(1).equals("phones") ? "phones" : "data";
		}
		return path.get(0).equals("raw_contacts") ? "raw_contacts" : "contacts";
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		if ("media".equals(uri.getAuthority())) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			cursor.addRow(new Object[] { "/system/media/audio/alarms/Argon.ogg" });
			return cursor;
		}
		if (denied) {
			throw new SecurityException("Permission Denial: reading contacts");
		}
		List<String> path = uri.getPathSegments();
		if (path.get(0).equals("phone_lookup")) {
			return db.query("lookup", projection, "number = ?", new String[] { path.get(1) }, null, null, sort);
		}
		if (path.size() > 2 && path.get(1).equals("filter")) {
			// names match from their start, on the name or its sort key (pinyin)
			String filter = "(display_name LIKE ?1 || '%' OR sort_key LIKE ?1 || '%')";
			selection = selection == null ? filter : filter + " AND (" + selection + ")";
			args = new String[] { path.get(2) };
		}
		return db.query(table(uri), projection, selection, args, null, null, sort);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(table(uri), "_id", values);
		if ("vnd.android.cursor.item/name".equals(values.getAsString("mimetype"))) {
			rename(values.getAsLong("raw_contact_id"), values.getAsString("data2"));
		}
		getContext().getContentResolver().notifyChange(uri, null);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		String table = table(uri);
		return db.update(table.equals("contacts") ? "raw_contacts" : table, values, selection, args);
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
