/*
 * Shrinks to 70% of its size on each click, then animates back to full size over 150 ms with an
 * overshoot, bouncing past full size before settling, while the click proceeds as usual.
 */
package com.obreren.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageButton;

/**
 * An {@link ImageButton} that springs (shrinks and bounces back) when clicked.
 */
public class SpringButton extends ImageButton {

	private static final float PRESSED_SCALE = 0.7f;
	private static final long SPRING_DURATION_MS = 150;

	public SpringButton(final Context context) {
		super(context);
	}

	public SpringButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean performClick() {
		// The scale jumps to the pressed size first, so every click starts its spring from 0.7.
		setScaleX(PRESSED_SCALE);
		setScaleY(PRESSED_SCALE);
		animate().scaleX(1f).scaleY(1f).setDuration(SPRING_DURATION_MS)
				.setInterpolator(new OvershootInterpolator()).start();
		return super.performClick();
	}
}
