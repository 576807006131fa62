package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.json.jackson.JacksonHttpContent;
import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.api.model.wikidate.review.ReviewPayload;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Ask for the creation of a {@link GuyReview} about a {@link Guy}
 * 
 */
@ThreadSafe
public class GuyReviewPostRequest extends AbstractLuluRequest<GuyReview> {

	private static final String TAG = GuyReviewPostRequest.class.getSimpleName();

	private static final String HTTP_METHOD = "POST";
	/**
	 * Asks for the creation of a {@link GuyReview} about a {@link Guy}. The
	 * parameter represent the {@link Guy}'s ID.
	 * The Request accepts a {@link ReviewPayload} object representing the
	 * content of the POSTED review.
	 */
	private static final String REQUEST_URL = "https://api.service.example/api/4.2/guy/%s/review/";

	/**
	 * The user-generated content of the review to POST.
	 */
	private final ReviewPayload mReviewPayload;


	/**
	 * Builds the URL for this Request. A Guy ID is required as argument.
	 * @param guyId
	 * @return the built URL
	 */
	public static String buildUrl(String guyId) {
		// Locale.US keeps the result independent of the device locale. The ID is inserted
		// verbatim, so buildUrl("42") gives ".../guy/42/review/", and a null ID puts "null" in the
		// path.
		return String.format(Locale.US, REQUEST_URL, guyId);
	}


	/**
	 * Ask for the creation of a {@link GuyReview} about a {@link Guy}
	 * @param guyId the Guy's ID
	 * @param payload the user-generated content of the review to POST
	 */
	public GuyReviewPostRequest(String guyId, ReviewPayload payload) {
		super(HTTP_METHOD, buildUrl(guyId));
		// The payload is only held here; it is turned into a request body later, in configRequest.
		mReviewPayload = payload;

	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest#configRequest(
	 * com.google.api.client.http.HttpRequest) */
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());

		// The JSON body is rebuilt from the held payload each time configRequest runs.
		final HttpContent hContent = JacksonJsonManager.
				buildHttpContent(mReviewPayload);
		request.setContent(hContent);

		// Debug
		LogUtils.log(Log.INFO, TAG, "Request headers: " + request.getHeaders().
				keySet().toString());
		// This cast requires buildHttpContent to return a JacksonHttpContent; any other
		// HttpContent type throws ClassCastException here, after the content has already been set
		// on the request.
		LogUtils.log(Log.INFO, TAG, "Request content: "
				+ ((JacksonHttpContent) hContent).getData());
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest
	 * #parseResponse(com.google.api.client.http.HttpResponse) */
	@Override
	protected GuyReview parseResponse(HttpResponse response)
			throws IOException, IllegalArgumentException {
		// The response body is mapped onto a GuyReview; a parse failure reaches the caller as one
		// of the declared exceptions.
		return response.parseAs(GuyReview.class);
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest#getTag()*/
	@Override
	protected String getTag() {
		return TAG;
	}
}
