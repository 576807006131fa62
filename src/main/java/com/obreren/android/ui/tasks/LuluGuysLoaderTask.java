/*
 * Fetches one page of the guys list through the given proxy, using fixed list parameters and the
 * action type from getAction(). Exceptions go to handleExceptions, and the result is then null.
 * The fields are protected so subclasses can read them.
 */
package com.obreren.android.ui.tasks;

import com.obreren.android.api.model.wikidate.GuysList;
import com.obreren.android.api.rest.params.GuysListParams;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class LuluGuysLoaderTask extends LuluAsyncTask<Void, GuysList> {

	protected final GuysProxy mProxy;
	protected final GuysListParams mGuysListParams;
	
	public LuluGuysLoaderTask(@Nonnull GuysProxy guysProxy,
			@Nonnull GuysListParams guysListParams) {
		this.mProxy = guysProxy;
		this.mGuysListParams = guysListParams;
	}
	
	@Override
	protected GuysList doInBackground(LuluActivity... params) {
		GuysList guysList = null;
		try {
			guysList = mProxy.getGuysList(getAction(), mGuysListParams);
		} catch (Exception e) {
			handleExceptions(e, params[0]);
		}
		return guysList;
	}
	
	/**
	 * Left empty; subclasses override this to use the page, which may be null after a failure.
	 */
	@Override
	protected void onPostExecute(@CheckForNull GuysList result) {
		// Do nothing...
	}
	
}
