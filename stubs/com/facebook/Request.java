/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.Request): a Graph API request. It is answered
 * by StandInGraph from its own small data, by what the request asks (the FQL query or the graph
 * path); nothing reaches the network.
 */
package com.facebook;

import android.os.Bundle;

public class Request {

	private Session mSession;
	private String mGraphPath;
	private Bundle mParameters;
	private HttpMethod mHttpMethod;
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
		mGraphPath = graphPath;
		mParameters = parameters != null ? new Bundle(parameters) : new Bundle();
		mHttpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
		mCallback = callback;
	}

	public Session getSession() {
		return mSession;
	}

	public void setSession(Session session) {
		mSession = session;
	}

	public void setGraphPath(String graphPath) {
		mGraphPath = graphPath;
	}

	public void setParameters(Bundle parameters) {
		mParameters = parameters;
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		mHttpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
	}

	/**
	 * Answers the request on the calling thread; the callback, if any, gets the same answer
	 * first.
	 */
	public Response executeAndWait() {
		final Response response = StandInGraph.answer(mSession, mHttpMethod, mGraphPath, mParameters);
		if (mCallback != null) {
			mCallback.onCompleted(response);
		}
		return response;
	}
}
