/*
 * Manages the basePoint table, which holds one row per pid and sex pair with a scene id, a base
 * point index, text coordinates, a name and an icon. insert adds one row and returns its row id,
 * and delete removes every row for a scene id. The two select methods return open Cursors,
 * filtered either by sex or by column equality, and the caller must close them. getCount counts
 * all rows.
 */
package com.Calridex.app.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 基准点数据库操作
 *
 */

public class DBBasePoint extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "basePoint";
	public static final String COLUMN_SID = "sid";//场景id
	public static final String COLUMN_POINTX = "pointX";//pointX
	public static final String COLUMN_POINTY = "pointY";//pointY
	public static final String COLUMN_PID = "pid";//部件compid
	public static final String COLUMN_SEX = "sex";//性别
	public static final String COLUMN_BASEPOINT = "basePoint";//基准点
	public static final String COLUMN_NAME = "name";//部件名称
	public static final String COLUMN_PIC = "pic";//基准点图标
	
	public DBBasePoint(Context context) { //构造函数，参数为上下文
		// This uses the shared "CalriDex" file at version 2, like the other helpers in this package.
		super(context, "CalriDex", null, 2);
	}

	/**
	 * Dropping before creating means any call through onCreate or onUpgrade clears all base
	 * points.
	 */
	public void onCreate(SQLiteDatabase db) { //创建表
		String dropTabel = "DROP TABLE IF EXISTS "+TABLE_NAME;
		db.execSQL(dropTabel);
		String sql = "CREATE TABLE "+TABLE_NAME+" ( "
		    + COLUMN_SID + " INTEGER," 
		    + COLUMN_PID + " INTEGER," 
		    + COLUMN_BASEPOINT +" INTEGER," 
		    + COLUMN_POINTX + " TEXT," 
		    + COLUMN_POINTY +" TEXT," 
		    + COLUMN_NAME + " TEXT," 
		    + COLUMN_PIC +" TEXT," 
		    + COLUMN_SEX + " INTEGER, " 
		    + "PRIMARY KEY(pid,sex)"
		    + ")";
		db.execSQL(sql);

	} //数据库版本更新
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) { 
		onCreate(db);

	}

	//插入基准点信息
	public long insert(BasePoint_Entity basepoint) { 
		// SQLiteDatabase.insert returns the new row id, or -1 if the row is rejected, for example
		// a second row with the same pid and sex.
		SQLiteDatabase sd = this.getWritableDatabase(); //得到数据库对象
		sd.beginTransaction(); //开始事务
		try {
			ContentValues cv = new ContentValues(); //初始化内容提供类
			cv.put(COLUMN_SID, basepoint.getSid());
			cv.put(COLUMN_PID, basepoint.getPid());
			cv.put(COLUMN_NAME, basepoint.getName());
			cv.put(COLUMN_BASEPOINT, basepoint.getBasePoint());
			cv.put(COLUMN_POINTX, basepoint.getPointX());
			cv.put(COLUMN_POINTY, basepoint.getPointY());
			cv.put(COLUMN_PIC, basepoint.getPic());
			cv.put(COLUMN_SEX, basepoint.getSex());
			sd.setTransactionSuccessful(); //设置事务成功完成
			// The row id is computed before the finally block ends the transaction and closes the
			// database.
			return sd.insert(TABLE_NAME, null, cv);
		} finally {
			sd.endTransaction(); //结束事务
			sd.close(); //关闭数据库对象
		}
	}
	//删除基准点
	public void delete(int sid) {
		SQLiteDatabase sd = this.getWritableDatabase(); //得到数据库对象
		sd.beginTransaction(); //开始事务
		try {
			// sid is an int and is joined straight into the statement, so every row with that
			// scene id is removed in one statement.
			String sql = "delete from "+TABLE_NAME+" where "+COLUMN_SID+" ="+sid;
			sd.execSQL(sql);
			sd.setTransactionSuccessful(); //设置事务成功完成
		} finally {
			sd.endTransaction(); //结束事务
		}
		sd.close(); //关闭数据库对象
	}
	//根据性别查询基准点
	public Cursor select(String sex) {
		SQLiteDatabase sd = this.getReadableDatabase(); //得到数据库对象
		Cursor cu = null;
		// Rows whose sex equals the argument and rows with sex 3 are both returned, e.g. "1"
		// yields sex 1 and sex 3 rows. The name column is not part of the projection.
		cu = sd.query(TABLE_NAME, 
				new String[]{COLUMN_SID, COLUMN_PID, COLUMN_SEX, COLUMN_BASEPOINT, COLUMN_POINTX, COLUMN_POINTY, COLUMN_PIC},
				"SEX = ? or SEX=3", 
				new String[]{sex}, null, null, null);
		return cu;
	}
	//根据条件查询基准点
	public Cursor select(String[] where,String[] value) {
		SQLiteDatabase sd = this.getReadableDatabase(); //得到数据库对象
		// Starting from "1=1" lets each filter be appended with " and ", e.g. where {"sid","pid"}
		// becomes " 1=1  and sid=?  and pid=? ". value must list its arguments in the same order,
		// and where must not be null because the loop iterates over it directly.
		String colname = " 1=1 ";
		for(String str:where){
			colname+=" and "+str+"=? ";
		}
		return sd.query(TABLE_NAME, 
				new String[]{COLUMN_SID, COLUMN_PID, COLUMN_SEX, COLUMN_BASEPOINT, COLUMN_POINTX, COLUMN_POINTY}, 
				colname,
				value, null, null, null);
	}
	
	//获取基准点条数
	public int getCount() {
		SQLiteDatabase sd = this.getReadableDatabase(); //得到数据库对象
		int count = 0;
		Cursor cu = null;
		// Only the row count is used; the projected columns do not affect it.
		cu = sd.query(TABLE_NAME, 
				new String[]{COLUMN_SID, COLUMN_PID, COLUMN_SEX, COLUMN_BASEPOINT, COLUMN_POINTX, COLUMN_POINTY}, 
				null, null, null, null, null);
		count = cu.getCount();
		cu.close();
		return count;
	}

}
