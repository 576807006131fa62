package com.obreren.android.api.rest;

import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.api.model.share.SharePutPayload;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * PUT request used to update a share item.
 * 
 * PUT Request path is /share/<type>/<share_id>/
 * 
 */
@ThreadSafe
public class SharePutRequest extends AbstractLuluRequest<ShareItem> {
	// logging
	private static final String TAG = SharePutRequest.class.getSimpleName();
	
	private static final String HTTP_METHOD = "PUT";
	
	/**
	 * Share path, formatted with the transport type and the share ID
	 */
	private static final String REQUEST_PATH = "/share/%1$s/%2$s/";
	
	private final ShareItem.TransportType mTransportType;
	private final String mShareId;
	private final SharePutPayload mSharePayloadPut;
	
	/**
	 * Builds a string rappresenting the api url to hit using the provided
	 * parameters
	 * 
	 * @param transportType
	 *            an Enum instance rappresenting the type of the share (can't be
	 *            null)
	 * @param shareId
	 *            a String representing the share uid
	 * @param apiKey
	 *            the data model containing the api key info
	 * @return the {@link String} representing the uri to hit
	 */
	@Nonnull
	public static String buildUrl(@Nonnull ShareItem.TransportType transportType,
			@Nullable String shareId, @Nullable ApiKey apiKey) {
		String url = getEndpoint(apiKey) + REQUEST_PATH;
		// Example: transport value "t" and id "42" give <endpoint>/share/t/42/. A null shareId is
		// written into the path as the text "null".
		return String.format(Locale.US, url, transportType.getValue(), shareId);
	}
	
	/**
	 * Instantiates a request to update the share item with the given type and
	 * ID using the given payload
	 */
	public SharePutRequest(ShareItem.TransportType transportType, String shareId,
			SharePutPayload sharePayloadPut) {
		// Arguments are not checked; a null transport type fails only later, when the URL is
		// built.
		super(HTTP_METHOD);
		mSharePayloadPut = sharePayloadPut;
		mTransportType = transportType;
		mShareId = shareId;
	}
	
	@Override
	public synchronized String getRequestUrl() {
		// Built on each call from type, id and the current API key model, so a key change moves
		// later calls to its endpoint.
		String url = buildUrl(mTransportType, mShareId, getApiKeyModel());
		setRequestUrl(url);
		return super.getRequestUrl();
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());
		
		// The payload is sent as JSON encoded by Jackson, and the response is parsed as the
		// updated ShareItem.
		request.setContent(JacksonJsonManager.buildHttpContent(mSharePayloadPut));
	}
	
	@Override
	protected ShareItem parseResponse(HttpResponse response) throws IOException,
			IllegalArgumentException {
		return response.parseAs(ShareItem.class);
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}
}
