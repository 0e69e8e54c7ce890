/* Stand-in for the Tencent WeChat SDK (com.tencent.mm.sdk.modelmsg.WXTextObject): text content of
 * a WXMediaMessage. */
package com.tencent.mm.sdk.modelmsg;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
