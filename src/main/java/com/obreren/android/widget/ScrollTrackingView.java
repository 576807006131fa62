package com.obreren.android.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * A {@link FrameLayout} that tells its {@link InViewportListener} when it
 * scrolls into and out of the visible screen area.
 */
public class ScrollTrackingView extends FrameLayout {

	private InViewportListener mInViewportListener;
	/** Whether the view was visible at the last check */
	private boolean mInViewport;
	private final Rect mVisibleRect = new Rect();

	private final ViewTreeObserver.OnScrollChangedListener mScrollChangedListener =
			new ViewTreeObserver.OnScrollChangedListener() {
				@Override
				public void onScrollChanged() {
					checkViewport();
				}
			};

	public ScrollTrackingView(final Context context) {
		super(context);
	}

	public ScrollTrackingView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setInViewportListener(final InViewportListener listener) {
		mInViewportListener = listener;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		getViewTreeObserver().addOnScrollChangedListener(mScrollChangedListener);
	}

	@Override
	protected void onDetachedFromWindow() {
		getViewTreeObserver().removeOnScrollChangedListener(mScrollChangedListener);
		super.onDetachedFromWindow();
	}

	/** Fires the listener on each transition between visible and not visible */
	private void checkViewport() {
		final boolean inViewport = isShown() && getGlobalVisibleRect(mVisibleRect);
		if (inViewport != mInViewport) {
			mInViewport = inViewport;
			if (mInViewportListener != null) {
				if (inViewport) {
					mInViewportListener.onViewportEnter(this);
				} else {
					mInViewportListener.onViewportExit(this);
				}
			}
		}
	}

	public interface InViewportListener {
		void onViewportEnter(ScrollTrackingView view);
		void onViewportExit(ScrollTrackingView view);
	}
}
