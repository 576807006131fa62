package com.github.obreren.droid_utils.json.model;

import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.collect.ImmutableList;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Base class of the JSON models, (de)serialized with the shared Jackson
 * mapper. {@link #toString()} gives the model's JSON.
 */
public abstract class JsonModel {

	/** An empty immutable list, for null list properties */
	@SuppressWarnings("rawtypes")
	public static final ImmutableList EMPTY_LIST = ImmutableList.of();

	/**
	 * Filters models against a constraint.
	 * 
	 * @param <M>
	 *            the model type
	 */
	public interface JsonModelFilter<M> {
		/**
		 * @return true if the model matches the constraint
		 */
		boolean filterModel(CharSequence constraint, M model);
	}

	protected JsonModel() {
	}

	/**
	 * @return the de-serialized object, or null if json is null or can't be
	 *         parsed
	 */
	@CheckForNull
	public static <E> E parseFromString(@Nullable String json, Class<E> clazz) {
		if (json == null) {
			return null;
		}
		try {
			return parseFromStringOrThrow(json, clazz);
		} catch (IOException e) {
			LogUtils.logException(e);
			return null;
		}
	}

	/**
	 * @throws IOException
	 *             if json can't be parsed into clazz
	 */
	public static <E> E parseFromStringOrThrow(@Nonnull String json, @Nonnull Class<E> clazz)
			throws IOException {
		return JacksonJsonManager.getObjectMapper().readValue(json, clazz);
	}

	/**
	 * @return the JSON of this model
	 */
	@Override
	public String toString() {
		try {
			return JacksonJsonManager.getObjectMapper().writeValueAsString(this);
		} catch (IOException e) {
			LogUtils.logException(e);
			return super.toString();
		}
	}
}
