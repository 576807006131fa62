package com.obreren.android.ui.tasks;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.api.model.image.ImagesList;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.Nonnull;

/**
 * An asynchronous task for fetching a guy's pictures list
 * 
 */
public class GuyImagesListTask extends LuluAsyncTask<Void, ImagesList> {

    private final GuysProxy mProxy;
    private final PaginatedGetParameters mListParams;
    private final String mGuyId;

    /**
     * @param guyId
     *            the id of the guy whose pictures list is required
     * @param proxy
     *            the GuysProxy instance
     * @param listParams
     *            pagination related parameters (<b>WARNING: mutable</b>)
     * @param action
     *            the data retrieval action {@link ContentProxy.ActionType}
     */
    public GuyImagesListTask(@Nonnull final String guyId, @Nonnull final GuysProxy proxy,
	    @Nonnull final PaginatedGetParameters listParams,
	    final ContentProxy.ActionType action) {
	this.mGuyId = guyId;
	this.mProxy = proxy;
	// Kept by reference. Changes the caller makes later, such as incrementing the page, affect
	// what this task requests.
	this.mListParams = listParams;

	// set the proper action
	this.setAction(action);
    }

    @Override
    protected ImagesList doInBackground(final LuluActivity... params) {
	ImagesList result = null;
	try {
	    result = mProxy.getGuyPicturesList(getAction(), mGuyId, mListParams);

	} catch (Exception e) {
	    // params[0] must be the calling activity, so the task has to be executed with at least one
	    // argument.
	    handleExceptions(e, params[0]);
	}
	return result;
    }

    /**
     * Does nothing.
     */
    @Override
    protected void onPostExecute(final ImagesList result) {
    }
}
