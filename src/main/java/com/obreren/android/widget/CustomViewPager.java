package com.obreren.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.obreren.android.client.ui.widgets.PagingControlViewPager;

/**
 * The dashboard's {@link android.support.v4.view.ViewPager}: the same pager
 * as {@link PagingControlViewPager}.
 */
public class CustomViewPager extends PagingControlViewPager {

	public CustomViewPager(final Context context) {
		super(context);
	}

	public CustomViewPager(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}
}
