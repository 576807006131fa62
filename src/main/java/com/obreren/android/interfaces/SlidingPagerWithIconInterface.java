package com.obreren.android.interfaces;

import android.graphics.drawable.Drawable;

/**
 * 
 * This interface is implemented by pager adapters whose tabs show an icon
 * instead of (or along with) a title
 */
public interface SlidingPagerWithIconInterface {

	/**
	 * @return the icon of the tab at the given position.
	 */
	public Drawable getPageDrawable(int position);

	/**
	 * @return the icon of the tab at the given position when selected.
	 */
	public Drawable getPageSelectedDrawable(int position);

}
