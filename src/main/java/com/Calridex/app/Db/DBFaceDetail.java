/*
 * Stores the user's characters in the faceDetail table, one row per role holding a text choice for
 * each face part plus a screenshot and image name, with islead marking the lead. Each write opens
 * the writable database, works inside a transaction, then closes the database; reads either return
 * a cursor or pull one value from it. Most reads go through select(String[], String[]), which
 * orders the lead first and then by roleId, so the lead-role helpers and getDescriptName take
 * their answer from the first row. updateLeadRole resets every row before marking one as lead, and
 * the getLead methods expect such a row to exist.
 */
package com.Calridex.app.Db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBFaceDetail extends SQLiteOpenHelper{

	/**
	 * Both are islead values in string form so they can be bound as selection arguments, as the
	 * getLead methods do with LEADER_ROLE against the INTEGER islead column.
	 */
	public final static String SUPPORT_ROLE = "0";//配角 
	public final static String LEADER_ROLE = "1";//主角
	public final static String TABLENAME = "faceDetail";
	public final static String COLUMN_ROLEID = "roleId";
	public final static String COLUMN_NAME = "name";
	public final static String COLUMN_GENDER = "gender";
	public final static String COLUMN_USER_BACKGROUND= "userBackground";
	public final static String COLUMN_FRONT_HAIR = "frontHair";
	public final static String COLUMN_GLASS = "glass";
	public final static String COLUMN_EYEBROWN = "eyeBrown";
	public final static String COLUMN_EYE = "eye";
	public final static String COLUMN_NOSE = "nose";
	public final static String COLUMN_SKIN_COLOR = "skinColor";
	public final static String COLUMN_MOUTH = "mouth";
	public final static String COLUMN_EXPRESSIONL = "expression";
	public final static String COLUMN_FACE = "face";
	public final static String COLUMN_BEHIND_HAIR = "behindHair";
	public final static String COLUMN_OVERBODY = "overbody";
	public final static String COLUMN_HEAD_WEAR = "headWear";
	public final static String COLUMN_SCREENSHOT = "screenshot";
	public final static String COLUMN_IMGNAME = "imgname";
	public final static String COLUMN_ISLEAD = "islead";
	
	/**
	 * Projection for every query in this class; its order differs from the table's, which does no
	 * harm because readers find columns by getColumnIndex rather than by position.
	 */
	private String[] columns = new String[]{COLUMN_ROLEID,COLUMN_NAME,COLUMN_GENDER,COLUMN_USER_BACKGROUND,COLUMN_BEHIND_HAIR,COLUMN_OVERBODY,COLUMN_SKIN_COLOR,
			COLUMN_FACE,COLUMN_FRONT_HAIR,COLUMN_EYE,COLUMN_EYEBROWN,COLUMN_NOSE,COLUMN_MOUTH,
			COLUMN_EXPRESSIONL,COLUMN_GLASS,COLUMN_HEAD_WEAR,COLUMN_SCREENSHOT,COLUMN_IMGNAME,COLUMN_ISLEAD};
	public DBFaceDetail(Context context) {
		// The file "CalriDex" and version 2 are shared with DBPackageMulti and DBSceneElement.
		// onCreate and onUpgrade run only in whichever helper opens the file first while it is new
		// or older, so all three must change version together.
		super(context, "CalriDex", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Dropping first lets onUpgrade reuse this method to rebuild the table from scratch.
		String dropSql = "drop table if exists " + TABLENAME;
		db.execSQL(dropSql);
		// roleId is assigned by SQLite because insert never supplies it; apart from it, islead is
		// the only integer column and every face part is free text.
		String sql = " CREATE TABLE " + TABLENAME + " ( "
				+ COLUMN_ROLEID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT," + 
				COLUMN_GENDER + " TEXT,"+
				COLUMN_USER_BACKGROUND + " TEXT,"+
				COLUMN_FRONT_HAIR + " TEXT,"+
				COLUMN_GLASS + " TEXT,"+
				COLUMN_NAME + " TEXT,"+
				COLUMN_EYEBROWN + " TEXT,"+
				COLUMN_EYE + " TEXT,"+
				COLUMN_NOSE + " TEXT,"+
				COLUMN_SKIN_COLOR + " TEXT,"+
				COLUMN_MOUTH + " TEXT,"+
				COLUMN_EXPRESSIONL + " TEXT,"+
				COLUMN_FACE + " TEXT,"+
				COLUMN_BEHIND_HAIR + " TEXT,"+
				COLUMN_OVERBODY + " TEXT,"+
				COLUMN_HEAD_WEAR + " TEXT,"+
				COLUMN_SCREENSHOT + " TEXT,"+
				COLUMN_IMGNAME + " TEXT,"+
				COLUMN_ISLEAD+" INTEGER)";
		
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards every stored role rather than migrating it.
		String dropSql = "drop table if exists " + TABLENAME;
		db.execSQL(dropSql);
		onCreate(db);
	}
	/**
	 * 按角色id查询用户
	 * @param id
	 * @return
	 */
	public Cursor select(String id){
		// The returned cursor is left open and the caller must close it.
		SQLiteDatabase sdb = getReadableDatabase();
		return sdb.query(TABLENAME, columns, COLUMN_ROLEID + " = ? ", new String[]{id}, null, null, null);
	}
	/**
	 * Looks up one role's name; a row with this id must exist, since the first row is read without
	 * checking what moveToFirst returned.
	 */
	public String selectNameByID(String id){
		SQLiteDatabase sdb = getReadableDatabase();
		Cursor cu = sdb.query(TABLENAME, columns, COLUMN_ROLEID + " = ? ", new String[]{id}, null, null, null);
		cu.moveToFirst();
		String name = cu.getString(cu.getColumnIndex(COLUMN_NAME));
		cu.close();
		return name;
	}
	
	/**
	 * Returns {lead name, costar name}. Rows come lead first, then by roleId, so the first row is
	 * the lead, or the lowest roleId if no row is marked. With an empty costarid the second row
	 * becomes the costar, or the lead is repeated when only one row exists; otherwise the costar
	 * is looked up by id. Example: rows (1,A,0), (2,B,1), (3,C,0) give {B, A} for costarid "" and
	 * {B, C} for "3". costarid must be non-null and the table non-empty.
	 */
	public String[] getDescriptName(String costarid){
		String[] results = new String [2];
		String leadname = ""; 
		Cursor cu = select(null, null);
		cu.moveToFirst();
		leadname = cu.getString(cu.getColumnIndex(COLUMN_NAME));
		if (costarid.equals("")) {
			if (cu.getCount()  ==  1 ) {
				results[0] = leadname; 
				results[1] = leadname;
			} else {
				cu.moveToNext();
				String costar = cu.getString(cu.getColumnIndex(COLUMN_NAME));
				results[0] = leadname;
				results[1] = costar;
			}
		}else{
			Cursor costarCursor = select(costarid);
			costarCursor.moveToFirst();
			String costar = costarCursor.getString(costarCursor.getColumnIndex(COLUMN_NAME));
			costarCursor.close();
			results[0] = leadname;
			results[1] = costar;
		}
		cu.close();
		return results;
	}

	/**
	 * Builds an AND of equality tests on the given columns; the leading 1=1 keeps the clause valid
	 * when column is null, which returns all rows. Column names go into the SQL text while values
	 * are bound, so value needs one entry per column in the same order. Ordering by islead DESC
	 * then roleId puts the lead first.
	 */
	public Cursor select(String[] column, String[] value){
		SQLiteDatabase sdb = getReadableDatabase();
		String sdefault = " 1=1 ";
		if (column != null) {
			for (String s : column) {
				sdefault += " and " + s + "=? ";
			}
		}
		
		return sdb.query(TABLENAME, columns, sdefault, value, null, null, COLUMN_ISLEAD+" DESC ,"+COLUMN_ROLEID);
		
	}
	
	/**
	 * Deletes the role with this roleId, and an unknown id deletes nothing; the database is closed
	 * once the transaction has ended.
	 */
	public void delete(String id){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			String where = 	COLUMN_ROLEID + " =?";
			db.execSQL("delete from "+TABLENAME+" where " + where, new Object[]{id});
			db.setTransactionSuccessful();
		} finally{
			db.endTransaction();
		}
		db.close();
	}
	/**
	 * Overwrites every column except roleId from the entity; islead is copied too, so this can
	 * mark or unmark a lead without clearing the other rows the way updateLeadRole does.
	 */
	public void update(FaceDetail_Entity face,String id){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME, face.getName());
			cv.put(COLUMN_GENDER, face.getGender());
			cv.put(COLUMN_FRONT_HAIR, face.getFrontHair());
			cv.put(COLUMN_GLASS, face.getGlass());
			cv.put(COLUMN_EYEBROWN, face.getEyeBrown());
			cv.put(COLUMN_EYE, face.getEye());
			cv.put(COLUMN_NOSE,face.getNose());			
			cv.put(COLUMN_SKIN_COLOR, face.getSkinColor());
			cv.put(COLUMN_MOUTH, face.getMouth());
			cv.put(COLUMN_EXPRESSIONL, face.getExpression());
			cv.put(COLUMN_FACE, face.getFace());			
			cv.put(COLUMN_BEHIND_HAIR, face.getBehindHair());
			cv.put(COLUMN_OVERBODY, face.getOverbody());
			cv.put(COLUMN_HEAD_WEAR, face.getHeadWear());
			cv.put(COLUMN_USER_BACKGROUND, face.getUserBackground());
			cv.put(COLUMN_SCREENSHOT, face.getScreenshot());
			cv.put(COLUMN_IMGNAME, face.getImgName());
			cv.put(COLUMN_ISLEAD, face.getIslead());

			db.update(TABLENAME, cv, COLUMN_ROLEID+"=?", new String[]{id});
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}
	
	/**
	 * Sets the single column key to value on rows where column equals the bound value, so where
	 * must hold exactly one element.
	 */
	public void update(String key,String value,String column,String[] where){
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			
			ContentValues cv = new ContentValues();
			cv.put(key, value);

			db.update(TABLENAME, cv, column+"=?", where);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * roleId is left out so SQLite assigns the next one; the new id is not returned to the caller.
	 */
	public void insert(FaceDetail_Entity face) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			
			ContentValues cv = new ContentValues();
			cv.put(COLUMN_NAME, face.getName());
			cv.put(COLUMN_GENDER, face.getGender());
			cv.put(COLUMN_FRONT_HAIR, face.getFrontHair());
			cv.put(COLUMN_GLASS, face.getGlass());
			cv.put(COLUMN_EYEBROWN, face.getEyeBrown());
			cv.put(COLUMN_EYE, face.getEye());
			cv.put(COLUMN_NOSE,face.getNose());			
			cv.put(COLUMN_SKIN_COLOR, face.getSkinColor());
			cv.put(COLUMN_MOUTH, face.getMouth());
			cv.put(COLUMN_EXPRESSIONL, face.getExpression());
			cv.put(COLUMN_FACE, face.getFace());			
			cv.put(COLUMN_BEHIND_HAIR, face.getBehindHair());
			cv.put(COLUMN_OVERBODY, face.getOverbody());
			cv.put(COLUMN_HEAD_WEAR, face.getHeadWear());
			cv.put(COLUMN_USER_BACKGROUND, face.getUserBackground());
			cv.put(COLUMN_SCREENSHOT, face.getScreenshot());
			cv.put(COLUMN_IMGNAME, face.getImgName());
			cv.put(COLUMN_ISLEAD, face.getIslead());

			db.insert(TABLENAME, null, cv);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		db.close();
	}
	
	public void updateLeadRole(String id){

		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try{
			ContentValues cv = new ContentValues();
			// Clears islead on every row and then sets it on one, inside one transaction so both
			// updates commit together; afterwards at most one row is the lead, and none if id
			// matches no row.
			cv.put(COLUMN_ISLEAD, 0);
			db.update(TABLENAME, cv, null, null);
			cv.clear();
			cv.put(COLUMN_ISLEAD, 1);
			db.update(TABLENAME, cv, COLUMN_ROLEID + "=? ", new String[]{id});
			db.setTransactionSuccessful();
		}finally{
			db.endTransaction();
		}
		db.close();
	}

	/**
	 * Returns the roleId of the first row whose islead is 1; a lead must exist, since that row is
	 * read without checking.
	 */
	public int getLeadId() {
		Cursor cu = select(new String[]{COLUMN_ISLEAD}, new String[]{LEADER_ROLE});
		cu.moveToFirst();
		int id = cu.getInt(cu.getColumnIndex(COLUMN_ROLEID));
		cu.close();
		return id;
	}
	/**
	 * Same lookup as getLeadId, but keeps the id as a string ready to bind as a selection
	 * argument.
	 */
	public String getLeadIdString(){
		Cursor cu = select(new String[]{COLUMN_ISLEAD}, new String[]{LEADER_ROLE});
		cu.moveToFirst();
		String id = cu.getString(cu.getColumnIndex(COLUMN_ROLEID));
		cu.close();
		return id;
	}	
	/**
	 * Returns the image name stored for the lead, under the same one-lead precondition.
	 */
	public String getLeadFileName() {
		Cursor cu = select(new String[]{COLUMN_ISLEAD}, new String[]{LEADER_ROLE});
		cu.moveToFirst();
		
		String fileName = cu.getString(cu.getColumnIndex(COLUMN_IMGNAME));
		cu.close();
		return fileName;
	}

	public int[] getLeadIdGender() {
		int[] results = new int [2];
		Cursor cu = select(new String[]{COLUMN_ISLEAD}, new String[]{LEADER_ROLE});
		cu.moveToFirst();
		int id = cu.getInt(cu.getColumnIndex(COLUMN_ROLEID));
		// The stored gender text is read as a number and shifted down by one, so a stored "1"
		// comes back as 0 and "2" as 1.
		int gender = cu.getInt(cu.getColumnIndex(COLUMN_GENDER)) - 1 ;
		results[0] = id ;
		results[1] = gender ;
		cu.close();
		return results;
	}
	public int getAllUserCount() {
		Cursor cu = select(null, null);
		cu.moveToFirst();
		// getCount does not depend on the cursor position, so an empty table simply gives 0.
		int count = cu.getCount();
		cu.close();
		return count;
	}
}
