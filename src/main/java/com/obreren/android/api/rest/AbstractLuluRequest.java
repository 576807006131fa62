package com.obreren.android.api.rest;

import com.github.obreren.droid_utils.http.HttpConnectionManagerInterface;
import com.github.obreren.droid_utils.json.rest.AbstractModelRequest;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.obreren.android.api.LuluResponseCallback;
import com.obreren.android.api.model.LuluError;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.network.LuluHttpConnectionManager;

import java.io.IOException;
import java.util.concurrent.Future;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Abstract root class for all Lulu-related HTTP requests
 * 
 * @param <E>
 *            The expected instance of the model object for this request.
 * 
 */
@ThreadSafe
public abstract class AbstractLuluRequest<E extends LuluModel> extends
		AbstractModelRequest<E> {

	/** The global HTTP connection manager for this class */
	private static final LuluHttpConnectionManager CONN_MANAGER = LuluHttpConnectionManager
			.get();

	/** The {@link ApiKey} object to use for this request */
	@CheckForNull
	@GuardedBy("this")
	private volatile ApiKey mApiKey;

	/**
	 * Default constructor.
	 * 
	 * @param httpMethod
	 *            The HTTP method for the API call
	 */
	public AbstractLuluRequest(@Nonnull final String httpMethod) {
		super(httpMethod);
	}

	/**
	 * Constructor.
	 * 
	 * @param httpMethod
	 *            The HTTP method for the API call
	 * @param requestUrl
	 *            The API call
	 * 
	 */
	public AbstractLuluRequest(@Nonnull final String httpMethod,
			@Nonnull final String requestUrl) {
		super(httpMethod, requestUrl);
	}

	/**
	 * Getter to retrieve the API key used in this request as string
	 * 
	 * @return The API key string
	 * @see #getApiKeyModel()
	 */
	@CheckForNull
	public final String getApiKey() {
		// Read the volatile field once so the null check and the dereference see the same key even
		// if setApiKey runs in between.
		final ApiKey key = mApiKey;
		return (key != null) ? key.getKey() : null;
	}

	/**
	 * Getter to retrieve the API key gender
	 * 
	 * @return The API key associated {@link BaseUserProfile.Gender}
	 * @see #getApiKeyModel()
	 */
	@CheckForNull
	public final BaseUserProfile.Gender getApiKeyGender() {
		final ApiKey key = mApiKey;
		return (key != null) ? key.getGender() : null;
	}

	/**
	 * Getter to retrieve the API key used in this request
	 * 
	 * @return The associated {@link ApiKey} model object
	 * @see #getApiKey()
	 * @see #getApiKeyGender()
	 */
	@CheckForNull
	protected final ApiKey getApiKeyModel() {
		return mApiKey;
	}

	/**
	 * Setter for the API key to use for authentication in this request.
	 * 
	 * @param apiKey
	 *            The API key to use
	 * @return This request, for further configuration
	 */
	@Nonnull
	public AbstractLuluRequest<E> setApiKey(@Nullable final ApiKey apiKey) {
		// Null is accepted. Afterwards both key getters return null, and getEndpoint falls back to
		// the non-male endpoint.
		mApiKey = apiKey;
		return this;
	}

	/**
	 * Executes this HTTP request to Lulu servers using the default
	 * {@link LuluHttpConnectionManager}
	 * 
	 * @return The parsed returned {@link LuluModel} instance
	 * @throws FailedLuluRequestException
	 *             In case the request couldn't be successfully processed by
	 *             Lulu's API servers
	 * @throws LuluAuthenticationException
	 *             In case authentication between the app and Lulu's servers went
	 *             wrong (e.g. the API key sent to Lulu has expired)
	 * @see #execute(HttpConnectionManagerInterface)
	 * @see #executeAsync(LuluResponseCallback)
	 */
	@Override
	@CheckForNull
	public E execute() throws FailedLuluRequestException,
			LuluAuthenticationException {
		// All requests executed this way share one static connection manager.
		return execute(CONN_MANAGER);
	}

	/**
	 * Executes the HTTP request.
	 * <p>
	 * If the request fails, the appropriate {@link Exception}s are thrown.<br>
	 * Otherwise, the {@code parseResponse(HttpResponse)} method will parse the
	 * response body and return an object. If there is an attached callback to
	 * this request, the parsed object will be then passed to it.
	 * </p>
	 * <p>
	 * <strong>IMPORTANT</strong>: this method is <u>synchronized</u> and it is
	 * recommended <u>not</u> to execute it from the UI Thread.
	 * </p>
	 * 
	 * @param connManager
	 *            The connection manager to use, basing on APIs needs
	 * @return The parsed response object or {@code null} if an error happens
	 * @throws FailedLuluRequestException
	 *             In case the request couldn't be successfully processed by
	 *             Lulu's API servers
	 * @throws LuluAuthenticationException
	 *             In case authentication between the app and Lulu's servers went
	 *             wrong (e.g. the API key sent to Lulu has expired)
	 */
	@Override
	@CheckForNull
	@OverridingMethodsMustInvokeSuper
	public synchronized E execute(
			@Nonnull final HttpConnectionManagerInterface connManager)
			throws FailedLuluRequestException, LuluAuthenticationException {
		// Declared outside the try so the finally block can disconnect any received response on
		// every exit path.
		HttpResponse scoreHttpResponse = null;

		E parsedRes = null;
		try {
			final String url = getRequestUrl();
			// Like any exception not listed below, this reaches the catch-all: the callback gets
			// onException and the method returns null.
			if (url == null) {
				throw new IllegalArgumentException("Null request URL");
			}
			final HttpRequest request = connManager.buildCustomRequest(
					mHttpMethod, url);
			// Setting HTTP headers, params and content
			configRequest(request);

			// Adding an eventual unsuccessful response handler
			final HttpUnsuccessfulResponseHandler handler = getHttpUnsuccessfulResponseHandler();
			// With no handler set, the HTTP library's default handling of unsuccessful responses
			// applies.
			if (handler != null) {
				request.setUnsuccessfulResponseHandler(handler);
			}

			// Sending the request
			LogUtils.log(android.util.Log.WARN, getTag(),
					"Executing " + mHttpMethod + " request to: " + url);

			try {
				scoreHttpResponse = request.execute();
			} catch (final IOException e) {

				// If the api key is not valid the request throws an IOException
				// with 2 possible messages:

				final String msg = e.getMessage();
				// Only these two exact messages count as an authentication failure. Any other
				// IOException is rethrown, ends in onException, and yields a null return.
				if (("No authentication challenges found".equals(msg))
						|| ("Received authentication challenge is null"
								.equals(msg))) {
					// Here, LuluAuthenticationException would be thrown
					throw new LuluAuthenticationException();
				} else {
					// Throwing any other exception contained in e
					throw e;
				}
			}

			// Setting the response parser
			request.setParser(getParser());

			// Checking the response status code
			final int statusCode = scoreHttpResponse.getStatusCode();
			LogUtils.log(android.util.Log.WARN, getTag(),
					"Response status code: " + statusCode);

			// The error body is parsed before any callback runs. Errors is null when the body
			// can't be parsed as a LuluError.
			if (!scoreHttpResponse.isSuccessStatusCode()) {
				// The request was unsuccessful
				final LuluError errors = handleBadRequest(scoreHttpResponse);
				final String errorMsg = scoreHttpResponse.getStatusMessage();
				// Callback even though an exception should be thrown
				if (statusCode == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
					// AuthenticationException
					if (mCallback instanceof LuluResponseCallback) {
						((LuluResponseCallback<E>) mCallback).onAuthFailed(
								errorMsg, errors);
					} else if (mCallback != null) {
						// A plain callback gets only the status code and message, never the parsed
						// errors.
						mCallback.onError(statusCode, errorMsg);
					}
					// The callback is notified before throwing, and the catch below rethrows this
					// exception unchanged, so the caller sees it too.
					throw new LuluAuthenticationException(errorMsg, errors);
				} else {
					// Normal Lulu failed request
					if (mCallback instanceof LuluResponseCallback) {
						((LuluResponseCallback<E>) mCallback).onLuluError(
								statusCode, errorMsg, errors);
					} else if (mCallback != null) {
						mCallback.onError(statusCode, errorMsg);
					}
					throw new FailedLuluRequestException(statusCode, errorMsg,
							errors);
				}

			} else {
				// Only success statuses get here. A parse failure falls into the catch-all and
				// yields null.
				parsedRes = parseResponse(scoreHttpResponse);

				// Returning the object to the callback
				if (mCallback != null) {
					// If onSuccess itself throws, the same callback receives that exception
					// through onException and null is returned.
					mCallback.onSuccess(parsedRes);
				}
			}

		} catch (final Exception e) {
			// Authentication and request failures are rethrown, any other
			// exception is passed to the callback

			if (e instanceof LuluAuthenticationException) {
				// The casts are needed because e is typed Exception. These two are the only
				// exceptions that leave this method.
				throw (LuluAuthenticationException) e;
			} else if (e instanceof FailedLuluRequestException) {
				throw (FailedLuluRequestException) e;
			}

			// Every other failure is swallowed: reported to the callback if there is one, then
			// null is returned.
			if (mCallback != null) {
				mCallback.onException(e);
			}
			return null;

		} finally {
			// A failure while disconnecting is ignored so it can't replace the result or the
			// exception already in flight.
			if (scoreHttpResponse != null) {
				try {
					scoreHttpResponse.disconnect();
				} catch (final IOException e) {
				}
			}
			// Destroying the reference to the stored callback
			mCallback = null;
		}

		// Reached only on the success path.
		return parsedRes;
	}

	/**
	 * Executes this HTTP request to Lulu asynchronously.<br>
	 * See {@link #execute()} for more information
	 * 
	 * @param handler
	 *            The response handler to call
	 * @return The {@link Future} object of the HTTP request execution
	 * @see #execute()
	 * @see #execute(HttpConnectionManagerInterface)
	 */
	@Nonnull
	public Future<E> executeAsync(
			@Nonnull final LuluResponseCallback<E> handler) {
		// Narrows the callback type so execute can deliver the Lulu-specific onAuthFailed and
		// onLuluError calls.
		return super.executeAsync(handler);
	}

	/**
	 * Handles a bad request to return an error {@link LuluModel} object
	 * containing the appropriate error objects
	 * 
	 * @param response
	 *            The {@link HttpResponse} returned from the server
	 * @return The {@link LuluError} model object parsing the returned error
	 *         JSON object, or {@code null} if it can't be parsed
	 */
	@CheckForNull
	protected LuluError handleBadRequest(@Nonnull final HttpResponse response) {
		try {
			// Any parse failure gives null instead of throwing, so a non-JSON error body still
			// leads to the status-based exception.
			final LuluError model = response.parseAs(LuluError.class);
			return model;
		} catch (final Exception e) {
			return null;
		}
	}

	/**
	 * Retrieves the Lulu endpoint accordingly to the user/api key gender
	 * 
	 * @param apiKey
	 *            The {@link ApiKey} to check the user gender
	 * @return The API endpoint URL
	 */
	@Nonnull
	protected static String getEndpoint(@Nullable final ApiKey apiKey) {
		// Only a key with gender MALE selects the first endpoint; a null key or any other gender
		// gets the second.
		if ((apiKey != null)
				&& ((apiKey.getGender() == BaseUserProfile.Gender.MALE))) {
			return "https://api.service.example/gpi/2.2";
		}
		return "https://api.service.example/api/4.2";
	}
}
