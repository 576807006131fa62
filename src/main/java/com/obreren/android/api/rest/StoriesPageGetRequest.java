package com.obreren.android.api.rest;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpMethods;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.common.base.Joiner;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.stories.StoriesPage;
import com.obreren.android.api.rest.params.ImageBearingRequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import java.io.IOException;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Request for a page of stories.
 * 
 */
@ThreadSafe
public final class StoriesPageGetRequest extends
		AbstractLuluRequest<StoriesPage> implements
		ImageBearingRequest {

	/** Always GET */
	private static final String HTTP_METHOD = HttpMethods.GET;

	/** The HTTP endpoint for stories list */
	private static final String REQUEST_PATH = "/story/";

	private static final String TAG = StoriesPageGetRequest.class
			.getSimpleName();

	/**
	 * Either parameter may be null. A null one is simply left out of the query string.
	 */
	private final PaginatedGetParameters mListParams;
	private final ImageSizes mImageSizes;

	/**
	 * Builds the request URL
	 * 
	 * @param listParams
	 *            The {@code limit} and {@code offset} GET parameters
	 * @param imgSizes
	 *            The requested image sizes
	 * @param apiKey
	 *            The ApiKey model object to use for parameters configuration
	 * @return The final URL to use in the request
	 */
	public static String buildUrl(final PaginatedGetParameters listParams,
			final ImageSizes imgSizes, @Nullable final ApiKey apiKey) {
		final String endpoint = getEndpoint(apiKey);
		// Example: a male key with both parameters null gives ".../gpi/2.2/story/" with no "?".
		final StringBuilder url = new StringBuilder(endpoint + REQUEST_PATH);

		// "?" is added when at least one parameter exists, and skipNulls drops the null one. Each
		// value is appended through its toString, which must therefore render query pairs.
		if ((listParams != null) || (imgSizes != null)) {
			url.append("?");
			final Joiner joiner = Joiner.on("&").skipNulls();
			// The empty array fills the varargs "rest" slot of the two-element appendTo overload.
			joiner.appendTo(url, listParams, imgSizes, new Object[] {});
		}
		return url.toString();
	}

	/**
	 * @param listParams
	 *            The {@code limit} and {@code offset} GET parameters
	 * @param imgSizes
	 *            The requested image sizes
	 */
	public StoriesPageGetRequest(final PaginatedGetParameters listParams,
			final ImageSizes imgSizes) {
		super(HTTP_METHOD);
		this.mListParams = listParams;
		this.mImageSizes = imgSizes;
	}

	@Override
	public synchronized String getRequestUrl() {
		// Rebuilt per call from the stored parameters and the current API key.
		final String url = buildUrl(mListParams, mImageSizes, getApiKeyModel());
		setRequestUrl(url);
		return super.getRequestUrl();
	}

	@Override
	protected void configRequest(final HttpRequest request) {
		setAuth(request, getApiKey());

		LogUtils.log(android.util.Log.INFO, TAG, "Request headers: "
				+ request.getHeaders().keySet().toString());
	}

	@Override
	protected StoriesPage parseResponse(final HttpResponse response)
			throws IOException, IllegalArgumentException {
		return response.parseAs(StoriesPage.class);
	}

	@Override
	public ImageSizes getImageSizes() {
		// May be null when no image sizes were requested.
		return mImageSizes;
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
