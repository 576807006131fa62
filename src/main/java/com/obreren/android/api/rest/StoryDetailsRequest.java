package com.obreren.android.api.rest;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpMethods;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.stories.Story;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Story generic details request.
 * 
 */
public class StoryDetailsRequest extends AbstractLuluRequest<Story> {

	/** Always GET */
	private static final String HTTP_METHOD = HttpMethods.GET;

	/** The HTTP endpoint to get a single story */
	private static final String REQUEST_PATH = "/story/%s/%s/";

	private static final String TAG = StoryDetailsRequest.class.getSimpleName();

	/** The story ID to retrieve */
	private final String mStoryId;

	/** The story kind */
	private final String mStoryKind;

	/**
	 * Builds the request URL
	 * 
	 * @param storyKind
	 *            The story kind to build an URL for (e.g. course)
	 * @param storyId
	 *            The story ID to get
	 * @param apiKey
	 *            The ApiKey model object to use for parameters configuration
	 * @return The final URL to use in the request
	 */
	public static String buildUrl(final String storyKind,
			final String storyId, @Nullable final ApiKey apiKey) {
		final String endpoint = getEndpoint(apiKey);
		// Kind comes first, then id. Example: "course" and "42" give ".../story/course/42/".
		// Neither value is URL encoded.
		return String.format(Locale.US, endpoint + REQUEST_PATH, storyKind,
				storyId);
	}

	/**
	 * @param storyKind
	 *            The story kind to build an URL for (e.g. course)
	 * @param storyId
	 *            The story ID to get
	 */
	public StoryDetailsRequest(final String storyKind, final String storyId) {
		super(HTTP_METHOD);
		// Assigned in the opposite order to the constructor parameters; the path still uses kind
		// then id.
		mStoryId = storyId;
		mStoryKind = storyKind;
	}

	@Override
	@Nonnull
	public synchronized String hash() {
		// Only the id forms the hash, so stories of different kinds with the same id share it.
		return mStoryId;
	}

	@Override
	public synchronized String getRequestUrl() {
		// Rebuilt per call so the endpoint tracks the key present when the request runs.
		final String url = buildUrl(mStoryKind, mStoryId, getApiKeyModel());
		setRequestUrl(url);
		return super.getRequestUrl();
	}

	@Override
	protected void configRequest(@Nonnull final HttpRequest request) {
		// Auth uses the key string current at configuration time, possibly null.
		setAuth(request, getApiKey());
		LogUtils.log(android.util.Log.INFO, TAG, "Request headers: "
				+ request.getHeaders().keySet().toString());
	}

	@Override
	protected Story parseResponse(final HttpResponse response)
			throws IOException, IllegalArgumentException {
		return response.parseAs(Story.class);
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
