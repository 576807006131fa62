package com.obreren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

/**
 * A {@link LuluSpinner} whose items are icons only (e.g. the gender filter),
 * set with {@link #setIcons(Integer[])}.
 */
public class IconSpinner extends LuluSpinner {

	public IconSpinner(final Context context) {
		super(context);
	}

	public IconSpinner(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Installs an adapter that shows one icon per item.
	 * 
	 * @param drawableResIds the drawable resource ids of the items, in order
	 */
	public void setIcons(final Integer[] drawableResIds) {
		setAdapter(new IconAdapter(getContext(), drawableResIds));
	}

	/** Adapter of drawable resource ids, each shown as an {@link ImageView} */
	private static class IconAdapter extends ArrayAdapter<Integer> {

		public IconAdapter(final Context context, final Integer[] icons) {
			super(context, 0, icons);
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			final ImageView imageView;
			if (convertView instanceof ImageView) {
				imageView = (ImageView) convertView;
			} else {
				imageView = new ImageView(getContext());
				final int padding = (int) (8 * getContext().getResources().getDisplayMetrics().density);
				imageView.setPadding(padding, padding, padding, padding);
			}
			imageView.setImageResource(getItem(position));
			return imageView;
		}

		@Override
		public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
			return getView(position, convertView, parent);
		}
	}
}
