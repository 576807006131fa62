package com.obreren.android.client.utils;

public final class NumberUtils {

	private NumberUtils() {
	}

	/**
	 * @return The number in short form, with one decimal digit at most: 1234 gives "1.2K",
	 *         3400000 gives "3.4M", 999 gives "999"
	 */
	public static String toShortNumFormat(int number) {
		final long abs = Math.abs((long) number);
		if (abs < 1000) {
			return Integer.toString(number);
		}
		final long unit = (abs < 1000000) ? 1000 : 1000000;
		final String suffix = (abs < 1000000) ? "K" : "M";
		// Tenths of the unit, truncated so 999999 gives "999.9K", never "1000K"
		final long tenths = abs * 10 / unit;
		final StringBuilder sb = new StringBuilder();
		if (number < 0) {
			sb.append('-');
		}
		sb.append(tenths / 10);
		if (tenths % 10 != 0) {
			sb.append('.').append(tenths % 10);
		}
		return sb.append(suffix).toString();
	}
}
