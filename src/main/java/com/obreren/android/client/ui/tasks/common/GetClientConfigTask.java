/*
 * Fetches the client configuration on a background thread through the config proxy held by the
 * application's content manager, returning null when the call throws.
 */
package com.obreren.android.client.ui.tasks.common;

import com.github.obreren.droid_utils.content.ContentManagerInterface;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

public class GetClientConfigTask extends
		LuluAsyncTask<Void, ClientConfig> {
	private ClientConfigProxy mConfigProxy;

	public GetClientConfigTask() {
		ContentManagerInterface<ContentManager.Content> cm = LuluApplication.get()
				.getContentManager();
		// The cast expects the CONFIG entry to be a ClientConfigProxy; any other type fails here,
		// when the task is built.
		mConfigProxy = (ClientConfigProxy) cm
				.getContent(ContentManager.Content.CONFIG);
	}


	@Override
	protected ClientConfig doInBackground(LuluActivity... params) {

		ClientConfig clientConfig = null;

		try {
			clientConfig = mConfigProxy
					.getClientConfig(ContentProxy.ActionType.NORMAL);
		} catch (Exception e) {
			// params[0] is read only on failure, so the task must be run with at least one
			// activity.
			handleExceptions(e, params[0]);
		}
		return clientConfig;
	}
}
