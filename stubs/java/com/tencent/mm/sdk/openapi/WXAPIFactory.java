/* Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): hands out the
 * stand-in StubWXAPI. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StubWXAPI();
	}
}
