package com.obreren.android.api.rest.girls;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Encapsulate a DELETE request to delete a review of the current user about the
 * guy
 * 
 */
@ThreadSafe
public class GuyReviewDeleteRequest extends AbstractLuluRequest<LuluModel> {
	
	private static final String TAG = GuyReviewDeleteRequest.class
			.getSimpleName();
	
	private static final String HTTP_METHOD = "DELETE";
	
	/**
	 * Creates a new DELETE request to delete the review of the current user
	 * about a given guy
	 * 
	 * @param guyId
	 *            a not null guyId
	 * @param reviewId
	 *            a not null review id
	 */
	public GuyReviewDeleteRequest(String guyId, String reviewId) {
		// Reuses GuyReviewRequest's URL builder, so this DELETE targets the same address as that
		// request does for the same ids.
		super(HTTP_METHOD, GuyReviewRequest.buildUrl(guyId, reviewId));
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		// No body is sent; the ids in the URL identify the review.
		setAuth(request, getApiKey());
		// only header names are logged, values may hold credentials
		LogUtils.log(4, TAG, "Request headers: " +
				request.getHeaders().keySet().toString());
	}
	
	@Override
	protected LuluModel parseResponse(HttpResponse response)
			throws IOException, IllegalArgumentException {
		// The response body is never read, and callers always get null rather than a LuluModel.
		return null; // empty response
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}
}
