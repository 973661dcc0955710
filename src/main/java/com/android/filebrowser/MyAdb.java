/*
 * Opens filebrowser.db and creates the single fileset table on first use. getFileSet reads every
 * row, insertFileSet adds a row, and updateFileSet rewrites the row whose _ID matches.
 */
package com.android.filebrowser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 设置数据库: one row holding the view settings that MyFile reads at start and set() stores.
 */
public class MyAdb extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "filebrowser.db";
	private static final String TABLE_NAME = "fileset";

	public MyAdb(Context context) {
		// Schema version 1. Because onUpgrade does nothing, raising this number would leave the
		// existing table untouched.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_NAME
				+ " (_ID INTEGER PRIMARY KEY AUTOINCREMENT, ISZOOM INTEGER, ISLIST INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public Cursor getFileSet() {
		// Returns all columns of all rows in no set order. The caller owns the cursor and must
		// close it.
		return getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, null);
	}

	/**
	 * No check for an existing row is made, so calling this twice leaves two rows.
	 */
	public void insertFileSet(int isZoom, int islist) {
		getWritableDatabase().insert(TABLE_NAME, null, values(isZoom, islist));
	}

	// Returns the number of rows changed; 0 means nothing was stored.
	public int updateFileSet(int id, int isZoom, int islist) {
		// The id is bound as a string argument and compared against _ID.
		return getWritableDatabase().update(TABLE_NAME, values(isZoom, islist), "_ID = ?",
				new String[] { String.valueOf(id) });
	}

	private ContentValues values(int isZoom, int islist) {
		ContentValues cv = new ContentValues();
		cv.put("ISZOOM", isZoom);
		cv.put("ISLIST", islist);
		return cv;
	}
}
