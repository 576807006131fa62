package com.obreren.android.client.utils;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.obreren.android.utils.ImageUtil;

public final class LuluUIUtils {

	private LuluUIUtils() {
	}

	/**
	 * Animates the progress bar from its current progress to the given one.
	 */
	public static void setProgressBar(ProgressBar progressBar, int progress, int durationMs,
			int startDelayMs) {
		final ObjectAnimator animator = ObjectAnimator.ofInt(progressBar, "progress",
				progressBar.getProgress(), progress);
		animator.setDuration(durationMs);
		animator.setStartDelay(startDelayMs);
		animator.start();
	}

	/**
	 * Makes a touch on any view of the hierarchy, other than a text field, hide the soft
	 * keyboard.
	 */
	public static void setupTouchOutSideKeyboardHiding(final Activity activity, View view) {
		if (view == null) {
			return;
		}
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					hideSoftKeyboard(activity);
					return false;
				}
			});
		}
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setupTouchOutSideKeyboardHiding(activity, group.getChildAt(i));
			}
		}
	}

	private static void hideSoftKeyboard(Activity activity) {
		final View focus = activity.getCurrentFocus();
		if (focus != null) {
			final InputMethodManager imm = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * @return A filter letting through only letters, spaces, hyphens and apostrophes
	 */
	public static InputFilter getNameInputFilter() {
		return new InputFilter() {

			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
					int dstart, int dend) {
				final StringBuilder kept = new StringBuilder(end - start);
				for (int i = start; i < end; i++) {
					final char c = source.charAt(i);
					if (Character.isLetter(c) || c == ' ' || c == '-' || c == '\'') {
						kept.append(c);
					}
				}
				// null keeps the source as is
				return (kept.length() == end - start) ? null : kept.toString();
			}
		};
	}

	/**
	 * @return The pixels of the given density independent pixels on this device
	 */
	public static float getPixelsFromDp(int dp) {
		return ImageUtil.convertDpToPixel(dp);
	}
}
