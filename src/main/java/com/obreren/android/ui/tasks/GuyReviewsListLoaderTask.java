package com.obreren.android.ui.tasks;

import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.api.model.wikidate.review.GuyReviewList;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.GuyReviewsProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * An asynchronous task for fetching a guy's reviews list
 * <p>
 * The data is loaded page by page through the {@link GuyReviewsProxy}.
 * 
 * 
 */
public class GuyReviewsListLoaderTask extends LuluAsyncTask<GuyReviewList, List<GuyReview>> {

    protected static final int PER_PAGE = 20;
    private final GuyReviewsProxy mProxy;
    private final String mGuyId;

    /**
     * @param proxy
     *            the proxy
     * @param guyId
     *            the guy id
     */
    public GuyReviewsListLoaderTask(@Nonnull final GuyReviewsProxy proxy, final String guyId) {
	this.mProxy = proxy;
	this.mGuyId = guyId;
    }

    @Override
    protected List<GuyReview> doInBackground(final LuluActivity... params) {

	final List<GuyReview> reviewsList = new ArrayList<GuyReview>(PER_PAGE);
	// Starts at page 1 with 20 items per page. For example, 45 reviews take three requests, and
	// page 3 has no next link.
	final PaginatedGetParameters listParams = new PaginatedGetParameters(PER_PAGE, 1);
	try {
	    GuyReviewList reviewsListPage;
	    do {
		// Cancellation is checked before and after each request and returns null, not the reviews
		// gathered so far.
		if (isCancelled()) {
		    // We can exit
		    return null;
		}
		reviewsListPage = mProxy.getGuyReviewsList(getAction(), mGuyId, listParams);
		if (isCancelled()) {
		    // We can exit
		    return null;
		}
		// A missing page discards everything collected up to that point.
		if (reviewsListPage == null) {
		    return null;
		}

		final List<GuyReview> listPage = reviewsListPage.getList();
		// A page whose list is null is skipped without publishing, but pagination still advances.
		if (listPage != null) {
		    reviewsList.addAll(listPage);
		    publishProgress(reviewsListPage);
		}
		// increment the page
		listParams.incrementPage();
	    } while (reviewsListPage.getNext() != null);

	} catch (Exception e) {
	    // After an exception, the reviews collected so far are returned.
	    handleExceptions(e, params[0]);
	}
	return reviewsList;
    }

    /**
     * Does nothing.
     */
    @Override
    protected void onProgressUpdate(@Nonnull final GuyReviewList... values) {
    }

    /**
     * Does nothing.
     */
    @Override
    protected void onPostExecute(@CheckForNull final List<GuyReview> result) {
    }
}
