/* Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk.modelbase.BaseReq): a request sent
 * through IWXAPI.sendReq. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	/** Names the request uniquely. */
	public String transaction;
}
