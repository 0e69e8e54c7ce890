/*
 * Plain HorizontalScrollView with only the constructor used when inflating from layout XML.
 */
package com.Calridex.app.View;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView for the head editor's tab strip, declared in its layout by this name.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {

	public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
