package com.obreren.android.api.rest;

import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.wikidate.ReportAbusePayload;
import com.obreren.android.api.model.wikidate.ReportAbuseResponse;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * POST request used to report abuse from one user to another.
 */
@ThreadSafe
public class ReportAbusePostRequest extends AbstractLuluRequest<ReportAbuseResponse> {
	// logging
	private static final String TAG = ReportAbusePostRequest.class.getSimpleName();
	
	private static final String HTTP_METHOD = "POST";
	private static final String REQUEST_PATH = "/flag/";
	private final ReportAbusePayload mReportAbusePayload;
	
	/**
	 * Builds a string rappresenting the api url to hit using the provided
	 * parameters
	 * 
	 * @param apiKey
	 * @return the {@link String} representing the uri to hit
	 */
	@Nonnull
	public static String buildUrl(@Nullable ApiKey apiKey) {
		// Fixed path with no query parameters; apiKey only selects the endpoint.
		String url = getEndpoint(apiKey) + REQUEST_PATH;
		return String.format(Locale.US, url);
	}
	
	/**
	 * @param reportAbusePayload
	 *            the actual data to send to the server.
	 *            <p>
	 *            Cannot be <code>null</code>
	 */
	public ReportAbusePostRequest(@Nonnull ReportAbusePayload reportAbusePayload) {
		super(HTTP_METHOD);
		// The payload is kept as given and is only encoded when configRequest runs, so its
		// @JsonProperty names set the wire format.
		mReportAbusePayload = reportAbusePayload;
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		// set API key
		setAuth(request, getApiKey());
		// encode the payload with Jackson and set the content
		request.setContent(JacksonJsonManager.buildHttpContent(mReportAbusePayload));
	}
	
	@Override
	public synchronized String getRequestUrl() {
		// Rebuilt on each call so the URL follows the current API key model.
		String url = buildUrl(getApiKeyModel());
		setRequestUrl(url);
		return super.getRequestUrl();
	}
	
	@Override
	protected ReportAbuseResponse parseResponse(HttpResponse response)
			throws IOException, IllegalArgumentException {
		return response.parseAs(ReportAbuseResponse.class);
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}
	
}
