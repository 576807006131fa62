/*
 * Sends a POST carrying a view-hit payload as JSON to a fixed endpoint and yields no parsed
 * result. The constructor hands the method and URL to the base request. configRequest then sets
 * auth, attaches the serialized payload and logs the headers and body. parseResponse always
 * returns null.
 */
package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.json.jackson.JacksonHttpContent;
import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.wikidate.ViewHitPayload;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Registers a view hit of a user on a list of Guy items.
 * 
 */
@ThreadSafe
public class ViewHitPostRequest extends AbstractLuluRequest<LuluModel> {

	private static final String TAG = ViewHitPostRequest.class.getSimpleName();

	private static final String HTTP_METHOD = "POST";
	/**
	 * Represents The URL located a Hit
	 */
	private static final String REQUEST_URL = "https://api.service.example/api/4.2/hit/";

	/**
	 * The user-generated view hits of a Guy.
	 */
	private final ViewHitPayload mViewHitPayload;


	public ViewHitPostRequest(ViewHitPayload mViewHitPayload) {
		// The endpoint has no placeholder, so the URL is passed as is.
		super(HTTP_METHOD, REQUEST_URL);
		this.mViewHitPayload = mViewHitPayload;
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest#configRequest(
	 * com.google.api.client.http.HttpRequest) */
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());

		// The JSON content is rebuilt from the stored payload on each configRequest call.
		final HttpContent hContent = JacksonJsonManager
				.buildHttpContent(mViewHitPayload);
		request.setContent(hContent);

		// Debug
		LogUtils.log(Log.INFO, TAG, "Request headers: "
				+ request.getHeaders().keySet().toString());
		// The cast needs buildHttpContent to return a JacksonHttpContent; any other type throws
		// ClassCastException.
		LogUtils.log(Log.INFO, TAG, "Request content: "
				+ ((JacksonHttpContent) hContent).getData());
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest
	 * #parseResponse(com.google.api.client.http.HttpResponse) */
	@Override
	protected LuluModel parseResponse(HttpResponse response)
			throws IOException, IllegalArgumentException {
		// The response body is never read, so callers always get null.
		return null;
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest#getTag()*/
	@Override
	protected String getTag() {
		return TAG;
	}
}
