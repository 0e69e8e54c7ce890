/*
 * Shares from one process-wide instance, which holds the current activity and a one-shot listener
 * and builds the social share controller the first time Share is called. That controller gets a
 * single forwarding listener: it passes start events to whichever listener is set, and it delivers
 * the completion only once before clearing the listener. A screen that goes away before the share
 * completes calls unregisterListener.
 */
package com.Calridex.app;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

/**
 * Opens the share board for a picture and its text, for every screen that shares a scene or a
 * work. Use: getInstance().setActivity(a).setSnsPostListener(l).Share(text, bitmap).
 * The listener hears only the share it was set for; unregisterListener() drops it early.
 */
public class ShareBtnClick {
	/**
	 * Created eagerly with the class, so getInstance never returns null.
	 */
	private static ShareBtnClick instance = new ShareBtnClick();
	private Activity activity;
	private UMSocialService mController;
	private SocializeListeners.SnsPostListener snsPostListener;

	/**
	 * Registered once on the controller; passes the events on to the current snsPostListener.
	 */
	private SocializeListeners.SnsPostListener forwardListener = new SocializeListeners.SnsPostListener() {
		@Override
		public void onStart() {
			if (snsPostListener != null) {
				snsPostListener.onStart();
			}
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
			// Reading and clearing the listener before calling it lets the callback set a listener
			// for a later share without that new listener being wiped.
			SocializeListeners.SnsPostListener listener = snsPostListener;
			snsPostListener = null;
			if (listener != null) {
				listener.onComplete(platform, eCode, entity);
			}
		}
	};

	private ShareBtnClick() {
	}

	public static ShareBtnClick getInstance() {
		return instance;
	}

	public ShareBtnClick setActivity(Activity activity) {
		this.activity = activity;
		return this;
	}

	/**
	 * Listener for the next share; null for none.
	 */
	public ShareBtnClick setSnsPostListener(SocializeListeners.SnsPostListener snsPostListener) {
		this.snsPostListener = snsPostListener;
		return this;
	}

	/**
	 * Shows the share board with description and bmp, as WorkList does.
	 */
	public void Share(String description, Bitmap bmp) {
		// The controller and its forwarding listener are set up only once, so the listener is
		// never registered twice and no event arrives twice.
		if (mController == null) {
			mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
			mController.registerListener(forwardListener);
			// 去除不支持的平台
			mController.getConfig().removePlatform(SHARE_MEDIA.RENREN, SHARE_MEDIA.DOUBAN);
		}
		// Text and image are replaced on every call, so each share carries only its own content.
		mController.setShareContent(description);
		mController.setShareImage(new UMImage(activity, bmp));
		mController.openShare(activity, false);
	}

	/**
	 * Drops the listener set by the calling screen; does nothing when none is set.
	 */
	public void unregisterListener() {
		snsPostListener = null;
	}
}
