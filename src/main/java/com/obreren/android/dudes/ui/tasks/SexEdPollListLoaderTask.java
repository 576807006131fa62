/*
 * Fetches one page of SexEd polls through PollProxy on a background thread, using the paging
 * parameters given at construction. Exceptions go to handleExceptions and leave a null page. That
 * page is passed to the empty onPostExecute hook, which subclasses implement.
 */
package com.obreren.android.dudes.ui.tasks;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.dudes.PollPage;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.PollProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Task in charge of loading a page of Polls associated to the SexEd
 * module.
 */
public class SexEdPollListLoaderTask extends LuluAsyncTask<Void, PollPage> {

    private final PollProxy mPollProxy;
    /**
     * The caller owns these parameters; the task only reads them, once per execution.
     */
    private final PaginatedGetParameters mGetParameters;

    public SexEdPollListLoaderTask(@Nonnull PaginatedGetParameters params) {
        mPollProxy = (PollProxy) LuluApplication.get().getContent(ContentManager.Content.POLLS);
        mGetParameters = params;
    }

    @Override
    protected PollPage doInBackground(LuluActivity... params) {
        PollPage pollPage = null;
        try {
            // A normal fetch, so the proxy decides whether cached data may be returned.
            pollPage = mPollProxy.getPollPage(ContentProxy.ActionType.NORMAL, mGetParameters);
        } catch (Exception e) {
            // Uses the first activity argument, so execution needs at least one.
            handleExceptions(e, params[0]);
        }
        return pollPage;
    }

    @Override
    protected void onPostExecute(@CheckForNull PollPage result) {
        // to be inherited
    }

}
