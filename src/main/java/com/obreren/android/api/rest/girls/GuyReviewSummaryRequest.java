package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.wikidate.review.ReviewSummary;
import com.obreren.android.api.model.wikidate.review.ScoreCategory;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Fetches a {@link ReviewSummary} from the REST Service
 * 
 */
@ThreadSafe
public class GuyReviewSummaryRequest extends
AbstractLuluRequest<ReviewSummary> {

	private static final String TAG = GuyReviewSummaryRequest.class.
			getSimpleName();

	private static final String HTTP_METHOD = "GET";

	/**
	 * Fetches a {@link ReviewSummary}
	 */
	private static final String REQUEST_URL = "https://api.service.example/api/4.2/review/summary/";


	/**
	 * Builds the URL for this Request. A negative and/or a positive score
	 * categories can be specified to dynamically build an URL.
	 * @param negScore
	 * @param posScore
	 * @return the built URL
	 */
	public static String buildUrl(ScoreCategory negScore,
			ScoreCategory posScore) {
		// Each null category drops its own query parameter. When both are given, "negative" always
		// comes before "positive".
		String url;

		if (negScore != null) {
			if (posScore != null) {
				// The values are the enum constant names from name(), appended with no escaping,
				// for example "?negative=" + negScore.name() + "&positive=" + posScore.name().
				url = REQUEST_URL + "?negative=" + negScore.name() + "&positive="
						+ posScore.name();
			} else {
				url = REQUEST_URL + "?negative=" + negScore.name();
			}
		} else {
			if (posScore != null) {
				url = REQUEST_URL + "?positive=" + posScore.name();
			} else {
				// With no categories the bare summary URL is used, with no "?" appended.
				url = REQUEST_URL;
			}
		}
		return url;
	}


	/**
	 * Fetches a {@link ReviewSummary}
	 * @param negScore the negative score category to fetch
	 * @param posScore the positive score category to fetch
	 */
	public GuyReviewSummaryRequest(ScoreCategory negScore,
			ScoreCategory posScore) {
		// Either category, or both, may be null; buildUrl leaves out whatever is missing.
		super(HTTP_METHOD, buildUrl(negScore, posScore));
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest#configRequest(
	 * com.google.api.client.http.HttpRequest) */
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());
		// Debug
		LogUtils.log(Log.INFO, TAG, "Request headers: " + request.getHeaders().
				keySet().toString());
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest
	 * #parseResponse(com.google.api.client.http.HttpResponse) */
	@Override
	protected ReviewSummary parseResponse(HttpResponse response)
			throws IOException, IllegalArgumentException {
		return response.parseAs(ReviewSummary.class);
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest#getTag()*/
	@Override
	protected String getTag() {
		return TAG;
	}
}
