package com.obreren.android.ui.tasks;

import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.activityfeed.ActivityFeedList;
import com.obreren.android.api.model.activityfeed.ActivityFeedsReadPayload;
import com.obreren.android.api.rest.girls.ActivityFeedPutRequest;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.Nonnull;

/**
 * {@link LuluAsyncTask} for marking activity feed items as "read" on
 * remote server.
 * 
 */
public class MarkActivityFeedItemsReadTask 
	extends LuluAsyncTask<Void, ActivityFeedList> {
	
	/* *** Fields *** */
	
	private final ActivityFeedsReadPayload mPayload;
	private final ContentLoader.RequestHandler mRequestHandler;

	/* *** Constructors *** */
	
	/**
	 * @param payload a payload with all the feed items that having to 
	 * be marked as read
	 */
	public MarkActivityFeedItemsReadTask(@Nonnull ActivityFeedsReadPayload payload) {
		this.mPayload = payload;
		// The request handler is fetched once, when the task is built.
		this.mRequestHandler = LuluApplication.get().getRequestHandler();
	}

	@Override
	protected ActivityFeedList doInBackground(LuluActivity... params) {
		// The request is built outside the try, so an exception from its constructor is not passed
		// to handleExceptions.
		final ActivityFeedPutRequest request = new ActivityFeedPutRequest(mPayload);
		ActivityFeedList activityFeedList = null;
		try{
			// The server response is read as an ActivityFeedList. It stays null if the request
			// fails, and the error goes to handleExceptions with the first activity argument.
			activityFeedList = 
					mRequestHandler.execRequest(request);
		} catch (Exception e){
			handleExceptions(e, params[0]);
		}
		return activityFeedList;
	}
}
