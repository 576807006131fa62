package com.obreren.android.api.rest.girls;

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
 * Encapsulate a GET request to retrieve the review of the current user about a
 * specific guy
 * 
 */
@ThreadSafe
public class GuyMyReviewRequest extends AbstractLuluRequest<GuyReview> {
	
	private static final String TAG = GuyMyReviewRequest.class.getSimpleName();
	
	private static final String REQUEST_URL = "https://api.reviews.example/api/4.2/me/review/guy/%s";
	private static final String HTTP_METHOD = "GET";
	
	/**
	 * @see #hash()
	 */
	private final String mGuyId;
	
	/**
	 * Creates a new empty GET request to retrieve the current user's review
	 * 
	 * @param guyId
	 *            a not null guy Id
	 */
	public GuyMyReviewRequest(@Nonnull String guyId) {
		// The URL is formatted inline, with no buildUrl helper. This template ends right after the
		// guy id, with no trailing slash.
		super(HTTP_METHOD, String.format(Locale.US, REQUEST_URL, guyId));
		// The guy id doubles as hash(), so every request for the same guy shares one.
		mGuyId = guyId;
	}
	
	@Override
	public synchronized String hash() {
		return mGuyId;
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());
		// only header names are logged, values may hold credentials
		LogUtils.log(4, TAG, "Request headers: " +
				request.getHeaders().keySet().toString());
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
