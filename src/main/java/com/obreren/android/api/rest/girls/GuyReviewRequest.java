package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Fetches a {@link GuyReview} from the REST Service
 * 
 */
@ThreadSafe
public class GuyReviewRequest extends AbstractLuluRequest<GuyReview> {

	private static final String TAG = GuyReviewRequest.class.getSimpleName();

	private static final String HTTP_METHOD = "GET";
	/**
	 * Fetches a {@link GuyReview} by their ID. The parameters represent the
	 * ID of the Guy of which the review was written, and the ID of the review.
	 */
	private static final String REQUEST_URL = "https://api.service.example/api/4.2/guy/%s/review/%s/";

	/**
	 * Indentify a {@link GuyReview}
	 */
	private final String mReviewId;


	/**
	 * Builds the URL for this Request. Two IDs are required as arguments:
	 * a {@link Guy} ID and a {@link GuyReview} ID
	 * @param guyId
	 * @param reviewId
	 * @return the built URL
	 */
	public static String buildUrl(@Nonnull String guyId,
			@Nonnull String reviewId) {
		// Both IDs are inserted verbatim, guy first and then review; for example ("7", "31") gives
		// ".../guy/7/review/31/". A null argument puts "null" in the path.
		return String.format(Locale.US, REQUEST_URL, guyId, reviewId);
	}


	/**
	 * Fetches a {@link GuyReview} by their ID
	 * @param guyId the ID of the Guy of which the review was written
	 * @param reviewId the ID of the review to fetch
	 */
	public GuyReviewRequest(@Nonnull String guyId,
			@Nonnull String reviewId) {
		super(HTTP_METHOD, buildUrl(guyId, reviewId));
		// Only the review ID is kept, because hash() returns it alone. Two requests that differ
		// only in guy ID therefore hash the same.
		mReviewId = reviewId;
	}

	/* @see com.obreren.android.api.rest.params.RequestParams#hash() */
	@Override
	public synchronized String hash() {
		// This assumes that Guy-ID and the Review-ID are both
		// unique among other params
		return mReviewId;
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest#configRequest(
	 * com.google.api.client.http.HttpRequest) */
	@Override
	protected void configRequest(HttpRequest request) {
		// The headers are logged after this call, so the log shows them as configured.
		setAuth(request, getApiKey());
		// Debug
		LogUtils.log(Log.INFO, TAG, "Request headers: " + request.getHeaders().
				keySet().toString());
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest
	 * #parseResponse(com.google.api.client.http.HttpResponse) */
	@Override
	protected GuyReview parseResponse(HttpResponse response)
			throws IOException, IllegalArgumentException {
		// Response parse failures reach the caller as IOException or IllegalArgumentException.
		return response.parseAs(GuyReview.class);
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest#getTag()*/
	@Override
	protected String getTag() {
		return TAG;
	}
}
