package com.obreren.android.api.rest;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpMethods;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.deardude.Poll;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * GET for a single poll identified by its id.
 */
@ThreadSafe
public class PollDetailsRequest extends AbstractLuluRequest<Poll> {

	private static final String HTTP_METHOD = HttpMethods.GET;

	/** The HTTP endpoint for poll details */
	private static final String REQUEST_PATH = "/poll/%s/";

	private static final String TAG = PollDetailsRequest.class.getSimpleName();

	/** The ID of the poll to retrieve */
	private final String mPollId;

	/**
	 * Builds the request URL
	 * 
	 * @param pollId
	 *            The ID of the poll to retrieve
	 * @param apiKey
	 *            The ApiKey model object to use for parameters configuration
	 * @return The final URL to use in the request
	 */
	public static String buildUrl(final String pollId,
			@Nullable final ApiKey apiKey) {
		final String endpoint = getEndpoint(apiKey);
		// Example: a key that isn't male and poll id "7" give ".../api/4.2/poll/7/". The id is
		// inserted without URL encoding.
		return String.format(Locale.US, endpoint + REQUEST_PATH, pollId);
	}

	/**
	 * @param pollId
	 *            The ID of the poll to retrieve
	 */
	public PollDetailsRequest(final String pollId) {
		super(HTTP_METHOD);
		mPollId = pollId;
	}

	@Override
	public synchronized String hash() {
		// The poll id alone is the hash and, unlike the flatpage request, is not declared
		// non-null.
		return mPollId;
	}

	@Override
	public synchronized String getRequestUrl() {
		// Recomputed per call so a key set after construction picks the matching endpoint.
		final String url = buildUrl(mPollId, getApiKeyModel());
		setRequestUrl(url);
		return super.getRequestUrl();
	}

	@Override
	protected void configRequest(final HttpRequest request) {
		// Authentication uses the key string at configuration time, which may be null.
		setAuth(request, getApiKey());

		LogUtils.log(android.util.Log.INFO, TAG, "Request headers: "
				+ request.getHeaders().keySet().toString());
	}

	@Override
	protected Poll parseResponse(final HttpResponse response)
			throws IOException, IllegalArgumentException {
		return response.parseAs(Poll.class);
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
