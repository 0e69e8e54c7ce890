/*
 * Talks to the app's JSON API in two styles: blocking calls through WebUtil, which parse packages,
 * themes, materials and sign-in replies into the local databases, shared preferences and static
 * cursors; and Volley requests, whose listeners answer as Handler messages. Package replies all go
 * through getPackageArray, then either getItems into list rows or savePackage into PackageMulti
 * and SceneElement. Saving a role runs uploadRole, which collects the lead role's part sids and
 * uploads the face picture; the upload callbacks end in addRole. ok treats any reply with an
 * "error" key as a failure.
 */
package com.Calridex.Util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.ImageView;

import com.Calridex.app.Db.DBCharacter;
import com.Calridex.app.Db.DBFaceDetail;
import com.Calridex.app.Db.DBPackageMulti;
import com.Calridex.app.Db.DBSceneElement;
import com.Calridex.app.Db.Material_Entity;
import com.Calridex.app.Db.PackageMulti_Entity;
import com.Calridex.app.Db.SceneElement_Entity;
import com.Calridex.app.activity.LoginActivity;
import com.Calridex.app.adapter.HomeListAdapter;
import com.Calridex.app.item.HomeListItem;
import com.Calridex.app.item.ThemesItem;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.qiniu.io.IO;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's calls to its servers. Methods that return data block and are called off the main
 * thread (WebUtil's signed requests); the others queue a Volley request and answer through the
 * caller's Handler.
 *
 * Protocol:
 * App API http://api.comics.example/<interface>, signed like WebUtil; GET unless marked POST (a
 * form body). Answers are JSON objects; a failure is {"error": "..."}.
 *   getPackageInfoByTime        time, than ("1" newer than time, "0" older), userid -> {packages}
 *   getPackagesInfoByTheme      time, than, themeid, userid -> {packages}
 *   getPackageInfoByMood        time, than, key, kind (0 mood, 1 scene type, 2 text), userid -> {packages}
 *   getThemePackage             type (recommend, like, reply, monthbest, original), userid -> {packages}
 *   getPackageById              id, userid -> {package}
 *   getPackageUpdateInfo        userid -> {packages} (every package, "hidden" "1" for withdrawn ones)
 *   getThemesViewPage           time -> {themes: [{_id, name, img, language, onlinetime, description}]}
 *   getCommentsByPackage        packageid [, time: only older] -> {replys: [comment]}
 *   addComment (POST)           packageid, userid, token, content -> comment
 *   addPackagePraise, removePackagePraise (POST)   userid, token, packageid -> {praise: count}
 *   addDataForHomeRole (POST)   packageid, role (JSON array of Tools.getRoleInfo strings) -> {src},
 *                               or {error_code, error}; draws img3.package.example/<id>_<MD5 each>.png
 *   getMaterialData             time -> {materials: [{_id, pid, isparent, gender, parentid, order,
 *                               imgurl, thumbnailurl, updatetime}], updatetime (digits)}
 *   getUserBySns (POST)         snstoken, snsuid, type ("1" Weibo), nick, gender, expires_in
 *                               -> {_id, token, expires_in (epoch s the token ends), hasrole}
 *   updateRole (POST)           userid, token, role fields, avatar -> {_id}
 *   user/<userid> (POST)        token, snstoken, uid, type, role fields, avatar -> {_id}
 *   getRoleByUser               userid, token -> {role: {role fields, body: {id}}}
 *   getRoleByFriend             userid -> {avatar, userimg (role src), bodyall (role body), part fields}
 *   getUserMemberFriends        userid, token, type -> {friends: [{avatar, nick, gender, openid, userid}], next_cursor}
 *   getUserOtherFriends         userid, token, type, cursor, count -> {friends: [{avatar, nick, gender, openid}],
 *                               next_cursor ("0" at the end)}
 * package: {_id, type, author, description, background (picture URL), onlinetime (epoch s), praise,
 *   comment (counts as digits), praised ("1" when the asking user praised it), mood, scenetype,
 *   backgroundsid (digits), hidden, elements: [sceneElement columns]}
 * comment: {_id, userid, nick, avatar, content, create_at (epoch s)}
 * role fields: name, gender, face, fronthair, backhair, brow, eye, nose, mouth, facedetail, glass,
 *   headwear, body, userback (part sids), src (the role picture URL)
 * Role upload (Qiniu): the face picture goes to bucket ROLE_BUCKET as "Role_<userid>_<ms>.png", then
 *   (UploadFinishTask) to "hl-fzmh-avatar" as "Heat_<userid>_<ms>.png"; files are then served at
 *   FILE_HOST<bucket>/<key>. Upload token: URL-safe Base64 of {"scope":"<bucket>:<key>","deadline":<epoch s>}.
 * Weibo friends: https://api.weibo.com/2/friendships/friends.json with Weibo's own fields.
 */
public class Resource {

	private static final String API = "http://api.comics.example/";
	private static final String ROLE_BUCKET = "hl-role";
	private static final String AVATAR_BUCKET = "hl-fzmh-avatar";
	/**
	 * Role and avatar URLs are built as FILE_HOST, bucket and key, so uploadRole can send them
	 * before the files are uploaded.
	 */
	private static final String FILE_HOST = "http://cdn.qiniu.example/";

	// ---- packages ----

	/** Packages newer ("1") or older than time, newest first; null on failure. */
	public static LinkedList<HomeListItem> getPackageInfoByTime(Context context, String time, String than, String userId) {
		// Unlike the theme and mood variants, the userid comes from the caller and not from the
		// stored sign-in.
		return getItems("getPackageInfoByTime", params("time", time, "than", than, "userid", userId));
	}

	/** One page of a theme's packages. */
	public static LinkedList<HomeListItem> getPackagesInfoByTheme(Context context, String time, String than, String themeID) {
		return getItems("getPackagesInfoByTheme", params("time", time, "than", than, "themeid", themeID, "userid", userId(context)));
	}

	/** Search: kind ThemesActivity.MOOD (key a mood), SCENE_TYPE (key "1".."12") or DESC (text). */
	public static LinkedList<HomeListItem> getPackageInfoByMood(Context context, String time, String than, String key, int kind) {
		// kind is sent as digits; e.g. 2 becomes "2", a text search.
		return getItems("getPackageInfoByMood", params("time", time, "than", than, "key", key, "kind", String.valueOf(kind), "userid", userId(context)));
	}

	/** The packages of a themes-tab section: recommend, like, reply, monthbest or original. */
	public static LinkedList<HomeListItem> getThemePackage(Context context, String type, String userid) {
		return getItems("getThemePackage", params("type", type, "userid", userid));
	}

	/** Stores the package in PackageMulti (and its scene elements when new). */
	public static void getPackageById(Activity activity, String packageId) {
		JSONObject json = WebUtil.getJSONObject(params("id", packageId, "userid", userId(activity)), "getPackageById");
		if (!ok(json))
			return;
		try {
			// savePackage writes the PackageMulti row before it reads elements, so a malformed
			// element leaves the row stored with only the elements that came before it.
			savePackage(activity, json.getJSONObject("package"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the packages newer ("1") or older ("0") than time in PackageMulti. The caller keeps
	 * oldMaxOnlineTime to see whether the newest online time changed.
	 */
	public static void getPackageByTime(Activity activity, String time, String oldMaxOnlineTime, String than) {
		try {
			JSONArray packages = getPackageArray("getPackageInfoByTime", params("time", time, "than", than, "userid", userId(activity)));
			// A failed request gives a null array and the loop is skipped; the first JSONException
			// ends the loop, and packages already saved stay.
			for (int i = 0; packages != null && i < packages.length(); i++)
				savePackage(activity, packages.getJSONObject(i));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/** Refreshes the stored packages and drops the ones the server has withdrawn. */
	public static void getPackageUpdateInfo(Context context) {
		try {
			JSONArray packages = getPackageArray("getPackageUpdateInfo", params("userid", userId(context)));
			if (packages == null)
				return;
			DBPackageMulti db = new DBPackageMulti(context);
			for (int i = 0; i < packages.length(); i++) {
				JSONObject p = packages.getJSONObject(i);
				// Only packages already stored are refreshed; packages in the reply that are not
				// stored locally are not inserted here.
				if (db.hasPackageId(p.getString("_id")))
					db.update(p.getString("_id"), packageEntity(p));
			}
			// Runs after the loop, so it sees the hidden values that were just written.
			db.deleteHidden();
			db.close();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A theme's package ids (stored in PackageMulti, and {id, backgroundSid} in
	 * ImgUtil.packageMulti in the same order); sets Constant.THEME_MIN_TIME and THEME_MAX_TIME.
	 */
	public static List<String> getPackageByTheme(Context context, String time, String than, String themeID) {
		try {
			JSONArray packages = getPackageArray("getPackagesInfoByTheme", params("time", time, "than", than, "themeid", themeID, "userid", userId(context)));
			if (packages == null)
				return null;
			// savePackages clears ImgUtil.packageMulti first, so afterwards it holds only this
			// page.
			List<String> ids = savePackages(context, packages);
			if (packages.length() > 0) {
				// Replies come newest first, so the last element is the oldest; its onlinetime
				// becomes the cursor for the next older page.
				Constant.THEME_MIN_TIME = packages.getJSONObject(packages.length() - 1).getString("onlinetime");
				String max = packages.getJSONObject(0).getString("onlinetime");
				// THEME_MAX_TIME only grows: a stored "1500" and a page topped by "1400" keep
				// "1500". An empty page leaves both cursors as they were.
				if (Long.parseLong(max) > Long.parseLong(Constant.THEME_MAX_TIME))
					Constant.THEME_MAX_TIME = max;
			}
			return ids;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** As getPackageByTheme, searching by mood or by scene type; sets Tools.search_scene_min_time. */
	public static List<String> getPackageByMood(Context context, String time, String than, String mood, String sceneType, boolean byMood) {
		try {
			// byMood selects both the key and the kind: the mood with "0", or the scene type with
			// "1"; the text kind 2 is only sent through getPackageInfoByMood.
			JSONArray packages = getPackageArray("getPackageInfoByMood", params("time", time, "than", than, "key", byMood ? mood : sceneType,
					"kind", byMood ? "0" : "1", "userid", userId(context)));
			if (packages == null)
				return null;
			List<String> ids = savePackages(context, packages);
			if (packages.length() > 0)
				Tools.search_scene_min_time = packages.getJSONObject(packages.length() - 1).getString("onlinetime");
			return ids;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds list rows directly from the reply without touching the database; if any item lacks a
	 * field, the whole page becomes null, not just that item.
	 */
	private static LinkedList<HomeListItem> getItems(String iface, List<BasicNameValuePair> params) {
		try {
			JSONArray packages = getPackageArray(iface, params);
			if (packages == null)
				return null;
			LinkedList<HomeListItem> list = new LinkedList<HomeListItem>();
			for (int i = 0; i < packages.length(); i++) {
				JSONObject p = packages.getJSONObject(i);
				HomeListItem item = new HomeListItem();
				item.setId(p.getString("_id"));
				item.setType(p.getString("type"));
				item.setAuthor(p.getString("author"));
				item.setDescription(p.getString("description"));
				item.setPraiseCount(p.getString("praise"));
				item.setCommentCount(p.getString("comment"));
				// "1" means the asking user has already praised the package, so the row starts in
				// the praised state.
				item.setIsPraiseClick("1".equals(p.getString("praised")) ? HomeListItem.praiseClick : HomeListItem.praiseUnclick);
				item.setBackgroundUrl(p.getString("background"));
				item.setOnlineTime(p.getString("onlinetime"));
				list.add(item);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static JSONArray getPackageArray(String iface, List<BasicNameValuePair> params) throws JSONException {
		JSONObject json = WebUtil.getJSONObject(params, iface);
		// Null for no reply or an error reply, which callers treat as a failure; a reply without
		// "packages" throws JSONException instead.
		return ok(json) ? json.getJSONArray("packages") : null;
	}

	/** Stores every package and puts {id, backgroundSid} into ImgUtil.packageMulti in order. */
	private static List<String> savePackages(Context context, JSONArray packages) throws JSONException {
		List<String> ids = new ArrayList<String>();
		// ImgUtil.packageMulti is shared static state: it is cleared and then refilled in reply
		// order, so ids and packageMulti line up index for index.
		ImgUtil.packageMulti.clear();
		for (int i = 0; i < packages.length(); i++) {
			JSONObject p = packages.getJSONObject(i);
			savePackage(context, p);
			ids.add(p.getString("_id"));
			ImgUtil.packageMulti.add(new String[] { p.getString("_id"), p.getString("backgroundsid") });
		}
		return ids;
	}

	private static void savePackage(Context context, JSONObject p) throws JSONException {
		String id = p.getString("_id");
		DBPackageMulti db = new DBPackageMulti(context);
		// Checked before the write, so the same answer decides both the upsert and whether
		// elements are added.
		boolean known = db.hasPackageId(id);
		if (known)
			db.update(id, packageEntity(p));
		else
			db.insert(packageEntity(p));
		db.close();
		// Scene elements are inserted only the first time a package is seen, so an update never
		// duplicates them; an update also never replaces them.
		if (known)
			return;
		DBSceneElement elements = new DBSceneElement(context);
		JSONArray list = p.getJSONArray("elements");
		for (int i = 0; i < list.length(); i++) {
			JSONObject e = list.getJSONObject(i);
			SceneElement_Entity entity = new SceneElement_Entity();
			entity.setPackageId(id);
			entity.setSid(e.getString("sid"));
			entity.setPid(e.getInt("pid"));
			entity.setScale(e.getString("scale"));
			entity.setRotate(e.getString("rotate"));
			entity.setBasePoint(e.getInt("basepoint"));
			entity.setLayer(e.getInt("layer"));
			entity.setXaxis(e.getString("xaxis"));
			entity.setYaxis(e.getString("yaxis"));
			entity.setHidden(e.getInt("hidden"));
			entity.setGender(e.getInt("gender"));
			entity.setRole(e.getInt("role"));
			entity.setSrc(e.getString("src"));
			entity.setReflect(e.getInt("reflect"));
			entity.setChangeable(e.getInt("changeable"));
			entity.setPointX(e.getString("pointX"));
			entity.setPointY(e.getString("pointY"));
			entity.setType(e.getInt("type"));
			elements.insert(entity);
		}
		elements.close();
	}

	private static PackageMulti_Entity packageEntity(JSONObject p) throws JSONException {
		PackageMulti_Entity entity = new PackageMulti_Entity();
		// _id, type and backgroundsid arrive as strings of digits and are parsed; e.g. "42"
		// becomes 42. The mood is stored as the tag.
		entity.setId(Integer.parseInt(p.getString("_id")));
		entity.setPackagetype(Integer.parseInt(p.getString("type")));
		entity.setDescription(p.getString("description"));
		entity.setTag(p.getString("mood"));
		entity.setBackground_sid(Integer.parseInt(p.getString("backgroundsid")));
		entity.setOnlinetime(p.getString("onlinetime"));
		entity.setHidden(p.getString("hidden"));
		return entity;
	}

	// ---- themes ----

	/** The banner themes online at time (epoch seconds); null on failure. */
	public static List<ThemesItem> getThemesViewPage(String time) {
		JSONObject json = WebUtil.getJSONObject(params("time", time), "getThemesViewPage");
		if (!ok(json))
			return null;
		try {
			// A bad field in any theme drops the whole list to null.
			return getThemesList(json.getJSONArray("themes"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Writes IMAGE_STORAGEPATH/themesCach/themesCash as {"updatetime", "data": [themes]} when the
	 * server has a theme newer than updatetime.
	 */
	public static void checkUpdateInfomationForTheme(String updatetime, Context context) {
		// Asks with the current time in epoch seconds, so the reply is the set of themes online
		// now.
		JSONObject json = WebUtil.getJSONObject(params("time", String.valueOf(System.currentTimeMillis() / 1000)), "getThemesViewPage");
		if (!ok(json))
			return;
		try {
			JSONArray themes = json.getJSONArray("themes");
			// newest starts at 0, so an empty list never beats updatetime and no file is written.
			// With onlinetimes 100 and 250 and an updatetime of "200", the cache is written with
			// "250".
			long newest = 0;
			for (int i = 0; i < themes.length(); i++)
				newest = Math.max(newest, Long.parseLong(themes.getJSONObject(i).getString("onlinetime")));
			if (newest > Long.parseLong(updatetime)) {
				JSONObject cache = new JSONObject();
				cache.put("updatetime", String.valueOf(newest));
				cache.put("data", themes);
				File dir = new File(Constant.IMAGE_STORAGEPATH + "themesCach");
				dir.mkdirs();
				// The cache file is rewritten in full each time a newer theme is found.
				FileOutputStream out = new FileOutputStream(new File(dir, "themesCash"));
				out.write(cache.toString().getBytes("UTF-8"));
				out.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static ArrayList<ThemesItem> getThemesList(JSONArray array) throws JSONException {
		ArrayList<ThemesItem> list = new ArrayList<ThemesItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject t = array.getJSONObject(i);
			ThemesItem item = new ThemesItem();
			item.setID(t.getString("_id"));
			item.setImgUrl(t.getString("img"));
			item.setThemeName(t.getString("name"));
			// language is read as an int; the other fields are read as strings.
			item.setLanguage(t.getInt("language"));
			item.setOnlineTime(t.getString("onlinetime"));
			item.setDescription(t.getString("description"));
			list.add(item);
		}
		return list;
	}

	// ---- materials ----

	/**
	 * Writes the parts changed since time into Material, fetches their pictures, and stores the
	 * server's update time in prefs "updata"/"resource_update_time".
	 */
	public static void getMaterialData(Context context, long time) {
		try {
			JSONObject json = WebUtil.getJSONObject(params("time", String.valueOf(time)), "getMaterialData");
			if (!ok(json))
				return;
			JSONArray materials = json.getJSONArray("materials");
			DBCharacter db = new DBCharacter(context);
			for (int i = 0; i < materials.length(); i++) {
				JSONObject m = materials.getJSONObject(i);
				String sid = m.getString("_id");
				// Local picture paths come from the sid under IMAGE_CREATEPATH, e.g. sid "7" gives
				// src/7.png and thumbnail/7.png, so IMAGE_CREATEPATH must be set before this runs.
				Material_Entity entity = new Material_Entity(sid, m.getString("pid"), m.getString("isparent"), m.getString("gender"),
						Constant.IMAGE_CREATEPATH + "src/" + sid + ".png", Constant.IMAGE_CREATEPATH + "thumbnail/" + sid + ".png",
						m.getString("order"), m.getString("parentid"), m.getString("imgurl"), m.getString("thumbnailurl"));
				// Looks the sid up first, so a changed part replaces its row instead of adding a
				// second one.
				Cursor cursor = db.select(new String[] { DBCharacter.COLUMN_MSID }, new String[] { sid });
				boolean known = cursor.getCount() > 0;
				cursor.close();
				if (known)
					db.upadat(new String[] { DBCharacter.COLUMN_MSID }, new String[] { sid }, entity);
				else
					db.insert(entity);
				// Runs for every listed part, new or changed, so the picture of a changed part is
				// requested again.
				ImgUtil.getImageFile(sid);
			}
			db.close();
			// The update time is stored only after every material is written; an exception partway
			// through keeps the old time, so the next call asks from the same point again.
			Tools.saveToPeference(context, "updata", json.getString("updatetime"), "resource_update_time");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ---- role pictures, comments, praise ----

	/**
	 * Asks the server to draw the package with the roles in params ("packageid", "role"); the
	 * reply goes through ImageLoadListener to handler.
	 */
	public static void addDataForHomeRole(RequestQueue mQueue, Map<String, String> params, Handler handler, Object object, int position,
			ImageView view, int handlerWhat) {
		mQueue.add(new FormRequest("addDataForHomeRole", params, new ImageLoadListener(view, position, object, handler, handlerWhat), null));
	}

	/**
	 * A package's comments (with time, only older ones): "data_comment" and arg1 as
	 * CommentsParseTask sends them; an empty message on failure.
	 */
	public static void getCommentsByPackage(RequestQueue mQueue, String packageId, String time, final Handler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("packageid", packageId);
		// time is added only when given: without it the newest comments are asked for, with it
		// only older ones.
		if (time != null)
			params.put("time", time);
		// A GET, so the parameters go into the query string through url; NetworkTools adds the
		// Authorization header.
		mQueue.add(NetworkTools.getJsonObjectRequest(url(API + "getCommentsByPackage", params), null, new CommentsListener(handler),
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// what 0 with no data marks a failure.
						handler.sendEmptyMessage(0);
					}
				}));
	}

	/** Posts a comment: what 1 with "json" the new comment, what 0 on failure. */
	public static void addComment(RequestQueue mQueue, String packageId, String userId, String token, String content, final Handler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("packageid", packageId);
		params.put("userid", userId);
		params.put("token", token);
		params.put("content", content);
		mQueue.add(new FormRequest("addComment", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A reply can arrive as a normal response that carries an error object, so the
				// body is checked as well as the transport.
				if (response.has("error"))
					handler.sendEmptyMessage(0);
				else
					sendJson(handler, 1, response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(0);
			}
		}));
	}

	/** Praises a package (params userid, token, packageid); arg1 is position. */
	public static void addPackagePraise(RequestQueue mQueue, Map<String, String> params, Handler handler, int position) {
		praise(mQueue, "addPackagePraise", params, handler, position, HomeListAdapter.ADD_PRAISE_SUCCESS, HomeListAdapter.ADD_PRAISE_FAILE);
	}

	/** Takes a praise back; arg1 is position. */
	public static void removePackagePraise(RequestQueue mQueue, Map<String, String> params, Handler handler, int position) {
		praise(mQueue, "removePackagePraise", params, handler, position, HomeListAdapter.REMOVE_PRAISE_SUCCESS, HomeListAdapter.REMOVE_PRAISE_FAILE);
	}

	private static void praise(RequestQueue mQueue, String iface, Map<String, String> params, final Handler handler, final int position,
			final int success, final int failure) {
		mQueue.add(new FormRequest(iface, params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// arg1 carries the list position so the receiver can update the right row; an
				// error body counts as a failure just like a transport error.
				handler.sendMessage(handler.obtainMessage(response.has("error") ? failure : success, position, 0));
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendMessage(handler.obtainMessage(failure, position, 0));
			}
		}));
	}

	// ---- friends ----

	/**
	 * With interfaceName null: a page of the Weibo friends (params uid, access_token, cursor,
	 * count), split by FriendsResponseListener into app users and others (what AddFriendActivity.SUCCESS, or
	 * Tools.NO_DATA on failure). With "getUserMemberFriends" / "getUserOtherFriends": the app's
	 * lists, what 1 / 2 with the reply text in "json" (an "error" object on failure).
	 */
	public static void getFriend(RequestQueue mQueue, String interfaceName, Map<String, String> params, final Handler handler, String type) {
		// A null interfaceName selects the external friends endpoint, which is sent without the
		// Authorization header, so a plain JsonObjectRequest is used.
		if (interfaceName == null) {
			mQueue.add(new JsonObjectRequest(url("https://api.weibo.com/2/friendships/friends.json", params), null,
					new FriendsResponseListener(handler, new Message(), params, new HashMap<String, Object>(), type, mQueue,
							new HashMap<String, Object>()), new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							handler.sendEmptyMessage(Tools.NO_DATA);
						}
					}));
			return;
		}
		// Any name other than "getUserMemberFriends" maps to 2.
		final int what = interfaceName.equals("getUserMemberFriends") ? 1 : 2;
		mQueue.add(NetworkTools.getJsonObjectRequest(url(API + interfaceName, params), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				sendJson(handler, what, response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure sends the same what, with an error object in place of the reply, so
				// the receiver must look for "error" in the text.
				sendJson(handler, what, "{\"error\":\"request failed\"}");
			}
		}));
	}

	/**
	 * The reply travels as text under "json", since a Bundle holds strings and not JSONObjects.
	 */
	private static void sendJson(Handler handler, int what, String json) {
		Message msg = new Message();
		msg.what = what;
		Bundle bundle = new Bundle();
		bundle.putString("json", json);
		msg.setData(bundle);
		handler.sendMessage(msg);
	}

	/** Copies a friend's role into faceDetail (FriendDownloadListener): 1 when added, else 0. */
	public static void getRoleByFriend(Context context, Activity activity, RequestQueue mQueue, String nick, String userId, final Handler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userId);
		mQueue.add(NetworkTools.getJsonObjectRequest(url(API + "getRoleByFriend", params), null,
				new FriendDownloadListener(activity, handler, context, nick), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handler.sendEmptyMessage(0);
					}
				}));
	}

	// ---- the user and the cloud role ----

	/** As below, on a queue of its own. */
	public static void getRoleByUser(Context context, String userid, String token, Handler handler) {
		// Makes a new RequestQueue on every call; Volley.newRequestQueue starts its dispatcher
		// threads at once.
		getRoleByUser(Volley.newRequestQueue(context), context, userid, token, handler);
	}

	/**
	 * Replaces the local lead with the role saved on the server (LeadRoleListener sends 3); 2
	 * (LoginActivity.LOGIN_ERROR) when there is none or the request fails.
	 */
	public static void getRoleByUser(RequestQueue mQueue, final Context context, String userid, String token, final Handler handler) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userid", userid);
		params.put("token", token);
		mQueue.add(NetworkTools.getJsonObjectRequest(url(API + "getRoleByUser", params), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// An error body and a failed request both end as LOGIN_ERROR; only a clean reply
				// reaches LeadRoleListener.
				if (response.has("error"))
					handler.sendEmptyMessage(LoginActivity.LOGIN_ERROR);
				else
					new LeadRoleListener(context, handler).onResponse(response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				handler.sendEmptyMessage(LoginActivity.LOGIN_ERROR);
			}
		}));
	}

	/**
	 * Signs in to the app server with a Weibo login and stores prefs "access_token" (userid, token,
	 * expires_in in epoch seconds, openid, snstoken). Then: 0 when the server holds a role
	 * (LoginActivity asks to sync); else the lead role is backed up (facePath as its picture) and
	 * addRole sends 1, or 2 on failure; 2 when the sign-in fails. handler may be null.
	 */
	public static void getUserBySns(Context context, String snsToken, String snsUid, String snsType, String facePath, String nick, String gender,
			String expiresIn, Handler handler) {
		JSONObject json = WebUtil.postJSONObject(params("snstoken", snsToken, "snsuid", snsUid, "type", snsType, "nick", nick, "gender", gender,
				"expires_in", expiresIn), "getUserBySns");
		if (!ok(json)) {
			send(handler, LoginActivity.LOGIN_ERROR);
			return;
		}
		try {
			String userid = json.getString("_id");
			String token = json.getString("token");
			HashMap<String, String> prefs = new HashMap<String, String>();
			prefs.put("userid", userid);
			prefs.put("token", token);
			prefs.put("expires_in", json.getString("expires_in"));
			prefs.put("openid", snsUid);
			prefs.put("snstoken", snsToken);
			// Credentials are stored before the role branch, so uploadRole and later calls through
			// userId see the new user id and token.
			Tools.saveToPeference(context, "access_token", prefs);
			// getBoolean also accepts the strings "true" and "false" from the reply.
			if (json.getBoolean("hasrole"))
				send(handler, LoginActivity.HAS_LOGINED);
			else
				uploadRole(context, params("userid", userid, "token", token), "updateRole", facePath, userid, handler);
		} catch (JSONException e) {
			e.printStackTrace();
			// Every field except hasrole is read before the prefs are written, so only a missing
			// hasrole gets here with the prefs already saved.
			send(handler, LoginActivity.LOGIN_ERROR);
		}
	}

	/**
	 * Updates the user record at interfaceAddress ("user/<userid>") with the current lead role
	 * and its face picture (Cache/FaceCache.png); params bring token and snstoken.
	 */
	public static void addUser(Context context, String snsUid, String snsType, List<BasicNameValuePair> params, String interfaceAddress, Handler handler) {
		// The caller's list is copied, because uploadRole appends to the list it is given.
		List<BasicNameValuePair> all = new ArrayList<BasicNameValuePair>(params);
		all.add(new BasicNameValuePair("uid", snsUid));
		all.add(new BasicNameValuePair("type", snsType));
		// userid is read from the stored sign-in, so getUserBySns must have run first; the face
		// picture is always Cache/FaceCache.png.
		uploadRole(context, all, interfaceAddress, Constant.IMAGE_STORAGEPATH + "Cache/FaceCache.png",
				Tools.readStringPeference(context, "access_token", "userid"), handler);
	}

	/** Saves the current lead role on the server through interfaceName, facePath as its picture. */
	public static void addOrUpdateRole(Context context, String interfaceName, String facePath) {
		// userid and token both come from prefs "access_token"; with a null handler the result is
		// not reported.
		String userid = Tools.readStringPeference(context, "access_token", "userid");
		uploadRole(context, params("userid", userid, "token", Tools.readStringPeference(context, "access_token", "token")), interfaceName,
				facePath, userid, null);
	}

	/**
	 * Uploads file to bucket under key (upToken null: one is made for them); then UploadCallback
	 * goes on (forRole: the face picture next, else addRole with params to url).
	 */
	public static void updateTo7Niu(Context context, String bucket, String upToken, String key, File file, boolean forRole, List params, String url,
			Handler handler) {
		if (upToken == null) {
			// deadline is one hour ahead in epoch seconds, e.g. now 1000 gives 4600; scope ties
			// the token to this bucket and key.
			String policy = "{\"scope\":\"" + bucket + ":" + key + "\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}";
			// URL_SAFE writes "-" and "_" in place of "+" and "/", and NO_WRAP keeps the token on
			// one line.
			upToken = Base64.encodeToString(policy.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
		}
		// Returns at once; the upload result goes to UploadCallback, which holds everything needed
		// to carry on.
		IO.putFile(upToken, key, file, new UploadCallback(handler, forRole, context, key, params, url));
	}

	/** Posts the role params to url: 1 when saved, else 2 (handler may be null). */
	public static void addRole(Context context, String url, List params, Handler handler) {
		// Blocking POST: a reply without "error" sends 1; an error reply or no reply sends 2.
		send(handler, ok(WebUtil.postJSONObject(params, url)) ? 1 : 2);
	}

	/**
	 * Adds the lead role's fields and the URLs its pictures will have to params, then uploads
	 * facePath as the role picture; the upload chain ends in addRole(iface, params).
	 */
	private static void uploadRole(Context context, List<BasicNameValuePair> params, String iface, String facePath, String userid, Handler handler) {
		// The millisecond time gives every save a new key, so each upload gets a new picture URL.
		String key = "Role_" + userid + "_" + System.currentTimeMillis() + ".png";
		DBFaceDetail db = new DBFaceDetail(context);
		// Only the row marked as lead is read; if there is none, params gets just src and avatar.
		Cursor cursor = db.select(new String[] { DBFaceDetail.COLUMN_ISLEAD }, new String[] { DBFaceDetail.LEADER_ROLE });
		if (cursor.moveToFirst()) {
			params.add(new BasicNameValuePair("name", cursor.getString(cursor.getColumnIndex(DBFaceDetail.COLUMN_NAME))));
			params.add(new BasicNameValuePair("gender", cursor.getString(cursor.getColumnIndex(DBFaceDetail.COLUMN_GENDER))));
			String[][] parts = { { "face", DBFaceDetail.COLUMN_FACE }, { "fronthair", DBFaceDetail.COLUMN_FRONT_HAIR },
					{ "backhair", DBFaceDetail.COLUMN_BEHIND_HAIR }, { "brow", DBFaceDetail.COLUMN_EYEBROWN }, { "eye", DBFaceDetail.COLUMN_EYE },
					{ "nose", DBFaceDetail.COLUMN_NOSE }, { "mouth", DBFaceDetail.COLUMN_MOUTH }, { "facedetail", DBFaceDetail.COLUMN_EXPRESSIONL },
					{ "glass", DBFaceDetail.COLUMN_GLASS }, { "headwear", DBFaceDetail.COLUMN_HEAD_WEAR }, { "body", DBFaceDetail.COLUMN_OVERBODY },
					{ "userback", DBFaceDetail.COLUMN_USER_BACKGROUND } };
			for (String[] part : parts)
				params.add(new BasicNameValuePair(part[0], sid(cursor.getString(cursor.getColumnIndex(part[1])))));
		}
		cursor.close();
		db.close();
		params.add(new BasicNameValuePair("src", FILE_HOST + ROLE_BUCKET + "/" + key));
		// The avatar key swaps "Role" for "Heat", e.g. Role_5_1000.png becomes Heat_5_1000.png.
		params.add(new BasicNameValuePair("avatar", FILE_HOST + AVATAR_BUCKET + "/" + key.replace("Role", "Heat")));
		updateTo7Niu(context, ROLE_BUCKET, null, key, new File(facePath), true, params, iface, handler);
	}

	/** The part sid of a faceDetail column ("<path>/<sid>.png,x,y,basePoint"). */
	private static String sid(String column) {
		if (column == null)
			return "";
		// Takes the text before the first comma, then the part between the last slash and the dot:
		// "a/b/12.png,3,4,0" gives "12". A dot counts only after the last slash, so "a.b/12" gives
		// "12"; with no slash, the name starts at 0.
		String path = column.split(",")[0];
		int dot = path.lastIndexOf('.');
		return path.substring(path.lastIndexOf('/') + 1, dot > path.lastIndexOf('/') ? dot : path.length());
	}

	// ---- helpers ----

	/** A signed form POST to the app API, answered with JSON. */
	private static class FormRequest extends Request<JSONObject> {
		private final Map<String, String> params;
		private final Response.Listener<JSONObject> listener;

		FormRequest(String iface, Map<String, String> params, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
			// With Method.POST, Volley sends getParams as a URL-encoded form body in UTF-8.
			super(Method.POST, API + iface, errorListener);
			this.params = params;
			this.listener = listener;
		}

		@Override
		protected Map<String, String> getParams() {
			return params;
		}

		@Override
		public Map<String, String> getHeaders() {
			// Built on each call, so every attempt, including a retry, carries the current
			// timestamp.
			Map<String, String> headers = new HashMap<String, String>();
			headers.put("Authorization", NetworkTools.authorization());
			return headers;
		}

		@Override
		protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
			try {
				// The body is decoded as UTF-8 whatever charset the response states; any failure,
				// including a body that is not JSON, becomes a ParseError for the error listener.
				return Response.success(new JSONObject(new String(response.data, "UTF-8")), HttpHeaderParser.parseCacheHeaders(response));
			} catch (Exception e) {
				return Response.error(new ParseError(e));
			}
		}

		@Override
		protected void deliverResponse(JSONObject response) {
			listener.onResponse(response);
		}
	}

	private static String url(String base, Map<String, String> params) {
		StringBuilder sb = new StringBuilder(base);
		char sep = '?';
		for (Map.Entry<String, String> e : params.entrySet()) {
			// Names and values are encoded with Uri.encode and a null value is sent empty; e.g.
			// packageid 3 and time 9 give base?packageid=3&time=9, in the map's iteration order.
			sb.append(sep).append(Uri.encode(e.getKey())).append('=').append(Uri.encode(e.getValue() == null ? "" : e.getValue()));
			sep = '&';
		}
		return sb.toString();
	}

	/** Name/value pairs; a null value is sent empty. */
	private static List<BasicNameValuePair> params(String... namesAndValues) {
		List<BasicNameValuePair> list = new ArrayList<BasicNameValuePair>();
		// Reads names and values two at a time; a trailing name without a value is dropped, e.g.
		// ("a", "1", "b") yields only a=1.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2)
			list.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1] == null ? "" : namesAndValues[i + 1]));
		return list;
	}

	private static String userId(Context context) {
		return Tools.readStringPeference(context, "access_token", "userid");
	}

	private static boolean ok(JSONObject json) {
		// A null json means no reply; any reply with an "error" key fails, whatever else it holds.
		return json != null && !json.has("error");
	}

	private static void send(Handler handler, int what) {
		// The blocking sign-in paths can run without a listener, so a null handler is skipped.
		if (handler != null)
			handler.sendEmptyMessage(what);
	}
}
