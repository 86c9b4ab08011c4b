/*
 * Stores favourite items in one SQLite table of five text columns with no key or unique
 * constraint. The same title can be stored more than once unless a caller checks checkDuplicate
 * first, and removal by title then deletes every copy. Reads return each row as a map keyed by
 * column name.
 */
package com.fenbelia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Wrapper over an SQLite table of favourite self-help items, keyed by title; each public method
 * opens and closes the connection itself.
 */
public class FavoriteDatabase {
	private static final String KEY_TITLE = "title";
	private static final String KEY_SUBTITLE = "subtitle";
	private static final String KEY_URL = "url";
	private static final String KEY_TYPE = "type";
	private static final String KEY_TAGS = "tags";
	private static final String TABLE_NAME = "Favorites";
	private static final String DATABASE_NAME = "Favorite_Database";

	/**
	 * Set by open and used by the data methods; close closes it but leaves the reference in place.
	 */
	private SQLiteDatabase database; // database object
	private DatabaseOpenHelper databaseOpenHelper; // database helper

	public FavoriteDatabase(Context context) {
		// Version 1: raising it makes onUpgrade drop and recreate the table, losing all saved
		// favourites.
		databaseOpenHelper = new DatabaseOpenHelper(context, DATABASE_NAME, null, 1);
	}

	// opens the database connection
	public void open() throws SQLException {
		database = databaseOpenHelper.getWritableDatabase();
	}

	// closes the database connection
	public void close() {
		// Guards a close that comes before any open, when database is still null.
		if (database != null)
			database.close();
	}

	/**
	 * Column indices 0 to 4 follow the column order in the CREATE statement below.
	 */
	public ArrayList<HashMap<String, String>> getAllFavorites() {
		open();
		ArrayList<HashMap<String, String>> favorites = new ArrayList<HashMap<String, String>>();
		Cursor cursor = database.rawQuery("SELECT * FROM " + TABLE_NAME, null);
		// moveToFirst is false on an empty table, so an empty list is returned.
		if (cursor.moveToFirst()) {
			do {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put(KEY_TITLE, cursor.getString(0));
				map.put(KEY_SUBTITLE, cursor.getString(1));
				map.put(KEY_URL, cursor.getString(2));
				map.put(KEY_TYPE, cursor.getString(3));
				map.put(KEY_TAGS, cursor.getString(4));
				favorites.add(map);
			} while (cursor.moveToNext());
		}
		cursor.close();
		close();
		return favorites;
	}

	public void addFavorite(String title, String subtitle, String url, String type, String tags) {
		ContentValues values = new ContentValues();
		values.put(KEY_TITLE, title);
		values.put(KEY_SUBTITLE, subtitle);
		values.put(KEY_URL, url);
		values.put(KEY_TYPE, type);
		values.put(KEY_TAGS, tags);
		open();
		// insert does not look for an existing title, so a duplicate row is added as is.
		database.insert(TABLE_NAME, null, values);
		close();
	}

	// removes the favourite with this title; the other values are not compared
	public void removeFavorite(String title, String subtitle, String url, String type, String tags) {
		open();
		// Every row with this title is deleted, so two stored copies both go.
		database.delete(TABLE_NAME, KEY_TITLE + " = ?", new String[] { title });
		close();
	}

	public int checkDuplicate(String title) {
		open();
		Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM " + TABLE_NAME + " WHERE title = ?", new String[] { title });
		// COUNT(*) always yields exactly one row, so moveToFirst succeeds; 0 means the title is
		// not stored yet.
		cursor.moveToFirst();
		int count = cursor.getInt(0);
		cursor.close();
		close();
		return count;
	}

	private class DatabaseOpenHelper extends SQLiteOpenHelper {
		public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (title TEXT, subtitle TEXT, url TEXT, type TEXT, tags TEXT);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops all saved rows before onCreate makes the table again, empty.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
