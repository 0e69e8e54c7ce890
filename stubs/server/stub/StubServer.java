/* Stand-in for every server the app talks to: the app API (api.comics.example, api.example/isusers),
 * Sina Weibo's OAuth and open API (api.weibo.com), the part-image service (api.resources.example),
 * the image hosts (img.comics.example, and the role renderer's img3.package.example and
 * img3.package.comics.example), Qiniu's upload host and its file host (up.qiniu.com,
 * cdn.qiniu.example) and the app download host (download.example).
 * One in-memory server on 127.0.0.1, http on port 80 and https on 443 (stubs/stub.keystore,
 * password "changeit"); the host names reach it through stubs/hosts (-Djdk.net.hosts.file).
 * It starts from stubs/seed.json, keeps what clients send, and serves plain placeholder PNGs.
 * The protocol is written down at the top of com.Calridex.Util.Resource and in Api/Weibo.
 *
 * Tests call StubServer.start() (idempotent, also across class loaders and processes: a running
 * server is found through its control path) and read StubServer.state(). The control path, on
 * host 127.0.0.1 only: GET /stub/state, POST /stub/reset, POST /stub/expire-weibo-tokens,
 * POST /stub/publish?id=<new id>&like=<package id>.
 * Run alone: java -cp <test class path> -Djava.awt.headless=true stub.StubServer [stubs dir] */
package stub;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {

	private static final String LOCAL = "127.0.0.1";
	private static final String CONTROL = "http://" + LOCAL + "/stub/";

	/** The folder holding seed.json and stub.keystore. */
	static File dir = new File(System.getProperty("stub.dir", "stubs"));

	/** Everything the server knows (seed plus what clients sent); state() hands out a copy. */
	static JSONObject db;
	/** Placeholder images of the seed URLs, by "host/path". */
	static Map<String, byte[]> images = new HashMap<String, byte[]>();
	/** Rendered role pictures by file name. */
	static Map<String, byte[]> renders = new HashMap<String, byte[]>();
	/** Uploaded files by "bucket/key". */
	static Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	private static HttpServer http;
	private static HttpsServer https;

	public static void main(String[] args) throws Exception {
		if (args.length > 0)
			dir = new File(args[0]);
		start();
		System.out.println("stub server on http://" + LOCAL + ":80 and https://" + LOCAL + ":443");
		while (true)
			Thread.sleep(60000);
	}

	/** Starts the server once; does nothing when one already answers on 127.0.0.1. */
	public static synchronized void start() throws IOException {
		if (http != null || running())
			return;
		System.setProperty("java.awt.headless", "true");
		load();
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		};
		ExecutorService executor = Executors.newFixedThreadPool(8, new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		HttpServer h = HttpServer.create(new InetSocketAddress(LOCAL, 80), 50);
		h.createContext("/", handler);
		h.setExecutor(executor);
		HttpsServer s = HttpsServer.create(new InetSocketAddress(LOCAL, 443), 50);
		s.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		s.createContext("/", handler);
		s.setExecutor(executor);
		h.start();
		s.start();
		http = h;
		https = s;
	}

	/** A copy of the server's data (the keys are listed at load()). */
	public static JSONObject state() {
		try {
			return new JSONObject(control("GET", "state"));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Goes back to the seed data; uploads, renders, users' logins and tokens are dropped. */
	public static void reset() {
		control("POST", "reset");
	}

	/** Makes every Weibo token handed out so far expired. */
	public static void expireWeiboTokens() {
		control("POST", "expire-weibo-tokens");
	}

	/** Puts a copy of package like, in like's themes, online now as package id (newer than every seed package). */
	public static void publish(String id, String like) {
		control("POST", "publish?id=" + id + "&like=" + like);
	}

	private static boolean running() {
		try {
			control("GET", "state");
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	private static String control(String method, String command) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(CONTROL + command).openConnection(Proxy.NO_PROXY);
			c.setRequestMethod(method);
			c.setConnectTimeout(2000);
			c.setReadTimeout(10000);
			if (c.getResponseCode() != 200)
				throw new IllegalStateException("stub server: " + command + " answered " + c.getResponseCode());
			return new String(read(c.getInputStream()), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException("stub server not reachable: " + e);
		}
	}

	private static SSLContext sslContext() throws IOException {
		try {
			char[] password = "changeit".toCharArray();
			KeyStore ks = KeyStore.getInstance("JKS");
			FileInputStream in = new FileInputStream(new File(dir, "stub.keystore"));
			try {
				ks.load(in, password);
			} finally {
				in.close();
			}
			// The JDK's own provider, whatever provider a test runner put first.
			KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
			kmf.init(ks, password);
			SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
			ssl.init(kmf.getKeyManagers(), null, null);
			return ssl;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/**
	 * Reads stubs/seed.json into db: packages (with absolute "onlinetime", "hidden" and full
	 * scene elements), sections, themes, weiboLogin, weiboUsers (by uid), weiboTokens (token ->
	 * {uid, expires}), users (by _id), tokens (app token -> {userid, expires}), comments
	 * (package id -> list), praises (package id -> user ids), materials, resources (servable part
	 * sids), uploads ("bucket/key" -> {bucket, key, size}), renders (file names), seq.
	 */
	static void load() throws IOException {
		try {
			JSONObject seed = new JSONObject(new String(read(new FileInputStream(new File(dir, "seed.json"))), "UTF-8"));
			long now = now();
			JSONObject d = new JSONObject();
			JSONArray packages = new JSONArray();
			JSONArray resources = new JSONArray(seed.getJSONArray("resources").toString());
			JSONArray list = seed.getJSONArray("packages");
			for (int i = 0; i < list.length(); i++) {
				JSONObject p = new JSONObject(list.getJSONObject(i).toString());
				p.put("onlinetime", String.valueOf(now - p.getLong("online_ago")));
				p.remove("online_ago");
				p.put("hidden", "0");
				JSONArray elements = p.getJSONArray("elements");
				for (int j = 0; j < elements.length(); j++)
					fillElement(elements.getJSONObject(j), j);
				resources.put(p.getString("backgroundsid"));
				packages.put(p);
			}
			d.put("packages", packages);
			d.put("sections", seed.getJSONObject("sections"));
			JSONArray themes = seed.getJSONArray("themes");
			for (int i = 0; i < themes.length(); i++) {
				JSONObject t = themes.getJSONObject(i);
				t.put("onlinetime", String.valueOf(now - t.getLong("online_ago")));
				t.remove("online_ago");
			}
			d.put("themes", themes);
			d.put("weiboLogin", seed.getJSONObject("weibo").getString("login"));
			d.put("weiboUsers", byKey(seed.getJSONObject("weibo").getJSONArray("users"), "id"));
			d.put("weiboTokens", new JSONObject());
			d.put("users", byKey(seed.getJSONArray("users"), "_id"));
			d.put("tokens", new JSONObject());
			JSONObject comments = seed.getJSONObject("comments");
			for (Iterator<String> it = comments.keys(); it.hasNext();) {
				JSONArray cs = comments.getJSONArray(it.next());
				for (int i = 0; i < cs.length(); i++) {
					JSONObject c = cs.getJSONObject(i);
					c.put("create_at", now - c.getLong("create_ago"));
					c.remove("create_ago");
				}
			}
			d.put("comments", comments);
			d.put("praises", seed.getJSONObject("praises"));
			JSONArray materials = seed.getJSONArray("materials");
			for (int i = 0; i < materials.length(); i++)
				resources.put(materials.getJSONObject(i).getString("_id"));
			d.put("materials", materials);
			d.put("resources", resources);
			d.put("uploads", new JSONObject());
			d.put("renders", new JSONArray());
			d.put("seq", 100);
			db = d;
			images.clear();
			renders.clear();
			uploads.clear();
			for (int i = 0; i < packages.length(); i++)
				image(packages.getJSONObject(i).getString("background"), 720, 540, false);
			for (int i = 0; i < themes.length(); i++)
				image(themes.getJSONObject(i).getString("img"), 720, 300, false);
			JSONObject weiboUsers = d.getJSONObject("weiboUsers");
			for (Iterator<String> it = weiboUsers.keys(); it.hasNext();)
				image(weiboUsers.getJSONObject(it.next()).getString("avatar_large"), 120, 120, false);
			JSONObject users = d.getJSONObject("users");
			for (Iterator<String> it = users.keys(); it.hasNext();) {
				JSONObject u = users.getJSONObject(it.next());
				image(u.getString("avatar"), 120, 120, false);
				image(u.getJSONObject("role").getString("src"), 300, 300, false);
			}
		} catch (JSONException e) {
			throw new IOException("stubs/seed.json: " + e);
		}
	}

	/** Gives a seed scene element every column the app's sceneElement table has. */
	private static void fillElement(JSONObject e, int layer) throws JSONException {
		String[][] defaults = { { "scale", "100" }, { "rotate", "0" }, { "xaxis", "0" }, { "yaxis", "0" },
				{ "src", "" }, { "pointX", "0" }, { "pointY", "0" } };
		for (String[] d : defaults)
			if (!e.has(d[0]))
				e.put(d[0], d[1]);
		String[][] ints = { { "basepoint", "5" }, { "hidden", "0" }, { "gender", "1" }, { "role", "1" },
				{ "reflect", "1" }, { "changeable", "0" }, { "type", "0" } };
		for (String[] d : ints)
			if (!e.has(d[0]))
				e.put(d[0], Integer.parseInt(d[1]));
		if (!e.has("layer"))
			e.put("layer", layer);
	}

	private static JSONObject byKey(JSONArray list, String key) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < list.length(); i++)
			o.put(list.getJSONObject(i).getString(key), list.getJSONObject(i));
		return o;
	}

	private static void image(String url, int w, int h, boolean transparent) {
		String key = url.substring(url.indexOf("://") + 3);
		images.put(key, png(w, h, key, transparent, 1));
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ---- HTTP ----

	/** One request: host without port, path, and the query and form parameters together. */
	static class Req {
		String method;
		String host;
		String path;
		Map<String, String> params = new HashMap<String, String>();
		String authorization;
		byte[] body;

		String param(String name) {
			return params.get(name);
		}
	}

	/** One answer. */
	static class Res {
		int code;
		String type;
		byte[] body;

		Res(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	private static void serve(HttpExchange ex) {
		try {
			Req r = new Req();
			r.method = ex.getRequestMethod();
			String host = ex.getRequestHeaders().getFirst("Host");
			r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			r.path = ex.getRequestURI().getPath();
			r.authorization = ex.getRequestHeaders().getFirst("Authorization");
			r.body = read(ex.getRequestBody());
			parse(ex.getRequestURI().getRawQuery(), r.params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded"))
				parse(new String(r.body, "UTF-8"), r.params);
			Res res;
			synchronized (StubServer.class) {
				res = route(r);
			}
			ex.getResponseHeaders().set("Content-Type", res.type);
			ex.getResponseHeaders().set("Cache-Control", "no-cache");
			ex.sendResponseHeaders(res.code, res.body.length == 0 ? -1 : res.body.length);
			OutputStream out = ex.getResponseBody();
			out.write(res.body);
			out.close();
		} catch (Throwable t) {
			t.printStackTrace();
			try {
				ex.sendResponseHeaders(500, -1);
			} catch (IOException ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static Res route(Req r) throws Exception {
		String h = r.host;
		if (h.equals("api.comics.example") || h.equals("api.example"))
			return Api.handle(r);
		if (h.equals("api.weibo.com"))
			return Weibo.handle(r);
		if (h.equals("api.resources.example"))
			return resource(r);
		if (h.equals("img.comics.example"))
			return imageFile(r);
		if (h.equals("img3.package.example") || h.equals("img3.package.comics.example"))
			return file(renders.get(r.path.substring(1)));
		if (h.equals("up.qiniu.com"))
			return upload(r);
		if (h.equals("cdn.qiniu.example"))
			return file(uploads.get(r.path.substring(1)));
		if (h.equals("download.example") && r.path.equals("/app/update.apk"))
			return new Res(200, "application/vnd.android.package-archive", "placeholder for the companion app".getBytes("UTF-8"));
		if (h.equals(LOCAL) || h.equals("localhost"))
			return control(r);
		return json(404, error("unknown host or path"));
	}

	private static Res control(Req r) throws Exception {
		if (r.path.equals("/stub/state"))
			return json(200, db);
		if (r.path.equals("/stub/reset") && r.method.equals("POST")) {
			load();
			return json(200, new JSONObject());
		}
		if (r.path.equals("/stub/expire-weibo-tokens") && r.method.equals("POST")) {
			JSONObject tokens = db.getJSONObject("weiboTokens");
			for (Iterator<String> it = tokens.keys(); it.hasNext();)
				tokens.getJSONObject(it.next()).put("expires", now() - 1);
			return json(200, new JSONObject());
		}
		if (r.path.equals("/stub/publish") && r.method.equals("POST")) {
			JSONArray packages = db.getJSONArray("packages");
			for (int i = 0; i < packages.length(); i++) {
				if (packages.getJSONObject(i).getString("_id").equals(r.param("like"))) {
					JSONObject p = new JSONObject(packages.getJSONObject(i).toString());
					p.put("_id", r.param("id"));
					p.put("onlinetime", String.valueOf(now()));
					packages.put(p);
					JSONArray themes = db.getJSONArray("themes");
					for (int j = 0; j < themes.length(); j++)
						if (contains(themes.getJSONObject(j).getJSONArray("packages"), r.param("like")))
							themes.getJSONObject(j).getJSONArray("packages").put(r.param("id"));
					return json(200, p);
				}
			}
			return json(404, error("no such package"));
		}
		return json(404, error("unknown control path"));
	}

	/** https://api.resources.example/getResourceById?key=YOUR_API_KEY&id=<sid> -> {src, thumbnail}. */
	private static Res resource(Req r) throws Exception {
		if (!r.path.equals("/getResourceById"))
			return json(404, error("unknown path"));
		if (!"YOUR_API_KEY".equals(r.param("key")))
			return json(403, error("bad key"));
		String id = r.param("id");
		if (id == null || !contains(db.getJSONArray("resources"), id))
			return json(404, error("no such resource"));
		JSONObject o = new JSONObject();
		o.put("src", "http://img.comics.example/src/" + id + ".png");
		o.put("thumbnail", "http://img.comics.example/thumbnail/" + id + ".png");
		return json(200, o);
	}

	/**
	 * Seed images, and part art /src/<sid>.png and /thumbnail/<sid>.png for known sids. A sid that
	 * a package names as its background comes at the size of the bundled backgrounds, 640x480.
	 */
	private static Res imageFile(Req r) throws Exception {
		String key = r.host + r.path;
		byte[] b = images.get(key);
		if (b == null) {
			String[] p = r.path.split("/");
			if (p.length == 3 && (p[1].equals("src") || p[1].equals("thumbnail")) && p[2].endsWith(".png")) {
				String sid = p[2].substring(0, p[2].length() - 4);
				if (contains(db.getJSONArray("resources"), sid)) {
					b = !p[1].equals("src") ? png(100, 100, sid, false, 1)
							: background(sid) ? png(640, 480, sid, false, 0) : png(200, 200, sid, true, 1);
					images.put(key, b);
				}
			}
		}
		return file(b);
	}

	private static boolean background(String sid) throws JSONException {
		JSONArray packages = db.getJSONArray("packages");
		for (int i = 0; i < packages.length(); i++)
			if (packages.getJSONObject(i).getString("backgroundsid").equals(sid))
				return true;
		return false;
	}

	/**
	 * Qiniu form of upload: POST http://up.qiniu.com/put?key=<key>, header "Authorization:
	 * UpToken <token>", the file as body. The token is the URL-safe Base64 of the put policy
	 * {"scope":"<bucket>:<key>","deadline":<epoch s>}. Answer {"hash","key"}; the file is then at
	 * http://cdn.qiniu.example/<bucket>/<key>.
	 */
	private static Res upload(Req r) throws Exception {
		String key = r.param("key");
		if (!r.method.equals("POST") || !r.path.equals("/put") || key == null || key.length() == 0)
			return json(400, error("bad upload request"));
		if (r.authorization == null || !r.authorization.startsWith("UpToken "))
			return json(401, error("missing upload token"));
		JSONObject policy;
		try {
			// Qiniu's own tokens join an access key, an HMAC-SHA1 signature and the encoded policy
			// with colons; here the whole token is only the encoded policy, and no signature is
			// checked.
			policy = new JSONObject(new String(Base64.getUrlDecoder().decode(r.authorization.substring(8).trim()), "UTF-8"));
		} catch (IllegalArgumentException e) {
			return json(401, error("bad upload token"));
		}
		String scope = policy.optString("scope");
		int colon = scope.indexOf(':');
		if (colon <= 0 || !scope.substring(colon + 1).equals(key))
			return json(401, error("upload token does not cover this key"));
		if (policy.optLong("deadline") < now())
			return json(401, error("upload token expired"));
		String bucket = scope.substring(0, colon);
		uploads.put(bucket + "/" + key, r.body);
		JSONObject info = new JSONObject();
		info.put("bucket", bucket);
		info.put("key", key);
		info.put("size", r.body.length);
		db.getJSONObject("uploads").put(bucket + "/" + key, info);
		JSONObject o = new JSONObject();
		// Qiniu answers with its own etag form of hash, not the plain hex SHA-1 of the body given
		// here.
		o.put("hash", hex(MessageDigest.getInstance("SHA-1").digest(r.body)));
		o.put("key", key);
		return json(200, o);
	}

	// ---- helpers ----

	static Res file(byte[] b) throws Exception {
		if (b == null)
			return json(404, error("no such file"));
		return new Res(200, "image/png", b);
	}

	static Res json(int code, JSONObject o) throws UnsupportedEncodingException {
		return new Res(code, "application/json; charset=utf-8", o.toString().getBytes("UTF-8"));
	}

	static JSONObject error(String message) {
		JSONObject o = new JSONObject();
		try {
			o.put("error", message);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	static boolean contains(JSONArray a, String s) throws JSONException {
		for (int i = 0; i < a.length(); i++)
			if (a.getString(i).equals(s))
				return true;
		return false;
	}

	static String md5(String s) throws Exception {
		return hex(MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")));
	}

	static String sha1(String s) throws Exception {
		return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8")));
	}

	private static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder();
		for (byte x : b)
			sb.append(String.format("%02x", x & 0xff));
		return sb.toString();
	}

	/** A plain picture: a colour taken from the name, one oval per figure. */
	static byte[] png(int w, int h, String name, boolean transparent, int figures) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = img.createGraphics();
		int c = name.hashCode();
		Color color = new Color(64 + (c & 0x7f), 64 + ((c >> 8) & 0x7f), 64 + ((c >> 16) & 0x7f));
		if (!transparent) {
			g.setColor(color);
			g.fillRect(0, 0, w, h);
			color = color.brighter();
		}
		g.setColor(color);
		int fw = w / (figures + 1);
		for (int i = 0; i < figures; i++)
			g.fillOval(fw / 2 + i * fw, h / 4, fw, h / 2);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private static void parse(String s, Map<String, String> into) throws UnsupportedEncodingException {
		if (s == null || s.length() == 0)
			return;
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0)
				into.put(URLDecoder.decode(pair, "UTF-8"), "");
			else
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	static byte[] read(InputStream in) throws IOException {
		try (InputStream i = in) {
			return i.readAllBytes();
		}
	}
}
