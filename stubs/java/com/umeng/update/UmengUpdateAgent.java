/* Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): there is no update
 * server here, so a check always finds no update and nothing is shown or downloaded. */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		// Only logs, while the SDK's update asks Umeng's server and can offer a newer version to
		// download.
		Log.d("UmengUpdateAgent", "no update");
	}
}
