/*
 * Builds Volley JSON requests that carry a time-stamped Authorization header. authorization is
 * also used by Resource's form requests, so both request kinds carry the same header. The value is
 * computed on each getHeaders call, so every send, including a retry, gets the current second.
 */
package com.Calridex.Util;

import android.util.Base64;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Volley requests to the app's servers, signed like WebUtil's requests.
 */
public class NetworkTools {

	/**
	 * A JSON request with the Authorization header: GET when body is null, else POST of body.
	 */
	public static JsonObjectRequest getJsonObjectRequest(String url, JSONObject body,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		return new JsonObjectRequest(url, body, listener, errorListener) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Authorization", authorization());
				return headers;
			}
		};
	}

	/**
	 * The header value WebUtil sends: Base64 of "<ts>:SHA1(key + MD5(key + ts))", ts in seconds.
	 */
	static String authorization() {
		String timstamp = String.valueOf(System.currentTimeMillis() / 1000L);
		String key = "API_KEY_PLACEHOLDER";
		// The key is hashed with the timestamp through MD5, and that hex digest is hashed again
		// with the key through SHA1; the timestamp goes in clear before the colon so the digest
		// can be recomputed from it.
		String headStr = timstamp + ":" + EncoderHandler.SHA1(key + EncoderHandler.MD5(key + timstamp));
		// NO_WRAP keeps the value on one line, as a header needs; the default charset of getBytes
		// makes no difference because headStr holds only digits, a colon and hex.
		return new String(Base64.encode(headStr.getBytes(), Base64.NO_WRAP));
	}
}
