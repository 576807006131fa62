package com.obreren.android.api.rest.girls;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.wikidate.hashtags.HashtagsReview;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Encapsulate a GET request to retrieve a specific hashtag review for a guy
 * 
 */
@ThreadSafe
public class GuyHashtagsReviewRequest extends
		AbstractLuluRequest<HashtagsReview> {
	
	private static final String TAG = GuyHashtagsReviewRequest.class
			.getSimpleName();
	
	/**
	 * Two placeholders, filled in order with the guy id and then the review id, e.g.
	 * guy/g1/hashtag/r7/.
	 */
	private static final String REQUEST_URL = "https://api.reviews.example/api/4.2/guy/%s/hashtag/%s/";
	private static final String HTTP_METHOD = "GET";
	
	/**
	 * @see #hash()
	 */
	private final String mHashtagReviewId;
	
	/**
	 * Creates a new GET request to retrieve a specific hashtag review
	 * 
	 * @param guyId
	 *            a not null guy id
	 * @param hashtagReviewId
	 *            a not null hashtag review id
	 */
	public GuyHashtagsReviewRequest(
			@Nonnull String guyId, @Nonnull String hashtagReviewId) {
		super(HTTP_METHOD, buildUrl(guyId, hashtagReviewId));
		// Only the review id is kept, and it alone is hash(). Two requests for the same review id
		// under different guys share a hash.
		mHashtagReviewId = hashtagReviewId;
	}
	
	/**
	 * @return the complete URL built by the endpoint, method and parameters
	 */
	public static String buildUrl(
			@Nonnull String guyId, @Nonnull String hashtagReviewId) {
		// Argument order must match the template: guy id first, review id second.
		return String.format(Locale.US, REQUEST_URL, guyId, hashtagReviewId);
	}
	
	@Override
	public synchronized String hash() {
		return mHashtagReviewId;
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());
		// only header names are logged, values may hold credentials
		LogUtils.log(4, TAG, "Request headers: " +
				request.getHeaders().keySet().toString());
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
