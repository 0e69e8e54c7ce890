/* Stand-in for the Sina Weibo SDK's open API (com.sina.weibo.sdk.openapi.UsersAPI): users/show.json
 * read from Weibo's API host (the stub server) off the main thread; the answer goes to the
 * listener on the main thread. */
package com.sina.weibo.sdk.openapi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.StubHttp;

public class UsersAPI {

	private static final String SHOW_URL = "https://api.weibo.com/2/users/show.json";

	private final Oauth2AccessToken accessToken;

	public UsersAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	/** The user uid; onComplete gets the user's JSON. */
	public void show(long uid, RequestListener listener) {
		String token = accessToken.getToken() == null ? "" : accessToken.getToken();
		try {
			token = URLEncoder.encode(token, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		StubHttp.request(SHOW_URL + "?uid=" + uid + "&access_token=" + token, listener);
	}
}
