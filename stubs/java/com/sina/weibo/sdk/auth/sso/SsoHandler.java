/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): there is no Weibo app
 * to sign in with, so authorize() takes the token for the app key from Weibo's OAuth host (the
 * stub server, which answers with its seed account) on a worker thread and gives it to the
 * listener on the main thread. */
package com.sina.weibo.sdk.auth.sso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.StubHttp;

public class SsoHandler {

	private static final String TOKEN_URL = "https://api.weibo.com/oauth2/access_token?client_id=";

	private final WeiboAuth weiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.weiboAuth = weiboAuth;
	}

	public void authorize(final WeiboAuthListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final Bundle values = fetchToken();
					StubHttp.onMain(new Runnable() {
						@Override
						public void run() {
							listener.onComplete(values);
						}
					});
				} catch (final WeiboException e) {
					StubHttp.onMain(new Runnable() {
						@Override
						public void run() {
							listener.onWeiboException(e);
						}
					});
				}
			}
		}).start();
	}

	/** The token answer as access_token, uid and expires_in strings. */
	private Bundle fetchToken() {
		try {
			JSONObject json = new JSONObject(StubHttp.get(TOKEN_URL + URLEncoder.encode(weiboAuth.getAppKey(), "UTF-8")));
			Bundle values = new Bundle();
			values.putString("access_token", json.optString("access_token"));
			values.putString("uid", json.optString("uid"));
			values.putString("expires_in", json.optString("expires_in"));
			return values;
		} catch (UnsupportedEncodingException | JSONException e) {
			throw new WeiboException(e.toString());
		}
	}

	/** Nothing comes back through onActivityResult here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
