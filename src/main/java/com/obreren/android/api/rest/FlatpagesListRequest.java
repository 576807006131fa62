package com.obreren.android.api.rest;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.flatpages.FlatpageList;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * The only state that changes is the URL, and it is set only inside the synchronized
 * getRequestUrl.
 */
@ThreadSafe
public final class FlatpagesListRequest extends AbstractLuluRequest<FlatpageList> {
	// logging
	private static final String TAG = FlatpagesListRequest.class.getSimpleName();
	
	private static final String HTTP_METHOD = "GET";
	private static final String REQUEST_PATH = "/flatpage/";
	private final PaginatedGetParameters mListParams;
	
	/**
	 * Builds a string rappresenting the api url to hit using the provided
	 * parameters
	 * 
	 * @param params
	 *            a not null instance of {@link PaginatedGetParameters}
	 * @param apiKey
	 * @return the {@link String} representing the uri to hit
	 */
	@Nonnull
	public static String buildUrl(@Nonnull PaginatedGetParameters params,
			@Nullable ApiKey apiKey) {
		// The query part is params.toString(), so paging values appear exactly as that method
		// writes them.
		String url = getEndpoint(apiKey) + REQUEST_PATH + "?" + params;
		return String.format(Locale.US, url);
	}
	
	/**
	 * Creates a new request to fetch a page of the flatpages list
	 * 
	 */
	public FlatpagesListRequest(@Nonnull PaginatedGetParameters listParams) {
		super(HTTP_METHOD);
		mListParams = listParams;
	}
	
	@Override
	public synchronized String getRequestUrl() {
		// Rebuilt on each call from the stored parameters and the current API key model, so a
		// changed key moves later calls to its endpoint.
		String url = buildUrl(mListParams, getApiKeyModel());
		setRequestUrl(url);
		return super.getRequestUrl();
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());
	}
	
	@Override
	protected FlatpageList parseResponse(HttpResponse response) throws IOException,
			IllegalArgumentException {
		return response.parseAs(FlatpageList.class);
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}
}
