/*
 * Base for expandable list adapters that looks up a layout inflater from the given context once,
 * at construction, and gives subclasses that context and inflater, plus string, plural and
 * fling-state helpers.
 */
package com.obreren.android.client.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseExpandableListAdapter;

public abstract class LuluExpandableListAdapter<E> extends BaseExpandableListAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	protected boolean mIsFlinging;

	public LuluExpandableListAdapter(final Context context) {
		mContext = context;
		mInflater = (LayoutInflater) mContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setIsFlinging(final boolean flinging) {
		mIsFlinging = flinging;
	}

	protected Context getContext() {
		return mContext;
	}

	protected LayoutInflater getLayoutInflater() {
		return mInflater;
	}

	protected String getString(final int resId) {
		return getContext().getString(resId);
	}

	/**
	 * The same number both picks the plural form and fills the format argument, so a value of 3
	 * selects the form for three and puts 3 into the text.
	 */
	protected String getQuantityString(final int resId, final int resourceQuantityId) {
		return getContext().getResources().getQuantityString(resId,
				resourceQuantityId, resourceQuantityId);
	}

}
