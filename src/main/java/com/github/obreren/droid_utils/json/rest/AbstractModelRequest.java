package com.github.obreren.droid_utils.json.rest;

import com.github.obreren.droid_utils.concurrent.PriorityThreadFactory;
import com.github.obreren.droid_utils.http.HttpConnectionManagerInterface;
import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.lib.HashUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.google.api.client.util.ObjectParser;
import com.google.common.hash.Hashing;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Root of the HTTP requests whose JSON response is parsed into a
 * {@link JsonModel}. Subclasses configure the request (headers, content) in
 * {@link #configRequest(HttpRequest)} and parse the response in
 * {@link #parseResponse(HttpResponse)}.
 * 
 * @param <E>
 *            the model type of the response
 */
@ThreadSafe
public abstract class AbstractModelRequest<E extends JsonModel> {

	/** Executor of the asynchronous executions */
	private static final ExecutorService ASYNC_EXECUTOR = Executors
			.newCachedThreadPool(new PriorityThreadFactory("AbstractModelRequest executor"));

	/** The HTTP method of this request */
	@Nonnull
	protected final String mHttpMethod;

	/** The callback of the running execution, if any */
	@CheckForNull
	protected volatile ModelResponseCallback<E> mCallback;

	@GuardedBy("this")
	private String mRequestUrl;

	@CheckForNull
	private volatile HttpUnsuccessfulResponseHandler mUnsuccessfulResponseHandler;

	/**
	 * The URL is set later, see {@link #setRequestUrl(String)}.
	 */
	protected AbstractModelRequest(@Nonnull String httpMethod) {
		this(httpMethod, null);
	}

	protected AbstractModelRequest(@Nonnull String httpMethod, @Nullable String requestUrl) {
		mHttpMethod = httpMethod;
		mRequestUrl = requestUrl;
	}

	@CheckForNull
	public synchronized String getRequestUrl() {
		return mRequestUrl;
	}

	protected synchronized void setRequestUrl(@Nullable String url) {
		mRequestUrl = url;
	}

	/**
	 * @return the key identifying this request's content in the caches; by
	 *         default the hash of the request URL
	 */
	public String hash() {
		return hashUrl(getRequestUrl());
	}

	/**
	 * @return the hex hash of the given URL
	 */
	@Nonnull
	public static String hashUrl(@Nullable String url) {
		return HashUtils.getHash(Hashing.murmur3_128(), String.valueOf(url));
	}

	/**
	 * Sets the "Authorization" header to the given key, if not null.
	 */
	protected static void setAuth(@Nonnull HttpRequest request, @Nullable String apiKey) {
		if (apiKey != null) {
			request.getHeaders().setAuthorization(apiKey);
		}
	}

	@CheckForNull
	public HttpUnsuccessfulResponseHandler getHttpUnsuccessfulResponseHandler() {
		return mUnsuccessfulResponseHandler;
	}

	public void setHttpUnsuccessfulResponseHandler(@Nullable HttpUnsuccessfulResponseHandler handler) {
		mUnsuccessfulResponseHandler = handler;
	}

	/**
	 * @return the Jackson based parser for the response content
	 */
	@Nonnull
	protected ObjectParser getParser() {
		return JacksonJsonManager.getObjectParser();
	}

	/**
	 * Executes this request with the default connection manager.
	 */
	@CheckForNull
	public abstract E execute() throws Exception;

	/**
	 * Executes this request, building it with the given connection manager.
	 */
	@CheckForNull
	public abstract E execute(@Nonnull HttpConnectionManagerInterface connManager) throws Exception;

	/**
	 * Executes this request in background; the callback gets the result.
	 * 
	 * @return the {@link Future} of the execution
	 */
	@Nonnull
	public Future<E> executeAsync(@Nullable ModelResponseCallback<E> callback) {
		mCallback = callback;
		return ASYNC_EXECUTOR.submit(new Callable<E>() {
			@Override
			public E call() throws Exception {
				return execute();
			}
		});
	}

	/**
	 * Sets headers and content of the request.
	 */
	protected abstract void configRequest(@Nonnull HttpRequest request);

	/**
	 * Parses a successful response.
	 */
	@CheckForNull
	protected abstract E parseResponse(@Nonnull HttpResponse response)
			throws IOException, IllegalArgumentException;

	/**
	 * @return the log tag
	 */
	protected abstract String getTag();
}
