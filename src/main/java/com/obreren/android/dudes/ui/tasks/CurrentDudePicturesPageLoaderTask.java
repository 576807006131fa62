/*
 * Fetches one page of the logged-in user's pictures off the main thread through the profile proxy,
 * using the paging parameters given at construction. doInBackground returns that page, or null
 * when the proxy call throws, after handing the exception and the first activity argument to
 * handleExceptions. onPostExecute is empty here, so the page only reaches the UI through a
 * subclass override.
 */
package com.obreren.android.dudes.ui.tasks;

import com.obreren.android.api.model.image.ImagesList;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Concrete implementation of {@link LuluAsyncTask} to retrieve current
 * logged in dude pictures.
 */
public class CurrentDudePicturesPageLoaderTask extends
		LuluAsyncTask<Void, ImagesList> {
	
	protected final MyProfileProxy mProxy;
	protected final PaginatedGetParameters mListParams;

    public CurrentDudePicturesPageLoaderTask(@Nonnull MyProfileProxy proxy,
            @Nonnull PaginatedGetParameters listParams) {
        mProxy = proxy;
        mListParams = listParams;
    }
    
	/**
	 * @return the number of the page we are loading
	 */
	protected int getPage() {
		return mListParams.page;
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected ImagesList doInBackground(LuluActivity... activities) {
        ImagesList dudePage = null;
        try {
            dudePage = mProxy.getDudePicturesList(getAction(), mListParams);
        } catch (Exception e) {
            handleExceptions(e, activities[0]);
        }
        // Null can come from the proxy itself or from a thrown call, so a caller cannot tell the
        // two apart by the result alone.
        return dudePage;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void onPostExecute(@CheckForNull ImagesList list) {
    }
}
