/* Stand-in for the Tencent WeChat SDK's IWXAPI implementation: there is no WeChat app here, so
 * registering succeeds and a sent request is only kept (the last one, readable by tests through
 * getLastRequest()) and reported as sent. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class StubWXAPI implements IWXAPI {

	private static volatile BaseReq lastRequest;

	/** The last request any IWXAPI sent, or null. */
	public static BaseReq getLastRequest() {
		return lastRequest;
	}

	@Override
	public boolean registerApp(String appId) {
		return true;
	}

	@Override
	public boolean sendReq(BaseReq req) {
		lastRequest = req;
		return true;
	}
}
