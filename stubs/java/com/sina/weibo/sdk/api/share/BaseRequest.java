/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share.BaseRequest): a request sent
 * through IWeiboShareAPI.sendRequest. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

	/** Names the request uniquely. */
	public String transaction;
}
