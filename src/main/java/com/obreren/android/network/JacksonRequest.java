package com.obreren.android.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.LuluError;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.rest.LuluVolleyError;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.authentication.AuthenticationManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley request sending an optional JSON body and parsing the JSON response with Jackson
 * into the given response class.
 * <p>
 * A {@link Void} response class, or an empty body, gives a null response; a {@link String}
 * response class gives the raw body. Every error is delivered as a {@link LuluVolleyError}.
 * 
 * @param <T> The response type
 */
public abstract class JacksonRequest<T> extends LuluRequest<T> {

	protected static final String TAG = JacksonRequest.class.getSimpleName();

	private static final String BODY_CONTENT_TYPE = "application/json; charset=utf-8";
	private static final String CHARSET = "utf-8";

	private static final ObjectMapper MAPPER = new ObjectMapper();

	private final Class<T> mResponseClass;
	private final Response.Listener<T> mListener;
	private Map<String, String> mHeaders = new HashMap<String, String>();
	private boolean mAuthorized;
	private String mBody;

	public JacksonRequest(int method, String url, Class<T> responseClass,
			Response.Listener<T> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mResponseClass = responseClass;
		mListener = listener;
	}

	/**
	 * @return The API root for the gender of the saved API key: the guys' API for MALE, the
	 *         girls' API otherwise
	 */
	protected static String getBaseUrl() {
		if (AuthenticationManager.get().getSavedApiKeyGender() == BaseUserProfile.Gender.MALE) {
			return "https://api.service.example/gpi/2.2";
		}
		return "https://api.service.example/api/4.2";
	}

	/**
	 * @return The base URL followed by "?" and the URL-encoded parameters, or the base URL
	 *         alone if there are none
	 */
	protected static String buildUrl(String baseUrl, Map<String, String> params) {
		if (params == null || params.isEmpty()) {
			return baseUrl;
		}
		final StringBuilder url = new StringBuilder(baseUrl).append('?');
		boolean first = true;
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (!first) {
				url.append('&');
			}
			first = false;
			url.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
		}
		return url.toString();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sends the current API key as "Authorization" header. The key is read each time the
	 * request is sent, so a retry after a key refresh (see {@link LuluRequest}) uses the new
	 * key.
	 */
	protected void setAuthorization() {
		mAuthorized = true;
	}

	/**
	 * Replaces the headers sent with this request.
	 */
	protected void setHeaders(Map<String, String> headers) {
		mHeaders = headers;
	}

	/**
	 * @param jsonBody The JSON body to send
	 */
	protected void setBody(String jsonBody) {
		mBody = jsonBody;
	}

	/**
	 * Removes the cached response of this request from the queue cache, so the request is
	 * answered by the network.
	 */
	public void clearCachedResponse() {
		LuluRequestQueue.getQueue().getCache().remove(getCacheKey());
	}

	/**
	 * Called after parsing, on the network thread, before the response is delivered.
	 * 
	 * @param response The parsed response, null for an empty body
	 */
	protected void modifyResponse(T response) {
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		final Map<String, String> headers = new HashMap<String, String>(mHeaders);
		if (mAuthorized) {
			try {
				headers.put("Authorization", AuthenticationManager.get().getApiKey().getKey());
			} catch (FailedLuluRequestException e) {
				throw new AuthFailureError("Couldn't get the API key", e);
			}
		}
		return headers;
	}

	@Override
	public String getBodyContentType() {
		return BODY_CONTENT_TYPE;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		if (mBody == null) {
			return null;
		}
		try {
			return mBody.getBytes(CHARSET);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		final T result;
		try {
			if (mResponseClass == Void.class || response.data == null || response.data.length == 0) {
				result = null;
			} else if (mResponseClass == String.class) {
				result = mResponseClass.cast(new String(response.data,
						HttpHeaderParser.parseCharset(response.headers, CHARSET)));
			} else {
				result = MAPPER.readValue(response.data, mResponseClass);
			}
		} catch (IOException e) {
			LogUtils.logException(TAG, "Couldn't parse the response of " + getUrl(), e);
			return Response.error(new LuluVolleyError(new ParseError(e), new LuluError(null, null)));
		}
		modifyResponse(result);
		return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
	}

	/**
	 * Wraps every error in a {@link LuluVolleyError}, holding the {@link LuluError} of the
	 * response body (empty when the body holds none).
	 */
	@Override
	protected VolleyError parseNetworkError(VolleyError volleyError) {
		if (volleyError instanceof LuluVolleyError) {
			return volleyError;
		}
		final NetworkResponse response = volleyError.networkResponse;
		LuluError luluError = null;
		if (response != null && response.data != null && response.data.length > 0) {
			try {
				luluError = MAPPER.readValue(response.data, LuluError.class);
			} catch (IOException e) {
				LogUtils.logException(TAG, "Error body is not a LuluError", e);
			}
		}
		if (luluError == null) {
			luluError = new LuluError(null, null);
		}
		if (response != null) {
			return new LuluVolleyError(response, luluError);
		}
		return new LuluVolleyError(volleyError, luluError);
	}

	@Override
	protected void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
