package com.github.obreren.droid_utils.content;

import android.content.Context;

import com.github.obreren.droid_utils.cache.DiskCache;
import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.json.rest.AbstractModelRequest;

import java.io.File;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * {@link AbstractDiskModelContentProxy} of models that are also loaded in
 * lists. The lists have their own caches (disk folder "list" under the models'
 * one); each list loaded from the network is passed to
 * {@link #onContentUpdated(Object)}.
 * 
 * @param <MODEL>
 *            the model type
 * @param <LIST>
 *            the list type
 */
@ThreadSafe
public abstract class AbstractDiskModelListContentProxy<MODEL extends JsonModel, LIST extends JsonModel>
		extends AbstractDiskModelContentProxy<MODEL> implements
		ContentLoader.ContentUpdateCallback<LIST> {

	@Nonnull
	private final ListContentProxy<LIST> mListContentProxy;

	/**
	 * @param modelsInCache
	 *            number of models kept in memory
	 * @param listsInCache
	 *            number of lists kept in memory
	 * @param ttl
	 *            time to live of models and lists, in ms
	 */
	public AbstractDiskModelListContentProxy(@Nonnull Context context, @Nonnull Class<MODEL> modelClass,
			int modelsInCache, @Nonnull Class<LIST> listClass, int listsInCache,
			@Nonnull String diskFolder, long ttl) {
		super(context, modelClass, modelsInCache, diskFolder, ttl);
		mListContentProxy = new ListContentProxy<LIST>(context, listClass, listsInCache,
				diskFolder + File.separator + "list", ttl);
	}

	/**
	 * Loads a list; lists loaded from the network are passed to
	 * {@link #onContentUpdated(Object)}.
	 */
	@CheckForNull
	public LIST getModelList(@Nullable ContentProxy.ActionType action,
			@Nonnull AbstractModelRequest<LIST> request) throws Exception {
		return mListContentProxy.getModel(action, request, this);
	}

	/**
	 * Stores the model; invalidate clears the list caches, which may hold an
	 * older copy of it.
	 */
	public void putModel(@Nullable MODEL model, boolean invalidate) {
		putModel(model);
		if (invalidate) {
			clearListCache();
		}
	}

	public void clearListCache() {
		mListContentProxy.clearCache();
	}

	@Override
	public abstract void onContentUpdated(LIST newContent);

	@Override
	public void clearMemoryCache() {
		super.clearMemoryCache();
		mListContentProxy.clearMemoryCache();
	}

	@Override
	public void scheduleClearDiskCache() {
		super.scheduleClearDiskCache();
		mListContentProxy.scheduleClearDiskCache();
	}

	@Override
	public void clearDiskCache(DiskCache.DiskCacheClearMode mode) {
		super.clearDiskCache(mode);
		mListContentProxy.clearDiskCache(mode);
	}

	private static final class ListContentProxy<L extends JsonModel> extends
			AbstractDiskModelContentProxy<L> {

		ListContentProxy(Context context, Class<L> listClass, int capacity, String diskFolder, long ttl) {
			super(context, listClass, capacity, diskFolder, ttl);
		}
	}
}
