/*
 * Stores name/value preference pairs in a SQLite table named prefs, and encrypts both the name and
 * the value with ValueCipher and PREFS_SEED before they reach the database. The constructor only
 * fetches the shared DatabasePrefsHelper. open() must run before any other method, because every
 * query goes through mDb, which stays null until then. Lookups, updates and deletes find a row by
 * encrypting the plain name again and matching the result against the stored text, so a name is
 * found only if encrypt returns the same output for the same seed and input. Most failures are
 * logged and swallowed rather than thrown.
 */
package com.tellaro.datalayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tellaro.net.http.ValueCipher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RcPrefsDB {
	/**
	 * IF NOT EXISTS means running this on an existing database keeps its rows. Name and value are
	 * both not null, but nothing makes name unique.
	 */
	public static final String PREFS_TABLE_CREATE = "CREATE TABLE IF NOT EXISTS prefs (" + PrefsMetaData.ID + " integer primary key autoincrement, " + PrefsMetaData.PREF_NAME_KEY + " text not null," + PrefsMetaData.PREF_VALUE_KEY + " text not null" + ");";
	DatabasePrefsHelper mDbHelper;
	Context mContext;
	/**
	 * This is null until open() runs. close() closes the database but leaves the field set.
	 */
	public SQLiteDatabase mDb;
	/**
	 * This is the first argument of every encrypt and decrypt call here, so rows written with one
	 * seed can only be matched and read back with the same seed.
	 */
	private String PREFS_SEED = "PREFS_SEED_PLACEHOLDER";
	private static final String TAG = RcPrefsDB.class.getName();
	private static final Logger logger = LoggerFactory.getLogger(RcPrefsDB.class);
	public RcPrefsDB(Context context) {
		mContext = context;
		mDbHelper = DatabasePrefsHelper.getInstance(mContext);
	}
	public static class PrefsMetaData {
		public static final String ID = "id";
		public static final String PREF_NAME_KEY = "name";
		public static final String PREF_VALUE_KEY = "value";
		static final String PREFS_TABLE = "prefs";
	}
	public void execSQL(String sql) {
		mDb.execSQL(sql);
	}
	public Cursor getAllPrefs() {
		return this.mDb.query(PrefsMetaData.PREFS_TABLE, null, null, null, null, null, null);
	}
	/**
	 * Returns the decrypted value of the first row whose stored name equals the encrypted name. It
	 * returns "" when no row matches or when any step throws, so a caller cannot tell a missing
	 * name from a failure through this method.
	 */
	public String getPrefValue(String name) {
		String ret = "";
		try {
			ValueCipher cipher = new ValueCipher();
			String query = "SELECT * FROM " + PrefsMetaData.PREFS_TABLE + " WHERE " + PrefsMetaData.PREF_NAME_KEY + " = " + "'" + cipher.encrypt(PREFS_SEED, name) + "'";
			Cursor cursor = mDb.rawQuery(query, null);
			// If repeated insertPrefs calls left duplicate names, only the first row the cursor
			// yields is read.
			if (cursor.moveToNext()) {
				ret = cursor.getString(cursor.getColumnIndexOrThrow(PrefsMetaData.PREF_VALUE_KEY));
				ret = cipher.decrypt(PREFS_SEED, ret);
			}
			cursor.close();
		} catch (IllegalArgumentException e) {
			logger.error(">", e);
			e.printStackTrace();
			ret = "";
		}  catch (Exception e) {
			logger.error(">", e);
			e.printStackTrace();
			ret = "";
		}
		return ret;
	}
	public String getPrefsSeed() {
		return PREFS_SEED;
	}
	public void vacuum() {
		this.mDb.execSQL("VACUUM");
	}
	public void open() {
		mDb = mDbHelper.getWritableDatabase();
	}
	/**
	 * Adds a new row with both parts encrypted. It does not check whether the name already exists,
	 * so calling it twice for one name leaves two rows.
	 */
	public void insertPrefs(String preferencesName, String preferencesValue) {
		mDb.beginTransaction();
		try {
			ValueCipher cipher = new ValueCipher();
			ContentValues values = new ContentValues();
			values.put(PrefsMetaData.PREF_NAME_KEY, cipher.encrypt(PREFS_SEED, preferencesName));
			values.put(PrefsMetaData.PREF_VALUE_KEY, cipher.encrypt(PREFS_SEED, preferencesValue));
			mDb.insert(PrefsMetaData.PREFS_TABLE, null, values);
			// Without this mark, endTransaction in the finally block rolls the insert back, which
			// is what happens when encryption or the insert throws.
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			logger.error(">", e);
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
		}
	}
	/**
	 * Rewrites the value of every row whose stored name matches the encrypted name. A name with no
	 * row is left as it is, and no row is added.
	 */
	public void updatePrefs(String preferencesName, String preferencesValue) {
		mDb.beginTransaction();
		try {
			ValueCipher cipher = new ValueCipher();
			String query = "UPDATE " + PrefsMetaData.PREFS_TABLE + " SET " + PrefsMetaData.PREF_VALUE_KEY + " = '" + cipher.encrypt(PREFS_SEED, preferencesValue) + "' WHERE " + PrefsMetaData.PREF_NAME_KEY + " = '" + new ValueCipher().encrypt(PREFS_SEED, preferencesName) + "'";
			mDb.execSQL(query);
			
			mDb.setTransactionSuccessful();
		} catch (Exception e) {
			logger.error(">", e);
			e.printStackTrace();
		} finally {
			mDb.endTransaction();
		}
	}
	public void close() {
		this.mDb.close();
	}
	/**
	 * Counts sqlite_master entries of type table with the given name. It returns false without
	 * querying when the name is null or the database is not open.
	 */
	public boolean isTableExists(String tableName) {
		boolean ret = false;
		if (tableName == null || mDb == null || !mDb.isOpen()) {
			return false;
		}
		Cursor cursor = mDb.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[] { "table", tableName });
		if (!cursor.moveToFirst()) {
			return false;
		}
		int count = cursor.getInt(0);
		cursor.close();
		if (count <= 0) {
			ret = false;
		} else {
			ret = true;
		}
		return ret;
	}
	public void insertDefaultPrefs() {
	}
	/**
	 * Deletes every row but keeps the table itself.
	 */
	public void deleteAllPrefs() {
		this.mDb.delete(PrefsMetaData.PREFS_TABLE, null, null);
	}
	public Cursor rawQuery(String query) {
		return this.mDb.rawQuery(query, null);
	}
	/**
	 * Returns true when at least one stored name matches. If the cipher throws, the exception is
	 * logged and false is returned.
	 */
	public boolean prefExists(String name) {
		boolean ret = false;
		try {
			ValueCipher cipher = new ValueCipher();
			String query = "SELECT * FROM " + PrefsMetaData.PREFS_TABLE + " WHERE " + PrefsMetaData.PREF_NAME_KEY + "=" + "'" + cipher.encrypt(PREFS_SEED, name) + "'";
			Cursor cursor = mDb.rawQuery(query, null);
			// Any number of matching rows above zero gives true.
			if (cursor.getCount() != 0) {
				ret = true;
			} else {
				ret = false;
			}
			cursor.close();
			Log.d(TAG, "prefExists: " + ret);
		} catch (ValueCipher.CipherException e) {
			logger.error(">", e);
			e.printStackTrace();
		} catch (ValueCipher.CipherDecodeException e) {
			logger.error(">",e);
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Removes every row whose stored name matches. SQL and cipher failures are logged and not
	 * thrown.
	 */
	public void deletePrefsByName(String name) {
		try {
			String query = "DELETE FROM " + PrefsMetaData.PREFS_TABLE + " WHERE " + PrefsMetaData.PREF_NAME_KEY + " = " + "'" + new ValueCipher().encrypt(PREFS_SEED, name) + "'";
			mDb.execSQL(query);
		} catch (SQLException e) {
			logger.error(">", e);
			e.printStackTrace();
		} catch (ValueCipher.CipherException e) {
			logger.error(">", e);
			e.printStackTrace();
		} catch (ValueCipher.CipherDecodeException e) {
			logger.error(">", e);
			e.printStackTrace();
		}
	}
}
