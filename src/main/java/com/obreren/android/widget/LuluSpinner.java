package com.obreren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.Spinner;

/**
 * A {@link Spinner} that supports forced listener calls even when the selected
 * item is re-selected (see {@link #setAllowReselect(boolean)}) and measures
 * its width unconstrained (see {@link #onMeasure(int, int)}).
 * 
 * @see Spinner
 */
public class LuluSpinner extends Spinner {

	/** Whether or not the item re-selection events should be handled */
	private boolean mAllowReselect = true;

	public LuluSpinner(final Context context) {
		super(context);
	}

	public LuluSpinner(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public LuluSpinner(final Context context, final AttributeSet attrs,
			final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setSelection(final int position) {
		final boolean sameSelected = (position == getSelectedItemPosition());
		// Always call the base implementation, even for item re-selection
		super.setSelection(position);
		// The base class doesn't dispatch re-selection, so do it here
		final AdapterView.OnItemSelectedListener listener = getOnItemSelectedListener();
		if (mAllowReselect && sameSelected && listener != null) {
			listener
					.onItemSelected(
							this,
							getSelectedView(),
							position,
							getSelectedItemId()
							);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		super.onMeasure(0, heightMeasureSpec);
	}

	/**
	 * Specify whether item re-selection events will be handled or ignored when generated
	 * due to user interaction or programmatic calls to {@link #setSelection(int)}.
	 * 
	 * @param allowReselect Flag value
	 */
	public void setAllowReselect(final boolean allowReselect) {
		this.mAllowReselect = allowReselect;
	}
}
