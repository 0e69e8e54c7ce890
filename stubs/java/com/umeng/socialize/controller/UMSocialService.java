/* Stand-in for the Umeng social SDK (com.umeng.socialize.controller.UMSocialService): nothing is
 * posted to any platform; a share reports success at once to the listeners the way the SDK does
 * (onStart, then onComplete with code 200), and sign-in/sign-out to a platform succeed at once.
 * The last share text and media stay readable for tests; the platforms signed in to are kept. */
package com.umeng.socialize.controller;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.SocializeClientListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

	private final SocializeConfig config = new SocializeConfig();
	private final SocializeEntity entity = new SocializeEntity();
	private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();
	private String shareContent;
	private UMediaObject shareMedia;
	private final Set<SHARE_MEDIA> authorised = new HashSet<SHARE_MEDIA>();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void setShareImage(UMImage image) {
		shareMedia = image;
	}

	public void setShareMedia(UMediaObject media) {
		shareMedia = media;
	}

	/** The last text given to setShareContent (for tests). */
	public String getShareContent() {
		return shareContent;
	}

	/** The last image or media given to setShareImage/setShareMedia (for tests). */
	public UMediaObject getShareMedia() {
		return shareMedia;
	}

	public void registerListener(SnsPostListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	/** The share board: the user's pick is WEIXIN, or the first platform still on the board. */
	public void openShare(Activity activity, boolean forceLogin) {
		SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
		if (!config.isOnBoard(platform)) {
			for (SHARE_MEDIA media : SHARE_MEDIA.values()) {
				if (config.isOnBoard(media)) {
					platform = media;
					break;
				}
			}
		}
		List<SnsPostListener> copy = new ArrayList<SnsPostListener>(listeners);
		for (SnsPostListener listener : copy) {
			listener.onStart();
		}
		for (SnsPostListener listener : copy) {
			listener.onComplete(platform, 200, entity);
		}
	}

	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener listener) {
		listener.onStart();
		listener.onComplete(platform, 200, entity);
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener listener) {
		listener.onStart(platform);
		authorised.add(platform);
		listener.onComplete(new Bundle(), platform);
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeClientListener listener) {
		listener.onStart();
		authorised.remove(platform);
		listener.onComplete(200, entity);
	}

	/** Whether doOauthVerify signed in to the platform and no deleteOauth has signed out since. */
	public boolean isAuthorised(SHARE_MEDIA platform) {
		return authorised.contains(platform);
	}
}
