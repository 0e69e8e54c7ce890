/*
 * Manages the default_role table, which holds default characters. Each row has a gender, a
 * background, text values for each facial and body feature and for head wear, a screenshot and an
 * image name. query returns a Cursor over all columns filtered by column equality, and the caller
 * must close it. insert writes one FaceDetail_Entity as a new row and lets roleId be assigned
 * automatically.
 */
package com.Calridex.app.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 默认人物数据库操作
 */
public class DBDefaultRole extends SQLiteOpenHelper {
	public static final String TABLENAME = "default_role";
	public static final String COLUMN_ROLEID = "roleId";//主键ID
	public static final String COLUMN_GENDER = "gender";//性别
	public static final String COLUMN_USER_BACKGROUND = "userBackground";//用户背景
	public static final String COLUMN_FRONT_HAIR = "frontHair";//前发
	public static final String COLUMN_GLASS = "glass";//眼镜
	public static final String COLUMN_NAME = "name";//判断的是哪个
	public static final String COLUMN_EYEBROWN = "eyeBrown";//眉毛
	public static final String COLUMN_EYE = "eye";	//眼睛
	public static final String COLUMN_NOSE = "nose";//鼻子
	public static final String COLUMN_SKIN_COLOR = "skinColor";//肤色
	public static final String COLUMN_MOUTH = "mouth";//嘴巴
	public static final String COLUMN_EXPRESSIONL = "expression";//表情
	public static final String COLUMN_FACE = "face";	//脸型
	public static final String COLUMN_BEHIND_HAIR = "behindHair";//后面头发
	public static final String COLUMN_OVERBODY  = "overbody"	;//人体
	public static final String COLUMN_HEAD_WEAR = "headWear";//头饰
	public static final String COLUMN_SCREENSHOT = "screenshot";//人物图片
	public static final String COLUMN_IMGNAME = "imgname";//8个部件
	
	public DBDefaultRole(Context context) {
		super(context, "CalriDex", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping first means onCreate and onUpgrade both clear all stored roles.
		String dropSql = "drop table if exists " + TABLENAME;
		db.execSQL(dropSql);
		String sql = " CREATE TABLE " + TABLENAME + " ( "
			+ COLUMN_ROLEID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
			+ COLUMN_GENDER + " TEXT,"
			+ COLUMN_USER_BACKGROUND + " TEXT,"
			+ COLUMN_FRONT_HAIR + " TEXT,"
			+ COLUMN_GLASS + " TEXT,"
			+ COLUMN_NAME + " TEXT,"
			+ COLUMN_EYEBROWN + " TEXT,"
			+ COLUMN_EYE + " TEXT,"
			+ COLUMN_NOSE + " TEXT,"
			+ COLUMN_SKIN_COLOR + " TEXT,"
			+ COLUMN_MOUTH + " TEXT,"
			+ COLUMN_EXPRESSIONL + " TEXT,"
			+ COLUMN_FACE + " TEXT,"
			+ COLUMN_BEHIND_HAIR + " TEXT,"
			+ COLUMN_OVERBODY + " TEXT,"
			+ COLUMN_HEAD_WEAR + " TEXT,"
			+ COLUMN_SCREENSHOT + " TEXT,"
			+ COLUMN_IMGNAME + " TEXT"
			+ ")";
		db.execSQL(sql);
		
	}
	//数据库版本更新
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		String dropSql = "drop table if exists " + TABLENAME;
		db.execSQL(dropSql);
		onCreate(db);
	}
	
	//根据条件查询数据库
	public Cursor query(String[] where,String[] value) {
		SQLiteDatabase sdb = this.getReadableDatabase();
		// With a null where, every row is returned, e.g. where {"gender"} with value {"1"} becomes
		// " 1=1  and gender=? ". The null projection returns all columns, roleId included. The
		// database is left open because the returned cursor still reads from it.
		String sql = " 1=1 ";
		if(where != null) {
			for(String str:where){
				sql+=" and "+str+"=? ";
			}
		}
		return sdb.query(TABLENAME, null,sql ,value , null, null, null, null);
	}
	
	//插入人物默认数据库
	public void insert(FaceDetail_Entity entity) { 
		SQLiteDatabase sdb = this.getWritableDatabase(); //得到数据库对象
		sdb.beginTransaction();
		try {
			// roleId is never put, so AUTOINCREMENT assigns it. The row id from insert is not
			// passed back to the caller.
			ContentValues cv = new ContentValues(); //初始化内容提供类
			cv.put(COLUMN_NAME,entity.getName());
			cv.put(COLUMN_GENDER,entity.getGender());
			cv.put(COLUMN_FRONT_HAIR,entity.getFrontHair());
			cv.put(COLUMN_GLASS,entity.getGlass());
			cv.put(COLUMN_EYEBROWN,entity.getEyeBrown());
			cv.put(COLUMN_EYE,entity.getEye());
			cv.put(COLUMN_NOSE,entity.getNose());
			cv.put(COLUMN_SKIN_COLOR,entity.getSkinColor());
			cv.put(COLUMN_MOUTH,entity.getMouth());
			cv.put(COLUMN_EXPRESSIONL,entity.getExpression());
			cv.put(COLUMN_FACE,entity.getFace());
			cv.put(COLUMN_BEHIND_HAIR,entity.getBehindHair());
			cv.put(COLUMN_OVERBODY,entity.getOverbody());
			cv.put(COLUMN_HEAD_WEAR,entity.getHeadWear());
			cv.put(COLUMN_USER_BACKGROUND,entity.getUserBackground());	
			cv.put(COLUMN_SCREENSHOT,entity.getScreenshot());
			cv.put(COLUMN_IMGNAME,entity.getImgName());
			sdb.insert(TABLENAME, null, cv);
			// The row is committed only if this line is reached before endTransaction; otherwise
			// it is rolled back.
			sdb.setTransactionSuccessful(); 
		} finally {
			sdb.endTransaction();
		}
		sdb.close();
	}
}
