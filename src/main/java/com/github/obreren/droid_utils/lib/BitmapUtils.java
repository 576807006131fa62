package com.github.obreren.droid_utils.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

import javax.annotation.Nonnull;

/**
 * {@link Bitmap} decoding helpers.
 */
public final class BitmapUtils {

	private BitmapUtils() {
	}

	/**
	 * Decodes the image file at path, subsampled so that it is not much larger
	 * than maxWidth x maxHeight.
	 * 
	 * @param scaleToFit
	 *            if true, the subsampled bitmap is also scaled down (keeping its
	 *            aspect ratio) to fit exactly within maxWidth x maxHeight
	 * @throws IOException
	 *             if the file can't be decoded
	 */
	@Nonnull
	public static Bitmap loadBitmapFromPath(@Nonnull String path, int maxWidth, int maxHeight,
			boolean scaleToFit) throws IOException {
		final BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			throw new IOException("Unable to decode image bounds: " + path);
		}
		int sample = 1;
		while ((opts.outWidth / (sample * 2)) >= maxWidth
				|| (opts.outHeight / (sample * 2)) >= maxHeight) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		final Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			throw new IOException("Unable to decode image: " + path);
		}
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();
		if (scaleToFit && (w > maxWidth || h > maxHeight)) {
			final float ratio = Math.min((float) maxWidth / w, (float) maxHeight / h);
			final Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
					Math.max(1, Math.round(w * ratio)), Math.max(1, Math.round(h * ratio)), true);
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			return scaled;
		}
		return bitmap;
	}
}
