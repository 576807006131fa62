package com.obreren.android.widget;

import android.content.Context;

/**
 * Draws the default list divider between the items of a
 * {@link android.support.v7.widget.RecyclerView}, as the support library's
 * {@link android.support.v7.widget.DividerItemDecoration} does.
 */
public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

	/**
	 * @param orientation {@link android.support.v7.widget.LinearLayoutManager#VERTICAL}
	 *            or {@link android.support.v7.widget.LinearLayoutManager#HORIZONTAL}
	 */
	public DividerItemDecoration(final Context context, final int orientation) {
		super(context, orientation);
	}
}
