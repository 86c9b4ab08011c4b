/*
 * Stores rows of id, title, content type, content, creation date and item type as text in a single
 * SQLite table in its own database file. Each public data method opens the database itself and
 * closes it before returning, so callers need no open/close pairing. The inner helper creates the
 * table the first time the database is opened. On a version change it drops and recreates the
 * table, discarding the stored rows.
 */
package com.fenbelia;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class DeletedMessagesDatabase 
{
	/**
	 * A fixed directory path used only by checkDataBase; the helper itself lets Android choose
	 * where the database file lives.
	 */
	private static String DB_PATH = "/data/data/com.eap/databases/";

	 private static final String KEY_ID = "id";
	 private static final String KEY_TITLE = "title";
	 private static final String KEY_CONTENTTYPE = "contenttype";
	 private static final String KEY_CONTENT = "content";
	 private static final String KEY_CREATEDDATE = "createddate";
	 private static final String KEY_ITEMTYPE = "itemtype";
	 private static final String TABLE_NAME = "Deleted";
	 private static final String DATABASE_NAME = "Deleted_Message_Database";

	 private SQLiteDatabase database; // database object
	 private DatabaseOpenHelper databaseOpenHelper; // database helper

	// public constructor for DeletedMessagesDatabase
	 public DeletedMessagesDatabase(Context context) 
	 {
		 // create a new DatabaseOpenHelper
		 databaseOpenHelper = 
				 new DatabaseOpenHelper(context, DATABASE_NAME, null, 1);
	 }

	// opens the database connection
	 public void open() throws SQLException 
	 {
		 // getWritableDatabase runs the helper's onCreate on first use, so the table exists before
		 // any query below.
		 database = databaseOpenHelper.getWritableDatabase();
	 }

	// closes the database connection
	 public void close() 
	 { 
		 // Skips the close when open was never called.
		 if (database != null)
			 database.close(); 
	 } 

	 public ArrayList<HashMap<String, String>> getAllDeleted() {
		 open();
		 ArrayList<HashMap<String, String>> deletedArray = new ArrayList<HashMap<String, String>>();
		 String selectQuery = "SELECT  * FROM " + TABLE_NAME;
		 Cursor cursor = database.rawQuery(selectQuery, null);
		 if (cursor.moveToFirst()) {
			 do {
				 HashMap<String, String> map = new HashMap<String, String>();
				 // Columns are read by position, 0 to 5, in the order of the CREATE TABLE
				 // statement, so that order and these indexes must change together. An empty table
				 // gives an empty list.
				 map.put(KEY_ID, cursor.getString(0));
				 map.put(KEY_TITLE, cursor.getString(1));
				 map.put(KEY_CONTENTTYPE, cursor.getString(2));
				 map.put(KEY_CONTENT, cursor.getString(3));
				 map.put(KEY_CREATEDDATE, cursor.getString(4));
				 map.put(KEY_ITEMTYPE, cursor.getString(5));
				 deletedArray.add(map);
			 } while (cursor.moveToNext());
		 }
		 cursor.close();
		 close();
		 // return deleted list
		 return deletedArray;
	 }

	// adds a deleted message row
	 public void addDeleted(String id, String title, String contenttype, String content, String createddate,String itemtype) 
	 {
		 ContentValues values = new ContentValues();
		 values.put(KEY_ID, id);
		 values.put(KEY_TITLE, title);
		 values.put(KEY_CONTENTTYPE, contenttype);
		 values.put(KEY_CONTENT, content);
		 values.put(KEY_CREATEDDATE, createddate);
		 values.put(KEY_ITEMTYPE, itemtype);
		 open();
		 // The table has no key or uniqueness constraint, so the same id can be inserted more than
		 // once.
		 database.insert(TABLE_NAME, null, values);
		 close();
	 }

	// adds a deleted message row
	 public void addDeleted(String id, String title, String contenttype, String content, String createddate) 
	 {
		 // This overload leaves itemtype out, so the row stores NULL there and getAllDeleted
		 // returns null for that key.
		 ContentValues values = new ContentValues();
		 values.put(KEY_ID, id);
		 values.put(KEY_TITLE, title);
		 values.put(KEY_CONTENTTYPE, contenttype);
		 values.put(KEY_CONTENT, content);
		 values.put(KEY_CREATEDDATE, createddate);
		 open();
		 database.insert(TABLE_NAME, null, values);
		 close();
	 }
	 /**
	  * Counts rows whose title equals the argument exactly; two stored rows titled "Welcome", for
	  * example, give 2. String.valueOf turns a null title into the text "null".
	  */
	 public int checkDuplicate(String title) {
		 open();
		 Cursor cursor = database.rawQuery("SELECT COUNT(*) FROM "+TABLE_NAME+ " WHERE title = ?", new String[] { String.valueOf(title) });
		 if (cursor != null) {
			 cursor.moveToFirst();
		 }
		 // COUNT(*) yields one row, so column 0 holds the count as text, which parseInt turns into
		 // the result.
		 int count = Integer.parseInt(cursor.getString(0)); 
		 cursor.close();
		 close();
		 return count;
	 }

	// PUBLIC METHOD TO CHECK DATABASE 
	 public boolean checkDataBase() 
	 	{
		 File dbFile = new File(DB_PATH + DATABASE_NAME);
		 return dbFile.exists();
	 	}
	 public void removeAllMessages() {
		 open();
		 // Deletes every row but keeps the table.
		 database.delete(TABLE_NAME, null, null);
		 close();
	 }
	 public void deleteTable() {
		 open();
		 // Removes the table and its schema, unlike removeAllMessages, which keeps the table.
		 database.execSQL("DROP TABLE IF EXISTS "+ TABLE_NAME);
		 close();
	 }

// inner class DatabaseOpenHelper
	 private class DatabaseOpenHelper extends SQLiteOpenHelper 
	 {
		// constructor
		 public DatabaseOpenHelper(Context context, String name, 
				 SQLiteDatabase.CursorFactory factory, int version) 
		 {
			 super(context, name, factory, version);
		 } 

		// creates the Deleted table when the database is created
		 @Override
		 public void onCreate(SQLiteDatabase db) 
		 {
			 // query to create a new table named Deleted
			 String createQuery = "CREATE TABLE " + TABLE_NAME + 
					 " (id TEXT, title TEXT, contenttype TEXT, content TEXT, createddate TEXT, itemtype TEXT);" ;

			 db.execSQL(createQuery); // execute the query
		 } // end method onCreate

		 @Override
		 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
		 {
			 db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			 onCreate(db); // call onCreate to create the new table
		 } // end method onUpgrade
	} // end class DatabaseOpenHelper
}
