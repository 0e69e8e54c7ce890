/*
 * Vertical scroll view that declines to intercept moves travelling further sideways than
 * vertically, so a horizontal child keeps those gestures.
 */
package com.Calridex.app.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView that takes over only vertical drags, so a horizontal pager inside it (the themes
 * banner) keeps its sideways swipes.
 */
public class CustomScrollView extends ScrollView {
	private float downX;
	private float downY;

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The start point is taken on every down, so each drag is judged from its own
			// beginning.
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// a mostly sideways drag stays with the child
			if (Math.abs(ev.getX() - downX) > Math.abs(ev.getY() - downY)) {
				return false;
			}
			break;
		default:
			break;
		}
		// Mostly vertical moves, for example 5 px across and 30 px down, fall through to
		// ScrollView, which takes them once they pass the touch slop.
		return super.onInterceptTouchEvent(ev);
	}
}
