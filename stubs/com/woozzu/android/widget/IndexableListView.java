// Stand-in for com.woozzu.android.widget.IndexableListView (an unpublished alphabet-index list view).
// It extends the StickyListHeadersListView stand-in because the app casts the same list to both.
// The index is the platform fast scroller, which reads the adapter's SectionIndexer; turning index
// fading off keeps the fast scroller always visible.
package com.woozzu.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

public class IndexableListView extends StickyListHeadersListView {

	/** False (fading) by default; may be read during the superclass constructor. */
	private boolean mIndexFadingDisabled;

	/** Whether fast scroll (the index) was asked for, which the platform may not report. */
	private boolean mFastScrollRequested;

	public IndexableListView(Context context) {
		super(context);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public IndexableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		mFastScrollRequested = enabled;
		if (!enabled) {
			setFastScrollAlwaysVisible(false);
		}
		super.setFastScrollEnabled(enabled);
		if (enabled && mIndexFadingDisabled) {
			setFastScrollAlwaysVisible(true);
		}
	}

	/**
	 * @param enabled false keeps the index visible instead of fading it out when not scrolling
	 */
	public void setIndexFadingEnabled(boolean enabled) {
		mIndexFadingDisabled = !enabled;
		if (mFastScrollRequested) {
			setFastScrollAlwaysVisible(!enabled);
		}
	}
}
