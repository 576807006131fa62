/*
 * Fetches one page of tweets off the main thread through the tweets proxy, using the paging
 * parameters given at construction. doInBackground returns that page, or null when the proxy call
 * throws, after handing the exception and the first activity argument to handleExceptions.
 * onPostExecute does nothing here, so the page only reaches the UI through a subclass override.
 */
package com.obreren.android.dudes.ui.tasks;

import com.obreren.android.api.model.tweets.TweetPage;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.TweetsProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Concrete implementation of {@link LuluAsyncTask} to retrieve a page of tweets.
 */
public class TweetsPageLoaderTask extends
		LuluAsyncTask<Void, TweetPage> {
	
	protected final TweetsProxy mProxy;
	protected final PaginatedGetParameters mListParams;

    public TweetsPageLoaderTask(@Nonnull TweetsProxy proxy,
            @Nonnull PaginatedGetParameters listParams) {
        mProxy = proxy;
        mListParams = listParams;
    }
    
	/**
	 * @return the number of the page we are loading
	 */
	protected int getPage() {
		// The page number is read from the parameters object each time, so it tracks any change
		// made to that shared instance after construction.
		return mListParams.page;
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected TweetPage doInBackground(LuluActivity... activities) {
    	TweetPage tweetPage = null;
        try {
        	tweetPage = mProxy.getTweetPage(getAction(), mListParams);
        } catch (Exception e) {
            handleExceptions(e, activities[0]);
        }
        return tweetPage;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostExecute(@CheckForNull TweetPage page) {
    	// no op
    }
}
