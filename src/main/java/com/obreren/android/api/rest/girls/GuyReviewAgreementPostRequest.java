package com.obreren.android.api.rest.girls;

import com.github.obreren.droid_utils.json.jackson.JacksonHttpContent;
import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.wikidate.GuyReviewOpinionPayload;
import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Encapsulate a POST request to add a single vote (agreement) to a specific guy
 * review
 * 
 */
@ThreadSafe
public class GuyReviewAgreementPostRequest extends
		AbstractLuluRequest<GuyReview> {
	
	private static final String TAG = GuyReviewAgreementPostRequest.class
			.getSimpleName();
	
	/**
	 * Same template as GuyReviewOpinionDeleteRequest: this POST adds a vote that the DELETE there
	 * removes. The placeholders take the guy id, then the review id.
	 */
	private static final String REQUEST_URL =
			"https://api.reviews.example/api/4.2/guy/%s/review/%s/opinion/";
	private static final String HTTP_METHOD = "POST";
	
	/**
	 * The good / bad vote payload of an opinion on a GuyReview
	 */
	private final GuyReviewOpinionPayload mGuyReviewOpinionPayload;
	
	/**
	 * Creates a new POST request to add a new vote for a guy review
	 * 
	 * @param guyId
	 *            a not null guy Id
	 * @param reviewId
	 *            a not null review id
	 * @param guyReviewOpinionPayload
	 *            the vote
	 */
	public GuyReviewAgreementPostRequest(String guyId,
			String reviewId, GuyReviewOpinionPayload guyReviewOpinionPayload) {
		// The ids only shape the URL. The vote itself goes in the body.
		super(HTTP_METHOD, buildUrl(guyId, reviewId));
		mGuyReviewOpinionPayload = guyReviewOpinionPayload;
	}
	
	/**
	 * @param guyId
	 * @param reviewId
	 * @return the complete URL built by the endpoint, method and parameters
	 */
	public static String buildUrl(String guyId, String reviewId) {
		// Argument order matters: the guy id fills the first placeholder.
		return String.format(Locale.US, REQUEST_URL, guyId, reviewId);
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());
		// The body must be set before the content log below reads it back.
		request.setContent(
				JacksonJsonManager.buildHttpContent(
				mGuyReviewOpinionPayload));
		
		// only header names are logged, values may hold credentials
		LogUtils.log(4, TAG, "Request headers: " +
				request.getHeaders().keySet().toString());
		// Holds only while buildHttpContent returns a JacksonHttpContent; otherwise this cast
		// throws ClassCastException.
		LogUtils.log(4, TAG, "Request content: " +
				((JacksonHttpContent) request.getContent()).getData());
	}
	
	@Override
	protected GuyReview parseResponse(HttpResponse response)
			throws IOException, IllegalArgumentException {
		return response.parseAs(GuyReview.class);
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}
}
