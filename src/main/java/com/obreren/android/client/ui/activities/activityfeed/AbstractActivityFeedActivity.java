package com.obreren.android.client.ui.activities.activityfeed;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.obreren.android.R;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.notifications.NotificationAction;
import com.obreren.android.client.notifications.badges.ActivityFeedBadgesManager;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.activityfeed.AbstractActivityFeedListFragment;

import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Hosts the feed list fragment supplied by the subclass, loads its first page and drives the
 * progress indicator on the refresh menu item.
 */
public abstract class AbstractActivityFeedActivity
	extends	LuluActivity
	implements AbstractActivityFeedListFragment.ActivityFeedLoadListener,
	AbstractActivityFeedListFragment.ActivityFeedDeleteListener {
	
	private AbstractActivityFeedListFragment mActivityFeedListFragment;
		
	/**
	 * We keep reference to refresh menu item to start/stop the progress indicator
	 */
	private MenuItem mRefreshMenuItem;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (getCurrentUserGender() == BaseUserProfile.Gender.FEMALE) {
			mActionBar.setIcon(R.drawable.ll_actionbar_logo);
		} else {
			mActionBar.setIcon(R.drawable.ld_actionbar_icon);
		}
		
		mActionBar.setTitle(R.string.menu_notification_center);
		mActionBar.setDisplayHomeAsUpEnabled(false);
				
		setContentView(R.layout.activity_feed_activity_layout);
		
		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		
		mActivityFeedListFragment = getActivityFeedListFragment();
		// Add the List fragment to the layout container
		fragmentTransaction.replace(R.id.activityFeedListFragment_container, 
				mActivityFeedListFragment, AbstractActivityFeedListFragment.TAG);
		fragmentTransaction.commit();
		// Runs the replace now so the fragment is already added when onResume calls loadData,
		// which skips loading while isAdded() is false.
		getSupportFragmentManager().executePendingTransactions();
	}
	
	@Override
	protected void onDestroy() {
		// Pending feed tasks are cancelled before the activity is torn down.
		mTasksManager.cancelAllTasks(true);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// We force refresh on resume
		loadData(true);
		// This does nothing if the options menu hasn't been created yet, because mRefreshMenuItem
		// is still null.
		showActionBarProgress(true);
	}
	
	@Override
	public void onSuccessfulLogin() {
		// Just load data, without forcing refresh
		loadData(false);
	}
	
	@Override
	public boolean onNotificationReceived(NotificationAction action) {
		loadData(true);
		// Just refresh in case of new events/position clear, etc.
		return super.onNotificationReceived(action);
	}
	
	/**
	 * Cancels pending tasks and loads the first page of the feed
	 */
	private void loadData(boolean forceRefresh) {
		// Cancelling first keeps an older load from overlapping the new one.
		mTasksManager.cancelAllTasks(true);

		if (mActivityFeedListFragment.isAdded()) {
			// Always the first page of the feed; later pages are not requested here.
			PaginatedGetParameters params = 
					new PaginatedGetParameters(20, 1);
			
			// Load data
			mActivityFeedListFragment.loadData(params, this,forceRefresh);
		}
	}
	
	/*
	 * ACTIONBAR IMPLEMENTATION
	 */
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_feed, menu);
		// The refresh entry must stay the first item in R.menu.activity_feed, or the progress
		// indicator ends up on a different item.
		mRefreshMenuItem = menu.getItem(0);
		return true;
	}
	
	@Override
	@OverridingMethodsMustInvokeSuper
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_refresh:
				loadData(true /*forceRefresh*/);
				showActionBarProgress(true);
				break;
			default:
				break;
		}
		// super runs for every item, including a handled refresh, and its return value is passed
		// on.
		return super.onOptionsItemSelected(item);
	}
	
	private void showActionBarProgress(boolean show) {
		if (mRefreshMenuItem != null) {
			if (show) {
				mRefreshMenuItem.setActionView(
					R.layout.actionbar_refresh_progress);
				mRefreshMenuItem.expandActionView();
			} else {
				mRefreshMenuItem.setActionView(null);
				mRefreshMenuItem.collapseActionView();
			}
		}
	}
	
	/*
	 * LISTENER METHODS
	 */
	
	@Override
	public void onDataLoaded(boolean successful) {
		// Runs whether or not the load succeeded, so feed items are marked read even after a
		// failed load.
		showActionBarProgress(false);
		// Mark all events as read
		ActivityFeedBadgesManager.get().markActivityFeedItemsRead();
	}
	
	@Override
	public void onDeleteStarted() {
		showActionBarProgress(true);
	}
	
	/**
	 * The reload runs even after a failed delete, and the progress stays visible until
	 * onDataLoaded hides it.
	 */
	@Override
	public void onDeleteCompleted(boolean successful) {
		// Reload the data
		loadData(true /*force refresh*/);
		// Keep on a progress
		showActionBarProgress(true);
	}
	
	/*
	 * ABSTRACT METHODS
	 */
	
	/**
	 * The adapted activity feed list fragment
	 * @return - the fragment instance
	 */
	protected abstract AbstractActivityFeedListFragment 
		getActivityFeedListFragment();

}
