/* Stand-in for the Sina Weibo SDK's IWeiboShareAPI implementation: it acts as if a Weibo app that
 * supports the API is installed; a sent request is only kept (the last one, readable by tests
 * through getLastRequest()) and reported as sent. A share result comes back only in an intent
 * carrying EXTRA_RESPONSE, which handleWeiboResponse reports as a success (errCode 0). */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public class StubWeiboShareAPI implements IWeiboShareAPI {

	/** Boolean extra marking an intent as carrying a (successful) share result. */
	public static final String EXTRA_RESPONSE = "com.sina.weibo.sdk.stub.response";

	private static volatile BaseRequest lastRequest;

	/** The last request any IWeiboShareAPI sent, or null. */
	public static BaseRequest getLastRequest() {
		return lastRequest;
	}

	@Override
	public boolean registerApp() {
		return true;
	}

	@Override
	public boolean isWeiboAppInstalled() {
		return true;
	}

	@Override
	public boolean isWeiboAppSupportAPI() {
		return true;
	}

	@Override
	public void registerWeiboDownloadListener(IWeiboDownloadListener listener) {
	}

	@Override
	public boolean sendRequest(BaseRequest request) {
		lastRequest = request;
		return true;
	}

	@Override
	public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
		if (intent == null || !intent.getBooleanExtra(EXTRA_RESPONSE, false)) {
			return false;
		}
		BaseResponse response = new BaseResponse();
		response.errCode = 0;
		handler.onResponse(response);
		return true;
	}
}
