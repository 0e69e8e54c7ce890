/*
 * Keeps the package catalogue in the PackageMulti table and answers lookups over it. Most reads
 * return cursors ordered by onlinetime descending, and helpers such as getPickList,
 * getMaxOnLineTime and getDescription walk those cursors to pull out ids or single values. Writes
 * open the writable database, work inside a transaction and then close it. deleteHidden joins both
 * sides: it gathers the ids of rows whose hidden value is "1" and passes them to delete.
 */
package com.Calridex.app.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Packages, listed newest first by onlinetime. Shares the "CalriDex" file and version with the other
 * helpers.
 */
public class DBPackageMulti extends SQLiteOpenHelper {

	public final static String TABLENAME = "PackageMulti";
	public final static String COLUMN_ID = "id";
	public final static String COLUMN_PACKAGETYPE = "packcgetype";
	public final static String COLUMN_DESCRIPTION = "description";
	public final static String COLUMN_TAG = "tag";
	public static final String COLUMN_BACKGROUNDSID = "backgroundSid";
	public final static String COLUMN_ONLINETIME = "onlinetime";
	public final static String COLUMN_HIDDEN = "hidden";


	public DBPackageMulti(Context context) {
		super(context, "CalriDex", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String dropSql = "drop table if exists " + TABLENAME;
		db.execSQL(dropSql);
		String sql = "CREATE TABLE " + TABLENAME + " ( " + COLUMN_ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + COLUMN_PACKAGETYPE
				+ " INTEGER," + COLUMN_DESCRIPTION + " TEXT," + COLUMN_TAG
				+ " TEXT," + COLUMN_BACKGROUNDSID + " TEXT,"
				+ COLUMN_ONLINETIME + " TEXT," + COLUMN_HIDDEN + " TEXT)";
		db.execSQL(sql);
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE if exists "+TABLENAME;
		db.execSQL(sql);
		onCreate(db);
	}
	public void insert(PackageMulti_Entity packageMulti) {
		SQLiteDatabase sdb = getWritableDatabase();
		sdb.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			// The entity's id is written straight into the primary key column, so the caller
			// chooses the package's key.
			cv.put(COLUMN_ID, packageMulti.getId());
			cv.put(COLUMN_PACKAGETYPE, packageMulti.getPackagetype());
			cv.put(COLUMN_DESCRIPTION, packageMulti.getDescription());
			cv.put(COLUMN_TAG, packageMulti.getTag());
			cv.put(COLUMN_BACKGROUNDSID, packageMulti.getBackground_sid());
			cv.put(COLUMN_ONLINETIME, packageMulti.getOnlinetime());
			cv.put(COLUMN_HIDDEN, packageMulti.getHidden());
			sdb.insert(TABLENAME, null, cv);
			sdb.setTransactionSuccessful();
		} finally {
			sdb.endTransaction();
		}
		sdb.close();
	}
	public int selectMaxId() {
		return 0;
	}
	/**
	 * 
	 * @param column
	 *            需要查询的列。
	 * @param value
	 *            查询值。
	 * @return
	 */
	public Cursor select(String column, String[] value) {
		// A null column means no WHERE clause and every row; otherwise the column name becomes
		// column=? with value bound to it, so value needs exactly one element.
		String[] columns = new String[] { COLUMN_ID, COLUMN_PACKAGETYPE,
				COLUMN_DESCRIPTION, COLUMN_TAG, COLUMN_BACKGROUNDSID,
				COLUMN_ONLINETIME, COLUMN_HIDDEN };
		if (column != null) {
			column += "=?";
		}
		SQLiteDatabase sdb = getReadableDatabase();
		return sdb.query(TABLENAME, columns, column, value, null, null,
				COLUMN_ONLINETIME + " DESC ");
	}
	/**
	 * Same as select but keeps rows where column is less than the bound value; getPickList uses it
	 * on onlinetime.
	 */
	public Cursor selectLess(String column, String[] value) {
		String[] columns = new String[] { COLUMN_ID, COLUMN_PACKAGETYPE,
				COLUMN_DESCRIPTION, COLUMN_TAG, COLUMN_BACKGROUNDSID,
				COLUMN_ONLINETIME, COLUMN_HIDDEN };
		if (column != null) {
			column += "<?";
		}
		SQLiteDatabase sdb = getReadableDatabase();
		return sdb.query(TABLENAME, columns, column, value, null, null,
				COLUMN_ONLINETIME + " DESC ");
	}

	public boolean hasPackageId(String id) {
		Cursor cu = select(COLUMN_ID, new String[] { id });
		// True when at least one row has this id; the cursor is closed on both paths.
		if (cu.getCount() > 0) {
			cu.close();
			return true;
		} else {
			cu.close();
			return false;
		}
	}

	/**
	 * Matches rows whose packcgetype has every bit of type set, since the clause reads packcgetype
	 * & type = type with type both bound and written into the SQL. For type 4 a row of 6 matches
	 * (6&4=4) and a row of 3 does not (3&4=0); a type of 0 matches every row.
	 */
	public Cursor select(int type) {
		String[] columns = new String[] { COLUMN_ID, COLUMN_PACKAGETYPE,
				COLUMN_DESCRIPTION, COLUMN_TAG, COLUMN_BACKGROUNDSID,
				COLUMN_ONLINETIME, COLUMN_HIDDEN };
		String columnWithOperator = COLUMN_PACKAGETYPE + "&? = " + type;
		SQLiteDatabase sdb = getReadableDatabase();
		return sdb.query(TABLENAME, columns, columnWithOperator,
				new String[] { String.valueOf(type) }, null, null,
				COLUMN_ONLINETIME + " DESC");
	}

	/**
	 * @param packageId
	 *            更新的条件
	 * @param packageMulti
	 *            更新的值
	 */
	public int update(String packageId, PackageMulti_Entity packageMulti) {

		SQLiteDatabase sdb = getWritableDatabase();
		sdb.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_ID, packageMulti.getId());
			cv.put(COLUMN_PACKAGETYPE, packageMulti.getPackagetype());
			cv.put(COLUMN_DESCRIPTION, packageMulti.getDescription());
			cv.put(COLUMN_TAG, packageMulti.getTag());
			cv.put(COLUMN_BACKGROUNDSID, packageMulti.getBackground_sid());
			cv.put(COLUMN_ONLINETIME, packageMulti.getOnlinetime());
			cv.put(COLUMN_HIDDEN, packageMulti.getHidden());
			sdb.setTransactionSuccessful();

			// Returns the number of rows changed; the id column is rewritten from the entity too,
			// so the row can take a different id from packageId.
			return sdb.update(TABLENAME, cv, COLUMN_ID + "=?",
					new String[] { packageId });
		} finally {
			sdb.endTransaction();
			sdb.close();
		}

	}

	/**
	 * The caller supplies any wildcards inside value; unlike the other reads, results are ordered
	 * by id rather than by onlinetime.
	 */
	public Cursor selectLike(String column, String[] value) {
		String[] columns = new String[] { COLUMN_ID, COLUMN_PACKAGETYPE,
				COLUMN_DESCRIPTION, COLUMN_TAG, COLUMN_BACKGROUNDSID,
				COLUMN_ONLINETIME, COLUMN_HIDDEN };

		if (column != null) {
			column += " like ?";
		}
		SQLiteDatabase sdb = getReadableDatabase();
		return sdb.query(TABLENAME, columns, column, value, null, null,
				COLUMN_ID);
	}

	public void delete(String[] packageId) {

		SQLiteDatabase sdb = getWritableDatabase();
		sdb.beginTransaction();
		try {
			// Starting from an always-false term lets each id be appended as OR id=?, so an empty
			// array deletes nothing. For {"5","7"} the clause becomes 1<>1 OR id=? OR id=? with
			// both ids bound in order.
			String selection = " 1<>1";
			for (String id : packageId) {
				selection += " OR id=?";
			}
			sdb.execSQL("DELETE FROM PackageMulti where " + selection, packageId);
			sdb.setTransactionSuccessful();
		} finally {
			sdb.endTransaction();
		}
		sdb.close();
	}

	/**
	 * 获取所有的参选包的id
	 */
	public List<String> getAllPickList() {
		// Collects the id of every package, newest onlinetime first.
		Cursor cu = select(null, null);
		List<String> list = new ArrayList<String>();
		cu.moveToFirst();
		while (!cu.isAfterLast()) {
			String id = cu.getString(cu.getColumnIndex(COLUMN_ID));
			list.add(id);
			cu.moveToNext();
		}
		return list;
	}
	
	public List<String> getPickList(int limit) {
		Cursor cu = selectLess(COLUMN_ONLINETIME, new String[] {String.valueOf(limit)});
		List<String> list = new ArrayList<String>();
		cu.moveToFirst();
		int i = 0 ;
		// Stops after three ids, which under the descending order are the three newest with
		// onlinetime below limit. Example: onlinetimes 50, 40, 30 and 20 with limit 45 give the
		// ids for 40, 30 and 20.
		while (!cu.isAfterLast() && i < 3) {
			String id = cu.getString(cu.getColumnIndex(COLUMN_ID));
			list.add(id);
			i++;
			cu.moveToNext();
		}
		cu.close();
		return list;
	}
	
	public int getCount(){
		
		Cursor cu = select(null, null);
		// An empty table gives 0.
		int count = cu.getCount();
		cu.close();
		return count;
	}

	/**
	 * Under the descending order the first row holds the largest onlinetime, so the table must not
	 * be empty when this is called.
	 */
	public int getMaxOnLineTime() {
		Cursor cu = select(null, null);
		cu.moveToFirst();
		return cu.getInt(cu.getColumnIndex(COLUMN_ONLINETIME));
	}
	public void deleteHidden() {
		// Ids are gathered and the cursor closed before delete opens its own transaction; when no
		// row is hidden the array is empty and delete removes nothing.
		Cursor cu = select(COLUMN_HIDDEN, new String[] {"1"});
		List<String> list = new ArrayList<String>();
		cu.moveToFirst();
		while (!cu.isAfterLast()) {
			String id = cu.getString(cu.getColumnIndex(COLUMN_ID));
			list.add(id);
			cu.moveToNext();
		}
		cu.close();
		String[] array = list.toArray(new String[list.size()]);
		delete(array);
	}

	public String getDescription(String id) {
		String description = "";
		// An empty id yields the placeholder "..." without any query; any other id must exist,
		// since its first row is read without checking.
		if (id.equals("")) {
			description = "...";
		} else {
			Cursor cu = select(DBPackageMulti.COLUMN_ID, new String[] { id });
			cu.moveToFirst();
			description = cu.getString(cu.getColumnIndex(DBPackageMulti.COLUMN_DESCRIPTION));
			cu.close();
		}
		return description;
	}

}
