/* Stand-in for baoyz's PullRefreshLayout (com.baoyz.widget.PullRefreshLayout): a layout around
 * one list; dragging down by 64dp or more while the list is at its top calls onRefresh, until
 * setRefreshing(false) ends that refresh. No spinner is drawn, so the refresh style does nothing. */
package com.baoyz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class PullRefreshLayout extends FrameLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private final int mTouchSlop;
	private final float mTriggerDistance;
	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private float mDownY;

	public PullRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTriggerDistance = 64 * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * An empty body: the style is ignored, while the library's setRefreshStyle swaps the refresh
	 * drawable it draws.
	 */
	public void setRefreshStyle(int type) {
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void setRefreshing(boolean refreshing) {
		mRefreshing = refreshing;
	}

	private boolean canPull() {
		View child = getChildAt(0);
		return isEnabled() && !mRefreshing && (child == null || !child.canScrollVertically(-1));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Take the drag from the list once it goes down past the slop at the list's top.
			return canPull() && ev.getY() - mDownY > mTouchSlop;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (canPull() && ev.getY() - mDownY >= mTriggerDistance) {
				mRefreshing = true;
				if (mListener != null) {
					mListener.onRefresh();
				}
			}
			break;
		}
		return true;
	}
}
