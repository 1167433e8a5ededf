package com.syleno.apps.utility.notebook;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores notebooks in a single table: id, name, cover index and page index. Every method opens and
 * closes its own database connection.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "NotebookDB";
	private static final String NOTEBOOK_TABLE = "NOTEBOOKS";

	public DatabaseHelper(Context context) {
		// The schema version is 1. Raising it calls onUpgrade, which does nothing, so onCreate
		// changes never reach an existing database.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// An INTEGER PRIMARY KEY column is filled in by SQLite when an insert leaves it out, as
		// addNotebook does.
		db.execSQL("CREATE TABLE " + NOTEBOOK_TABLE + " ("
				+ Constants.FIELD_ID + " INTEGER PRIMARY KEY, " + Constants.FIELD_NAME + " TEXT, "
				+ Constants.FIELD_COVER + " INTEGER, " + Constants.FIELD_PAGE + " INTEGER)");
		
		// Add a sample entry
		ContentValues cv = new ContentValues();
		// The seed row uses cover 0 and page 0, the first entries of the cover and page resource
		// arrays.
		cv.put(Constants.FIELD_ID, 1);
		cv.put(Constants.FIELD_NAME, "Notebook " + 1);
		cv.put(Constants.FIELD_COVER, 0);
		cv.put(Constants.FIELD_PAGE, 0);
		db.insert(NOTEBOOK_TABLE, null, cv);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
	
	/** Check if there are any notebooks
	 * 
	 * @return true if there are no entries, false if otherwise
	 */
	public boolean isEmpty() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * from " + NOTEBOOK_TABLE, null);
		boolean isEmpty = (cursor.getCount() == 0);
		cursor.close();
		db.close();
		return isEmpty;
	}
	
	/** Check if an entry with the specified name exists
	 * 
	 * @param name entry to be searched
	 * @return true if entry exists, false if otherwise
	 */
	public boolean checkName(String name) {
		boolean isFound = false;
		SQLiteDatabase db = this.getWritableDatabase();
		// The name is passed as a bound argument, so quotes in it need no escaping.
		Cursor cursor = db.rawQuery("SELECT " + Constants.FIELD_NAME + " FROM " + NOTEBOOK_TABLE + " WHERE " + Constants.FIELD_NAME + "=?", new String[] { String.valueOf(name) });
		if (cursor.getCount() > 0)
			isFound = true;
		cursor.close();
		db.close();
		return isFound;
	}
	
	/** Add a new entry
	 * 
	 * @param name name of notebook
	 * @param cover unique number for cover image
	 * @param page unique number for paper image
	 * @return id of new entry
	 */
	public int addNotebook(String name, int cover, int page) {
		int id = -1;
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(Constants.FIELD_NAME, name);
		cv.put(Constants.FIELD_COVER, cover);
		cv.put(Constants.FIELD_PAGE, page);
		db.insert(NOTEBOOK_TABLE, null, cv);
		
		// The new id is found again by name. With duplicate names the newest row, which has the
		// highest id, wins, and -1 means no row matched.
		Cursor cursor = db.rawQuery("SELECT " + Constants.FIELD_ID + " FROM " + NOTEBOOK_TABLE + " WHERE " + Constants.FIELD_NAME + "=? ORDER BY " + Constants.FIELD_ID + " DESC", new String[] { name });
		if (cursor.moveToNext())
			id = cursor.getInt(0);
		cursor.close();
		db.close();
		return id;
	}
	
	/** Rename an entry
	 * 
	 * @param id of entry to be changed
	 * @param newName new name of the entry
	 */
	public void changeName(int id, String newName) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues cv = new ContentValues();
		cv.put(Constants.FIELD_NAME, newName);
		db.update(NOTEBOOK_TABLE, cv, Constants.FIELD_ID +"='" + id + "'", null);
		db.close();
	}
	
	/** Delete an entry
	 * 
	 * @param id of entry to be deleted
	 */
	public void deleteNotebook(int id) {
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes only the row with this id, so a notebook of the same name stays.
		db.delete(NOTEBOOK_TABLE, Constants.FIELD_ID + "=?", new String[] { String.valueOf(id) });
		db.close();
	}
	
	/** Load all entries in database
	 * 
	 * @return array of ContentValues (one row is one entry)
	 */
	public ContentValues[] loadNotebooks() {
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + NOTEBOOK_TABLE, null);
		// The array is sized from the row count, so an empty table gives a zero-length array,
		// never null.
		ContentValues[] arr_cv = new ContentValues[cursor.getCount()];
		
		int ctr = 0;
		while (cursor.moveToNext()) {
			arr_cv[ctr] = readRow(cursor);
			ctr++;
		}
		cursor.close();
		db.close();
		return arr_cv;
	}
	
	/** Load an entry
	 * 
	 * @param name specifies the entry to be returned
	 * @return the first entry with that name, or null if there is none
	 */
	public ContentValues loadNotebook(String name) {
		ContentValues cv = null;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM " + NOTEBOOK_TABLE + " WHERE " + Constants.FIELD_NAME + "=?", new String[] { String.valueOf(name) });
		if (cursor.moveToNext())
			cv = readRow(cursor);
		cursor.close();
		db.close();
		return cv;
	}
	
	/** The cursor's current row, as loadNotebooks and loadNotebook return it */
	private static ContentValues readRow(Cursor cursor) {
		ContentValues cv = new ContentValues();
		// The id is stored as a String, while cover and page are stored as Integers.
		cv.put(Constants.FIELD_ID, cursor.getString(cursor.getColumnIndex(Constants.FIELD_ID)));
		cv.put(Constants.FIELD_NAME, cursor.getString(cursor.getColumnIndex(Constants.FIELD_NAME)));
		cv.put(Constants.FIELD_COVER, cursor.getInt(cursor.getColumnIndex(Constants.FIELD_COVER)));
		cv.put(Constants.FIELD_PAGE, cursor.getInt(cursor.getColumnIndex(Constants.FIELD_PAGE)));
		return cv;
	}

}
