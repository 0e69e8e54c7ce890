/*
 * Stores color entries in the color table, each a picName with red, green and blue integers.
 * insert adds one row, delete clears the table and getCount reports how many rows there are. Each
 * write runs in its own transaction and closes the database afterward.
 */
package com.Calridex.app.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 颜色值数据库操作
 */
public class DBColor extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "color";
	public static final String ID = "id";
	public static final String PIC_NAME = "picName";// 配置说明, sid
	public static final String COLOR_RED = "colorRed";// 红色
	public static final String COLOR_GREEN = "colorGreen";// 绿色
	public static final String COLOR_BLUE = "colorBlue";// 蓝色

	public DBColor(Context context) { //构造函数，参数为上下文
		// This uses the shared "CalriDex" file at version 2, like the other helpers in this package.
		super(context, "CalriDex", null, 2);
	}

	public void onCreate(SQLiteDatabase db) {
		// Dropping first means onCreate also empties the table when onUpgrade calls it.
		String dropSql = "DROP TABLE IF EXISTS "+TABLE_NAME;
		db.execSQL(dropSql);
		String Sql = "CREATE TABLE "+TABLE_NAME+" ( "
				+ ID+"  INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ PIC_NAME + " TEXT,"
				+ COLOR_RED + " INTEGER,"
				+ COLOR_GREEN + " INTEGER,"
				+ COLOR_BLUE + " INTEGER" 
				+ ")";
		db.execSQL(Sql);
	}
	//数据库版本更新
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) { 
		// An upgrade discards every color row.
		String dropSql = "DROP TABLE IF EXISTS "+TABLE_NAME;
		db.execSQL(dropSql);
		onCreate(db);
	}
	//插入数据
	public void insert(Color_Entity entity) { 
		SQLiteDatabase db = this.getWritableDatabase(); //得到数据库对象
		db.beginTransaction(); //开始事务
		try {
			ContentValues cv = new ContentValues(); //初始化内容提供类
			cv.put(PIC_NAME, entity.getPicName());
			cv.put(COLOR_RED, entity.getColorRed());
			// Values are keyed by column name, so putting blue before green does not change which
			// column receives which value.
			cv.put(COLOR_BLUE, entity.getColorBlue());
			cv.put(COLOR_GREEN, entity.getColorGreen());
			db.insert(TABLE_NAME, null, cv);
			db.setTransactionSuccessful(); //设置事务成功完成
		} finally {
			db.endTransaction(); //结束事务
		}
		db.close(); //关闭数据库对象
	}
	//删除所有数据
	public void delete() {
		SQLiteDatabase db = this.getWritableDatabase(); //得到数据库对象
		db.beginTransaction(); //开始事务
		try {
			// With no WHERE clause every row is removed. Under AUTOINCREMENT, SQLite still keeps
			// the highest id it has used, so new rows do not restart at 1.
			String sql = "delete from "+TABLE_NAME;
			db.execSQL(sql);
			db.setTransactionSuccessful(); //设置事务成功完成
		} finally {
			db.endTransaction(); //结束事务
		}
		db.close(); //关闭数据库对象
	}
	//表中数据条数
	public int getCount() {
		SQLiteDatabase db = this.getWritableDatabase(); //得到数据库对象
		int count = 0;
		Cursor cu = null;
		// Only the id column is fetched, since just the row count is needed.
		cu = db.query(TABLE_NAME, new String[]{ID}, null, null, null, null, null);
		count = cu.getCount();
		cu.close();
		return count;
	}
}
