package com.github.obreren.droid_utils.lib;

import com.google.common.base.Charsets;
import com.google.common.hash.HashFunction;

import javax.annotation.Nonnull;

/**
 * Hashing helpers built on Guava's {@link HashFunction}s.
 */
public final class HashUtils {

	private HashUtils() {
	}

	/**
	 * @return the hex string of the hash of the UTF-8 bytes of input
	 */
	@Nonnull
	public static String getHash(@Nonnull HashFunction hf, @Nonnull String input) {
		return hf.hashString(input, Charsets.UTF_8).toString();
	}
}
