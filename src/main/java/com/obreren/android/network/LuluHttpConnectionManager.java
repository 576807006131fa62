/*
 * Keeps one shared HTTP request factory over the java.net transport and hands out requests for a
 * method and URL through buildCustomRequest. The factory's initializer runs on each request it
 * builds: it sets the app version and client headers and turns off the exception on an
 * unsuccessful status, so the status code is read from the response instead. The single instance
 * is created eagerly when the class loads and is reached through get().
 */
package com.obreren.android.network;

import com.github.obreren.droid_utils.http.HttpConnectionManagerInterface;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpHeaders;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestFactory;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.ApiConstants;

import java.io.IOException;

/**
 * Builds the HTTP requests of the model requests (see
 * {@link com.obreren.android.api.rest.AbstractLuluRequest}), each carrying the app headers.
 */
public class LuluHttpConnectionManager implements HttpConnectionManagerInterface {

	private static final String CLIENT = "android";

	private static final LuluHttpConnectionManager INSTANCE = new LuluHttpConnectionManager();

	private final HttpRequestFactory mRequestFactory;

	private LuluHttpConnectionManager() {
		// The initializer belongs to the factory, so every request built from it, including those
		// from buildCustomRequest, gets these settings without the caller adding them.
		mRequestFactory = new NetHttpTransport().createRequestFactory(new HttpRequestInitializer() {

			@Override
			public void initialize(HttpRequest request) throws IOException {
				final HttpHeaders headers = request.getHeaders();
				// The version is read from the application each time a request is built, not once
				// here.
				headers.set(ApiConstants.OBREREN_HEADER_VERSION, LuluApplication.get().getAppVersion());
				headers.set(ApiConstants.OBREREN_HEADER_CLIENT, CLIENT);
				// AbstractLuluRequest reads the status code of an unsuccessful response itself
				request.setThrowExceptionOnExecuteError(false);
			}
		});
	}

	public static LuluHttpConnectionManager get() {
		return INSTANCE;
	}

	@Override
	public HttpRequest buildCustomRequest(String method, String url) throws IOException {
		// Built with no content, so a body, if any, has to be set by the caller on the returned
		// request.
		return mRequestFactory.buildRequest(method, new GenericUrl(url), null);
	}
}
