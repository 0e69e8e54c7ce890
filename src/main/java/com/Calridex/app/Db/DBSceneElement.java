/*
 * Stores the positioned elements of each package's scene in the sceneElement table, one row per
 * element with its package, pid, role, layer, scale, rotation, axes and point. insert adds rows
 * one at a time, delete removes them all at once, and updatePoint moves the point of the elements
 * matching a package, pid and role. select returns rows filtered by equality and ordered by layer;
 * getSceneRoleCount calls it, and getScale builds the same kind of filtered, layer-ordered query
 * for the scale column alone.
 */
package com.Calridex.app.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Point;

/**
 * Scene elements of packages, read back in layer order. Shares the "CalriDex" file and version with
 * the other helpers.
 */
public class DBSceneElement extends SQLiteOpenHelper{
	public final static String TABLENAME = "sceneElement";
	public final static String COLUMN_ID = "id";
	public final static String COLUMN_SID = "sid";
	public final static String COLUMN_PACKAGEID = "packageId";
	public final static String COLUMN_PID = "pid";
	public final static String COLUMN_SCALE = "scale";
	public final static String COLUMN_ROTATE= "rotate";
	public static final String COLUMN_BASEPOINT = "basepoint";
	public final static String COLUMN_LAYER = "layer";
	public final static String COLUMN_XAXIS = "xaxis";
	public final static String COLUMN_YAXIS = "yaxis";
	public final static String COLUMN_HIDDEN= "hidden";
	public final static String COLUMN_GENDER = "gender";
	public final static String COLUMN_ROLE = "role";
	
	public final static String COLUMN_SRC = "src";
	
	public final static String COLUMN_REFLECT = "reflect";
	
	public final static String COLUMN_CHANGEABLE = "changeable";
	
	public final static String COLUMN_POINTX = "pointX";
	
	public final static String COLUMN_POINTY = "pointY";
	
	public final static String COLUMN_TYPE = "type";
	
	/**
	 * Projection used by select; getScale reads only the scale column instead.
	 */
	private String[] columns = new String[]{COLUMN_ID,COLUMN_SID,COLUMN_PACKAGEID,COLUMN_PID,COLUMN_SCALE,COLUMN_ROTATE,COLUMN_BASEPOINT,COLUMN_LAYER,
			COLUMN_XAXIS,COLUMN_YAXIS,COLUMN_HIDDEN,COLUMN_GENDER,COLUMN_ROLE,COLUMN_SRC,COLUMN_REFLECT,COLUMN_CHANGEABLE,COLUMN_POINTX,COLUMN_POINTY,COLUMN_TYPE};

	public DBSceneElement(Context context) {
		super(context, "CalriDex", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping first lets onUpgrade rebuild the table by calling this method.
		String dropSql = "drop table if exists " + TABLENAME;
		db.execSQL(dropSql);
		String sql = "Create table " + TABLENAME + " ( " 
				+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ COLUMN_SID + " INTEGER,"
				+ COLUMN_PACKAGEID + " packageId,"
				+ COLUMN_PID + " INTEGER,"
				+ COLUMN_SCALE + " TEXT,"
				+ COLUMN_ROTATE + " TEXT,"
				+ COLUMN_BASEPOINT + " INTEGER,"
				+ COLUMN_LAYER + " INTEGER,"
				+ COLUMN_XAXIS+ " TEXT,"
				+ COLUMN_YAXIS+ " TEXT,"
				+ COLUMN_HIDDEN + " INTEGER,"
				+ COLUMN_GENDER + " INTEGER,"
				+ COLUMN_ROLE + " INTEGER,"
				+ COLUMN_SRC + " TEXT,"
				+ COLUMN_REFLECT + " INTEGER,"
				+ COLUMN_CHANGEABLE
				+ " INTEGER,"
				+ COLUMN_POINTX
				+ " TEXT,"
				+ COLUMN_POINTY
				+ " TEXT,"
				+ COLUMN_TYPE
				+ " INTEGER)";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A version change drops every stored element instead of migrating it.
		String sql = "drop table if exists " + TABLENAME;
		db.execSQL(sql);
		onCreate(db);
	}

	public void insert(SceneElement_Entity element) {
		SQLiteDatabase sdb = getWritableDatabase();
		sdb.beginTransaction();
		try{
			ContentValues cv = new ContentValues();
			// id is left out so SQLite assigns it.
			cv.put(COLUMN_SID, element.getSid());
			cv.put(COLUMN_PACKAGEID, element.getPackageId());
			cv.put(COLUMN_PID, element.getPid());
			cv.put(COLUMN_SCALE, element.getScale());
			cv.put(COLUMN_ROTATE, element.getRotate());
			cv.put(COLUMN_BASEPOINT, element.getBasePoint());
			cv.put(COLUMN_LAYER, element.getLayer());
			cv.put(COLUMN_XAXIS, element.getXaxis());
			cv.put(COLUMN_YAXIS, element.getYaxis());
			cv.put(COLUMN_HIDDEN, element.getHidden());
			cv.put(COLUMN_GENDER, element.getGender());
			cv.put(COLUMN_ROLE, element.getRole());
			cv.put(COLUMN_SRC, element.getSrc());
			cv.put(COLUMN_REFLECT, element.getReflect());
			cv.put(COLUMN_CHANGEABLE, element.getChangeable());
			cv.put(COLUMN_POINTX, element.getPointX());
			cv.put(COLUMN_POINTY, element.getPointY());
			cv.put(COLUMN_TYPE, element.getType());
			sdb.insert(TABLENAME, null, cv);
			sdb.setTransactionSuccessful();
		} finally {
			sdb.endTransaction();
		}
		sdb.close();
	}
	/**
	 * Removes every element of every package in one statement.
	 */
	public void delete() {
		SQLiteDatabase sdb = getWritableDatabase();
		sdb.beginTransaction();
		try {
			String sql = "delete from "+TABLENAME;
			sdb.execSQL(sql);
			sdb.setTransactionSuccessful();
		} finally{
			sdb.endTransaction();
		}
		sdb.close();
	}
	public void updatePoint(Point point, String[] where) {
		SQLiteDatabase sdb = getReadableDatabase();
		sdb.beginTransaction();
		try {
			ContentValues cv = new ContentValues(); 
			cv.put(COLUMN_POINTX, point.x);
			cv.put(COLUMN_POINTY, point.y);
			// where must hold packageId, pid and role in that order to fill the three
			// placeholders; point's integer x and y are stored in the TEXT pointX and pointY
			// columns.
			sdb.update(TABLENAME, cv, COLUMN_PACKAGEID+"=? and "+COLUMN_PID+"=? and "+COLUMN_ROLE+"=?", where);
			sdb.setTransactionSuccessful();
		} finally{
			sdb.endTransaction();
		}
		sdb.close();
	}
	/**
	 * The leading 1=1 keeps the clause valid with no columns, returning all rows; each column adds
	 * an and column=? term bound in order from columnValue. Rows come lowest layer first, and the
	 * caller must close the cursor.
	 */
	public Cursor select(String []column,String[] columnValue){
		SQLiteDatabase sdb = getReadableDatabase();
		String sdefault = " 1=1 ";
		if(column!=null){
			for(int i=0;i<column.length;i++){
				sdefault+="and "+column[i]+"=? ";
			}
		}
		return sdb.query(TABLENAME, columns, sdefault, columnValue, null, null, COLUMN_LAYER);
	}
	
	/**
	 * Unlike select, column must be non-null because it is looped over directly. Returns the scale
	 * of the lowest-layer matching row, parsed as a float from the TEXT column; at least one row
	 * must match.
	 */
	public float getScale(String[] column, String[] value){
		SQLiteDatabase sdb = getReadableDatabase();
		String sdefault = " 1=1 ";
		
		for (String s : column) {
			sdefault += " and " + s + "=?";
		}
		
		Cursor cu = sdb.query(TABLENAME, new String[]{COLUMN_SCALE}, sdefault, value, null, null, COLUMN_LAYER);
		cu.moveToFirst();
		return cu.getFloat(0);
		
		
	}

	public int getSceneRoleCount(String sceneId) {
		// pid 301：角色身体元素
		Cursor cu  = select(new String[]{COLUMN_PACKAGEID,COLUMN_PID} , new String[]{sceneId ,String.valueOf(301) });
		cu.moveToFirst();
		int i = cu.getCount();
		cu.close();
		return i;
	}

}
