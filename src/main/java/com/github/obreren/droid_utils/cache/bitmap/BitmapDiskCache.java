/*
 * Stores bitmaps as compressed bytes in the disk cache and decodes them on read. put compresses to
 * PNG or JPEG and hands the bytes to the shared atomic file write, while get reads the key's file
 * and decodes it, yielding null when the file is absent, unreadable or undecodable.
 */
package com.github.obreren.droid_utils.cache.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.github.obreren.droid_utils.cache.DiskCache;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Disk cache of {@link Bitmap}s, stored compressed (PNG if they have alpha,
 * JPEG otherwise).
 */
@ThreadSafe
public class BitmapDiskCache extends DiskCache {

	private static final int JPEG_QUALITY = 90;

	public BitmapDiskCache(@Nonnull Context context, @Nonnull String folder) throws IOException {
		super(context, folder);
	}

	/**
	 * @return the stored bitmap, null if absent or not decodable
	 */
	@CheckForNull
	public Bitmap get(@Nonnull String key) {
		final byte[] data = readBytes(key);
		if (data == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	public void put(@Nonnull String key, @Nonnull Bitmap bitmap) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// JPEG has no alpha channel, so transparent bitmaps go to lossless PNG; opaque ones use
		// smaller lossy JPEG at quality 90.
		if (bitmap.hasAlpha()) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} else {
			bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		}
		writeBytes(key, out.toByteArray());
	}
}
