package com.github.obreren.droid_utils.content.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.util.Log;

import com.github.obreren.droid_utils.cache.bitmap.BitmapDiskCache;
import com.github.obreren.droid_utils.cache.bitmap.BitmapLruCache;
import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.content.AbstractContentProxy;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * {@link ContentProxy} of {@link Bitmap}s loaded from URLs: memory cache,
 * then disk cache, then download, on a dedicated background executor.
 */
@ThreadSafe
public abstract class BitmapProxy extends AbstractContentProxy {

	private static final String TAG = BitmapProxy.class.getSimpleName();

	private static final int TIMEOUT_MILLIS = 20000;

	/** Executor of the bitmap loads */
	private static final ThreadPoolExecutor BITMAP_EXECUTOR = newExecutor(
			DroidUtils.getCpuBoundPoolSize(), "BitmapProxy executor",
			Process.THREAD_PRIORITY_BACKGROUND);

	protected BitmapProxy() {
	}

	/**
	 * See {@link #getBitmap(BitmapLruCache, BitmapDiskCache, CacheUrlKey, ContentProxy.ActionType, BitmapAsyncSetter, Drawable)},
	 * with no placeholder.
	 */
	@CheckForNull
	protected Future<Bitmap> getBitmap(@Nonnull BitmapLruCache<String> memCache,
			@Nullable BitmapDiskCache diskCache, @Nonnull CacheUrlKey key,
			@Nullable ContentProxy.ActionType action, @Nullable BitmapAsyncSetter callback) {
		return getBitmap(memCache, diskCache, key, action, callback, null);
	}

	/**
	 * Gets the key's bitmap. A bitmap in the memory cache is handed to the
	 * callback at once and null is returned. Otherwise the placeholder is
	 * shown and the bitmap is loaded in background from the disk cache or the
	 * network (never for CACHE_ONLY; REFRESH skips the caches), stored in both
	 * caches and handed to the callback.
	 * 
	 * @return the {@link Future} of the background load, or null
	 */
	@CheckForNull
	protected Future<Bitmap> getBitmap(@Nonnull final BitmapLruCache<String> memCache,
			@Nullable final BitmapDiskCache diskCache, @Nonnull final CacheUrlKey key,
			@Nullable ContentProxy.ActionType action, @Nullable final BitmapAsyncSetter callback,
			@Nullable Drawable placeholder) {
		final ContentProxy.ActionType act = (action != null) ? action : ContentProxy.ActionType.NORMAL;
		final String hash = key.hash();
		if (act != ContentProxy.ActionType.REFRESH) {
			final Bitmap bitmap = memCache.get(hash);
			if (bitmap != null) {
				if (callback != null) {
					callback.onBitmapLoaded(key, bitmap, true);
				}
				return null;
			}
		}
		if (callback != null) {
			callback.setPlaceholder(placeholder);
		}
		final FutureTask<Bitmap> task = new FutureTask<Bitmap>(new Callable<Bitmap>() {
			@Override
			public Bitmap call() throws Exception {
				Bitmap bitmap = null;
				if (act != ContentProxy.ActionType.REFRESH && diskCache != null) {
					bitmap = diskCache.get(hash);
				}
				if (bitmap == null && act != ContentProxy.ActionType.CACHE_ONLY) {
					bitmap = download(key.getUrl());
					if (bitmap != null && diskCache != null) {
						diskCache.put(hash, bitmap);
					}
				}
				if (bitmap != null) {
					memCache.put(hash, bitmap);
				}
				if (callback != null) {
					callback.onBitmapLoaded(key, bitmap, false);
				}
				return bitmap;
			}
		});
		BITMAP_EXECUTOR.execute(task);
		return task;
	}

	/**
	 * @return the decoded bitmap at url, null if it can't be loaded
	 */
	@CheckForNull
	private static Bitmap download(@Nonnull String url) {
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			conn.setInstanceFollowRedirects(true);
			final int status = conn.getResponseCode();
			if (status / 100 != 2) {
				LogUtils.log(Log.WARN, TAG, "Bitmap download failed (" + status + "): " + url);
				return null;
			}
			in = conn.getInputStream();
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			LogUtils.logException(TAG, "Bitmap download failed: " + url, e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// ignored
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Drops and cancels the queued bitmap loads.
	 */
	public static void clearBitmapExecutors() {
		final List<Runnable> dropped = new ArrayList<Runnable>();
		BITMAP_EXECUTOR.getQueue().drainTo(dropped);
		for (Runnable r : dropped) {
			if (r instanceof Future) {
				((Future<?>) r).cancel(false);
			}
		}
	}
}
