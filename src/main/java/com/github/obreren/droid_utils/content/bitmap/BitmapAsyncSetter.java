package com.github.obreren.droid_utils.content.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;

import java.lang.ref.WeakReference;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Sets the bitmaps loaded by a {@link BitmapProxy} on an {@link ImageView},
 * on the UI thread, only while the view's tag is the hash of the loaded key
 * (views recycled for another key are left alone). The view is held weakly.
 */
public class BitmapAsyncSetter {

	private static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

	@Nonnull
	private final WeakReference<ImageView> mView;

	public BitmapAsyncSetter(@Nonnull ImageView view) {
		mView = new WeakReference<ImageView>(view);
	}

	/**
	 * Shows the placeholder, if any, while the bitmap loads.
	 */
	public void setPlaceholder(@Nullable final Drawable placeholder) {
		if (placeholder == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ImageView view = mView.get();
				if (view != null) {
					view.setImageDrawable(placeholder);
				}
			}
		});
	}

	/**
	 * Called by the proxy with the loaded bitmap.
	 * 
	 * @param bitmap
	 *            the bitmap, null if it couldn't be loaded
	 * @param fromMemory
	 *            true if it was already in the memory cache
	 */
	public void onBitmapLoaded(@Nonnull final CacheUrlKey key, @Nullable final Bitmap bitmap,
			final boolean fromMemory) {
		if (bitmap == null) {
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final ImageView view = mView.get();
				if (view != null && key.hash().equals(view.getTag())) {
					setBitmap(view, bitmap, fromMemory);
				}
			}
		});
	}

	/**
	 * Sets the bitmap on the view; runs on the UI thread.
	 */
	protected void setBitmap(@Nonnull ImageView view, @Nonnull Bitmap bitmap, boolean fromMemory) {
		view.setImageBitmap(bitmap);
	}

	private static void runOnUiThread(@Nonnull Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			UI_HANDLER.post(r);
		}
	}
}
