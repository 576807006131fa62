package com.obreren.android.api.model;

import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.logging.LogUtils;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * Base class for Lulu data models
 * 
 */
@Immutable
public abstract class LuluModel extends JsonModel {

	/**
	 * Same as parent method but accept a {@link CheckForNull} {@link String}.
	 * Logs the exception in case of errors.
	 * 
	 * @param modelJson
	 * @param clazz
	 * @return The de-serialized object or <code>null</code>
	 * @see JsonModel#parseFromStringOrThrow(String, Class)
	 */
	public static <E> E parseFromString(@CheckForNull final String modelJson,
			final Class<E> clazz) {
		// Returns null both for null input and for JSON that fails to parse, so callers cannot
		// tell the two apart.
		E response = null;		
		// A null string is never handed to the parser.
		if (modelJson != null) {
			try {
				response = parseFromStringOrThrow(modelJson, clazz);
			} catch (IOException e) {
				// The IOException is logged and swallowed here, so it never reaches the caller.
				LogUtils.logException(e);
			}
		}
		return response;
	}

	/**
	 * Interface for filtering {@link LuluModel} objects.
	 * 
	 * @param <M>
	 */
	public interface LuluModelFilter<M extends LuluModel> extends
	JsonModelFilter<M> {

		boolean filterModel(CharSequence constraint, M model);

	}

}
