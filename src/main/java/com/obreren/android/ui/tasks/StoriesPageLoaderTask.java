/*
 * Fetches one page of stories through the stories proxy held by the application's content manager,
 * using the caller's pagination parameters, and returns that page, or null if the request throws.
 */
package com.obreren.android.ui.tasks;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.stories.StoriesPage;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.StoriesProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

/**
 * An asynchronous task for fetching a "stories" resource page
 * 
 */
public class StoriesPageLoaderTask extends LuluAsyncTask<Void, StoriesPage> {

    /**
     * Looked up once when the task is built; the cast fails with a ClassCastException if the
     * STORIES content is not a StoriesProxy.
     */
    private final StoriesProxy mStoriesProxy;
    /**
     * Stored as passed, so changes the caller makes before the task runs change which page is
     * requested.
     */
    protected final PaginatedGetParameters mListParams;

    /**
     * @param listParams
     *            pagination related parameters (<b>WARNING: mutable</b>)
     */
    public StoriesPageLoaderTask(final PaginatedGetParameters listParams) {
	this.mStoriesProxy = (StoriesProxy) LuluApplication.get().getContent(ContentManager.Content.STORIES);
	this.mListParams = listParams;
    }

    @Override
    protected StoriesPage doInBackground(final LuluActivity... params) {
	StoriesPage result = null;
	try {
	    // The action is fixed to NORMAL, so an action set on the task is ignored here.
	    result = mStoriesProxy.getStoriesPage(ContentProxy.ActionType.NORMAL, mListParams);

	} catch (Exception e) {
	    // Reads params[0], so the task must be executed with at least one activity.
	    handleExceptions(e, params[0]);
	}
	return result;
    }

    /**
     * Does nothing.
     */
    @Override
    protected void onPostExecute(final StoriesPage guy) {
    }
}
