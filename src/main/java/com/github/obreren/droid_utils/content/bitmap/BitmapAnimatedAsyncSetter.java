package com.github.obreren.droid_utils.content.bitmap;

import android.graphics.Bitmap;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link BitmapAsyncSetter} that shows the bitmap with an animation (a fade-in
 * by default).
 */
public class BitmapAnimatedAsyncSetter extends BitmapAsyncSetter {

	/** Default duration of the fade-in, in ms */
	public static final int DEFAULT_DURATION = 300;

	/** When the bitmap is animated */
	public enum AnimationMode {
		/** Every time */
		ALWAYS,
		/** Only for bitmaps not already in the memory cache */
		NOT_FROM_MEMORY
	}

	@Nonnull
	private final AnimationMode mMode;
	@Nullable
	private final Animation mAnimation;
	private final int mDuration;

	/**
	 * @param animation
	 *            the animation to run, null for a fade-in
	 * @param durationMillis
	 *            the duration of the fade-in in ms, or -1 for
	 *            {@link #DEFAULT_DURATION}
	 */
	public BitmapAnimatedAsyncSetter(@Nonnull ImageView view, @Nonnull AnimationMode mode,
			@Nullable Animation animation, int durationMillis) {
		super(view);
		mMode = mode;
		mAnimation = animation;
		mDuration = (durationMillis >= 0) ? durationMillis : DEFAULT_DURATION;
	}

	@Override
	protected void setBitmap(@Nonnull ImageView view, @Nonnull Bitmap bitmap, boolean fromMemory) {
		view.setImageBitmap(bitmap);
		if (mMode == AnimationMode.ALWAYS || !fromMemory) {
			Animation anim = mAnimation;
			if (anim == null) {
				anim = new AlphaAnimation(0f, 1f);
				anim.setDuration(mDuration);
			}
			view.startAnimation(anim);
		}
	}
}
