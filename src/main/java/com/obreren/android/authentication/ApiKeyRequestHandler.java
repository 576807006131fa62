package com.obreren.android.authentication;

import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.json.rest.AbstractModelRequest;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.LuluError;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;

import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * One shared instance comes from getHandler(). It holds no per-request state and reads the key
 * from AuthenticationManager on every call.
 */
@Immutable
public final class ApiKeyRequestHandler implements ContentLoader.RequestHandler {

	private static final String TAG = ApiKeyRequestHandler.class.getSimpleName();
	
	/* 
	 * Injects a debug api key into requests instead of the saved one.
	 */
	private static final boolean DEBUG_INJECT_KEY = false;
	
	private static final AuthenticationManager AUTH_MANAGER = AuthenticationManager.get();
	private static final ApiKeyRequestHandler API_KEY_HANDLER = new ApiKeyRequestHandler();
	
	private static final ApiKey DEBUG_API_KEY = new ApiKey("", null, false);
	
	private ApiKeyRequestHandler() {}

	@Override
	public boolean validateRequest(@Nonnull AbstractModelRequest<?> request) {
		boolean isValid = false;
		if (request instanceof AbstractLuluRequest<?>) {
			AbstractLuluRequest<?> luluRequest = (AbstractLuluRequest<?>) request;
			if (luluRequest.getApiKeyGender() == null) {
				if (DEBUG_INJECT_KEY) {
					luluRequest.setApiKey(DEBUG_API_KEY);
				} else {
					luluRequest.setApiKey(AUTH_MANAGER.getSavedApiKey());
				}
				isValid = true;
			}
		}
		return isValid;
	}

	@Override
	@Nonnull
	public <M extends JsonModel> M execRequest(@Nonnull AbstractModelRequest<M> request) 
			throws LuluAuthenticationException, FailedLuluRequestException {

		// Assumes validateRequest accepted the request, because any other type fails this cast.
		// Loader requests always get the handler that logs out on 401/403.
		return (M) executeRequest((AbstractLuluRequest<?>) request, true);
	}
	
	
	@Nonnull
	public static ApiKeyRequestHandler getHandler() {
		return API_KEY_HANDLER;
	}
	
	/**
	 * Gets the saved {@link ApiKey} from the {@link AuthenticationManager} and
	 * uses it to execute an authenticated network request.
	 * 
	 * <p>
	 * Throws {@link LuluAuthenticationException} if unable to get a valid key or if
	 * the request fails with an authentication error.<br>
	 * Throws {@link FailedLuluRequestException} for generic request failure.
	 * 
	 * @param request - the authenticated request to be executed
	 * @param setAuthResponseHandler - if true the NotAuthenticated response handler (which
	 * calls {@code LogoutActivity#logOut()} on 401 and 403 responses) is used
	 * @return the response model for the request
	 * @throws LuluAuthenticationException
	 * @throws FailedLuluRequestException
	 */
	@Nonnull
	public static <M extends LuluModel> M execute(AbstractLuluRequest<M> request, boolean setAuthResponseHandler) 
			throws LuluAuthenticationException, FailedLuluRequestException {
		
		return executeRequest(request, setAuthResponseHandler);
	}
	
	/**
	 * Converts various errors and wraps them into a {@link LuluAuthenticationException}
	 * 
	 * @param request
	 * @param setAuthResponseHandler
	 * @return
	 * @throws LuluAuthenticationException
	 * @throws FailedLuluRequestException
	 */
	@Nonnull
	private static <M extends LuluModel> M executeRequest(AbstractLuluRequest<M> request, boolean setAuthResponseHandler) 
			throws LuluAuthenticationException, FailedLuluRequestException {
		
		final ApiKey apiKey;
		// A FailedLuluRequestException raised while reading the key always leaves as a
		// LuluAuthenticationException with the same status message and errors. A null key fails
		// the same way.
		try {
			apiKey = DEBUG_INJECT_KEY ? 
					DEBUG_API_KEY : AUTH_MANAGER.getSavedApiKey();
			if (apiKey == null) {
				throw new LuluAuthenticationException();
			}
			
		} catch (FailedLuluRequestException e) {
			/* Convert to auth exception if necessary */
			final LuluError error = e.getErrors();
			if (error != null) {
				final Map<String, String[]> fieldErrors = error.getFieldErrors();
				if (fieldErrors != null && fieldErrors.containsKey("token")) {
					throw new LuluAuthenticationException(e.getStatusMessage(), error);
				}
			}
			throw new LuluAuthenticationException(e.getStatusMessage(), error);
		}
		
		// The handler has to be installed before execute(), since it decides retries and logout on
		// unsuccessful responses.
		if (setAuthResponseHandler) {
			FailedResponseHandler.setNotAuthResponseHandler(request);
		} else {
			FailedResponseHandler.setUnsuccessfulResponseHandler(request);
		}
		
		try {
			try {
				// The key read above is set here whether or not validateRequest already set one.
				return request.setApiKey(apiKey)
						.execute();
				
			} catch (LuluAuthenticationException e) {
				// Rewraps the auth failure in a new exception with the same status message and
				// errors.
				throw new LuluAuthenticationException(e.getStatusMessage(), e.getErrors());
			}
			
		} catch (FailedLuluRequestException e) {
			// Logs the failing URL, then rethrows the same exception.
			LogUtils.logException(TAG, 
					"Lulu request failed: " + request.getRequestUrl(),
					e);
			throw e;
		}
	}
}
