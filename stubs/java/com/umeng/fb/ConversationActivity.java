/* Stand-in for the Umeng feedback SDK's screen (com.umeng.fb.ConversationActivity): a plain
 * screen saying that feedback cannot be sent here. */
package com.umeng.fb;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ConversationActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("此处无法使用反馈功能");
		setContentView(text);
	}
}
