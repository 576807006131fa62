package com.obreren.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.obreren.android.R;

/**
 * Utility TextView used to show contact's full name initials.
 * 
 */
public class NameInitialsTextView extends TextView {

	public NameInitialsTextView(final Context context) {
		super(context);
		this.init(context);
	}

	public NameInitialsTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.init(context);
	}

	public NameInitialsTextView(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		this.init(context);
	}

	/**
	 * Initialization routine.
	 */
	private void init(final Context context) {
		this.setGravity(Gravity.CENTER);
		this.setPadding(8, 8, 8, 8);
		this.setBackgroundColor(context.getResources().getColor(
				R.color.light_gray));
		this.setTextColor(Color.WHITE);
		this.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		this.setTypeface(null, Typeface.BOLD);
		this.setText(this.parseInitials(this.getText().toString()));
	}

	/**
	 * Set TextView's name formatting it as contact initials.
	 * 
	 * @param name
	 *            Full contact name
	 */
	public void setName(final String name) {
		this.setText(this.parseInitials(name));
	}

	/**
	 * Parse the given user's fullname in order to retrieve its initials
	 * 
	 * @param fullName
	 * @return String the first and last names initials uppercase.
	 */
	private String parseInitials(final String fullName) {
		final String trimmedName = fullName.trim();
		final String[] nameWords = trimmedName.split(" ");
		String initials = "";
		if (trimmedName.length() > 0) {
			final StringBuilder sb = new StringBuilder();
			sb.append(Character.toUpperCase(nameWords[0].charAt(0)));
			if (nameWords.length > 1) {
				sb.append(Character.toUpperCase(nameWords[nameWords.length - 1]
						.charAt(0)));
			}
			initials = sb.toString();
		}
		return initials;
	}

}
