package com.obreren.android.client.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A {@link ViewPager} whose swipe paging can be turned off with
 * {@link #setPagingEnabled(boolean)}; pages can still be changed from code.
 */
public class PagingControlViewPager extends ViewPager {

	/** Whether the user can swipe between pages */
	private boolean mPagingEnabled = true;

	public PagingControlViewPager(final Context context) {
		super(context);
	}

	public PagingControlViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPagingEnabled(final boolean enabled) {
		mPagingEnabled = enabled;
	}

	@Override
	public boolean onInterceptTouchEvent(final MotionEvent event) {
		return mPagingEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		return mPagingEnabled && super.onTouchEvent(event);
	}
}
