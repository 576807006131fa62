package com.obreren.android.network;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;
import com.obreren.android.api.rest.LuluVolleyError;

import java.nio.charset.Charset;

/**
 * Helpers for Volley network errors.
 */
public final class NetworkUtils {

	private NetworkUtils() {
	}

	/**
	 * @return A message describing the error, for the logs: the Lulu API error message, or the
	 *         HTTP status code and body, or the error itself
	 */
	public static String getVolleyErrorMessage(VolleyError error) {
		if (error instanceof LuluVolleyError) {
			final LuluVolleyError luluError = (LuluVolleyError) error;
			if (luluError.getLuluError() != null) {
				return luluError.getLuluErrorMessage();
			}
		}
		final NetworkResponse response = error.networkResponse;
		if (response != null) {
			final String body = (response.data != null) ? new String(response.data,
					Charset.forName("UTF-8")) : "";
			return "HTTP " + response.statusCode + ": " + body;
		}
		return error.toString();
	}
}
