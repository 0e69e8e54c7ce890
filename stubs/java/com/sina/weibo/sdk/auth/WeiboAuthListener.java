/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.WeiboAuthListener): the result of a
 * sign-in, given on the main thread. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	/** values holds access_token, uid and expires_in (seconds). */
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
