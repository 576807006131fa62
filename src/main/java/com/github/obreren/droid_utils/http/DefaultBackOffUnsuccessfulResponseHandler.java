/*
 * Retries HTTP responses in the 5xx range after an exponential back-off, keeping one back-off per
 * request in a synchronized weak map. The first server error for a request creates its back-off
 * and later retries reuse it. The entry is dropped once retrying stops or the request gets a
 * non-5xx answer.
 */
package com.github.obreren.droid_utils.http;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;
import com.google.api.client.util.BackOff;
import com.google.api.client.util.BackOffUtils;
import com.google.api.client.util.ExponentialBackOff;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Unsuccessful response handler that retries server errors (5xx) after an
 * exponential back-off. One instance can be shared by many requests: the
 * back-off state is kept per request.
 */
@ThreadSafe
public class DefaultBackOffUnsuccessfulResponseHandler implements HttpUnsuccessfulResponseHandler {

	private final Map<HttpRequest, BackOff> mBackOffs =
			Collections.synchronizedMap(new WeakHashMap<HttpRequest, BackOff>());

	public DefaultBackOffUnsuccessfulResponseHandler() {
	}

	@Override
	public boolean handleResponse(HttpRequest request, HttpResponse response, boolean supportsRetry)
			throws IOException {
		// Integer division gives the status class: 503 / 100 is 5, while 404 / 100 is 4.
		if (!supportsRetry || response.getStatusCode() / 100 != 5) {
			mBackOffs.remove(request);
			return false;
		}
		BackOff backOff;
		// The lookup and insert share the map's lock, so two threads cannot create two back-offs
		// for one request.
		synchronized (mBackOffs) {
			backOff = mBackOffs.get(request);
			if (backOff == null) {
				backOff = new ExponentialBackOff();
				mBackOffs.put(request, backOff);
			}
		}
		try {
			if (BackOffUtils.next(request.getSleeper(), backOff)) {
				return true;
			}
		} catch (InterruptedException e) {
			// Restores the interrupt flag; the request then gives up as if its back-off were
			// exhausted.
			Thread.currentThread().interrupt();
		}
		mBackOffs.remove(request);
		return false;
	}
}
