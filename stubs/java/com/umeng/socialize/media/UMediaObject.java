/* Stand-in for the Umeng social SDK (com.umeng.socialize.media.UMediaObject): what
 * UMSocialService.setShareMedia accepts (UMImage, QQShareContent). */
package com.umeng.socialize.media;

public interface UMediaObject {
}
