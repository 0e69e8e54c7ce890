/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net.RequestListener): the answer to an open
 * API call, given on the main thread. */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
