/*
 * GET request that fetches the ClientConfig model. Each call to getRequestUrl rebuilds the URL
 * from the current API key model's endpoint plus "/clientconfig/", so a change of key takes effect
 * on the next call. The request carries the API key auth and no body.
 */
package com.obreren.android.api.rest;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.ClientConfig;

import java.io.IOException;

public class ClientConfigRequest extends AbstractLuluRequest<ClientConfig> {
	// logging
	private static final String TAG = ClientConfigRequest.class.getSimpleName();
	
	private static final String HTTP_METHOD = "GET";
	private static final String REQUEST_PATH = "/clientconfig/";
	
	/**
	 * Creates a new request to check client configuration
	 * 
	 */
	public ClientConfigRequest() {
		super(HTTP_METHOD);
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());
	}
	
	@Override
	public synchronized String getRequestUrl() {
		// The URL is stored with setRequestUrl and then read back through the superclass.
		// Synchronization keeps two threads from interleaving that set-then-read pair.
		String url = getEndpoint(getApiKeyModel()) + REQUEST_PATH;
		setRequestUrl(url);
		return super.getRequestUrl();
	}
	
	@Override
	protected ClientConfig parseResponse(HttpResponse response) throws IOException,
			IllegalArgumentException {
		return response.parseAs(ClientConfig.class);
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}
}
