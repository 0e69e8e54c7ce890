/*
 * Defines the schema of the shared CalriDex database. onCreate creates eight tables in one pass:
 * anchors, base points, material, color, face detail, package groups, scene elements and scene
 * shares. onUpgrade drops those same eight tables and then calls onCreate to rebuild them. No rows
 * are read or written here; the other helpers in the package open the same file name and version
 * and work on these tables.
 */
package com.Calridex.app.Db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 基础数据库
 */
public class DBBaseData extends SQLiteOpenHelper {
	
	@SuppressWarnings("unused")
	private Context context;//初始化数据库时用

	public DBBaseData(Context context) { //构造函数，参数为上下文
		super(context, "CalriDex", null, 2);
		this.context = context;
	}

	/**
	 * Unlike the per-table helpers, this does not drop anything first, so it expects none of these
	 * tables to exist yet. SQLiteOpenHelper calls it only when the database file is being created.
	 */
	public void onCreate(SQLiteDatabase db) { //创建表
		
		//配件锚点
		String sql = "CREATE TABLE AnchorforPart ( "
			    + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			    + "pid INTEGER," 
			    + "tox TEXT," 
			    + "toy TEXT," 
			    + "fromx TEXT," 
			    + "fromy TEXT,"
			    + "totype INTEGER" +
			    ")";
		db.execSQL(sql);
		
		//基准点
		sql = "CREATE TABLE basePoint ( "
		    + "sid INTEGER," 
		    + "pid INTEGER," 
		    + "basePoint INTEGER," 
		    + "pointX TEXT," 
		    + "pointY TEXT," 
		    + "name TEXT," 
		    + "pic TEXT,"
		    + "sex INTEGER, " 
		    + "PRIMARY KEY(pid,sex)"
		    + ")";
		db.execSQL(sql);
		
		//素材对照表
		sql = "CREATE TABLE Material ( "
			 + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			 + "mSid INTEGER, "// 素材compid
			 + "mPid INTEGER, " // 部件compid
			 + "isParent INTEGER, " // 是否有父素材
			 + "mGender INTEGER, " // 素材性别
			 + "mPicSrc TEXT, " // 图片地址
			 + "mThumbnail TEXT, " 
			 + "imgUrl TEXT, "
			 + "thumbnailUrl TEXT, " 
			 + "orderId INTEGER,"
			 + "parentId INTEGER" 
		     + ") ";	
		db.execSQL(sql);
		
		//颜色值对照表
		sql = "CREATE TABLE color ( "
			 + "id  INTEGER PRIMARY KEY AUTOINCREMENT,"
			 + "picName TEXT,"// 说明, sid
			 + "colorRed INTEGER," // 红色
			 + "colorGreen INTEGER," // 绿色
			 + "colorBlue INTEGER" // 蓝色
		     + ")";
		db.execSQL(sql);
		
		//人物表（图文分表）
		String DBFaceDetail_sql = 
		 " CREATE TABLE faceDetail ( "
		+ "roleId INTEGER PRIMARY KEY AUTOINCREMENT," 
		+ "gender INTEGER,"
		+ "frontHair TEXT," 
		+ "glass TEXT,"
		+ "name TEXT,"
		+ "eyeBrown TEXT,"
		+ "eye TEXT,"
		+ "nose TEXT,"
		+ "skinColor TEXT,"
		+ "mouth TEXT," 
		+ "expression TEXT,"
		+ "face TEXT," 
		+ "behindHair TEXT,"
		+ "overbody TEXT,"
		+ "imgname TEXT,"
		+ "islead INTEGER" + ")";
		db.execSQL(DBFaceDetail_sql);
		
		//Package多 表
		sql = "CREATE TABLE PackageMulti ( "
 		 	 + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
 		 	 + "packcgetype INTEGER,"// 套餐类型
 			 + "description TEXT,"// 说明
 			 + "tag TEXT," // 标签
 			 + "backgroundSid TEXT" // 背景sid
 		     + ")";
		db.execSQL(sql);
		
		//场景兼图文配件
		sql = "Create table sceneElement ( "
			 + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			 + "sid INTEGER,"// 场景id
			 + "packageId packageId," // 配件 id
			 + "pid INTEGER," // 素材compid
			 + "scale TEXT," // 缩放倍数
			 + "rotate TEXT," // 旋转角度
			 + "basepoint INTEGER," // 基准点
			 + "layer INTEGER," // 叠加层次
			 + "xaxis TEXT," // x坐标
			 + "yaxis TEXT," // y坐标
			 + "hidden INTEGER," // 隐藏显示
			 + "gender INTEGER,"//性别
			 + "role INTEGER,"// 类型(1 1(背景)2（部件）3（表情）)
		     + "src TEXT,"// 图片路径
			 + "reflect INTEGER,"// 镜像 1 正像 -1 镜像
			 + "changeable INTEGER,"//是否可换 1 可换 0 不可换
			 + "pointX TEXT,"//真实坐标 X轴
			 + "pointY TEXT,"//真实坐标 Y轴
			 + "type INTEGER" // 类型(都是0)
		     + ")";
		db.execSQL(sql);
		
		//场景兼漫画表
		sql = " CREATE TABLE sceneShare ( "
		 	 + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
		 	 + "sid TEXT,"
		 	 + "description TEXT,"
		 	 + "src TEXT"
			 + ")";
		db.execSQL(sql);
		
	} 

	// 数据库版本更新
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) {
		// Drops every table that onCreate creates, in the same order, so an upgrade from any older
		// version empties all eight tables. "if exists" keeps a drop from failing when a table was
		// never created.
		String sql = "drop table if exists AnchorforPart";// 配件锚点
		db.execSQL(sql);
		
		sql = "drop table if exists basePoint";// 基准点
		db.execSQL(sql);
		
		sql = "drop table if exists Material";// 素材对照表
		db.execSQL(sql);

		sql = "drop table if exists color";// 颜色值对照表
		db.execSQL(sql);

		sql = "drop table if exists faceDetail";
		db.execSQL(sql);
		
		sql = "drop table if exists PackageMulti";// 多表
		db.execSQL(sql);
		
		sql = "drop table if exists sceneElement";// 场景兼图文配件
		db.execSQL(sql);
		
		sql = "drop table if exists sceneShare";// 场景兼漫画表
		db.execSQL(sql);
		
		// The tables are rebuilt only after all the drops, so each CREATE TABLE runs against a
		// name that is now free.
		onCreate(db);
	}

}
