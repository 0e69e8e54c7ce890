/* Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk.modelmsg.WXMediaMessage): a message
 * to WeChat. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** The message content, e.g. a WXTextObject. */
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String description;
}
