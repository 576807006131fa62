package com.obreren.android.api.rest.girls;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.wikidate.review.GuyReviewList;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Encapsulate a GET request to retrieve a paginated list of reviews of a
 * specific guy
 * 
 */
@ThreadSafe
public class GuyReviewListRequest extends AbstractLuluRequest<GuyReviewList> {
	
	private static final String TAG = GuyReviewListRequest.class
			.getSimpleName();
	
	/**
	 * The single %s takes the guy id.
	 */
	private static final String REQUEST_URL = "https://api.reviews.example/api/4.2/guy/%s/review/";
	private static final String HTTP_METHOD = "GET";
	
	/**
	 * Creates a new GET request to retrieve the list of reviews of a guy
	 * 
	 * @param guyId
	 *            a not null guyId
	 * @param listParams
	 *            a not null request params
	 */
	public GuyReviewListRequest(
			@Nonnull String guyId, @Nonnull PaginatedGetParameters listParams) {
		// listParams must not be null, since buildUrl appends it unconditionally.
		super(HTTP_METHOD, buildUrl(guyId, listParams));
	}
	
	/**
	 * @param guyId
	 * @param listParams
	 * @return the complete URL built by the endpoint, method and parameters
	 */
	public static String buildUrl(String guyId,
			@Nonnull PaginatedGetParameters listParams) {
		String url = String.format(Locale.US, REQUEST_URL, guyId);
		// The '?' is always appended. listParams.toString() supplies the whole query, e.g.
		// guy/g1/review/?<params>.
		return url + "?" + listParams;
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());
		// only header names are logged, values may hold credentials
		LogUtils.log(4, TAG, "Request headers: " +
				request.getHeaders().keySet().toString());
	}
	
	@Override
	protected GuyReviewList parseResponse(HttpResponse response)
			throws IOException, IllegalArgumentException {
		return response.parseAs(GuyReviewList.class);
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}
}
