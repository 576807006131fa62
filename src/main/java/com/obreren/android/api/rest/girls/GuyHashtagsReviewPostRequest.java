package com.obreren.android.api.rest.girls;

import com.github.obreren.droid_utils.json.jackson.JacksonHttpContent;
import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.wikidate.hashtags.HashtagsQualities;
import com.obreren.android.api.model.wikidate.hashtags.HashtagsReview;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Encapsulate a POST request to add a new hashtag review for a specific guy
 * 
 */
@ThreadSafe
public class GuyHashtagsReviewPostRequest extends
		AbstractLuluRequest<HashtagsReview> {
	
	private static final String TAG = GuyHashtagsReviewPostRequest.class
			.getSimpleName();
	
	/**
	 * Same template as the hashtag list GET, so the HTTP method is what distinguishes the two.
	 */
	private static final String REQUEST_URL = "https://api.reviews.example/api/4.2/guy/%s/hashtag/";
	private static final String HTTP_METHOD = "POST";
	
	/**
	 * Payload with hashtag qualities of the Guy
	 */
	private final HashtagsQualities mHashtagsReviewPayload;
	
	/**
	 * Creates a new POST request to add a new hashtag review
	 * 
	 * @param guyId
	 *            a not null guyId
	 * @param hashtagsPayload
	 *            a not null review payload
	 */
	public GuyHashtagsReviewPostRequest(String guyId,
			HashtagsQualities hashtagsPayload) {
		// The guy id only shapes the URL and is not kept. The review data travels in the body.
		super(HTTP_METHOD, buildUrl(guyId));
		mHashtagsReviewPayload = hashtagsPayload;
	}
	
	/**
	 * @param guyId
	 *            the not null guy id
	 * 
	 * @return the complete URL built by the endpoint, method and parameters
	 */
	public static String buildUrl(String guyId) {
		// No query string is added. A null guyId is formatted as the text "null".
		return String.format(Locale.US, REQUEST_URL, guyId);
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());
		// The body must be set before the content log below, which reads it back.
		request.setContent(JacksonJsonManager.buildHttpContent(mHashtagsReviewPayload));
		
		// only header names are logged, values may hold credentials
		LogUtils.log(4, TAG, "Request headers: " +
				request.getHeaders().keySet().toString());
		// Relies on buildHttpContent returning a JacksonHttpContent; any other type throws
		// ClassCastException here.
		LogUtils.log(4, TAG, "Request content: " +
				((JacksonHttpContent) request.getContent()).getData());
	}

	@Override
	protected HashtagsReview parseResponse(HttpResponse response)
			throws IOException, IllegalArgumentException {
		return response.parseAs(HashtagsReview.class);
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}
}
