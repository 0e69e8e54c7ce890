/*
 * Keeps a list of package ids in the sceneTemp table, so callers can record a package and later
 * ask whether it is present or how many rows exist. It uses the same CalriDex file and version as
 * DBSceneShare, and an upgrade drops the table. getCount and hasPackageId both go through select
 * and close the cursor themselves.
 */
package com.Calridex.app.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBSceneTemp extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "sceneTemp";    
    public static final String COLUMN_ID = "id";
    public static final String COLUMN_PACKAGEID = "packageId";

	public DBSceneTemp(Context context) {
        super(context, "CalriDex", null, 2);
       } 
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		String dropTableSql = "drop table if exists " + TABLE_NAME;
		db.execSQL(dropTableSql);
		
		String sql = " CREATE TABLE " + TABLE_NAME + " ( "
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_PACKAGEID + " TEXT)";

		db.execSQL(sql);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String dropTableSql = "drop table if exists " + TABLE_NAME;
        db.execSQL(dropTableSql);
        onCreate(db);
	}
	
		public void insert(String packageId){
			SQLiteDatabase sdb = this.getWritableDatabase();
			sdb.beginTransaction();
			try {
				ContentValues cv = new ContentValues();
				cv.put(COLUMN_PACKAGEID, packageId);
				sdb.insert(TABLE_NAME, null, cv);
				sdb.setTransactionSuccessful();
			} finally {
				sdb.endTransaction();
			}
			sdb.close();	
		}
		
	public int getCount(){
		Cursor cursor=select(null);
		int count=cursor.getCount();
		cursor.close();
		return count;
		
	}	
	/**
	 * The fixed 1=1 clause lets the package condition be appended with "and". A null array returns
	 * every row, while a one-element array binds its value to the single placeholder; for example
	 * {"p7"} gives the clause " 1=1 and packageId=? ". An empty column array selects every column.
	 */
	public Cursor select(String[] packageId){
		SQLiteDatabase sdb = this.getReadableDatabase();
		String where=" 1=1 ";
		if(packageId!=null){
			where= (where+"and "+ COLUMN_PACKAGEID+"=? " );
		}

		return sdb.query(TABLE_NAME, new String[] { }, where, packageId, null, null, null);
	}
	public boolean hasPackageId(String packageId){
		Cursor cursor=select(new String[]{packageId});
		boolean has=cursor.getCount()>0;
		cursor.close();
		return has;
	}
	
}
