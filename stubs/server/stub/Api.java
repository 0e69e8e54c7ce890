/* Part of the stand-in for the app's servers (see StubServer): the app API at
 * http://api.comics.example/<interface> and http://api.example/isusers. Every request must carry
 * the app's signature, "Authorization: Base64(<ts>:SHA1(key + MD5(key + ts)))" with the app's
 * key. Lists of packages are newest first, 10 a page; "than" "1" asks for packages newer than
 * "time", anything else for older ones. Failures answer {"error": "..."} (the renderer
 * {"error_code", "error"}). The interfaces and fields are listed at the top of
 * com.Calridex.Util.Resource. */
package stub;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stub.StubServer.Req;
import stub.StubServer.Res;

class Api {

	private static final String KEY = "API_KEY_PLACEHOLDER";
	private static final int PAGE = 10;
	/** App logins last 30 days. */
	private static final long TOKEN_SECONDS = 30L * 24 * 3600;
	/** The fields of a saved role, as the app posts them. */
	private static final String[] ROLE_FIELDS = { "name", "gender", "face", "fronthair", "backhair", "brow", "eye",
			"nose", "mouth", "facedetail", "glass", "headwear", "body", "userback", "src" };

	static Res handle(Req r) throws Exception {
		if (!signed(r.authorization))
			return StubServer.json(401, StubServer.error("bad or missing Authorization"));
		String iface = r.path.substring(1);
		if (r.host.equals("api.example"))
			return iface.equals("isusers") ? ok(isusers(r)) : notFound();
		if (iface.startsWith("user/"))
			return ok(saveRole(r, iface.substring(5), true));
		if (iface.equals("getPackageInfoByTime"))
			return ok(page(all(), r));
		if (iface.equals("getPackagesInfoByTheme"))
			return ok(byTheme(r));
		if (iface.equals("getPackageInfoByMood"))
			return ok(byMood(r));
		if (iface.equals("getThemePackage"))
			return ok(section(r));
		if (iface.equals("getThemesViewPage"))
			return ok(themes(r));
		if (iface.equals("getPackageById"))
			return ok(packageById(r));
		if (iface.equals("getPackageUpdateInfo"))
			return ok(updateInfo(r));
		if (iface.equals("getCommentsByPackage"))
			return ok(comments(r));
		if (iface.equals("addComment"))
			return ok(addComment(r));
		if (iface.equals("addPackagePraise"))
			return ok(praise(r, true));
		if (iface.equals("removePackagePraise"))
			return ok(praise(r, false));
		if (iface.equals("addDataForHomeRole"))
			return ok(render(r));
		if (iface.equals("getMaterialData"))
			return ok(materials(r));
		if (iface.equals("getUserBySns"))
			return ok(userBySns(r));
		if (iface.equals("updateRole"))
			return ok(saveRole(r, r.param("userid"), false));
		if (iface.equals("getRoleByUser"))
			return ok(roleByUser(r));
		if (iface.equals("getRoleByFriend"))
			return ok(roleByFriend(r));
		if (iface.equals("getUserMemberFriends"))
			return ok(friends(r, true));
		if (iface.equals("getUserOtherFriends"))
			return ok(friends(r, false));
		return notFound();
	}

	private static boolean signed(String authorization) throws Exception {
		if (authorization == null)
			return false;
		String s;
		try {
			s = new String(Base64.getDecoder().decode(authorization.trim()), "UTF-8");
		} catch (IllegalArgumentException e) {
			return false;
		}
		int colon = s.indexOf(':');
		if (colon <= 0)
			return false;
		String ts = s.substring(0, colon);
		return s.substring(colon + 1).equals(StubServer.sha1(KEY + StubServer.md5(KEY + ts)));
	}

	private static Res ok(JSONObject o) throws Exception {
		return StubServer.json(200, o);
	}

	private static Res notFound() throws Exception {
		return StubServer.json(404, StubServer.error("no such interface"));
	}

	private static JSONObject db() {
		return StubServer.db;
	}

	// ---- packages ----

	private static List<JSONObject> all() throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = db().getJSONArray("packages");
		for (int i = 0; i < a.length(); i++)
			list.add(a.getJSONObject(i));
		return list;
	}

	private static JSONObject find(String id) throws JSONException {
		for (JSONObject p : all())
			if (p.getString("_id").equals(id))
				return p;
		return null;
	}

	/** A package as the app reads it, with the counts and the asking user's praise flag. */
	private static JSONObject out(JSONObject p, String userid) throws JSONException {
		JSONObject o = new JSONObject(p.toString());
		String id = p.getString("_id");
		JSONArray praises = db().getJSONObject("praises").optJSONArray(id);
		JSONArray comments = db().getJSONObject("comments").optJSONArray(id);
		o.put("praise", String.valueOf(praises == null ? 0 : praises.length()));
		o.put("comment", String.valueOf(comments == null ? 0 : comments.length()));
		o.put("praised", praises != null && userid != null && StubServer.contains(praises, userid) ? "1" : "0");
		return o;
	}

	/** One page of the visible packages newer ("than" "1") or older than "time", newest first. */
	private static JSONObject page(List<JSONObject> candidates, Req r) throws JSONException {
		long time = parseLong(r.param("time"), StubServer.now());
		boolean newer = "1".equals(r.param("than"));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : candidates) {
			long t = Long.parseLong(p.getString("onlinetime"));
			if (p.getString("hidden").equals("0") && (newer ? t > time : t < time))
				list.add(p);
		}
		sortNewestFirst(list);
		JSONArray a = new JSONArray();
		for (int i = 0; i < list.size() && i < PAGE; i++)
			a.put(out(list.get(i), r.param("userid")));
		JSONObject o = new JSONObject();
		o.put("packages", a);
		return o;
	}

	private static void sortNewestFirst(List<JSONObject> list) {
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(Long.parseLong(b.optString("onlinetime")), Long.parseLong(a.optString("onlinetime")));
			}
		});
	}

	private static JSONObject byTheme(Req r) throws JSONException {
		JSONObject theme = theme(r.param("themeid"));
		if (theme == null)
			return StubServer.error("no such theme");
		return page(packages(theme.getJSONArray("packages")), r);
	}

	/** kind "0": mood equals key; "1": scene type equals key; "2": description contains key. */
	private static JSONObject byMood(Req r) throws JSONException {
		String key = r.param("key");
		String kind = r.param("kind");
		if (key == null || kind == null)
			return StubServer.error("key and kind needed");
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : all()) {
			if (kind.equals("0") ? p.getString("mood").equals(key)
					: kind.equals("1") ? p.getString("scenetype").equals(key)
					: p.getString("description").contains(key))
				list.add(p);
		}
		return page(list, r);
	}

	/** The packages of a section (recommend, like, reply, monthbest, original) in its order. */
	private static JSONObject section(Req r) throws JSONException {
		JSONArray ids = db().getJSONObject("sections").optJSONArray(String.valueOf(r.param("type")));
		if (ids == null)
			return StubServer.error("no such section");
		JSONArray a = new JSONArray();
		for (JSONObject p : packages(ids))
			if (p.getString("hidden").equals("0"))
				a.put(out(p, r.param("userid")));
		JSONObject o = new JSONObject();
		o.put("packages", a);
		return o;
	}

	private static List<JSONObject> packages(JSONArray ids) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject p = find(ids.getString(i));
			if (p != null)
				list.add(p);
		}
		return list;
	}

	private static JSONObject packageById(Req r) throws JSONException {
		JSONObject p = find(r.param("id"));
		if (p == null)
			return StubServer.error("no such package");
		JSONObject o = new JSONObject();
		o.put("package", out(p, r.param("userid")));
		return o;
	}

	/** Every package with its current fields, hidden ones included. */
	private static JSONObject updateInfo(Req r) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject p : all())
			a.put(out(p, r.param("userid")));
		JSONObject o = new JSONObject();
		o.put("packages", a);
		return o;
	}

	// ---- themes ----

	private static JSONObject theme(String id) throws JSONException {
		JSONArray a = db().getJSONArray("themes");
		for (int i = 0; i < a.length(); i++)
			if (a.getJSONObject(i).getString("_id").equals(id))
				return a.getJSONObject(i);
		return null;
	}

	/** Themes online at "time", newest first, without their package lists. */
	private static JSONObject themes(Req r) throws JSONException {
		long time = parseLong(r.param("time"), StubServer.now());
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray a = db().getJSONArray("themes");
		for (int i = 0; i < a.length(); i++)
			if (Long.parseLong(a.getJSONObject(i).getString("onlinetime")) <= time)
				list.add(a.getJSONObject(i));
		sortNewestFirst(list);
		JSONArray out = new JSONArray();
		for (JSONObject t : list) {
			JSONObject o = new JSONObject(t.toString());
			o.remove("packages");
			out.put(o);
		}
		JSONObject o = new JSONObject();
		o.put("themes", out);
		return o;
	}

	// ---- comments and praise ----

	private static JSONObject commentOut(JSONObject c) throws JSONException {
		JSONObject user = db().getJSONObject("users").optJSONObject(c.getString("userid"));
		JSONObject o = new JSONObject();
		o.put("_id", c.getString("_id"));
		o.put("userid", c.getString("userid"));
		o.put("nick", user == null ? "" : user.optString("nick"));
		o.put("avatar", user == null ? "" : user.optString("avatar"));
		o.put("content", c.getString("content"));
		o.put("create_at", c.getLong("create_at"));
		return o;
	}

	/** A package's comments, newest first; with "time", only those written before it. */
	private static JSONObject comments(Req r) throws JSONException {
		String id = r.param("packageid");
		if (find(id) == null)
			return StubServer.error("no such package");
		JSONArray cs = db().getJSONObject("comments").optJSONArray(id);
		List<JSONObject> list = new ArrayList<JSONObject>();
		long before = parseLong(r.param("time"), Long.MAX_VALUE);
		for (int i = 0; cs != null && i < cs.length(); i++)
			if (cs.getJSONObject(i).getLong("create_at") < before)
				list.add(cs.getJSONObject(i));
		Collections.sort(list, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				return Long.compare(b.optLong("create_at"), a.optLong("create_at"));
			}
		});
		JSONArray a = new JSONArray();
		for (JSONObject c : list)
			a.put(commentOut(c));
		JSONObject o = new JSONObject();
		o.put("replys", a);
		return o;
	}

	private static JSONObject addComment(Req r) throws JSONException {
		String userid = r.param("userid");
		if (!loggedIn(userid, r.param("token")))
			return StubServer.error("not logged in");
		String id = r.param("packageid");
		String content = r.param("content");
		if (find(id) == null)
			return StubServer.error("no such package");
		if (content == null || content.trim().length() == 0)
			return StubServer.error("empty comment");
		JSONObject c = new JSONObject();
		c.put("_id", "c" + nextSeq());
		c.put("userid", userid);
		c.put("content", content);
		c.put("create_at", StubServer.now());
		JSONObject all = db().getJSONObject("comments");
		if (!all.has(id))
			all.put(id, new JSONArray());
		all.getJSONArray(id).put(c);
		return commentOut(c);
	}

	private static JSONObject praise(Req r, boolean add) throws JSONException {
		String userid = r.param("userid");
		if (!loggedIn(userid, r.param("token")))
			return StubServer.error("not logged in");
		String id = r.param("packageid");
		if (find(id) == null)
			return StubServer.error("no such package");
		JSONObject all = db().getJSONObject("praises");
		if (!all.has(id))
			all.put(id, new JSONArray());
		JSONArray list = all.getJSONArray(id);
		boolean has = StubServer.contains(list, userid);
		if (add == has)
			return StubServer.error(add ? "already praised" : "not praised");
		if (add) {
			list.put(userid);
		} else {
			JSONArray rest = new JSONArray();
			for (int i = 0; i < list.length(); i++)
				if (!list.getString(i).equals(userid))
					rest.put(list.getString(i));
			all.put(id, rest);
		}
		JSONObject o = new JSONObject();
		o.put("praise", all.getJSONArray(id).length());
		return o;
	}

	// ---- the role renderer ----

	/**
	 * packageid and role, a JSON array of one or two role strings (11 part sids joined by "|").
	 * Draws <packageid>_<md5 of each role string, in order>.png, then served on the img3 hosts.
	 */
	private static JSONObject render(Req r) throws Exception {
		String id = r.param("packageid");
		if (find(id) == null)
			return renderError("no such package");
		JSONArray roles;
		try {
			roles = new JSONArray(String.valueOf(r.param("role")));
		} catch (JSONException e) {
			return renderError("role is not a JSON array");
		}
		if (roles.length() < 1 || roles.length() > 2)
			return renderError("one or two roles");
		StringBuilder name = new StringBuilder(id);
		for (int i = 0; i < roles.length(); i++) {
			String role = roles.getString(i);
			if (role.split("\\|", -1).length != 11)
				return renderError("a role has 11 parts");
			name.append('_').append(StubServer.md5(role));
		}
		name.append(".png");
		StubServer.renders.put(name.toString(), StubServer.png(360, 270, name.toString(), true, roles.length()));
		if (!StubServer.contains(db().getJSONArray("renders"), name.toString()))
			db().getJSONArray("renders").put(name.toString());
		JSONObject o = new JSONObject();
		o.put("src", "http://img3.package.example/" + name);
		return o;
	}

	private static JSONObject renderError(String message) throws JSONException {
		JSONObject o = StubServer.error(message);
		o.put("error_code", 20001);
		return o;
	}

	// ---- materials ----

	/** Parts changed after "time", and the newest change time ("updatetime", digits). */
	private static JSONObject materials(Req r) throws JSONException {
		long time = parseLong(r.param("time"), 0);
		long newest = time;
		JSONArray a = new JSONArray();
		JSONArray all = db().getJSONArray("materials");
		for (int i = 0; i < all.length(); i++) {
			JSONObject m = all.getJSONObject(i);
			if (m.getLong("updatetime") > time) {
				JSONObject o = new JSONObject(m.toString());
				o.put("imgurl", "http://img.comics.example/src/" + m.getString("_id") + ".png");
				o.put("thumbnailurl", "http://img.comics.example/thumbnail/" + m.getString("_id") + ".png");
				a.put(o);
				newest = Math.max(newest, m.getLong("updatetime"));
			}
		}
		JSONObject o = new JSONObject();
		o.put("materials", a);
		o.put("updatetime", String.valueOf(newest));
		return o;
	}

	// ---- users and roles ----

	private static boolean loggedIn(String userid, String token) throws JSONException {
		JSONObject t = token == null ? null : db().getJSONObject("tokens").optJSONObject(token);
		return t != null && t.getString("userid").equals(userid) && t.getLong("expires") > StubServer.now();
	}

	/**
	 * Sign-in with a Weibo login (type "1"): snstoken must be a live Weibo token of snsuid. The
	 * user is "u<snsuid>". Answers {_id, token, expires_in (epoch seconds), hasrole}.
	 */
	private static JSONObject userBySns(Req r) throws JSONException {
		String uid = r.param("snsuid");
		if (!"1".equals(r.param("type")))
			return StubServer.error("unknown sns type");
		JSONObject sns = r.param("snstoken") == null ? null : db().getJSONObject("weiboTokens").optJSONObject(r.param("snstoken"));
		if (sns == null || !sns.getString("uid").equals(uid) || sns.getLong("expires") <= StubServer.now())
			return StubServer.error("sns token not valid for this uid");
		JSONObject users = db().getJSONObject("users");
		String userid = "u" + uid;
		JSONObject user = users.optJSONObject(userid);
		if (user == null) {
			user = new JSONObject();
			user.put("_id", userid);
			user.put("openid", uid);
			user.put("type", "1");
			user.put("avatar", "");
			users.put(userid, user);
		}
		user.put("nick", String.valueOf(r.param("nick")));
		user.put("gender", String.valueOf(r.param("gender")));
		user.put("snstoken", r.param("snstoken"));
		String token = UUID.randomUUID().toString().replace("-", "");
		JSONObject t = new JSONObject();
		t.put("userid", userid);
		t.put("expires", StubServer.now() + TOKEN_SECONDS);
		db().getJSONObject("tokens").put(token, t);
		JSONObject o = new JSONObject();
		o.put("_id", userid);
		o.put("token", token);
		o.put("expires_in", String.valueOf(t.getLong("expires")));
		o.put("hasrole", user.has("role"));
		return o;
	}

	/**
	 * updateRole (userid in the form) and user/<userid>: saves the posted role (ROLE_FIELDS) and
	 * the user's avatar ("avatar"); user/<id> also takes "uid", which must be the user's openid.
	 */
	private static JSONObject saveRole(Req r, String userid, boolean user) throws JSONException {
		if (!loggedIn(userid, r.param("token")))
			return StubServer.error("not logged in");
		JSONObject u = db().getJSONObject("users").getJSONObject(userid);
		if (user && r.param("uid") != null && !r.param("uid").equals(u.getString("openid")))
			return StubServer.error("uid is not this user's");
		JSONObject role = new JSONObject();
		for (String f : ROLE_FIELDS) {
			if (r.param(f) == null)
				return StubServer.error("missing " + f);
			role.put(f, r.param(f));
		}
		u.put("role", role);
		if (r.param("avatar") != null && r.param("avatar").length() > 0)
			u.put("avatar", r.param("avatar"));
		JSONObject o = new JSONObject();
		o.put("_id", userid);
		return o;
	}

	/** The signed-in user's saved role: {role: {..., body: {id}, src}}. */
	private static JSONObject roleByUser(Req r) throws JSONException {
		String userid = r.param("userid");
		if (!loggedIn(userid, r.param("token")))
			return StubServer.error("not logged in");
		JSONObject role = db().getJSONObject("users").getJSONObject(userid).optJSONObject("role");
		if (role == null)
			return StubServer.error("no saved role");
		JSONObject out = new JSONObject(role.toString());
		JSONObject body = new JSONObject();
		body.put("id", role.getString("body"));
		out.put("body", body);
		JSONObject o = new JSONObject();
		o.put("role", out);
		return o;
	}

	/** Another user's role, flat: avatar, userimg (the role picture), bodyall and the parts. */
	private static JSONObject roleByFriend(Req r) throws JSONException {
		JSONObject u = db().getJSONObject("users").optJSONObject(String.valueOf(r.param("userid")));
		JSONObject role = u == null ? null : u.optJSONObject("role");
		if (role == null)
			return StubServer.error("no saved role");
		JSONObject o = new JSONObject(role.toString());
		o.remove("body");
		o.remove("src");
		o.put("bodyall", role.getString("body"));
		o.put("userimg", role.getString("src"));
		o.put("avatar", u.getString("avatar"));
		return o;
	}

	private static JSONObject userByOpenid(String openid, String type) throws JSONException {
		JSONObject users = db().getJSONObject("users");
		for (Iterator<String> it = users.keys(); it.hasNext();) {
			JSONObject u = users.getJSONObject(it.next());
			if (u.getString("openid").equals(openid) && u.getString("type").equals(type))
				return u;
		}
		return null;
	}

	/**
	 * The signed-in user's Weibo friends who use the app (all at once), or who do not (a page
	 * from "cursor", "count" long): {friends: [{avatar, nick, gender, openid[, userid]}],
	 * next_cursor} with next_cursor "0" at the end.
	 */
	private static JSONObject friends(Req r, boolean members) throws JSONException {
		String userid = r.param("userid");
		if (!loggedIn(userid, r.param("token")))
			return StubServer.error("not logged in");
		String type = r.param("type") == null ? "1" : r.param("type");
		JSONObject me = db().getJSONObject("users").getJSONObject(userid);
		JSONObject weibo = db().getJSONObject("weiboUsers").optJSONObject(me.getString("openid"));
		JSONArray ids = weibo == null ? new JSONArray() : weibo.getJSONArray("friends");
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject u = userByOpenid(ids.getString(i), type);
			if (members && u != null) {
				JSONObject f = new JSONObject();
				f.put("avatar", u.getString("avatar"));
				f.put("nick", u.getString("nick"));
				f.put("gender", u.getString("gender"));
				f.put("openid", ids.getString(i));
				f.put("userid", u.getString("_id"));
				list.put(f);
			} else if (!members && u == null) {
				JSONObject w = db().getJSONObject("weiboUsers").getJSONObject(ids.getString(i));
				JSONObject f = new JSONObject();
				f.put("avatar", w.getString("avatar_large"));
				f.put("nick", w.getString("screen_name"));
				f.put("gender", w.getString("gender").equals("m") ? "1" : "0");
				f.put("openid", ids.getString(i));
				list.put(f);
			}
		}
		JSONObject o = new JSONObject();
		if (members) {
			o.put("friends", list);
			o.put("next_cursor", "0");
			return o;
		}
		int cursor = (int) parseLong(r.param("cursor"), 0);
		int count = (int) parseLong(r.param("count"), 10);
		JSONArray pageList = new JSONArray();
		for (int i = cursor; i < list.length() && i < cursor + count; i++)
			pageList.put(list.get(i));
		o.put("friends", pageList);
		o.put("next_cursor", String.valueOf(cursor + count < list.length() ? cursor + count : 0));
		return o;
	}

	/** http://api.example/isusers?openids=<JSON array>&type=<sns>: the app users among them. */
	private static JSONObject isusers(Req r) throws JSONException {
		JSONArray openids;
		try {
			openids = new JSONArray(String.valueOf(r.param("openids")));
		} catch (JSONException e) {
			return StubServer.error("openids is not a JSON array");
		}
		String type = r.param("type") == null ? "1" : r.param("type");
		JSONArray a = new JSONArray();
		for (int i = 0; i < openids.length(); i++) {
			JSONObject u = userByOpenid(openids.getString(i), type);
			if (u != null) {
				JSONObject o = new JSONObject();
				o.put("openid", openids.getString(i));
				o.put("avatar", u.getString("avatar"));
				o.put("_id", u.getString("_id"));
				a.put(o);
			}
		}
		JSONObject o = new JSONObject();
		o.put("users", a);
		return o;
	}

	// ---- helpers ----

	private static int nextSeq() throws JSONException {
		int n = db().getInt("seq") + 1;
		db().put("seq", n);
		return n;
	}

	private static long parseLong(String s, long otherwise) {
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
