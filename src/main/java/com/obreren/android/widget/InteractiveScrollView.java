/*
 * Turns raw scroll offsets into four listener events: reaching the bottom, reaching the top, and
 * scrolling up or down by at least SCROLL_DELTA pixels between two scroll callbacks.
 * mLastScrollState remembers the last event sent, so each event fires once per change of state,
 * not on every scroll step.
 */
package com.obreren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class InteractiveScrollView extends ScrollView {

	public static interface OnScrollListener {
		public void onScrollUp();

		public void onScrollDown();

		public void onTopReached();

		public void onBottomReached();
	}

	private static enum ScrollState {
		UNKNOWN, ON_TOP, ON_BOTTOM, SCROLLED_UP, SCROLLED_DOWN
	}

	// / Static characteristics
	private static final int SCROLL_DELTA = 15;

	// / Members
	private OnScrollListener mOnScrollListener;
	/**
	 * Starts as UNKNOWN so that the first matching event of any kind is reported.
	 */
	private ScrollState mLastScrollState = ScrollState.UNKNOWN;

	public InteractiveScrollView(final Context context) {
		super(context);
	}

	public InteractiveScrollView(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
	}

	public InteractiveScrollView(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollListener != null) {
			final View lastView = getChildAt(getChildCount() - 1);
			if (lastView != null) { // sanity check
				// This is the space left below the visible area. For example, child bottom 2000,
				// view height 800 and scrollY 1200 give 0, which counts as the bottom.
				final int diff = (lastView.getBottom() - (this.getHeight() + this
						.getScrollY()));
				if (diff <= 0) { // if it reached the bottom
					if (mLastScrollState != ScrollState.ON_BOTTOM) {
						mOnScrollListener.onBottomReached();
						mLastScrollState = ScrollState.ON_BOTTOM;
					}
					// The bottom check wins and returns, so no direction event is sent while at
					// the bottom.
					return;
				}
			}
			// A non-positive scrollY means the top. Otherwise only moves of at least SCROLL_DELTA
			// count: t going from 110 to 100 is ignored, while 110 to 90 sends onScrollUp.
			if (this.getScrollY() <= 0) { // if it reached the top
				if (mLastScrollState != ScrollState.ON_TOP) {
					mOnScrollListener.onTopReached();
					mLastScrollState = ScrollState.ON_TOP;
				}
			} else if (Math.abs(t - oldt) >= SCROLL_DELTA) {
				final boolean isScrollingUp = t < oldt;
				if (isScrollingUp) {
					if (mLastScrollState != ScrollState.SCROLLED_UP) {
						mOnScrollListener.onScrollUp();
						mLastScrollState = ScrollState.SCROLLED_UP;
					}
				} else {
					if (mLastScrollState != ScrollState.SCROLLED_DOWN) {
						mOnScrollListener.onScrollDown();
						mLastScrollState = ScrollState.SCROLLED_DOWN;
					}
				}
			}
		}
	}

	public OnScrollListener getOnScrollListener() {
		return mOnScrollListener;
	}

	public void setOnScrollListener(
			final OnScrollListener onScrollListener) {
		this.mOnScrollListener = onScrollListener;
	}

}
