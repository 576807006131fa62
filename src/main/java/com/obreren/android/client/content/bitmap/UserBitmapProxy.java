package com.obreren.android.client.content.bitmap;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.github.obreren.droid_utils.cache.DiskCache;
import com.github.obreren.droid_utils.cache.bitmap.BitmapDiskCache;
import com.github.obreren.droid_utils.cache.bitmap.BitmapLruCache;
import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.content.bitmap.BitmapAsyncSetter;
import com.github.obreren.droid_utils.content.bitmap.BitmapProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;

import java.io.IOException;
import java.util.concurrent.Future;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Proxy to handle the retrieval of {@link Bitmap}s representing pictures of a
 * service's user.
 * 
 */
@ThreadSafe
public final class UserBitmapProxy extends BitmapProxy {

    private final static String TAG = UserBitmapProxy.class.getSimpleName();

    /** Name of the directory within which {@link Bitmap}s are stored on disk */
    private static final String PATH = "users";

    @CheckForNull
    private final BitmapDiskCache mDiskCache;

    private final BitmapLruCache<String> mUsersCache;

    /**
     * Default public constructor
     */
    public UserBitmapProxy() {
        // The application must already be initialised before this proxy is built.
        final LuluApplication app = LuluApplication.get();
        // Get max available VM memory
        final int availableMem = app.getMemoryClass();
        // Use 1/5th of the available memory for this memory cache.
        final int cacheSize = (int) (availableMem * 0.2);

        // The cache is one fifth of the memory class, truncated. For example, 64 gives (int) 12.8
        // = 12.
        mUsersCache = new BitmapLruCache<String>("UsersCache", cacheSize, this);

        // If the disk cache cannot be created, the proxy keeps working with memory only. Every
        // disk method checks for null.
        BitmapDiskCache diskCache;
        try {
            diskCache = new BitmapDiskCache(app, PATH);
        } catch (IOException e) {
            diskCache = null;
            LogUtils.logException(e);
        }
        mDiskCache = diskCache;
    }

    /**
     * Returns an immediately available {@link Bitmap} from in memory cache if
     * stored into.
     * 
     * @param key key mapper to {@link Bitmap}
     * @return a {@link Bitmap}, if available, null if not cached
     */
    public @CheckForNull
    Bitmap getUsersBitmapInMemory(@Nonnull String key) {
        // Looks only in memory. It never touches the disk cache or loads anything.
        return mUsersCache.get(key);
    }

    /**
     * Returns a {@link Bitmap} from the bitmap proxy. The returned instance
     * depends on the caller {@link ContentProxy.ActionType}. It is looked up in
     * the in-memory cache and/or disk cache first, and otherwise loaded and
     * either returned or set through the callback.
     * 
     * @param url the {@link CacheUrlKey} mapping to the resource
     * @param action an action which specifies if the caller wants a non-blocked
     *            use of this method, or if he's willing to be blocked waiting
     *            for the return value
     * @param callback a callback for the loaded image to be set to the view
     * @return a {@link Future} or null, depending on the given action
     */
    public @CheckForNull
    Future<Bitmap> getUsersBitmap(@Nonnull final CacheUrlKey url, final ContentProxy.ActionType action,
            final BitmapAsyncSetter callback) {
        // mDiskCache may be null here and is passed on as is.
        return getBitmap(mUsersCache, mDiskCache, url, action, callback);
    }

    /**
     * Returns a {@link Bitmap} from the bitmap proxy. The returned instance
     * depends on the caller {@link ContentProxy.ActionType}. It is looked up in
     * the in-memory cache and/or disk cache first, and otherwise loaded and
     * either returned or set through the callback.
     * 
     * @param urlKey the {@link CacheUrlKey} mapping to the resource
     * @param action an action which specifies if the caller wants a non-blocked
     *            use of this method, or if he's willing to be blocked waiting
     *            for the return value
     * @param callback a callback for the loaded image to be set to the view
     * @param placeholder a placeholder for the image to keep, waiting to load
     * @return a {@link Future} or null, depending on the given action
     */
    public @CheckForNull
    Future<Bitmap> getUsersBitmap(@Nonnull final CacheUrlKey urlKey, final ContentProxy.ActionType action,
            final BitmapAsyncSetter callback, final @Nullable Drawable placeholder) {
        return getBitmap(mUsersCache, mDiskCache, urlKey, action, callback, placeholder);
    }

    @Override
    public void clearMemoryCache() {
        // Only memory is cleared. Bitmaps stored on disk stay.
        mUsersCache.clear();
    }

    @Override
    public void scheduleClearDiskCache() {
        // Does nothing when no disk cache could be created.
        if (mDiskCache != null) {
            mDiskCache.clear();
        }
    }

    @Override
    public void clearDiskCache(final DiskCache.DiskCacheClearMode mode) {
        // Does nothing when no disk cache could be created.
        if (mDiskCache != null) {
            mDiskCache.clear(mode);
        }
    }

}
