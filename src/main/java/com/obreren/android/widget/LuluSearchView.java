/*
 * Restyles the child views that the platform SearchView builds for itself, finding each one by its
 * framework id name through getIdentifier. Each step runs in its own try block, so a view that
 * cannot be found only skips that step. The close button is kept in a field so that
 * onActionViewExpanded can force it visible.
 */
package com.obreren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import com.obreren.android.R;

import java.lang.reflect.Field;

/**
 * Default implementation to add custom style to {@link SearchView}.
 * 
 */
public class LuluSearchView extends SearchView {

	/**
	 * Stays null if the close button could not be found; onActionViewExpanded checks for that.
	 */
	private ImageView mCloseButton;

	public LuluSearchView(Context context) {
		super(context);
		// Runs after the super constructor, which has already built the internal views that init
		// looks up.
		init();
	}

	public LuluSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Initialize search bar view setting custom style.
	 */
	private void init() {

		// /////////////////////////////////////////
		// WARNING: DO NOT MODIFY ANY ELEMENT ID //
		// USED TO COMPUTE INTERNAL VIEWS //
		// BY STRING CONTENT //
		// /////////////////////////////////////////

		// -------------------------------------------------- //
		// Search button
		try {
			// TODO: try to compute with 'getId()'
			// TODO: OR try to use 'Resources.getResourceName(int)' + '.substring()'
			final ImageView v = (ImageView) LuluSearchView.this
					.findViewById(LuluSearchView.this.getResources()
							.getIdentifier("android:id/search_button", null,
									null));
			v.setImageResource(R.drawable.action_icon_search);
			// CENTER draws the icon at its own size without scaling it.
			v.setScaleType(ImageView.ScaleType.CENTER);
			v.setBackgroundResource(R.drawable.lulu_selector);
		} catch (final NullPointerException e) {
			// do nothing
		}

		// -------------------------------------------------- //
		// Search plate background
		try {
			this
					.findViewById(
							LuluSearchView.this
									.getResources()
									.getIdentifier(
											"android:id/search_plate", null,
											null))
					.setBackgroundResource(R.drawable.lulu_edittext_bg);
		} catch (final Exception e) {
		}

		// -------------------------------------------------- //
		// Search magnifier
		try {
			final View v = LuluSearchView.this
					.findViewById(LuluSearchView.this.getResources()
							.getIdentifier("android:id/search_mag_icon", null,
									null));
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			params.setMargins(0, 0, 0, 0);
			v.setLayoutParams(params);
		} catch (final Exception e) {
		}

		// -------------------------------------------------- //
		// Query text
		try {
			final EditText v = (EditText) LuluSearchView.this
					.findViewById(LuluSearchView.this.getResources()
							.getIdentifier("android:id/search_src_text", null,
									null));
			// The cursor drawable is changed by writing TextView's private mCursorDrawableRes
			// field through reflection. If the field is absent, NoSuchFieldException goes to the
			// catch, and the padding and layout below are skipped as well.
			final Field f = TextView.class
					.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			f.set(v, R.drawable.cursor_white);
			v.setPadding(0, 0, 0, 0);
			// Weight 1 lets the text field take the space left over in its LinearLayout parent.
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
			v.setLayoutParams(params);
		} catch (final Exception e) {
		}

		// -------------------------------------------------- //
		// Close button
		try {
			mCloseButton = (ImageView) LuluSearchView.this
					.findViewById(LuluSearchView.this.getResources()
							.getIdentifier("android:id/search_close_btn", null,
									null));
			mCloseButton.setScaleType(ImageView.ScaleType.CENTER);
			mCloseButton.setBackgroundResource(android.R.color.transparent);
			mCloseButton.setPadding(0, 0, 0, 0);
		} catch (final Exception e) {
		}
	}

	@Override
	public void onActionViewExpanded() {
		super.onActionViewExpanded();

		// Always show the close button
		if (mCloseButton != null) {
			mCloseButton.setVisibility(View.VISIBLE);
			// Resetting to the empty state set draws the icon in its default, non-pressed and
			// non-focused look.
			mCloseButton.getDrawable().setState(View.EMPTY_STATE_SET);
		}
	}
}
