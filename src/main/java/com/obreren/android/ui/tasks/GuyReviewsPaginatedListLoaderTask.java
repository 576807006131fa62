package com.obreren.android.ui.tasks;

import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.api.model.wikidate.review.GuyReviewList;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.GuyReviewsProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * An asynchronous task that brings the "guy reviews" resource on other threads.
 * It is based on {@link LuluAsyncTask} class.
 * 
 */
public class GuyReviewsPaginatedListLoaderTask extends
	LuluAsyncTask<GuyReview, GuyReviewList> {

    private final GuyReviewsProxy mReviewsProxy;
    private final PaginatedGetParameters mFeedParams;
    private final String mGuyId;

    /**
     * Standard Constructor.
     * 
     * @param reviewsProxy
     *            the REST API proxy
     * @param guyId
     *            the guy Id
     * @param feedParams
     *            the feed parameters
     */
    public GuyReviewsPaginatedListLoaderTask(
	    @Nonnull final GuyReviewsProxy reviewsProxy,
	    @Nonnull final String guyId,
	    @Nonnull final PaginatedGetParameters feedParams) {
	this.mReviewsProxy = reviewsProxy;
	this.mFeedParams = feedParams;
	this.mGuyId = guyId;
    }

    @Override
    protected GuyReviewList doInBackground(final LuluActivity... params) {
	GuyReviewList result = null;
	GuyReviewList feedPage = null;
	try {
	    // Fetches exactly one page with the caller's parameters. The page number is not
	    // incremented here.
	    feedPage = mReviewsProxy.getGuyReviewsList(getAction(), mGuyId, mFeedParams);
	    if (feedPage == null) {
		return result;
	    }

	    // Publish each fetched review
	    for (GuyReview review : feedPage.getList()) {
		// Cancelling partway through publishing returns null, not the fetched page.
		if (isCancelled()) {
		    // We can exit
		    return result;
		}
		// Each review is published individually, in list order.
		publishProgress(review);
	    }

	} catch (Exception e) {
	    handleExceptions(e, params[0]);
	}
	// Reached after an exception as well. If the fetch succeeded and publishing failed, the
	// fetched page is still returned.
	result = feedPage;
	return result;
    }

    /**
     * Does nothing.
     * 
     * @param values
     *            The new fetched reviews
     */
    @CheckForNull
    @Override
    protected void onProgressUpdate(final GuyReview... values) {
    }

    /**
     * Does nothing.
     * 
     * @param result
     *            The async task result
     */
    @CheckForNull
    @Override
    protected void onPostExecute(final GuyReviewList result) {
    }

}
