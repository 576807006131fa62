package com.obreren.android.client.ui.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A plain {@link ViewPager}, under the name the intro layouts use.
 */
public class PagingControlViewPager extends ViewPager {

	public PagingControlViewPager(final Context context) {
		super(context);
	}

	public PagingControlViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
