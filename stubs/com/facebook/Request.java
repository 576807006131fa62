/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.Request): a Graph API request. Nothing in the
 * app's build sends one, so every request is answered with an error response; nothing reaches the
 * network.
 */
package com.facebook;

import android.os.Bundle;

public class Request {

	private Session mSession;
	private final Callback mCallback;

	/**
	 * Receives the answer of the request.
	 */
	public interface Callback {
		void onCompleted(Response response);
	}

	public Request() {
		this(null, null, null, null, null);
	}

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		mSession = session;
		mCallback = callback;
	}

	public Session getSession() {
		return mSession;
	}

	public void setSession(Session session) {
		mSession = session;
	}

	public void setGraphPath(String graphPath) {
	}

	public void setParameters(Bundle parameters) {
	}

	public void setHttpMethod(HttpMethod httpMethod) {
	}

	/**
	 * Answers the request on the calling thread with an error response (Facebook's code 2,
	 * service unavailable); the callback, if any, gets the same answer first.
	 */
	public Response executeAndWait() {
		final Response response = new Response(null, new FacebookRequestError(2,
				FacebookRequestError.Category.OTHER, "The Graph API is not served here"));
		if (mCallback != null) {
			mCallback.onCompleted(response);
		}
		return response;
	}
}
