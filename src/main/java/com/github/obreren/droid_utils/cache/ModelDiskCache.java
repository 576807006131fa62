package com.github.obreren.droid_utils.cache;

import android.content.Context;

import com.github.obreren.droid_utils.json.model.JsonModel;
import com.google.common.base.Charsets;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Disk cache of {@link JsonModel}s, stored as their JSON.
 * 
 * @param <MODEL>
 *            the model type
 */
@ThreadSafe
public class ModelDiskCache<MODEL extends JsonModel> extends DiskCache {

	@Nonnull
	private final Class<MODEL> mModelClass;

	public ModelDiskCache(@Nonnull Context context, @Nonnull String folder,
			@Nonnull Class<MODEL> modelClass) throws IOException {
		super(context, folder);
		mModelClass = modelClass;
	}

	/**
	 * @return the stored model, null if absent or not parsable
	 */
	@CheckForNull
	public MODEL get(@Nonnull String key) {
		final byte[] data = readBytes(key);
		if (data == null) {
			return null;
		}
		return JsonModel.parseFromString(new String(data, Charsets.UTF_8), mModelClass);
	}

	public void put(@Nonnull String key, @Nonnull MODEL model) {
		writeBytes(key, model.toString().getBytes(Charsets.UTF_8));
	}
}
