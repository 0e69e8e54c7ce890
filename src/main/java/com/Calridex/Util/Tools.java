/*
 * Static helpers and process-wide state for the app: screen metrics and image URL suffixes taken
 * from the screen width, title bar sizing, version tracking in the "VersionCode" preferences, dp
 * and pixel conversion, storage of the Weibo OAuth token and other string pairs in
 * SharedPreferences, and role data read from the database. Role data moves in three steps:
 * saveRoleForNetwork copies one DBFaceDetail row into a preferences file, getRoleInfo joins those
 * values into a pipe-separated string, and getRoleMD5 hashes that string. updateRole stores the
 * lead and support hashes in static fields, then refreshes the registered adapter and theme
 * screen. The public static fields are assigned by other code and live for the whole process;
 * nothing here clears them.
 */
package com.Calridex.Util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Calridex.app.Db.DBBasePoint;
import com.Calridex.app.Db.DBCharacter;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.R;
import com.Calridex.app.ShowPanle;
import com.Calridex.app.activity.LoginActivity;
import com.Calridex.app.adapter.HomeListAdapter;
import com.Calridex.app.fragment.ThemesFragmentNewVersionActivity;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Tools {
	
	/**
	 * Assigned by other code; updateRole calls initData on it only when it is non-null.
	 */
	public static ThemesFragmentNewVersionActivity themesActivity;
	/**
	 * Name of the preferences file that holds the Weibo token; saveSinaAccessToken and
	 * readSinaAccessToken must use the same three KEY_ constants inside it.
	 */
	public static final String PREFERENCES_NAME = "sina_access_token";	
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";
	public static boolean start_app = true;
	public static String MD5Leader;
	public static String MD5Support;
	public static boolean leaderChange = false;
	/**
	 * getUpt adds the "!android" suffix to the signed path when it is given this constant as its
	 * secret key.
	 */
	public static final String UPY_LINK_HEAT_KEY = "UPYUN_AVATAR_SECRET_KEY";
	public static final String UPY_LINK_ROLE_KEY = "UPYUN_ROLE_SECRET_KEY";
	public static float defaultProratedX;
	public static float defaultProratedY;
	/**
	 * Message codes sent to handlers; FriendsResponseListener sends NO_DATA when a response is
	 * empty or fails.
	 */
	public static final int NO_DATA = 0;
	public static final int NO_UPDATE = 1;
    public static final int UPDATE_COMPLETE = 2;
    public static final int ERROR = 3;
    public static int update_status = UPDATE_COMPLETE;
	public static HomeListAdapter homeAdapter;
	/**
	 * Seconds since the epoch as a string, taken once when the class is initialized and not
	 * refreshed here.
	 */
	public static String search_scene_min_time = String.valueOf(System.currentTimeMillis()/1000);
	public static ShowPanle activityShowPanle;
	
	public static Point getScreenMetrics(Activity context){  
       	DisplayMetrics dm =new DisplayMetrics();  
       	context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
       	return new Point(dm.widthPixels, dm.heightPixels);  
	}
	
	/**
	 * Uses the full screen width as the thumbnail width, so a 1080-pixel-wide screen gives
	 * "?imageMogr2/thumbnail/1080x".
	 */
	public static String get7NImageSuffix(Activity context){
		return "?imageMogr2/thumbnail/" + getScreenMetrics(context).x + "x";
	}
	
	public static String get7NImageSuffix(int width){
		return "?imageMogr2/thumbnail/" + width + "x";
	}
	
	/**
	 * The height comes from the width by integer math: width*360/720 on the home page and
	 * width*540/720 elsewhere, so a width of 1080 gives "!1080x540" or "!1080x810".
	 */
	public static String getYPYImageSuffix(Activity context,boolean homePage){
		if(homePage){
			return "!" + getScreenMetrics(context).x + "x" + getScreenMetrics(context).x * 360/720;
		}else{
			return "!" + getScreenMetrics(context).x + "x" + getScreenMetrics(context).x * 540/720;
		}
	}
	
	
	/**
	 * Caches the screen size in the shared WebUtil.screenWH on first use. The title bar height is
	 * one thirteenth of the screen height, e.g. 1280/13 = 98 px. The activity's layout must
	 * contain l_Title and text_title, or the calls on the lookup results fail.
	 */
	public static void setTitle(Activity activity,String text_title){
		if (WebUtil.screenWH == null) {
			WebUtil.screenWH = ImgUtil.getScreen(activity);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				WebUtil.screenWH.y / 13);
		LinearLayout layout = (LinearLayout) activity
				.findViewById(R.id.l_Title);
		layout.setLayoutParams(params);
		TextView textview = (TextView) activity
				.findViewById(R.id.text_title);
		textview.setText(text_title);
		
	}
	
	/**
	 * Same sizing as the overload above, but it looks the title views up inside the given view
	 * instead of the activity.
	 */
	public static void setTitle(Activity activity,String text_title,View view){
		if (WebUtil.screenWH == null) {
			WebUtil.screenWH = ImgUtil.getScreen(activity);
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				WebUtil.screenWH.y / 13);
		LinearLayout layout = (LinearLayout) view
				.findViewById(R.id.l_Title);
		layout.setLayoutParams(params);
		TextView textview = (TextView) view
				.findViewById(R.id.text_title);
		textview.setText(text_title);
		
	}
	
	/**
	 * Falls back to 1 when the package manager cannot find this package.
	 */
	public static int getVersionCode(Context mContext) {
    	int versionCode = 1;
    	try {
    	versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
    	} catch (PackageManager.NameNotFoundException e) {
    	e.printStackTrace();
    	}
    	return versionCode;
    	}
	
	/**
	 * Reads the "version" key, or 0 if it was never stored. checkAppIsUpdate writes under its flag
	 * key, so the two agree only when that flag is "version".
	 */
	public static int getVersionCodeFromSharedPreferences(Context context){
		SharedPreferences versionCodeShare  =context.getSharedPreferences("VersionCode", Context.MODE_PRIVATE);
		return versionCodeShare.getInt("version", 0);
	}
	
	/**
	 * Each flag is tracked on its own, so each caller sees an update once. If 3 is stored and 4 is
	 * installed, 4 is written and true is returned; the next call returns false. A flag never
	 * stored defaults to 0, so its first call returns true.
	 */
	public static boolean checkAppIsUpdate(Context context,String flag){
		boolean isUpdate = false;
		SharedPreferences versionCodeShare = context.getSharedPreferences("VersionCode", Context.MODE_PRIVATE);
		//Получить код версии
		int versionCode = versionCodeShare.getInt(flag, 0);
		if(versionCode<getVersionCode(context)){
			SharedPreferences.Editor editor = versionCodeShare.edit();
			editor.putInt(flag, getVersionCode(context));
			editor.commit();
			isUpdate = true;
		}
		return isUpdate;
	}
	
	
	/**
	 * Преобразование dp в пиксели
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dp2px(Context context,float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 3dp at
		// density 1.5 gives 4.5+0.5 = 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Преобразование пикселей в dp
	 * @param context
	 * @param pxValue
	 * @return
	 */
	public static int px2dp(Context context,float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Same rounding in the other direction: 5px at density 1.5 gives 3.33+0.5 = 3.83, which
		// truncates to 3.
		return (int) (pxValue / scale + 0.5f);
	}
	
	/**
	 * функция сохраняет маркер Weibo в локальную настройку
	 * @param context
	 * @param token
	 */
	public static void saveSinaAccessToken(Context context,Oauth2AccessToken token){
		// A null context or token leaves the stored values as they are.
		if(context==null || token==null){
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();		
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		editor.commit();
	}
	
	/**
	 * Вернуть маркер Weibo, сохранённый в локальной настройке
	 * @param context
	 * @return
	 */
	public static Oauth2AccessToken readSinaAccessToken(Context context){
		
		if(context==null){
			return null;
		}
		// Missing keys yield an empty uid and token and an expiry of 0, so a token that was never
		// saved counts as expired in checkSinaToken.
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(
				Tools.PREFERENCES_NAME, Context.MODE_PRIVATE);
		token.setUid(pref.getString(Tools.KEY_UID, ""));
		token.setToken(pref.getString(Tools.KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(Tools.KEY_EXPIRES_IN, 0));
		return token;
	}
	
	
	/**
	 * Valid only while the stored expiry in milliseconds is later than now. Otherwise the method
	 * shows a dialog and returns false at once, without waiting for the user; the positive button
	 * starts LoginActivity and the negative one only closes the dialog. The context is used both
	 * to build the AlertDialog and to start the activity.
	 */
	public static boolean checkSinaToken(final Context context){
		Oauth2AccessToken token = Tools.readSinaAccessToken(context);
		long time = token.getExpiresTime();
		long currentTime = System.currentTimeMillis();
		long distance = currentTime - time;
		if(distance < 0){
			return true;
		}else{
			new AlertDialog.Builder(context)//Всплывающее
			.setTitle("资料过期")
			.setMessage("您的授权已过期，请重新登录")
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent=new Intent();
					intent.setClass(context,LoginActivity.class);
					context.startActivity(intent);
				}
			})
			.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					
				}
			}).show();
			return false;
		}
	}
	
	/**
	 * Compares seconds, not milliseconds: with now at 1000 s and a stored "1600", the token is
	 * valid. The stored expires_in must be a numeric string, because Long.parseLong throws for
	 * anything else, including the empty string returned when the key is absent.
	 */
	public static boolean checkCalridexToken(Context context){
		long time = (System.currentTimeMillis() /1000);
		long currentTime = Long.parseLong(Tools.readStringPeference(context, "access_token", "expires_in"));
		if (time < currentTime) {
			return true;
		}else{
			return false;
		}
	}
	/**
	 * функция сохраняет значения по списку ключей в SharedPreferences
	 * @param context
	 * @param name
	 * @param pairs
	 * @param keyList
	 */
	public static void saveToPeference(Context context,String name,HashMap<String,String> pairs,List<String> keyList){
		// Only keys named in keyList are written, in list order; a key missing from pairs passes
		// null to putString.
		SharedPreferences sharedprefePreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedprefePreferences.edit();
		for(int i = 0;i < keyList.size();i++){
			editor.putString(keyList.get(i), pairs.get(keyList.get(i)));
		}
		editor.commit();
	}
	
	/**
	 * Writes every entry; keys already in the file that are not in pairs are kept, because the
	 * editor only overwrites.
	 */
	public static void saveToPeference(Context context,String name,HashMap<String,String> pairs){
		SharedPreferences sharedprefePreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedprefePreferences.edit();
		Iterator<Map.Entry<String, String>>iter=pairs.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, String> entry=iter.next();
			editor.putString(entry.getKey(), entry.getValue());
		}	
		editor.commit();
	}
	
	/**
	 * The value comes before the key in this overload's parameters.
	 */
	public static void saveToPeference(Context context,String name,String value,String key){
		SharedPreferences sharedprefePreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedprefePreferences.edit();
		editor.putString(key, value);
	    editor.commit();
	}
	
	public static String readStringPeference(Context context,String name,String key){
		SharedPreferences spPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE); 
		String string = spPreferences.getString(key, "");
		return string;
	}
	
	/**
	 * Читает базовые точки для заданного пола из базы данных:
	 * pid -> {pointX, pointY, basePoint}
	 * @param context
	 * @param sex
	 */
	public static HashMap<String, String[]> getDefaultHeat(Context context,String sex){
		// Builds one entry per row, keyed by pid as a string, with the coordinates and base point
		// stored as strings, e.g. "12.5". If two rows share a pid, the later row wins. An empty
		// cursor leaves isAfterLast true at once, so the map comes back empty.
		DBBasePoint dbBasePoint = new DBBasePoint(context);
		HashMap<String, String[]> pointHash = new HashMap<String, String[]>();		
		Cursor cursor = dbBasePoint.select(sex);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			int pid   = cursor.getInt(cursor.getColumnIndex("pid"));
			float pointX = cursor.getFloat(cursor.getColumnIndex("pointX"));
			float pointY = cursor.getFloat(cursor.getColumnIndex("pointY"));
			int basePoint = cursor.getInt(cursor.getColumnIndex("basePoint"));
			pointHash.put(String.valueOf(pid), new String[]{String.valueOf(pointX),String.valueOf(pointY),String.valueOf(basePoint)});
			cursor.moveToNext();
		}
		cursor.close();
		dbBasePoint.close();
		return pointHash;
	} 
	
	
	public static String getUpt(String imgPath,String secretKey){
		// The link expires ten minutes from now, in seconds: at now = 1000 s, etime = 1600.
		long etime = (System.currentTimeMillis()/1000)+10*60;
		
		String imgPathHead = "";
		if(secretKey == UPY_LINK_HEAT_KEY){
			imgPathHead = "/" + imgPath + "!android";
		}else{
			imgPathHead = "/" + imgPath;
		}
		// The secret, the expiry and the path are hashed together. The token is characters 12 to
		// 19 of the MD5 string (eight characters) followed by the expiry, e.g. "?_upt=" + 8 chars
		// + "1600".
		String str = secretKey + "&" +etime +"&" + imgPathHead;
		String secretUri = EncoderHandler.MD5(str);
		return "?_upt="+secretUri.substring(12,20)+etime;
	}
	
	public static String getRoleMD5(Context context,String role_info){
		// On first use the role file has no roleId, so it is filled from the database; passing a
		// null roleId selects the lead role row.
		if(Tools.readStringPeference(context, role_info, "roleId").equals("")){
			Tools.saveRoleForNetwork(context, role_info, null);
		}
		String content = Tools.getRoleInfo(context,role_info);
		String MD5 = null;
		if(content != null && (!content.equals(""))){
			MD5 = EncoderHandler.MD5(content);
		}
		return MD5;
	}
	
	public static void saveRoleForNetwork(Context context,String xmlName,String roleId){
		String[]index = {"18","28","20","22","23","21","29","24","26","32","25"};
		String[]indexNames = {"body","leftpalm","leftarm","leftforearm","leftleg","leftfoot","rightpalm","rightarm","rightforearm","rightleg","rightfoot"};
		DBFaceDetail dbFaceDetail = new DBFaceDetail(context);
		DBCharacter dbCharacter = new DBCharacter(context);
		Cursor cursor;
		
		// A null or empty roleId selects the row marked islead = 1; otherwise the row with that
		// roleId. Only the first row is read, and the cursor must hold at least one row for the
		// getString calls to succeed.
		if(roleId == null || roleId.equals("")){
			cursor = dbFaceDetail.select(new String[]{"islead"}, new String[]{"1"});
		}else{
			cursor = dbFaceDetail.select(roleId);
		}
		
		cursor.moveToFirst();
		HashMap<String , String> map = new HashMap<String, String>();
		map.put("roleId", cursor.getString(cursor.getColumnIndex("roleId")));
		map.put("name", cursor.getString(cursor.getColumnIndex("name")));
		map.put("gender", cursor.getString(cursor.getColumnIndex("gender")));
		// Each asset column holds comma-separated paths; only the file name of the first path,
		// without its extension, is kept.
		map.put("face", getSidFromDBFaceString(cursor.getString(cursor.getColumnIndex("face"))));
		map.put("frontHair", getSidFromDBFaceString(cursor.getString(cursor.getColumnIndex("frontHair"))));
		map.put("behindHair", getSidFromDBFaceString(cursor.getString(cursor.getColumnIndex("behindHair"))));
		map.put("eye", getSidFromDBFaceString(cursor.getString(cursor.getColumnIndex("eye"))));
		map.put("eyeBrown", getSidFromDBFaceString(cursor.getString(cursor.getColumnIndex("eyeBrown"))));
		map.put("mouth", getSidFromDBFaceString(cursor.getString(cursor.getColumnIndex("mouth"))));
		map.put("nose", getSidFromDBFaceString(cursor.getString(cursor.getColumnIndex("nose"))));
		map.put("expression", getSidFromDBFaceString(cursor.getString(cursor.getColumnIndex("expression"))));
		map.put("glass", getSidFromDBFaceString(cursor.getString(cursor.getColumnIndex("glass"))));
		map.put("overbody", getSidFromDBFaceString(cursor.getString(cursor.getColumnIndex("overbody"))));
		map.put("headWear", getSidFromDBFaceString(cursor.getString(cursor.getColumnIndex("headWear"))));
		// Writes into the preferences file named xmlName and overwrites any earlier role saved
		// there.
		Tools.saveToPeference(context, xmlName, map);
		cursor.close();
		dbFaceDetail.close();
		dbCharacter.close();		
	}
	
	private static String getSidFromDBFaceString(String string){
		// "a/b/face_12.png,x" gives "face_12". The first element must have a "." after its last
		// "/", or substring throws.
		String[] split = string.split(",");
		return split[0].substring(split[0].lastIndexOf("/")+1, split[0].lastIndexOf("."));
	}
	
	public static String getRoleInfo(Context context,String xmlName){
		// Joins eleven values with ten pipes, in a fixed order in which headWear comes before
		// overbody. Keep that order, because getRoleMD5 hashes this string. Missing keys add empty
		// strings, so the result is never empty.
		StringBuilder builder = new StringBuilder();
		String face = Tools.readStringPeference(context, xmlName, "face");
		builder.append(face);
		builder.append("|");
		String frontHair = Tools.readStringPeference(context, xmlName, "frontHair");
		builder.append(frontHair);
		builder.append("|");
		String behindHair = Tools.readStringPeference(context, xmlName, "behindHair");
		builder.append(behindHair);
		builder.append("|");
		String eye = Tools.readStringPeference(context, xmlName, "eye");
		builder.append(eye);
		builder.append("|");
		String eyeBrown = Tools.readStringPeference(context, xmlName, "eyeBrown");
		builder.append(eyeBrown);
		builder.append("|");
		String mouth = Tools.readStringPeference(context, xmlName, "mouth");
		builder.append(mouth);
		builder.append("|");
		String nose = Tools.readStringPeference(context, xmlName, "nose");
		builder.append(nose);
		builder.append("|");
		String expression = Tools.readStringPeference(context, xmlName, "expression");
		builder.append(expression);
		builder.append("|");
		String glass = Tools.readStringPeference(context, xmlName, "glass");
		builder.append(glass);
		builder.append("|");
		String headWear = Tools.readStringPeference(context, xmlName, "headWear");
		builder.append(headWear);
		builder.append("|");
		String overbody = Tools.readStringPeference(context, xmlName, "overbody");
		builder.append(overbody);
		return builder.toString();
		
	}
	
	public static void updateToken(final Context context){
	}
	
	/**
	 * Recomputes both role hashes, saving roles from the database first if needed, and then
	 * refreshes whichever of the adapter and theme screen are registered. Since it touches UI
	 * objects, call it on the main thread.
	 */
	public static void updateRole(Context context){
		MD5Leader = getRoleMD5(context, "lead_role_info");
		MD5Support = getRoleMD5(context, "support_role_info");
		if(Tools.homeAdapter != null){
			Tools.homeAdapter.notifyDataSetChanged();
		}
		if(Tools.themesActivity!=null){
			Tools.themesActivity.initData();
		}
	}
	
}
