/* Stand-in for the Umeng social SDK (com.umeng.socialize.media.QQShareContent): a title and an
 * image for a QQ share. */
package com.umeng.socialize.media;

public class QQShareContent implements UMediaObject {

	private String title;
	private UMImage image;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}
}
