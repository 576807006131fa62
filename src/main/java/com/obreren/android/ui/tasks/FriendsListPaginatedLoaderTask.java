/*
 * Abstract base that fetches a single page of the friends list through the friends proxy, with the
 * list parameters fixed at construction. Subclasses must implement onPostExecute to consume the
 * page. A null page there can mean the task was cancelled before the request, the request threw
 * and went to handleExceptions, or the proxy returned nothing.
 */
package com.obreren.android.ui.tasks;

import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.friend.FriendsList;
import com.obreren.android.api.rest.params.FriendsListParams;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.FriendsProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Background task for loading pages of {@link FriendsList}.
 * 
 */
public abstract class FriendsListPaginatedLoaderTask 
		extends LuluAsyncTask<Void, FriendsList> {
	
	/* *** Fields *** */
	
	private final FriendsProxy mProxy;
	private final FriendsListParams mListParams;
	
	/* *** Constructor *** */
	
	public FriendsListPaginatedLoaderTask(FriendsListParams listParams) {
		mProxy = (FriendsProxy) LuluApplication.get()
				.getContent(ContentManager.Content.FRIENDS);
		mListParams = listParams;
	}

	/* *** Abstract methods implementations *** */
	
	@Override
	protected FriendsList doInBackground(LuluActivity... params) {
		FriendsList friendPage = null;
		try {
			// Checked only once, before the request, so cancelling during the proxy call does not
			// stop it here.
			if(isCancelled()){
				friendPage = null;
			} else {
				friendPage = mProxy.getFriendsList(getAction(), mListParams);
			}
		} catch (Exception e) {
			handleExceptions(e, params[0]);
		}
		return friendPage;
	}
	
	/**
	 * Any subclass override must call super so the base cancellation handling still runs.
	 */
	@Override
	@OverridingMethodsMustInvokeSuper
	protected void onCancelled(){
		super.onCancelled();
	}

	@Override
	abstract protected void onPostExecute(FriendsList friendsPage);
}
