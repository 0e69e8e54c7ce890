/* Stand-in for the Umeng social SDK (com.umeng.socialize.bean.SocializeConfig): keeps the removed
 * platforms, which the share board of UMSocialService skips; the platform ids are not used. */
package com.umeng.socialize.bean;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import android.app.Activity;

public class SocializeConfig {

	private final Set<SHARE_MEDIA> removed = EnumSet.noneOf(SHARE_MEDIA.class);

	public void removePlatform(SHARE_MEDIA... platforms) {
		removed.addAll(Arrays.asList(platforms));
	}

	public void supportWXPlatform(Activity activity, String appId, String url) {
	}

	public void supportWXCirclePlatform(Activity activity, String appId, String url) {
	}

	public void supportQQPlatform(Activity activity, String appId, String appKey, String url, boolean b) {
	}

	/** Whether the platform is still on the share board (not removed); used by UMSocialService. */
	public boolean isOnBoard(SHARE_MEDIA platform) {
		return !removed.contains(platform);
	}
}
