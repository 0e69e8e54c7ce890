/* Stand-in for the handmark (Chris Banes) pull-to-refresh library
 * (com.handmark.pulltorefresh.library.PullToRefreshBase): a layout holding the refreshable view;
 * pulling past its start or end, or setRefreshing(), calls the OnRefreshListener2 as the mode
 * allows. No header/footer is drawn. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Which ends of the view may be pulled. */
	public static enum Mode {
		/**
		 * Only three modes here; the library's Mode also has DISABLED and MANUAL_REFRESH_ONLY.
		 */
		PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private boolean mRefreshing;
	private OnRefreshListener2<T> mOnRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public final void setMode(Mode mode) {
		mMode = mode;
	}

	public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener2 = listener;
	}

	/** Ends the refresh, so the view may be pulled again. */
	public final void onRefreshComplete() {
		mRefreshing = false;
	}

	/** Starts a refresh from the end the mode allows (the start for BOTH). */
	public final void setRefreshing() {
		onPulled(mMode != Mode.PULL_FROM_END);
	}

	/** Called when the user pulls past the start (true) or the end (false) of the view. */
	protected final void onPulled(boolean fromStart) {
		if (mRefreshing || mMode == (fromStart ? Mode.PULL_FROM_END : Mode.PULL_FROM_START)) {
			return;
		}
		mRefreshing = true;
		if (mOnRefreshListener2 != null) {
			if (fromStart) {
				mOnRefreshListener2.onPullDownToRefresh(this);
			} else {
				mOnRefreshListener2.onPullUpToRefresh(this);
			}
		}
	}
}
