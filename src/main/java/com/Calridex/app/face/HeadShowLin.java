/*
 * LinearLayout that inflates lay_headshow and adds it as its child; with only a Context
 * constructor it is created from code, not XML.
 */
package com.Calridex.app.face;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.Calridex.app.R;

public class HeadShowLin extends LinearLayout {

	public HeadShowLin(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		addView(inflater.inflate(R.layout.lay_headshow, null));
	}
}
