/*
 * Sends an HTTP DELETE to the base URL plus the token path, and the listener gets a Void result.
 */
package com.obreren.android.api.rest.volley.auth;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obreren.android.api.rest.volley.SimpleJacksonRequest;

import org.json.JSONException;

public class ApiKeyDeleteRequest extends SimpleJacksonRequest {

	/**
	 * Appended to getBaseUrl() as it is, trailing slash included.
	 */
	private static final String REQUEST_PATH = "/me/token/";

	public ApiKeyDeleteRequest(Response.Listener<Void> responseHandler) throws JSONException {
		super(Request.Method.DELETE, 
				getBaseUrl() + REQUEST_PATH, 
				responseHandler);
	}
}
