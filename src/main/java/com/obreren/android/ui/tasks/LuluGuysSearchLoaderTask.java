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

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Loads multiple pages of Guys Search results using pagination.
 * 
 */
public class LuluGuysSearchLoaderTask extends LuluAsyncTask<List<GuyProfile>, List<GuyProfile>> {
	
	/* *** Fields *** */
	
	private final ContentLoader.RequestHandler mRequestHandler;
	
	protected static final int PER_PAGE = 20;
	
	private final ImageSizes mImageSizes;
	protected final String mQueryText;
	private final int mPagesToLoad;
	private final long mDelayBetweenPages; 
	
	/* *** Constructor *** */
	
	/**
	 * 
	 * @param queryText query text to load results for
	 * @param pagesToLoad max number of pages to be loaded.
	 * @param delayBetweenPages how long to wait before loading the next page. Ms.
	 */
	public LuluGuysSearchLoaderTask(@Nonnull final GuysProxy proxy,
	        @Nonnull final String queryText,
	        final int guysPerPage,
	        final int pagesToLoad,
	        final long delayBetweenPages) {

	    super();
	    
		mRequestHandler = LuluApplication.get().getRequestHandler();
		mImageSizes = proxy.getImageSizes();
		mQueryText = queryText;
		mPagesToLoad = pagesToLoad;
		mDelayBetweenPages = delayBetweenPages;
	}
	
	/* *** Abstract methods implementation *** */
	
	@Override
	@CheckForNull
	protected List<GuyProfile> doInBackground(LuluActivity... params) {
		List<GuyProfile> guysList = new ArrayList<GuyProfile>(PER_PAGE);
		final String encodedQuery;
		try {
			encodedQuery = URLEncoder.encode(mQueryText,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			return null;
		}
		// The search always starts at page 1 with PER_PAGE (20) results per page.
		GuysListParams listParams = new GuysListParams(1, PER_PAGE, encodedQuery);
		try {
			int page = listParams.getPage();
			GuysList guysListPage;
			
			do {
				// Cancellation is checked before and after each blocking request, and returns null
				// instead of partial results.
				if(isCancelled()){
					return null;
				}
				// wait between pages, except before the first one
				if (page != 1 && mDelayBetweenPages != 0L) {
					try {
						Thread.sleep(mDelayBetweenPages);
					} catch (InterruptedException e) {
						// just exit
						cancel(true);
						return null;
					}
				}

				final GuysListRequest request 
					= new GuysListRequest(listParams, mImageSizes);
				// Requests go straight through the request handler; the proxy only supplies the
				// image sizes.
				guysListPage = mRequestHandler.execRequest(request);
				if(isCancelled()){
					return null;
				}
				// check that server gave us a response
				if(guysListPage == null) {
					// A missing page discards all results, even pages already published.
					return null;
				}
				
				List<GuyProfile> listPage = guysListPage.getList();
				if(listPage != null) {
					guysList.addAll(listPage);
					publishProgress(listPage);
				}
				// The stop test uses the page number returned here. With mPagesToLoad 3, pages 1,
				// 2 and 3 load, and the loop stops once page becomes 4. Page 1 always loads, even
				// when mPagesToLoad is 0.
				page = listParams.incrementPage();
				// keep looping until the last page or the pages limit is reached
			} while(guysListPage.getNext() != null && page <= mPagesToLoad);
			
		} catch (Exception e) {
			// On an exception, the guys loaded so far are still returned.
			handleExceptions(e, params[0]);
		}
		return guysList;
	}
	
	@Override
	protected void onProgressUpdate(@Nonnull List<GuyProfile>... newGuys) {
		/*
		 * Subclasses should use this method to send data to UI thread
		 */
	}

	@Override
	protected void onPostExecute(@CheckForNull List<GuyProfile> guys) {
		/*
		 * Subclasses should use this method to setup the result
		 */
	}
}
