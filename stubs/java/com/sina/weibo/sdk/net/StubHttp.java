/* Part of the stand-in for the Sina Weibo SDK (not an SDK class): the GET that the stand-in's
 * sign-in and open API use to reach Weibo's hosts (in tests and runs, the stub server). */
package com.sina.weibo.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

public class StubHttp {

	/** Runs r on the main thread. */
	public static void onMain(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * GETs url (blocking) and returns the body. A failed request, a non-2xx answer or an answer
	 * with "error_code" throws a WeiboException whose message is the answer (or the failure).
	 */
	public static String get(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int code = conn.getResponseCode();
			boolean ok = code >= 200 && code < 300;
			InputStream in = ok ? conn.getInputStream() : conn.getErrorStream();
			String body = in == null ? "" : read(in);
			if (!ok) {
				throw new WeiboException(body.length() > 0 ? body : "HTTP " + code);
			}
			if (hasErrorCode(body)) {
				throw new WeiboException(body);
			}
			return body;
		} catch (IOException e) {
			throw new WeiboException(e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** GETs url on a worker thread and gives the answer to listener on the main thread. */
	public static void request(final String url, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String body = get(url);
					onMain(new Runnable() {
						@Override
						public void run() {
							listener.onComplete(body);
						}
					});
				} catch (final WeiboException e) {
					onMain(new Runnable() {
						@Override
						public void run() {
							listener.onWeiboException(e);
						}
					});
				}
			}
		}).start();
	}

	private static boolean hasErrorCode(String body) {
		try {
			return new JSONObject(body).has("error_code");
		} catch (JSONException e) {
			return false;
		}
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
