/*
 * Loads the app's client configuration from the server and keeps it in two places: the cache
 * behind the base proxy, and a string in preferences under "CLIENT_CONFIG". A GET to the current
 * endpoint plus "/clientconfig/" is parsed into a ClientConfig, and the parsed object is also
 * written to preferences. getCachedConfig reads the proxy cache only and falls back to parsing
 * that preference string. checkCachedConfig uses it to send an activity to the splash screen when
 * no config is available. getConfig runs a fetch on an async task and reports the outcome to a
 * listener.
 */
package com.obreren.android.client.content;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.obreren.droid_utils.content.ContentManagerInterface;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.ui.activities.access.ObrerenSplashActivity;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

public class ClientConfigProxy extends AbstractLuluContentProxy<ClientConfig> {

	public interface ClientConfigListener {

		public void onConfigRequestFailed();

		public void onConfigRequestFinished(ClientConfig config);

	}

	private final static int ITEMS_IN_CACHE = 2;
	private final static TimeUnit EXPIRATION_UNIT = TimeUnit.DAYS;
	private static final long EXPIRATION = 1;

	private static final String TAG = ClientConfigProxy.class.getSimpleName();


	public ClientConfigProxy() {
		// The lifetime is passed in milliseconds: DAYS.toMillis(1) = 86,400,000.
		super(LuluApplication.get(), ClientConfig.class, ITEMS_IN_CACHE,
				"client_config", EXPIRATION_UNIT.toMillis(EXPIRATION), null);
	}

	@CheckForNull
	public ClientConfig getClientConfig(@Nullable ContentProxy.ActionType actionType) throws FailedLuluRequestException {
		// A fresh request is built on each call and handed to getModel with the action type. The
		// result may be null.
		ClientConfigRequest request = new ClientConfigRequest();
		return super.getModel(actionType, request);
	}

	/**
	 * Loads the config on the prefetch executor. A failure is only logged.
	 */
	public void prefetchClientConfig(@Nullable final ContentProxy.ActionType actionType) {
		// The returned config is dropped. The call matters only for what getModel and
		// parseResponse store along the way.
		prefetch(new Runnable() {
			@Override
			public void run() {
				try {
					getClientConfig(actionType);
				} catch (FailedLuluRequestException e) {
					LogUtils.logException(e);
				}
			}
		});
	}

	/**
	 * Returns quietly when a config can be read. It leaves for the splash screen when the read
	 * throws or yields null.
	 */
	public static void checkCachedConfig(Activity activity){
		// If we are already on the splash we don't want to start it
		if(activity instanceof ObrerenSplashActivity)
			return;

		ClientConfig config = null;
		try {
			config = getCachedConfig();

		} catch (Exception e) {
			// cache is broken
			startSplash(activity);
			return;
		}

		if (config == null) {
			startSplash(activity);
			return;
		}

	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is added before starting the splash, and finish() then closes the
	 * calling activity.
	 */
	private static void startSplash(Activity activity){
		Intent intent = new Intent(activity, ObrerenSplashActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		activity.finish();
	}
	/**
	 * This is a two-level read with no network: a CACHE_ONLY request first, then the preference
	 * string. The result is null when both come up empty.
	 */
	public static ClientConfig getCachedConfig(){
		ClientConfig config = null;
		// The registered proxy is used, not a new one, so this reads the same cache as other
		// callers. The cast needs CONFIG to be registered with a ClientConfigProxy.
		ClientConfigProxy configProxy = (ClientConfigProxy) LuluApplication.get()
				.getContent(ContentManager.Content.CONFIG);
		try {
			config = configProxy.getClientConfig(ContentProxy.ActionType.CACHE_ONLY);
		} catch (FailedLuluRequestException e) {
			// not fatal, the cached string is tried next
			e.printStackTrace();
		}
		if(config == null){
			LogUtils.log(Log.DEBUG, TAG, "Cached config was null, attempting cached String");
			// The stored value is the toString() output written by parseResponse. Jackson parses
			// it back as JSON into ClientConfig.
			String configStr = LuluPreferences.get().getString("CLIENT_CONFIG", null);
			ObjectMapper mapper = new ObjectMapper();
			try {
				config = mapper.readValue(configStr, ClientConfig.class);
			} catch (IOException e2) {
				e2.printStackTrace();
			}

		}

		return config;
	}

	/**
	 * The listener may be null, in which case the result is dropped.
	 */
	public static void getConfig(LuluActivity activity, ContentProxy.ActionType
			actionType, final ClientConfigListener listener ){
		GetClientConfigTask task = new GetClientConfigTask(actionType){

			@Override
			protected void onPostExecute(ClientConfig config) {
				// A null config covers both an exception caught in doInBackground and a fetch that
				// produced no model.
				if(config ==null){
					if(listener != null)
						listener.onConfigRequestFailed();
				}
				else{
					if(listener != null)
						listener.onConfigRequestFinished(config);
				}


			}

		};
		task.luluExec(activity);
	}



	private static class ClientConfigRequest extends AbstractLuluRequest<ClientConfig> {

		private final static String HTTP_METHOD = "GET";

		private final static String REQUEST_PATH = "/clientconfig/";

		public ClientConfigRequest() {
			super(HTTP_METHOD);
		}

		@Override
		protected void configRequest(HttpRequest request) {
			setAuth(request, getApiKey());
			// only header names are logged, values may hold credentials
			LogUtils.log(Log.DEBUG, TAG, "Request headers: " + request.getHeaders().keySet().toString());
		}

		@Override
		public synchronized String getRequestUrl() {
			// The URL is rebuilt on every call from the endpoint for the current API key model.
			// Synchronization keeps the set and the following read of the URL together.
			String endpoint = getEndpoint(getApiKeyModel());
			String requestUrl = endpoint + REQUEST_PATH;
			setRequestUrl(requestUrl);
			return super.getRequestUrl();
		}

		@Override
		protected ClientConfig parseResponse(HttpResponse response) throws IOException,
				IllegalArgumentException {
			ClientConfig clientConfig = response.parseAs(ClientConfig.class);
			LogUtils.log(Log.DEBUG, TAG, "ClientConfig = \n"
					+ clientConfig.toString());
			// Only a successful network parse refreshes the fallback string that getCachedConfig
			// reads.
			LuluPreferences.get().edit().putString("CLIENT_CONFIG", 
					clientConfig.toString()).apply();// cached on response

			return clientConfig;
		}

		@Override
		protected String getTag() {
			return TAG;
		}
	}	

	private static class GetClientConfigTask extends LuluAsyncTask<Void, ClientConfig> {

		private ContentProxy.ActionType mActionType;

		public GetClientConfigTask( ContentProxy.ActionType actionType){
			this.mActionType = actionType;
		}

		@Override
		protected ClientConfig doInBackground(LuluActivity... params) {
			ClientConfig clientConfig = null;
			ContentManagerInterface<ContentManager.Content> cm = LuluApplication.get()
					.getContentManager();
			ClientConfigProxy configProxy = (ClientConfigProxy) cm
					.getContent(ContentManager.Content.CONFIG);
			try {
				// Any exception leaves clientConfig null, so onPostExecute reports failure.
				// params[0] is the activity used for error handling.
				clientConfig = configProxy.getClientConfig(mActionType);
			} catch (Exception e) {
				handleExceptions(e, params[0]);
			}

			return clientConfig;
		}
	}

}
