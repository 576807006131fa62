/*
 * Loads one page of the activity feed in the background through the activity feed proxy. It uses
 * the pagination parameters given at construction and the action type from getAction(). The proxy
 * is looked up from the application's content manager in the constructor, so the application
 * instance must already exist when the task is built.
 */
package com.obreren.android.ui.tasks;

import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.activityfeed.ActivityFeedListPage;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.ActivityFeedProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.Nonnull;

/**
 * Task for loading {@link ActivityFeedListPage}.
 * 
 */
public class ActivityFeedListLoaderTask 
	extends LuluAsyncTask<Void, ActivityFeedListPage> {
	
	/* *** Fields *** */
	
	private final PaginatedGetParameters mListParams;
	private final ActivityFeedProxy mActivityFeedProxy;

	/* *** Constructor *** */
	
	public ActivityFeedListLoaderTask(@Nonnull PaginatedGetParameters listParams) {
		mListParams = listParams;
		mActivityFeedProxy = (ActivityFeedProxy) LuluApplication.get()
				.getContent(ContentManager.Content.ACTIVITY_FEED);
	}
	
	/* *** Abstract methods implementations *** */
	
	@Override
	protected ActivityFeedListPage doInBackground(LuluActivity... params) {
		// Stays null if the proxy call throws; the exception goes to handleExceptions with the
		// first activity argument.
		ActivityFeedListPage activityFeedListPage = null;
		try {
			activityFeedListPage = mActivityFeedProxy.getActivityFeedList(
					getAction(), mListParams);
		} catch (Exception e) {
			handleExceptions(e, params[0]);
		}
		return activityFeedListPage;
	}
}
