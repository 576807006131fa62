package com.obreren.android.client.ui.tasks.common;

import com.obreren.android.api.model.stories.StoriesPage;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.StoriesProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Retrieves a page of {@link StoriesPage}
 */
public class StoriesPageLoaderTask extends LuluAsyncTask<Void, StoriesPage> {

    protected final StoriesProxy mProxy;
    protected final PaginatedGetParameters mListParams;

    /**
     * Retrieves a page of {@link StoriesPage}
     * 
     * @param proxy the proxy used to load the page
     * @param listParams the parameters of the list request
     */
    public StoriesPageLoaderTask(@Nonnull final StoriesProxy proxy,
            @Nonnull final PaginatedGetParameters listParams) {
        mProxy = proxy;
        mListParams = listParams;
    }

    /**
     * Returns the page number of this request
     */
    protected int getPage() {
        // This reads the shared parameters object, so it reflects any change made to its page
        // after construction.
        return mListParams.page;
    }

    @Override
    protected StoriesPage doInBackground(final LuluActivity... params) {
        StoriesPage storiesPage = null;
        try {
            // getAction() is passed through to the proxy. Failures are reported against params[0],
            // so at least one activity is required.
            storiesPage = mProxy.getStoriesPage(getAction(), mListParams);
        } catch (Exception e) {
            handleExceptions(e, params[0]);
        }

        return storiesPage;
    }

    /**
     * The page is discarded here. The protected proxy, parameters and getPage() are what an
     * overriding class has to handle it.
     */
    @Override
    protected void onPostExecute(@CheckForNull final StoriesPage response) {
        // Do nothing
    }
}
