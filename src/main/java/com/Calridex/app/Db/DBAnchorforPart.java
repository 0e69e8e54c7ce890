/*
 * Wraps the AnchorforPart table in the shared CalriDex database, where each row links a part id
 * (pid) to a pair of anchor coordinates stored as text and an integer anchor type. Callers add
 * rows one at a time with insert, clear the whole table with delete, and read rows through select.
 * The caller must close the Cursor that select returns, while getCount runs select with no filter
 * and closes its own cursor.
 */
package com.Calridex.app.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 配件锚点表 
 *
 */
public class DBAnchorforPart extends SQLiteOpenHelper {

	public static final String TABLENAME = "AnchorforPart";
	public static final String COLUMN_ID = "id";//主键id
	public static final String COLUMN_PID = "pid";//配件id
	public static final String COLUMN_TOX = "tox";//当前锚点的x
	public static final String COLUMN_TOY = "toy";//当前锚点的y
	public static final String COLUMN_FROMX = "fromx";//配件之间关联锚点的x
	public static final String COLUMN_FROMY = "fromy";//配件之间关联锚点的y
	public static final String COLUMN_TOTYPE = "totype";//关联锚点类型

	/**
	 * Every helper in this package opens the same file "CalriDex" at version 2, so onCreate runs
	 * only for whichever helper first creates that file.
	 */
	public DBAnchorforPart(Context context) { //构造函数，参数为上下文
		super(context, "CalriDex", null, 2);
	}
	/**
	 * Any existing table is dropped first, so calling this on a database that already has the
	 * table discards every anchor row.
	 */
	public void onCreate(SQLiteDatabase db) {
		String sql="drop table if exists "+TABLENAME;
		db.execSQL(sql); //删除旧表后重建
		sql = "CREATE TABLE "+TABLENAME+" ( "
		    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
		    + COLUMN_PID + " INTEGER," 
		    + COLUMN_TOX + " TEXT," 
		    + COLUMN_TOY +" TEXT," 
		    + COLUMN_FROMX + " TEXT," 
		    + COLUMN_FROMY +" TEXT,"
		    + COLUMN_TOTYPE +" INTEGER)";
		db.execSQL(sql);
	}
	//数据库版本更新
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) { 
		// The version numbers are ignored; an upgrade simply rebuilds this one table through
		// onCreate, and its rows are lost.
		onCreate(db);
	}
	//插入配件锚点
	public void insert(AnchorforPart_Entity t) { 
		SQLiteDatabase sdb = this.getWritableDatabase(); //得到数据库对象
		// Each row is written in its own transaction; endTransaction in the finally block commits
		// only if setTransactionSuccessful was reached, otherwise the insert is rolled back.
		sdb.beginTransaction(); 
		try {
			ContentValues cv = new ContentValues(); //初始化内容提供类
			cv.put(COLUMN_PID, t.getPid());
			cv.put(COLUMN_TOX, t.getTox());
			cv.put(COLUMN_TOY, t.getToy());
			cv.put(COLUMN_FROMX, t.getFromx());
			cv.put(COLUMN_FROMY, t.getFromy());
			cv.put(COLUMN_TOTYPE, t.getTotype());
			sdb.insert(TABLENAME, null, cv);
			sdb.setTransactionSuccessful(); //设置事务成功完成
		} finally {
			sdb.endTransaction(); //结束事务
		}
		sdb.close(); //关闭数据库对象
	}
	//删除所有锚点
	public void delete() {
		SQLiteDatabase sdb = this.getWritableDatabase(); //得到数据库对象
		String sql = "delete from "+TABLENAME;
		sdb.execSQL(sql);
	}
	//根据条件查询配件锚点
	public Cursor select(String where,String value) {
		SQLiteDatabase db = this.getWritableDatabase(); //得到数据库对象
		Cursor cu = null; //查询结果集合
		String colname = null;
		String[] values = null;
		// where names one column and value gives its argument, e.g. where "pid" with value "7"
		// gives "pid=?" with {"7"}; with both null every row is returned. The id column is not
		// among the returned columns.
		if (where != null) colname = where + "=?";
		if (value != null) {
			values = new String[] { value };
		}
		cu = db.query(TABLENAME, 
			new String[] {COLUMN_PID, COLUMN_TOX, COLUMN_TOY, COLUMN_FROMX, COLUMN_FROMY, COLUMN_TOTYPE },
				colname,values, null, null, null);
		return cu; //返回查询集合
	}
	//获取查询后的总条数
	public int getCount() {
		int iCount = 0;
		// With no filter the count covers every row in the table, and the cursor is closed before
		// returning.
		Cursor cu = select(null,null);
		iCount = cu.getCount();
		cu.close();
		return iCount;
	}
}
