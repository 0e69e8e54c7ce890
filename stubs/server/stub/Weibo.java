/* Part of the stand-in for the app's servers (see StubServer): Sina Weibo's OAuth and open API
 * on https://api.weibo.com, for the seed accounts.
 *   GET /oauth2/access_token?client_id=<app key> -> {"access_token","uid","expires_in"}: a fresh
 *       token of the seed's signing-in account (uid 1001), valid for expires_in seconds.
 *   GET /2/users/show.json?uid&access_token -> {"id","idstr","screen_name","name","gender","avatar_large"}
 *   GET /2/friendships/friends.json?uid&access_token&cursor&count -> {"users":[...],"next_cursor"}
 *       (next_cursor 0 on the last page).
 * A token the server never handed out, or an expired one, gets HTTP 400
 * {"error","error_code","request"}. */
package stub;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import stub.StubServer.Req;
import stub.StubServer.Res;

class Weibo {

	private static final long TOKEN_SECONDS = 30L * 24 * 3600;

	static Res handle(Req r) throws Exception {
		if (r.path.equals("/oauth2/access_token"))
			return accessToken(r);
		if (!r.path.equals("/2/users/show.json") && !r.path.equals("/2/friendships/friends.json"))
			return error(r, 10014, "no such API");
		JSONObject token = StubServer.db.getJSONObject("weiboTokens").optJSONObject(String.valueOf(r.param("access_token")));
		if (token == null)
			return error(r, 21332, "invalid_access_token");
		if (token.getLong("expires") <= StubServer.now())
			return error(r, 21327, "expired_token");
		JSONObject user = StubServer.db.getJSONObject("weiboUsers").optJSONObject(String.valueOf(r.param("uid")));
		if (user == null)
			return error(r, 20003, "User does not exists!");
		if (r.path.equals("/2/users/show.json"))
			return StubServer.json(200, user(user));
		JSONArray ids = user.getJSONArray("friends");
		int cursor = parseInt(r.param("cursor"), 0);
		int count = parseInt(r.param("count"), 50);
		JSONArray users = new JSONArray();
		for (int i = cursor; i < ids.length() && i < cursor + count; i++)
			users.put(user(StubServer.db.getJSONObject("weiboUsers").getJSONObject(ids.getString(i))));
		JSONObject o = new JSONObject();
		o.put("users", users);
		o.put("next_cursor", cursor + count < ids.length() ? cursor + count : 0);
		o.put("total_number", ids.length());
		return StubServer.json(200, o);
	}

	private static Res accessToken(Req r) throws Exception {
		// Only client_id is checked here, and any non-empty value passes; the authorization code,
		// client_secret and redirect_uri that Weibo's real token endpoint requires are ignored,
		// and the token always goes to the account named by weiboLogin.
		if (r.param("client_id") == null || r.param("client_id").length() == 0)
			return error(r, 21323, "client_id missing");
		String token = "2.00" + UUID.randomUUID().toString().replace("-", "");
		String uid = StubServer.db.getString("weiboLogin");
		JSONObject t = new JSONObject();
		t.put("uid", uid);
		t.put("expires", StubServer.now() + TOKEN_SECONDS);
		StubServer.db.getJSONObject("weiboTokens").put(token, t);
		JSONObject o = new JSONObject();
		o.put("access_token", token);
		o.put("uid", uid);
		o.put("expires_in", String.valueOf(TOKEN_SECONDS));
		return StubServer.json(200, o);
	}

	private static JSONObject user(JSONObject u) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", Long.parseLong(u.getString("id")));
		o.put("idstr", u.getString("id"));
		o.put("screen_name", u.getString("screen_name"));
		o.put("name", u.getString("screen_name"));
		o.put("gender", u.getString("gender"));
		o.put("avatar_large", u.getString("avatar_large"));
		return o;
	}

	private static Res error(Req r, int code, String message) throws Exception {
		JSONObject o = new JSONObject();
		o.put("error", message);
		o.put("error_code", code);
		o.put("request", r.path);
		return StubServer.json(400, o);
	}

	private static int parseInt(String s, int otherwise) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}
}
