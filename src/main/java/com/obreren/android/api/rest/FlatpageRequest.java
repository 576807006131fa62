package com.obreren.android.api.rest;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpMethods;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.flatpages.Flatpage;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * A request for a specific, static flat hypertext page. See the model
 * {@link Flatpage} class.
 * 
 */
@ThreadSafe
public class FlatpageRequest extends AbstractLuluRequest<Flatpage> {

	/** Always GET */
	private static final String HTTP_METHOD = HttpMethods.GET;

	/** The HTTP endpoint for flat pages */
	private static final String REQUEST_PATH = "/flatpage/%s/";

	private static final String TAG = FlatpageRequest.class.getSimpleName();

	/** The id of the flatpage to retrieve */
	private final String mPageId;

	/**
	 * Builds the request URL
	 * 
	 * @param pageId
	 *            The flat page ID to retrieve
	 * @param apiKey
	 *            The ApiKey model object to use for parameters configuration
	 * @return The final URL to use in the request
	 */
	public static String buildUrl(@Nonnull final String pageId,
			@Nullable final ApiKey apiKey) {
		final String endpoint = getEndpoint(apiKey);
		// Locale.US keeps formatting independent of the device locale. Example: a male key and id
		// "terms" give ".../gpi/2.2/flatpage/terms/". The id is inserted as is, without URL
		// encoding.
		return String.format(Locale.US, endpoint + REQUEST_PATH, pageId);
	}

	/**
	 * @param id
	 *            The id of the flatpage to retrieve
	 */
	public FlatpageRequest(@Nonnull final String id) {
		super(HTTP_METHOD);
		mPageId = id;
	}

	@Override
	@Nonnull
	public synchronized String hash() {
		// The page id alone is the hash. The API key isn't part of it, though it changes the
		// endpoint.
		return mPageId;
	}

	@Override
	public synchronized String getRequestUrl() {
		// Rebuilt on every call so the endpoint follows the API key set at execution time, not at
		// construction.
		final String url = buildUrl(mPageId, getApiKeyModel());
		setRequestUrl(url);
		return super.getRequestUrl();
	}

	@Override
	protected void configRequest(@Nonnull final HttpRequest request) {
		// Authenticates with the current key string, which is null when no key was set.
		setAuth(request, getApiKey());

		LogUtils.log(android.util.Log.INFO, TAG, "Request headers: "
				+ request.getHeaders().keySet().toString());
	}

	@Override
	protected Flatpage parseResponse(final HttpResponse response)
			throws IOException, IllegalArgumentException {
		return response.parseAs(Flatpage.class);
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
