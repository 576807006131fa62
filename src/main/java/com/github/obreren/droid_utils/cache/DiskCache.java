package com.github.obreren.droid_utils.cache;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.Log;

import com.github.obreren.droid_utils.concurrent.PriorityThreadFactory;
import com.github.obreren.droid_utils.lib.HashUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.hash.Hashing;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Cache of entries stored as files in a folder of the application's cache
 * dir. Each key maps to a file named by the hash of the key.
 */
@ThreadSafe
public abstract class DiskCache {

	private static final String TAG = DiskCache.class.getSimpleName();

	/** How a disk cache is cleared */
	public enum DiskCacheClearMode {
		/** Delete every entry */
		ALL,
		/** Delete the entries older than {@link DiskCache#MAX_ENTRY_AGE} */
		EVICT_OLD
	}

	/** The age beyond which {@link DiskCacheClearMode#EVICT_OLD} deletes an entry */
	public static final long MAX_ENTRY_AGE = DateUtils.WEEK_IN_MILLIS;

	private static final String TMP_SUFFIX = ".tmp";

	/** Executor of the scheduled clears */
	private static final ExecutorService CLEAR_EXECUTOR = Executors
			.newSingleThreadExecutor(new PriorityThreadFactory("DiskCache clear executor"));

	@Nonnull
	private final File mFolder;

	/**
	 * @param folder
	 *            the path of the cache folder, relative to the cache dir
	 * @throws IOException
	 *             if the folder can't be created
	 */
	protected DiskCache(@Nonnull Context context, @Nonnull String folder) throws IOException {
		final File cacheDir = context.getCacheDir();
		if (cacheDir == null) {
			throw new IOException("No cache dir available");
		}
		mFolder = new File(cacheDir, folder);
		if (!mFolder.isDirectory() && !mFolder.mkdirs() && !mFolder.isDirectory()) {
			throw new IOException("Unable to create disk cache folder " + mFolder);
		}
	}

	/**
	 * @return the file of the given key
	 */
	@Nonnull
	protected File getFile(@Nonnull String key) {
		return new File(mFolder, HashUtils.getHash(Hashing.md5(), key));
	}

	/**
	 * @return the content of the key's file, or null if there is none
	 */
	@CheckForNull
	protected byte[] readBytes(@Nonnull String key) {
		final File file = getFile(key);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			final ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
			final byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} catch (IOException e) {
			LogUtils.logException(TAG, "Unable to read disk cache entry", e);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	/**
	 * Writes the key's file atomically (through a temporary file).
	 */
	protected void writeBytes(@Nonnull String key, @Nonnull byte[] data) {
		final File file = getFile(key);
		final File tmp = new File(mFolder, file.getName() + "-" + Thread.currentThread().getId()
				+ TMP_SUFFIX);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			out = null;
			if (!tmp.renameTo(file)) {
				file.delete();
				if (!tmp.renameTo(file)) {
					throw new IOException("Unable to rename " + tmp + " to " + file);
				}
			}
		} catch (IOException e) {
			LogUtils.logException(TAG, "Unable to write disk cache entry", e);
			tmp.delete();
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * @return the time the key's entry was written, 0 if there is none
	 */
	public long getLastModified(@Nonnull String key) {
		return getFile(key).lastModified();
	}

	public void remove(@Nonnull String key) {
		getFile(key).delete();
	}

	/**
	 * Schedules the deletion of every entry in background.
	 */
	public void clear() {
		CLEAR_EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				clear(DiskCacheClearMode.ALL);
			}
		});
	}

	/**
	 * Deletes the entries selected by mode, synchronously. Sub-folders are
	 * left in place.
	 */
	public void clear(@Nonnull DiskCacheClearMode mode) {
		final File[] files = mFolder.listFiles();
		if (files == null) {
			return;
		}
		final long now = System.currentTimeMillis();
		int deleted = 0;
		for (File f : files) {
			if (!f.isFile()) {
				continue;
			}
			if (mode == DiskCacheClearMode.ALL || (now - f.lastModified()) >= MAX_ENTRY_AGE) {
				if (f.delete()) {
					deleted++;
				}
			}
		}
		LogUtils.log(Log.DEBUG, TAG, "Cleared " + deleted + " entries (" + mode + ") from " + mFolder);
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}
}
