/*
 * Lets the user edit a share caption and reports the outcome through the activity result. The text
 * that comes in is kept so that OK can compare against it. Only a real edit yields RESULT_EDITED
 * with data. Every other way out yields RESULT_UNCHANGED with no data.
 */
package com.Calridex.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

/**
 * Caption editor for a share. Started for result with the extra "description" (and the scene
 * screens' comment "count"). OK with changed text returns result 0, the new "description" and the
 * "count" it was given; cancel, back, or OK with the text unchanged return result 1 (the callers
 * ignore result 1).
 */
public class ShareDescriptionActivity extends Activity {
	private static final int RESULT_EDITED = 0;
	private static final int RESULT_UNCHANGED = 1;
	private EditText editDescription;
	private String description;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_description);
		description = getIntent().getStringExtra("description");
		// A missing extra becomes empty, so setSelection and equals below never see null.
		if (description == null) {
			description = "";
		}
		editDescription = (EditText) findViewById(R.id.editDescription);
		editDescription.setText(description);
		// Places the cursor after the last character, so typing appends.
		editDescription.setSelection(description.length());
		Button btnOk = (Button) findViewById(R.id.btnDescriptionOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = editDescription.getText().toString();
				// OK without an edit counts as unchanged: opening with "hi" and pressing OK on
				// "hi" returns RESULT_UNCHANGED and no intent.
				if (text.equals(description)) {
					setResult(RESULT_UNCHANGED);
				} else {
					// The count the caller passed in is echoed back, or 0 when the caller sent
					// none, so the caller gets its own value back with the new text.
					setResult(RESULT_EDITED, new Intent().putExtra("description", text)
							.putExtra("count", getIntent().getIntExtra("count", 0)));
				}
				finish();
			}
		});
		Button btnCancel = (Button) findViewById(R.id.btnDescriptionCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_UNCHANGED);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back is treated like cancel, so no edited text is returned.
		setResult(RESULT_UNCHANGED);
		finish();
	}
}
