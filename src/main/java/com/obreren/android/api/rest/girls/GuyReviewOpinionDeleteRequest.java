package com.obreren.android.api.rest.girls;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Encapsulate a DELETE request to delete a single opinion (good/bad vote) on a
 * guy Review
 * 
 */
@ThreadSafe
public class GuyReviewOpinionDeleteRequest extends
		AbstractLuluRequest<LuluModel> {
	
	private static final String TAG = GuyReviewOpinionDeleteRequest.class
			.getSimpleName();
	
	/**
	 * Same template as GuyReviewAgreementPostRequest: this DELETE removes the vote that POST adds,
	 * and it sends no body.
	 */
	private static final String REQUEST_URL =
			"https://api.reviews.example/api/4.2/guy/%s/review/%s/opinion/";
	private static final String HTTP_METHOD = "DELETE";
	
	/**
	 * Creates a new DELETE request to delete single vote on a review of a guy
	 * 
	 * @param guyId
	 *            a not null guyId
	 * @param reviewId
	 *            a not null review id
	 */
	public GuyReviewOpinionDeleteRequest(String guyId, String reviewId) {
		super(HTTP_METHOD, buildUrl(guyId, reviewId));
	}
	
	/**
	 * @param guyId
	 * @param reviewId
	 * @return the complete URL built by the endpoint, method and parameters
	 */
	public static String buildUrl(String guyId, String reviewId) {
		// No query string is added. The guy id fills the first placeholder and the review id the
		// second; a null id is formatted as "null".
		String url = String.format(Locale.US, REQUEST_URL, guyId, reviewId);
		return url;
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());
		// only header names are logged, values may hold credentials
		LogUtils.log(4, TAG, "Request headers: " +
				request.getHeaders().keySet().toString());
	}
	
	@Override
	protected LuluModel parseResponse(HttpResponse response)
			throws IOException, IllegalArgumentException {
		// The response body is never read, and callers always receive null.
		return null; // empty response
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
