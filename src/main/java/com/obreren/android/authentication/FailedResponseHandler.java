/*
 * Attaches one of two shared unsuccessful-response handlers to a request before it runs. One is a
 * plain back-off handler. The other also logs the user out when a retryable request ends in 401 or
 * 403 and is not retried again. Each handler is a single static instance reused by every request
 * it is set on.
 */
package com.obreren.android.authentication;

import android.util.Log;

import com.github.obreren.droid_utils.http.DefaultBackOffUnsuccessfulResponseHandler;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpStatusCodes;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.concurrent.Immutable;

@Immutable
public class FailedResponseHandler {

	private static final String TAG = FailedResponseHandler.class.getSimpleName();
	private static final DefaultBackOffUnsuccessfulResponseHandler RESPONSE_HANDLER =
			new DefaultBackOffUnsuccessfulResponseHandler();

	private static final NotAuthResponseHandler NOT_AUTH_HANDLER =
			new NotAuthResponseHandler();
	
	/**
	 * Only static members are used, so no instance is ever made.
	 */
	private FailedResponseHandler() {}

	public static void setUnsuccessfulResponseHandler(AbstractLuluRequest<? extends LuluModel> request) {
		request.setHttpUnsuccessfulResponseHandler(RESPONSE_HANDLER);
	}
	
	public static void setNotAuthResponseHandler(AbstractLuluRequest<? extends LuluModel> request) {
		request.setHttpUnsuccessfulResponseHandler(NOT_AUTH_HANDLER);
	}

	/**
	 * Back-off handler that, when the response is not retried, logs the user out
	 * on 401 (not authenticated) and 403 (forbidden) responses by calling
	 * {@link LogoutActivity#logOut()}.
	 */
	private static class NotAuthResponseHandler extends DefaultBackOffUnsuccessfulResponseHandler {

		@Override
		public boolean handleResponse(HttpRequest request, 
				HttpResponse response, 
				boolean supportsRetry) throws IOException {
			
			// When retry is not supported nothing is done, so there is no logout even on a 401 or
			// 403.
			if (supportsRetry) {
				
				// A true result means the back-off scheduled another attempt, so logout waits
				// until the retries stop.
				if (super.handleResponse(request, response, supportsRetry)) {
					return true;
				}
				
				if (response.getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED || response.getStatusCode() == HttpStatusCodes.STATUS_CODE_FORBIDDEN) {
					LogUtils.log(Log.ERROR, TAG, "Handle '" + response.getStatusCode() + "': logging out user!");
					// False is still returned after logout, so the failed response still reaches
					// the caller.
					LogoutActivity.logOut();
				}
			}
			// the response is not handled
			return false;
		}
	}
}
