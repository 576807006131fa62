package com.obreren.android.api.rest.girls;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.wikidate.hashtags.HashtagsReviewsList;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Encapsulate a GET request to retrieve a paginated list of hashtag reviews for
 * a specific guy
 * 
 */
@ThreadSafe
public class GuyHashtagsReviewListRequest extends
		AbstractLuluRequest<HashtagsReviewsList> {
	
	private static final String TAG = GuyHashtagsReviewListRequest.class
			.getSimpleName();
	
	/**
	 * Same path template as GuyHashtagsReviewPostRequest, so only the HTTP method tells the two
	 * apart. The single %s takes the guy id.
	 */
	private static final String REQUEST_URL = "https://api.reviews.example/api/4.2/guy/%s/hashtag/";
	private static final String HTTP_METHOD = "GET";
	
	/**
	 * Creates a new GET request to retrieve hashtag reviews
	 * 
	 * @param guyId
	 *            a not null guy id
	 * @param listParams
	 *            a not null list params
	 */
	public GuyHashtagsReviewListRequest(
			@Nonnull String guyId, @Nonnull PaginatedGetParameters listParams) {
		super(HTTP_METHOD, buildUrl(guyId, listParams));
	}
	
	/**
	 * @return the complete URL built by the endpoint, method and parameters
	 */
	public static String buildUrl(String guyId,
			@Nonnull PaginatedGetParameters listParams) {
		String url = String.format(Locale.US, REQUEST_URL, guyId);
		// The '?' is always appended, so listParams must not be null. Its toString() is the entire
		// query, e.g. guy/g1/hashtag/?<params>.
		return url + "?" + listParams;
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		// No body is set; the guy id and paging live only in the URL.
		setAuth(request, getApiKey());
		// only header names are logged, values may hold credentials
		LogUtils.log(4, TAG, "Request headers: " +
				request.getHeaders().keySet().toString());
	}

	@Override
	protected HashtagsReviewsList parseResponse(HttpResponse response)
			throws IOException, IllegalArgumentException {
		return response.parseAs(HashtagsReviewsList.class);
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}
}
