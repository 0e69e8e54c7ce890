/* Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk.modelmsg.SendMessageToWX): the request
 * that sends a message to a WeChat chat. */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {

	public static class Req extends BaseReq {

		public WXMediaMessage message;
	}
}
