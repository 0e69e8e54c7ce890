/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.ImageObject): the image of a share. */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

	/** The image given to setImageObject (read by tests). */
	public Bitmap bitmap;

	public void setImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
