package com.obreren.android.ui.tasks;

import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.GuysList;
import com.obreren.android.api.rest.girls.GuysListRequest;
import com.obreren.android.api.rest.params.GuysListParams;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * An asynchronous task for fetching a search on guys. The fetched pages are
 * cached into a shared {@link ConcurrentMap}.
 * <ul>
 * <li>The cache can be shared across all instances of this task: we just keep
 * this operation thread-safe using a ConcurrentMap instance.</li>
 * <li>We provide an optional delay before loading the first page from the
 * internet servers. Other pages have an optional delay, too.</li>
 * </ul>
 * 
 * @see GuysProxy
 * 
 * 
 */
public class LuluGuysSearchCachedLoaderTask extends
	LuluAsyncTask<List<GuyProfile>, List<GuyProfile>> {

    /**
     * Always 20 per page. The constructor's pageSize argument is ignored.
     */
    protected static final int PER_PAGE = 20;
    private final ContentLoader.RequestHandler mRequestHandler;
    private final ImageSizes mImageSizes;
    private final ConcurrentMap<String, GuysList> mCachedQueries;
    private final int mPagesToLoad;
    private final long mFirstPageDelay;
    private final long mSubsequentPagesDelay;
    protected final String mQueryText;

    /**
     * The default constructor
     * 
     * @param proxy
     *            the {@link GuysProxy} instance
     * @param cache
     *            thread-safe {@link ConcurrentMap} cache to use. Can be shared
     *            across all instances of this task, or unique.
     * @param query
     *            the query string
     * @param pageSize
     *            the requested page size (unused, {@link #PER_PAGE} is used)
     * @param maxPagesNumber
     *            The max number of pages to load
     * @param firstPageDelay
     *            Delay for loading the first page
     * @param subsequentPagesDelay
     *            Delay for loading the next pages. Can be zero.
     */
    public LuluGuysSearchCachedLoaderTask(
	    @Nonnull final GuysProxy proxy,
	    @Nonnull final ConcurrentMap<String, GuysList> cache,
	    @Nonnull final String query,
	    final int pageSize,
	    final int maxPagesNumber,
	    final long firstPageDelay,
	    final long subsequentPagesDelay) {
	// Requests go through the application-wide handler. Only the image sizes are taken from the
	// proxy.
	mRequestHandler = LuluApplication.get().getRequestHandler();
	mImageSizes = proxy.getImageSizes();
	mCachedQueries = cache;
	mQueryText = query;
	mPagesToLoad = maxPagesNumber;
	mFirstPageDelay = firstPageDelay;
	mSubsequentPagesDelay = subsequentPagesDelay;
    }

    @Override
    @CheckForNull
    protected List<GuyProfile> doInBackground(final LuluActivity... params) {
	final List<GuyProfile> result = new ArrayList<GuyProfile>(PER_PAGE);
	String query = mQueryText;
	try {
	    // Encoded once up front, so the cache keys contain the encoded query text.
	    query = URLEncoder.encode(query, "UTF-8");
	} catch (UnsupportedEncodingException e) {
	    // Impossible case
	    return null;
	}
	final GuysListParams listParams = new GuysListParams(1, PER_PAGE, query);

	try {
	    int newPage = listParams.getPage();
	    while (true) {
		if (isCancelled()) {
		    // We can exit
		    return null;
		}

		boolean hasPageFromCache = false;
		// The key is the full query string, including the page number. Each page is cached
		// separately and is shared by all tasks that use the same map and query.
		final String queryKey = listParams.toQueryString();
		GuysList guysList = mCachedQueries.get(queryKey);
		if (guysList != null) {
		    // We found the page, continue reading the pages
		    hasPageFromCache = true;

		} else {
		    // Sleep
		    try {
			// Delays apply only before a network fetch. Cached pages are read immediately, and a
			// delay of zero means no sleep.
			if (newPage == 1 && mFirstPageDelay != 0) {
			    Thread.sleep(mFirstPageDelay);
			} else if (newPage != 1 && mSubsequentPagesDelay != 0) {
			    Thread.sleep(mSubsequentPagesDelay);
			}
		    } catch (InterruptedException e) {
			// An interrupt during the delay cancels the task and returns null.
			cancel(true);
			return null;
		    }

		    // We need to load the page from the internet servers
		    final GuysListRequest request = new GuysListRequest(listParams, mImageSizes);
		    guysList = mRequestHandler.execRequest(request);

		    // A page fetched after cancellation is dropped without being cached.
		    if (isCancelled()) {
			// We can exit
			return null;
		    }
		}

		// Just additional control
		if (guysList == null) {
		    // A null page, or below a null list, discards all pages accumulated so far.
		    return null;
		}

		final List<GuyProfile> guysListPage = guysList.getList();
		if (guysListPage != null) {
		    result.addAll(guysListPage);
		} else {
		    return null;
		}

		// Only pages from the server are written back. A concurrent task storing the same key
		// simply overwrites it with an equivalent page.
		if (!hasPageFromCache) {
		    // We fetched a result from server; save the result so that
		    // future requests will find it
		    mCachedQueries.put(queryKey, guysList);
		}
		// Publish the partial results
		publishProgress(new ArrayList<GuyProfile>(result));
		// Increment the page
		newPage = listParams.incrementPage();
		if (guysList.getNext() == null) {
		    // We're at the end of the list
		    break;
		}
		// newPage is the next page number. With mPagesToLoad = 3, pages 1 to 3 are loaded and the
		// loop stops when newPage becomes 4. A value of 1 or less loads only page 1.
		if (newPage <= mPagesToLoad) {
		    // We can continue with other pages
		    continue;
		}
		break;
	    }

	} catch (Exception e) {
	    // The pages gathered before the failure are still returned.
	    handleExceptions(e, params[0]);
	    // In case of errors, data can be incomplete but not null
	}
	return result;
    }

    /**
     * Does nothing.
     */
    @Override
    protected void onProgressUpdate(@Nonnull final List<GuyProfile>... values) {
    }

    /**
     * Does nothing.
     */
    @Override
    protected void onPostExecute(@CheckForNull final List<GuyProfile> friends) {
    }
}
