/*
 * Base for authorized Volley requests whose response body is ignored, typed as Void. One
 * constructor takes an explicit error listener; the other falls back to a listener that only logs
 * the failure. Both end in the four-argument constructor, which calls setAuthorization.
 */
package com.obreren.android.api.rest.volley;

import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.network.JacksonRequest;
import com.obreren.android.network.NetworkUtils;

import org.json.JSONException;

public abstract class SimpleJacksonRequest extends JacksonRequest<Void> {
	
	public SimpleJacksonRequest(int method, String url, Response.Listener<Void> listener) throws JSONException {
		// Uses the logging listener, so callers of this form get no error callback of their own.
		this(method, url, listener, getLogErrorListener());
	}
	
	public SimpleJacksonRequest(int method, String url, Response.Listener<Void> listener, Response.ErrorListener errorListener) throws JSONException {
		super(method, url, Void.class, listener, errorListener);
		setAuthorization();
	}
	
	/**
	 * Each call returns a new listener that logs NetworkUtils' message at debug level under the
	 * tag "VolleyError" and does nothing else.
	 */
	public static Response.ErrorListener getLogErrorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtils.log(Log.DEBUG, "VolleyError", NetworkUtils.getVolleyErrorMessage(error));
			}
		};
	}

}
