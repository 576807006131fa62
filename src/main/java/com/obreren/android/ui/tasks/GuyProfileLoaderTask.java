package com.obreren.android.ui.tasks;

import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * An Async task that loads guy data through the {@link GuysProxy}
 * 
 */
public class GuyProfileLoaderTask extends LuluAsyncTask<Void, GuyProfile> {

    private final GuysProxy mGuysProxy;
    private final String mGuyId;

    /**
     * Constructor with a specific proxy
     * 
     * @param guysProxy
     *            a {@link GuysProxy} for actually do the request
     * @param guyId
     *            the guy id
     */
    public GuyProfileLoaderTask(@Nonnull final GuysProxy guysProxy,
	    @Nonnull final String guyId) {
	this.mGuysProxy = guysProxy;
	this.mGuyId = guyId;
    }

    @Override
    protected GuyProfile doInBackground(final LuluActivity... params) {
	GuyProfile result = null;
	try {
	    // No action is set in the constructor. The base task's default is used unless the caller
	    // calls setAction before executing.
	    result = mGuysProxy.getGuy(getAction(), mGuyId);

	} catch (Exception e) {
	    // Returns null on failure, after reporting it.
	    handleExceptions(e, params[0]);
	}
	return result;
    }

    /**
     * Does nothing.
     */
    @Override
    protected void onPostExecute(@CheckForNull final GuyProfile guy) {
    }
}
