/* Stand-in for the Umeng social SDK's WeChat callback screen
 * (com.umeng.socialize.view.WXCallbackActivity): WeChat never calls back here, so it just closes. */
package com.umeng.socialize.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Closes without reading its intent, while the SDK's screen first passes WeChat's response
		// on to the share callback.
		finish();
	}
}
