/*
 * Stores shared-scene rows (sid, src, description) in an SQLite table and hands them back as
 * cursors. The helper opens the database file CalriDex at version 2, the same name and version
 * DBSceneTemp passes. onCreate builds the table, and onUpgrade drops and rebuilds it, so an
 * upgrade discards existing rows. Callers add rows with insert, read them with select and remove
 * them by id with delete.
 */
package com.Calridex.app.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBSceneShare extends SQLiteOpenHelper {
	
	public static final String TABLENAME = "sceneShare";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_SID = "sid";
	public static final String COLUMN_SRC = "src";
	public static final String COLUMN_DESCRIPTION = "description";
	
	public DBSceneShare(Context context) {
        super(context, "CalriDex", null, 2);
    }  
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping first means onCreate still works when a table of this name already exists.
		String dropTableSql = "drop table if exists " + TABLENAME;
		db.execSQL(dropTableSql);
		
		// SQLite assigns id on insert; the three text columns have no NOT NULL constraint, so they
		// may hold null.
		String sql = " CREATE TABLE " + TABLENAME + " ( "
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_SID + " TEXT,"
				+ COLUMN_DESCRIPTION + " TEXT,"
				+ COLUMN_SRC + " TEXT)";

		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String dropTableSql = "drop table if exists " + TABLENAME;
        db.execSQL(dropTableSql);
        onCreate(db);
	}
	
	
	/**
	 * A non-null id returns at most that one row, and null returns every row ordered by id. The
	 * caller owns the returned cursor and must close it.
	 */
	public Cursor select(String id){
		SQLiteDatabase sdb = getReadableDatabase();
		Cursor cursor;
		if(id!=null)
		cursor = sdb.query(TABLENAME, new String[] { COLUMN_ID,COLUMN_SID,COLUMN_SRC,COLUMN_DESCRIPTION }, COLUMN_ID+" = ? ", new String[]{id}, null, null, null);
		else
		cursor = sdb.query(TABLENAME, new String[] { COLUMN_ID,COLUMN_SID,COLUMN_SRC,COLUMN_DESCRIPTION }, null, null, null, null, COLUMN_ID);
		return cursor;
	}
	
	public void insert(String sid,String src,String description){
		SQLiteDatabase sdb = this.getReadableDatabase();
		sdb.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_SID, sid);
			cv.put(COLUMN_SRC, src);
			cv.put(COLUMN_DESCRIPTION, description);
			sdb.insert(TABLENAME, null, cv);
			sdb.setTransactionSuccessful();
		} finally {
			sdb.endTransaction();
		}
		sdb.close();
		
	}
	
	/**
	 * The id is bound as an argument rather than joined into the SQL text; an id that matches no
	 * row deletes nothing.
	 */
	public void delete(String id){
		SQLiteDatabase sdb = this.getWritableDatabase();
		sdb.beginTransaction();
		try {
			String where = COLUMN_ID+"=?";
			String sql = "delete from "+ TABLENAME +" where " +where;
			sdb.execSQL(sql, new Object[]{id});
			sdb.setTransactionSuccessful();
		} finally {
			sdb.endTransaction();
		}
	}

	
}
