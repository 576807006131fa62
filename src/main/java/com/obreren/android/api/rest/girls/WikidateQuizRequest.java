package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.wikidate.review.WikidateQuiz;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Fetches a {@link WikidateQuiz} from the REST Service
 * 
 */
@ThreadSafe
public class WikidateQuizRequest extends AbstractLuluRequest<WikidateQuiz> {

	private static final String TAG = WikidateQuizRequest.class.
			getSimpleName();

	private static final String HTTP_METHOD = "GET";
	/**
	 * Fetches a {@link WikidateQuiz}. One ID is required -
	 * a {@link RelationshipType} -, which represent the type of relationship
	 * for which the quiz was built
	 */
	private static final String REQUEST_URL = "https://api.service.example/api/4.2/review/quiz/%s/";


	/**
	 * Builds the URL for this Request. A {@link RelationshipType} is required
	 * as argument.
	 * @param relationship
	 * @return the built URL
	 */
	public static String buildUrl(String relationship) {
		// The relationship string is inserted verbatim as a path segment. buildUrl("x") gives
		// ".../review/quiz/x/", and null gives ".../review/quiz/null/".
		String url = String.format(Locale.US, REQUEST_URL, relationship);
		return url;
	}


	/**
	 * Fetches a {@link WikidateQuiz}
	 * @param relationship the relationship-type of the quiz
	 * (see {@link RelationshipType})
	 */
	public WikidateQuizRequest(String relationship) {
		// No other state is kept; the quiz is identified by the URL alone.
		super(HTTP_METHOD, buildUrl(relationship));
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
	protected WikidateQuiz parseResponse(HttpResponse response)
			throws IOException, IllegalArgumentException {
		// The response body is mapped onto a WikidateQuiz; a parse failure surfaces as one of the
		// declared exceptions.
		return response.parseAs(WikidateQuiz.class);
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest#getTag()*/
	@Override
	protected String getTag() {
		return TAG;
	}
}
