/*
 * Stand-in for the Facebook SDK 3.x (com.facebook.Response): the answer to a Graph request,
 * either a graph object or an error.
 */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {

	private final GraphObject mGraphObject;
	private final FacebookRequestError mError;

	Response(final JSONObject body, FacebookRequestError error) {
		mGraphObject = body == null ? null : new GraphObject() {
			@Override
			public JSONObject getInnerJSONObject() {
				return body;
			}
		};
		mError = error;
	}

	/** @return the body of a successful answer, null on error */
	public GraphObject getGraphObject() {
		return mGraphObject;
	}

	/** @return the error, null on success */
	public FacebookRequestError getError() {
		return mError;
	}

	@Override
	public String toString() {
		return "{Response: " + (mError != null ? mError
				: mGraphObject.getInnerJSONObject().toString()) + "}";
	}
}
