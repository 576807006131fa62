/*
 * Sends a Volley POST to the base URL plus "/flag/" with an abuse report payload as its body, and
 * the JacksonRequest parent parses the reply into a ReportAbuseResponse. Authorization is set up
 * before the body is assigned.
 */
package com.obreren.android.api.rest.volley;

import com.android.volley.Response;
import com.obreren.android.api.model.wikidate.ReportAbusePayload;
import com.obreren.android.api.model.wikidate.ReportAbuseResponse;
import com.obreren.android.network.JacksonRequest;

import javax.annotation.Nonnull;

public class ReportAbusePostRequest extends JacksonRequest<ReportAbuseResponse> {

	private static final String REQUEST_PATH = "/flag/";
	
	/**
	 * Create a requests to report an abuse of a post or comment
	 * 
	 * @see ReportAbusePayload
	 */
	public ReportAbusePostRequest(@Nonnull ReportAbusePayload body,
			Response.Listener<ReportAbuseResponse> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, getBaseUrl() + REQUEST_PATH, ReportAbuseResponse.class, listener, errorListener);
		setAuthorization();
		// The body is exactly what the payload's toString returns, so that method must produce the
		// wire format.
		setBody(body.toString());
	}
}
