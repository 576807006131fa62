package com.github.obreren.droid_utils.lib;

import java.util.List;
import java.util.Random;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Plain Java helpers.
 */
public final class JavaUtils {

	/** Shared random generator */
	public static final Random RANDOM = new Random();

	private JavaUtils() {
	}

	/**
	 * @return a random element of the list, null if the list is empty
	 */
	@CheckForNull
	public static <T> T getRandom(@Nonnull List<T> list) {
		if (list.isEmpty()) {
			return null;
		}
		return list.get(RANDOM.nextInt(list.size()));
	}
}
