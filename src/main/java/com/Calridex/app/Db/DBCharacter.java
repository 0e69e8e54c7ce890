/*
 * Manages the Material table, where each row ties a material id (mSid) to a part id (mPid), a
 * gender, a parent material, an order value and local and network image and thumbnail paths.
 * insert adds one row, while upadat and delete rewrite or remove the rows that match
 * column-equality filters. select, selectSubExpression and isNullUrl read rows back through the
 * shared columns projection. A set of string constants names body parts and gives each its numeric
 * part id as a string.
 */
package com.Calridex.app.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 素材数据库操作
 */
public class DBCharacter extends SQLiteOpenHelper {
	public static final String TABLE_NAME = "Material";
	public static final String COLUMN_ID = "id";
	public static final String COLUMN_MSID = "mSid";//素材compid
	public static final String COLUMN_MPID = "mPid";//部件compid
	public static final String COLUMN_ISPARENT = "isParent";//是否有父素材
	public static final String COLUMN_MGENDER = "mGender";//对应性别
	public static final String COLUMN_MPICSRC = "mPicSrc";//素材地址
	public static final String COLUMN_MTHUMBNAIL = "mThumbnail";//缩略图地址
	public static final String COLUMN_IMGURL = "imgUrl";//网络图片地址
	public static final String COLUMN_ORDERID = "orderId";//图片顺序
	public static final String COLUMN_PARENTID = "parentId";//父素材
	public static final String COLUMN_THUMBNAILURL = "thumbnailUrl";//网络缩略图地址
	//素材compid
	public static final String BODY = "body";
	public static final String LEFT_ARM = "leftarm";
	public static final String RIGHT_ARM = "rightarm";
	public static final String LEFT_LEG = "leftleg";
	public static final String RIGHT_LEG = "rightleg";
	public static final String LEFT_FOREARM = "leftforearm";
	public static final String RIGHT_FOREARM = "rightforearm";
	public static final String LEFT_FOOT = "leftfoot";
	public static final String RIGHT_FOOT = "rightfoot";
	public static final String LEFT_PALM = "leftpalm";
	public static final String RIGHT_PALM = "rightpalm";
	
	public static final String BODY_ID = "18";//身体
	public static final String LEFT_ARM_ID = "20";//左上臂
	public static final String RIGHT_ARM_ID = "24";//右上臂
	public static final String LEFT_LEG_ID = "23";//左大腿
	public static final String RIGHT_LEG_ID = "32";//右大腿
	public static final String LEFT_FOREARM_ID = "22";//左前臂
	public static final String RIGHT_FOREARM_ID = "26";//右前臂
	public static final String LEFT_FOOT_ID = "21";//左小腿
	public static final String RIGHT_FOOT_ID = "25";//右小腿
	public static final String LEFT_PALM_ID = "28";//左手掌
	public static final String RIGHT_PALM_ID = "29";//右手掌
	
	/**
	 * Every query in this class uses this projection, so the returned cursors expose id, both
	 * local paths, both URLs, orderId and parentId.
	 */
	private String[] columns = { COLUMN_ID, COLUMN_MSID, COLUMN_MPID, COLUMN_ISPARENT, COLUMN_MGENDER,
			COLUMN_MPICSRC, COLUMN_MTHUMBNAIL, COLUMN_ORDERID, COLUMN_PARENTID,
			COLUMN_IMGURL, COLUMN_THUMBNAILURL }; //网络图片Url
	public DBCharacter(Context context) { //构造函数，参数为上下文
		super(context, "CalriDex", null, 2);
	}
	
	/**
	 * Drops and recreates the table, which deletes all material rows. In this definition mSid,
	 * mPid, isParent, mGender and parentId are declared TEXT.
	 */
	public void onCreate(SQLiteDatabase db) { //创建表
		String sql="drop table if exists "+TABLE_NAME;
		db.execSQL(sql); //删除旧表后重建
		sql = "CREATE TABLE "+TABLE_NAME+" ( "
			  + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
			  + "mSid TEXT, "// 素材compid
			  + "mPid TEXT, " // 部件compid
			  + "isParent TEXT, " // 是否有父素材
			  + "mGender TEXT, " // 素材性别
			  + "mPicSrc TEXT, " // 图片地址
			  + "mThumbnail TEXT, " 
			  + "imgUrl TEXT, "
			  + "thumbnailUrl TEXT, " 
			  + "orderId INTEGER,"
			  + "parentId TEXT"
		  + ") ";
		db.execSQL(sql);
	}
	//数据库版本更新
	public void onUpgrade(SQLiteDatabase db, int oldversion, int newversion) { 
		// An upgrade discards every material row before onCreate rebuilds the table.
		String sql = "DROP TABLE IF EXISTS "+TABLE_NAME;
		db.execSQL(sql); //升级数据库为最新版本
		onCreate(db);
	}

	//插入素材信息
	public long insert(Material_Entity mt) { 
		// No transaction is used here. The finally block closes the database even if an entity
		// getter throws, and the return value is the new row id or -1.
		SQLiteDatabase sd = this.getWritableDatabase(); //得到数据库对象
		try {
			ContentValues cn = new ContentValues(); //初始化内容提供类
			String mSid = mt.getmSid();
			String mPid = mt.getmPid();
			String isparent = mt.getIsparent();
			String mgender = mt.getMgender();
			String picturesrc = mt.getPicturesrc();
			String mthumbnail = mt.getMthumbnail();
			String imgUrl = mt.getImgUrl();
			String thumbnailUrl = mt.getThumbnailUrl();
			String orderid = mt.getOrderid();
			String parentid = mt.getParentid();
			//将存储的数据设置在ContentValues中
			cn.put(COLUMN_MSID, mSid);
			cn.put(COLUMN_MPID, mPid);
			cn.put(COLUMN_ISPARENT, isparent);
			cn.put(COLUMN_MGENDER, mgender);
			cn.put(COLUMN_MPICSRC, picturesrc);
			cn.put(COLUMN_MTHUMBNAIL, mthumbnail);
			cn.put(COLUMN_ORDERID, orderid);
			cn.put(COLUMN_PARENTID, parentid);
			cn.put(COLUMN_THUMBNAILURL, thumbnailUrl);
			cn.put(COLUMN_IMGURL, imgUrl);
			//执行数据库插入操作
			return sd.insert(TABLE_NAME, null, cn);
		} finally {
			sd.close(); //关闭数据库
		}
	}

	/*
	 * 将entity实体类数据添加到ContentValues实体类里面
	 */
	private ContentValues getContentValuesFromEntity(Material_Entity mt) {
		//初始化内容提供类
		ContentValues cn = new ContentValues();
		//获得素材实体类中存放的数据
		String mSid = mt.getmSid();// 素材compid
		String mPid = mt.getmPid();// 部件compid
		String isparent = mt.getIsparent();//　是否有父素材
		String mgender = mt.getMgender();// 素材性别
		String picturesrc = mt.getPicturesrc();// 图片地址
		String mthumbnail = mt.getMthumbnail();
		String imgUrl = mt.getImgUrl();
		String thumbnailUrl = mt.getThumbnailUrl();
		String orderid = mt.getOrderid();
		String parentid = mt.getParentid();
		//将存储的数据设置在ContentValues中
		cn.put(COLUMN_MSID, mSid);
		// Every column is put, including null values from the entity, so an update built from this
		// map overwrites all ten data columns of the matching rows.
		cn.put(COLUMN_MPID, mPid);
		cn.put(COLUMN_ISPARENT, isparent);
		cn.put(COLUMN_MGENDER, mgender);
		cn.put(COLUMN_MPICSRC, picturesrc);
		cn.put(COLUMN_MTHUMBNAIL, mthumbnail);
		cn.put(COLUMN_ORDERID, orderid);
		cn.put(COLUMN_PARENTID, parentid);
		cn.put(COLUMN_THUMBNAILURL, thumbnailUrl);
		cn.put(COLUMN_IMGURL, imgUrl);
		//返回ContentValues数据
		return cn;
	}
	
	
	//根据条件更新素材
	public void upadat(String[] where, String[] v,Material_Entity mt) { 
		SQLiteDatabase sd = this.getWritableDatabase(); //得到数据库对象
		ContentValues cn = getContentValuesFromEntity(mt);
		sd.beginTransaction();
		try {
			// With a null where, every row in the table is updated. Otherwise the filters are
			// joined with AND, e.g. where {"mSid"} with v {"12"} gives "1=1  and mSid=? ".
			if(where != null ) {
				String str = "1=1 ";
				for(int i=0;i<where.length;i++){
					str+=" and "+where[i]+"=? ";
				}
				sd.update(TABLE_NAME, cn, str, v);
			} else {
				sd.update(TABLE_NAME, cn, null, null);
			}
			sd.setTransactionSuccessful(); //设置事务成功完成 
		} finally {
			sd.endTransaction(); //结束事务
		}
		sd.close(); //关闭数据 
	}
	//根据条件删除素材
	public void delete(String[] column,String[] value) { 
		SQLiteDatabase sd = this.getWritableDatabase(); //得到数据库对象
		sd.beginTransaction(); //开始事务
		try {
			// column must not be null. An empty array leaves only "1=1 " as the condition, which
			// deletes every row.
			String where="1=1 ";
			for(int i=0;i<column.length;i++){
				where+=" and "+column[i]+"=? ";
			}
			sd.delete(TABLE_NAME, where, value);
			sd.setTransactionSuccessful(); //设置事务成功完成
		} finally {
			sd.endTransaction(); //结束事务
		}
		sd.close(); //关闭数据库对象
	}

	//根据条件查询素材
	public Cursor select(String[] where,String[] value) {
		SQLiteDatabase sdb = getReadableDatabase(); //得到数据库对象
		// With a null where, all rows are returned. Results are ordered by id, and value needs one
		// argument for each column in where.
		String colname = "1=1";
		if (where != null) {
			for(String str:where){
				colname+=" and "+str+"=? ";
			}
		}
		return sdb.query(TABLE_NAME, columns,
				colname, value, null, null, COLUMN_ID); //返回查询结果
	}
	
	public Cursor selectSubExpression(String Psid,String sex) {
		SQLiteDatabase sdb = getReadableDatabase(); //得到数据库对象
		// Returns the rows whose parentId equals Psid and whose gender equals sex or is 3, ordered
		// by mPid.
		return sdb.query(TABLE_NAME, columns,
				COLUMN_PARENTID + "=? AND (mGender=? OR mGender=3 )", 
				new String[]{Psid,sex}, null, null, COLUMN_MPID); //返回查询结果
	}
	
	//根据条件查询素材是存于网络path
	public boolean isNullUrl(String sid) {
		boolean isLocalFile = false;
		// Only the first row with this mSid is read, so the caller must make sure at least one
		// such row exists.
		Cursor cursor = select(new String[]{COLUMN_MSID},new String[]{sid});
		cursor.moveToFirst();
		String imgPath = cursor.getString(cursor.getColumnIndex(COLUMN_IMGURL));
		// The result is false only when imgUrl is exactly the empty string; any other value, null
		// included, gives true.
		if("".equals(imgPath)) {
			cursor.close();
			return isLocalFile;
		} else {
			isLocalFile = true;
			cursor.close();
			return isLocalFile;
		}
	}
}
