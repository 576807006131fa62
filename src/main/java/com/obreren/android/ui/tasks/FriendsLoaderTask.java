package com.obreren.android.ui.tasks;

import com.obreren.android.api.model.friend.FriendsList;
import com.obreren.android.api.model.user.FriendProfile;
import com.obreren.android.api.rest.params.FriendsListParams;
import com.obreren.android.client.content.users.FriendsProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Background task for loading the entire {@link FriendsList}.
 * 
 */
public class FriendsLoaderTask 
		extends LuluAsyncTask<List<FriendProfile>, List<FriendProfile>> {
	
	/* *** Fields *** */
	
	protected static final int PER_PAGE = 20;
	private final FriendsProxy mProxy;
	private final FriendsListParams mListParams;

	/* *** Constructor *** */
	
	public FriendsLoaderTask(FriendsProxy proxy) {
		// With no params, the loop starts from page 1 with PER_PAGE (20) friends per page.
		this(proxy, null);
	}

	/**
	 * @param proxy
	 * @param params a specific page of the list of friends
	 */
	public FriendsLoaderTask(@Nonnull FriendsProxy proxy, 
			@CheckForNull FriendsListParams params) {
		mProxy = proxy;
		mListParams = params;
	}
	
	/* *** Abstract methods implementations *** */
	
	@Override
	protected List<FriendProfile> doInBackground(LuluActivity... params) {
		// 20 is only the initial capacity; the list keeps growing across pages.
		List<FriendProfile> friendList = new ArrayList<FriendProfile>(PER_PAGE);
		try {
			FriendsListParams listParams = mListParams;
			FriendsList friendListPage;
			do {
				// Cancellation is checked before and after each blocking fetch. It returns null
				// instead of the friends gathered so far.
				if(isCancelled()){
					return null;
				}
				if(listParams == null){
					// Only the first pass can see null here, because the same params object is
					// reused for every later page.
					listParams = new FriendsListParams(PER_PAGE, 1);
				}
				friendListPage = mProxy.getFriendsList(
						getAction(), listParams);
				if(isCancelled()){
					return null;
				}
				// check that server gave us a response
				if (friendListPage == null) {
					// A missing page discards everything, even pages already sent through
					// publishProgress.
					return null;
				}
				List<FriendProfile> listPage = friendListPage.getList();
				if(listPage != null) {
					friendList.addAll(listPage);
					publishProgress(listPage);
				}
				// The loop relies on incrementPage advancing this same object. Params passed to
				// the constructor are advanced as well.
				listParams.incrementPage();
				// keep looping to load all the pages 
			} while(friendListPage.getNext() != null);
		} catch (Exception e) {
			// On an exception, the friends loaded before it are still returned rather than null.
			handleExceptions(e, params[0]);
		}
		return friendList;
	}
	
	@Override
	protected void onProgressUpdate(List<FriendProfile>... newFriends) {
		/*
		 * Subclasses should use this method to send data to UI thread
		 */
	}

	@Override
	protected void onPostExecute(List<FriendProfile> friends) {
		/*
		 * Subclasses should use this method to setup the result
		 */
	}
	
	@Override
	@OverridingMethodsMustInvokeSuper
	protected void onCancelled(){
		/*
		 * Subclasses should use this method to clean up anything eventual
		 */
	}
}
