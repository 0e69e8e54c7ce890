/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.WeiboAuth): the app's sign-in
 * settings; the stand-in's SsoHandler uses only the app key. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	private final String appKey;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}

	/** Used by the stand-in's SsoHandler. */
	public String getAppKey() {
		return appKey;
	}
}
