package com.obreren.android.client.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public final class FragmentUtils {

	private FragmentUtils() {
	}

	/**
	 * @return The fragment arguments
	 * @throws IllegalStateException if the fragment has no arguments or misses one of the
	 *             required keys
	 */
	public static Bundle ensureArgs(Fragment fragment, String... requiredKeys) {
		final Bundle args = fragment.getArguments();
		if (args == null) {
			throw new IllegalStateException(fragment.getClass().getSimpleName()
					+ " has no arguments");
		}
		for (String key : requiredKeys) {
			if (!args.containsKey(key)) {
				throw new IllegalStateException(fragment.getClass().getSimpleName()
						+ " misses the argument " + key);
			}
		}
		return args;
	}
}
