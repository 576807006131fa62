package com.github.obreren.droid_utils.http;

import com.google.api.client.http.HttpRequest;

import java.io.IOException;

/**
 * Builds the {@link HttpRequest}s executed by the model requests.
 */
public interface HttpConnectionManagerInterface {

	/**
	 * @param method
	 *            the HTTP method (see HttpMethods)
	 * @param url
	 *            the request URL
	 * @return a new request, with no content
	 */
	HttpRequest buildCustomRequest(String method, String url) throws IOException;
}
