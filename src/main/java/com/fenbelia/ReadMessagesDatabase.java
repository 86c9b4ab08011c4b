/*
 * Stores message records in one SQLite table of six text columns and returns them as a list of
 * string maps keyed by column name. Each query or write method opens a writable connection through
 * the inner SQLiteOpenHelper subclass, runs one statement, then closes it, so callers need not
 * call open or close around them. The helper creates the table on first creation of the database
 * and, on a version change, drops and recreates it, discarding its rows. checkDataBase only tests
 * for a file at a fixed path and never touches the connection.
 */
package com.fenbelia;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("SdCardPath")
public class ReadMessagesDatabase{


/**
 * checkDataBase joins this with DATABASE_NAME, while the helper finds its own file through the
 * Context.
 */
private  static String DB_PATH = "/data/data/com.eap/databases/";
private static final String DATABASE_NAME = "Read_Message_Database";
private static final String TABLE_NAME="Read";
private SQLiteDatabase database; // database object
private DatabaseOpenHelper databaseOpenHelper; // database helper

private static final String KEY_ID="id";
private static final String KEY_TITLE="title";
private static final String KEY_CONTENTTYPE="contenttype";
private static final String KEY_CONTENT="content";
private static final String KEY_CREATEDDATE="createddate";

private static final String KEY_ITEMTYPE="itemtype";
private static final String KEY_READ="read";


// public constructor
public ReadMessagesDatabase(Context context)
{
    // Version 1 is passed here; raising it makes onUpgrade run on the next open.
    databaseOpenHelper =
         new DatabaseOpenHelper(context, DATABASE_NAME, null, 1);

}

// open the database connection
public void open() throws SQLException {
    database = databaseOpenHelper.getWritableDatabase();
}

public void close() {
    if (database != null)
     database.close(); // close the database connection
}



public ArrayList<HashMap<String,String>> getAllRead() {
ArrayList<HashMap<String,String>> readArray = new ArrayList<HashMap<String,String>>();
this.open();
String selectQuery = "SELECT  * FROM "+TABLE_NAME;
Cursor cursor = database.rawQuery(selectQuery, null);

// An empty table makes moveToFirst return false, so the method returns an empty list rather than
// null.
if (cursor.moveToFirst()) {
    do {
        HashMap<String,String> map= new HashMap<String,String>();
        // Indexes 0 to 5 follow the column order of the CREATE TABLE statement in onCreate, so any
        // schema change must keep that order.
        map.put(KEY_ID, cursor.getString(0));
        map.put(KEY_TITLE, cursor.getString(1));
        map.put(KEY_CONTENTTYPE, cursor.getString(2));
        map.put(KEY_CONTENT, cursor.getString(3));
        map.put(KEY_CREATEDDATE, cursor.getString(4));
        map.put(KEY_ITEMTYPE, cursor.getString(5));

        readArray.add(map);
    } while (cursor.moveToNext());
}
cursor.close();

close();

return readArray;
}
/**
 * No primary key or unique constraint is declared, so calling this twice with the same id stores
 * two rows.
 */
public void addRead(String id,String title,String contentType,String content,String createddate,String itemtype) {
ContentValues newRead = new ContentValues();
newRead.put(KEY_ID, id);
newRead.put(KEY_TITLE, title);
newRead.put(KEY_CONTENTTYPE, contentType);
newRead.put(KEY_CONTENT, content);
newRead.put(KEY_CREATEDDATE, createddate);
newRead.put(KEY_ITEMTYPE, itemtype);

open();               
database.insert(TABLE_NAME, null, newRead);
close();
}
/**
 * This overload leaves itemtype unset, so the column stays NULL and getAllRead puts null under
 * that key.
 */
public void addRead(String id,String title,String contentType,String content,String createddate) {
ContentValues newRead = new ContentValues();
newRead.put(KEY_ID, id);
newRead.put(KEY_TITLE, title);
newRead.put(KEY_CONTENTTYPE, contentType);
newRead.put(KEY_CONTENT, content);
newRead.put(KEY_CREATEDDATE, createddate);
open();               
database.insert(TABLE_NAME, null, newRead);
close();
}
private class DatabaseOpenHelper extends SQLiteOpenHelper {
    // call superclass constructor
    public DatabaseOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {

        String createQuery = "CREATE TABLE "+TABLE_NAME +" (id TEXT, title TEXT, contenttype TEXT, content TEXT, createddate TEXT, itemtype"
            + " TEXT" + ");";

        db.execSQL(createQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS "+TABLE_NAME);
        // Create tables again
        onCreate(db);
    }
}
    /**
     * Returns true only when a file exists at that exact path.
     */
    public boolean checkDataBase() {
           boolean checkDBOut=false;
           String myPathOut = DB_PATH + DATABASE_NAME;
           File f= new File (myPathOut);
           if(f.exists())
           {
               checkDBOut=true;
           }
           return checkDBOut;
}
    
    
    /**
     * Removes every row but keeps the table, so later inserts work without reopening or recreating
     * anything.
     */
    public void removeAllMessages(){
        this.open();
        String deleteQuery = "DELETE FROM "+TABLE_NAME;
    	database.execSQL(deleteQuery);  
    	this.close();
    }
    
    /**
     * Unlike removeAllMessages this removes the table itself; onCreate runs only when the database
     * is first created, so a later open does not bring the table back.
     */
    public void deleteTable(){
        this.open();
        String dropQuery = "DROP TABLE IF EXISTS "+TABLE_NAME;
    	database.execSQL(dropQuery);  
    	this.close();
    }
    
    
}
