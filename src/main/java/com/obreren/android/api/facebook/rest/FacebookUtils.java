package com.obreren.android.api.facebook.rest;

public final class FacebookUtils {

	private FacebookUtils() {
	}

	/**
	 * Escapes backslashes and single quotes so the text stays inside a quoted FQL string
	 * literal.
	 */
	public static String escapeFQLText(String text) {
		return FacebookCollegesSearchRequest.escapeLiteral(text);
	}
}
