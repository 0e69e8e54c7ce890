/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.exception.WeiboException): a failed Weibo
 * call; the message is the server's error answer when there is one. */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
