/*
 * Searches for guys as the user types. Each query first filters the adapter's current items, and a
 * query of three or more letters also starts a delayed background search whose result pages are
 * pushed through the same filter. One Handler schedules the delayed search start, the empty view
 * and the footer progress removal, and cancelling a search clears all three. The runnables and the
 * task callbacks read mLuluSearchTask's status before changing the empty view or progress.
 * Clicking a result opens a review or profile screen, chosen by an extra on the hosting activity's
 * intent.
 */
package com.obreren.android.ui.fragments.wikidate;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.GuysList;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.SearchActivityManagerInterface;
import com.obreren.android.client.ui.fragments.LuluPaginatedListFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;
import com.obreren.android.ui.activities.wikidate.GuyReviewActivity;
import com.obreren.android.ui.adapters.wikidate.WikidateGuysSearchAdapter;
import com.obreren.android.ui.tasks.LuluGuysSearchCachedLoaderTask;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class WikidateGuysSearchFragment extends LuluPaginatedListFragment
implements SearchActivityManagerInterface.SearchModuleInterface {
	private static final String TAG = WikidateGuysSearchFragment.class.getSimpleName();
	/**
	 * Query lengths (after trimming) that decide the path: with 1 or 2 letters only the adapter's
	 * filter runs; with 3 or more a background search starts too.
	 */
	private static final int MIN_LULU_SEARCH_LETTERS = 3;
	private static final int MIN_FB_SEARCH_LETTERS = 1;
	/**
	 * Delays in milliseconds. The empty view delay (800) is longer than the search start delay
	 * (500), so the background task already exists when the empty-view check first runs.
	 */
	private static final long SEARCH_START_DELAY = 500;
	private static final int SEARCH_MAX_PAGES = 4;
	private static final long REMOVE_PROGRESS_DELAY = 800;
	private static final long EMPTY_VIEW_DELAY = 800;

	/**
	 * Type of actions for which a guy can be searched.
	 *
	 */
	public enum GuysSearchAction {
		PROFILE,
		REVIEW
	}

	private final LuluAsyncTasksManager mTasksManager = new LuluAsyncTasksManager();

	private GuysProxy mGuysProxy;
	private WikidateGuysSearchAdapter<GuyProfile> mAdapter;

	private TextView mEmptyTextView;

	// Used to handle Lulu's search task and its loading icon
	private View mProgressView;
	private final Handler mSearchHandler = new Handler();

	/**
	 * Handed to each search task as its list cache. It is cleared only in onDestroy, so it
	 * outlives individual tasks and view recreation.
	 */
	private final ConcurrentMap<String, GuysList> mRequestListsCache =
			new ConcurrentHashMap<>(16, 0.75f, 2);

	// Used to close the keyboard
	private @CheckForNull IBinder mSearchViewToken;

	/**
	 * Newest search task, or null between cancelling the old one and starting the new one. The
	 * runnables and onCancelled compare against it, so older tasks do not change the UI.
	 */
	private @CheckForNull LuluGuysSearchTask mLuluSearchTask;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.list, null);
		final ListView listView = (ListView) rootView.findViewById(android.R.id.list);
		// Set a nice grey divider between the users
		listView.setDivider(getResources().getDrawable(R.color.lightest_gray));
		listView.setDividerHeight(1);
		listView.setFooterDividersEnabled(false);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mGuysProxy = (GuysProxy) getContent(ContentManager.Content.GUYS);

		mAdapter = new WikidateGuysSearchAdapter<>(getLuluActivity());
		mAdapter.setOnAdapterPopulatedListener(this);
		final LayoutInflater inflater = getLayoutInflater();

		// Adds the empty view
		final View emptyView = inflater.inflate(R.layout.search_adapter_empty_item, null);
		mEmptyTextView = (TextView) emptyView.findViewById(R.id.empty_text);
		mEmptyTextView.setText(R.string.wikidate_search_initial);
		final ViewGroup.LayoutParams listParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Registers the empty view with its layout params, then shows it with the initial hint
		// before any query is typed.
		setEmptyAdapterView(emptyView, listParams);
		setEmptyAdapterView(true);

		// Adds required views to display the progress
		mProgressView = inflater.inflate(R.layout.progress_indicator_transparent, null);
		// The footer is added once but stays invisible until a search starts.
		setFooterProgress(mProgressView);
		showFooterProgress(false);
		addFooterProgress();

		setListAdapter(mAdapter);
	}

	@Override
	public void onDestroyView() {
		// Clean up
		mAdapter.clear();
		setListAdapter(null);
		removeFooterProgress();

		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// Pending handler callbacks and the running task are stopped before the cache they use is
		// cleared.
		cancelLuluSearch();
		mTasksManager.cancelAllTasks(true);
		// Clear caches

		mRequestListsCache.clear();

		final LuluActivity activity = getLuluActivity();
		if (activity != null) {
			activity.forceHideIndeterminateProgress();
		}

		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		final GuyProfile profile = (GuyProfile) l.getAdapter().getItem(position);
		// instanceof also rejects a null item, so nothing opens for it.
		if (profile instanceof GuyProfile) {
			onGuyProfileLoaded(profile);
			final LuluTrackingEvent event = LuluTrackingEvent.createEvent("Page Actioned");
			event.addProperty("Q: Action Type", "Search Result Actioned").prepare();
		}
	}

	public void onGuyProfileLoaded(@Nonnull final GuyProfile guy) {
		final LuluActivity activity = getLuluActivity();
		if (activity != null) {
			hideSoftKeyboard(mSearchViewToken);

			final Intent profileIntent;
			// REVIEW opens the review screen; PROFILE and any other value open the profile screen
			// with an entry-point extra. Both intents then get the guy id.
			switch (getSearchAction()) {
				case REVIEW:
					profileIntent = new Intent(activity, GuyReviewActivity.class);
					break;
				case PROFILE:
				default:
					profileIntent = new Intent(activity, GuyProfileActivity.class);
					profileIntent.putExtra("com.obreren.android.wikidate.entry_point", "Search");
					break;
			}

			profileIntent.putExtra("com.obreren.android.wikidate.guy_id", guy.getId());
			startActivity(profileIntent);
		}
	}

	private GuysSearchAction getSearchAction() {
		final Activity activity = getActivity();
		final Intent data = activity.getIntent();
		GuysSearchAction action = (GuysSearchAction) data.getSerializableExtra(
				"com.obreren.android.wikidate.search_action");
		// A missing extra falls back to PROFILE.
		if (action == null) {
			action = GuysSearchAction.PROFILE;
		}
		return action;
	}

	@Override
	public void onAdapterEmpty() {
		postDelayedEmptyView();
	}

	@Override
	public void onAdapterPopulated() {
		super.onAdapterPopulated();
		postDelayedRemoveProgress();
	}

	@Override
	public void onSearchExpanded(@CheckForNull IBinder windowToken) {
		mSearchViewToken = windowToken;
	}

	@Override
	public void search(@Nonnull String queryText) {
		// Lengths are measured after trimming; for example "  ab " becomes "ab", length 2, so only
		// the adapter's filter runs.
		queryText = queryText.trim();

		// Queries that arrive before onActivityCreated builds the adapter, or while the fragment
		// is hidden, are dropped.
		if (!isVisible() || mAdapter == null) {
			// Not ready
			return;
		}

		// Cancel previous searches
		cancelLuluSearch();

		final int queryTextLength = queryText.length();

		// An empty query resets the filter with null and shows the initial hint instead of the "no
		// results" text.
		if (queryTextLength < MIN_FB_SEARCH_LETTERS) {
			mAdapter.getFilter().filter(null);
			mEmptyTextView.setText(R.string.wikidate_search_initial);
			setEmptyAdapterView(true);
		} else {
			setEmptyAdapterView(false);
			mEmptyTextView.setText(R.string.wikidate_search_empty);

			// A 3+ letter query schedules a background search.
			if (queryTextLength >= MIN_LULU_SEARCH_LETTERS) {
				searchLuluGuys(queryText);
			} else {
				showFooterProgress(false);
				// Force to display a empty message if adapter doesn't have
				// any item on it, if it has delay the display of that message
				postDelayedEmptyView();
			}

			// Filtering runs in both non-empty branches, so suggestions appear at once, before any
			// background result.
			mAdapter.getFilter().filter(queryText);
		}
	}

	@Override
	public void searchSubmit(@CheckForNull String queryText) {
		hideSoftKeyboard(mSearchViewToken);
	}

	/**
	 * INVISIBLE rather than GONE, so the footer keeps its height when hidden.
	 */
	private void showFooterProgress(boolean show){
		if (show) {
			mProgressView.setVisibility(View.VISIBLE);
		} else {
			mProgressView.setVisibility(View.INVISIBLE);
		}
	}

	private void searchLuluGuys(@Nonnull final String trimmedText) {
		// Removes every pending handler callback and cancels the old task. Nulling the field makes
		// onCancelled of that old task skip its UI change, because it no longer equals
		// mLuluSearchTask.
		cancelLuluSearch();
		mLuluSearchTask = null;

		// Display progress when a new task is about to start
		showFooterProgress(true);

		// Run the new search task with a little delay
		mSearchHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				final LuluActivity activity = getLuluActivity();
				// The task is created only when the delay ends and the activity is still alive.
				// Retyping within 500 ms cancels this runnable through cancelLuluSearch, so only
				// the last query is searched.
				if ((activity != null) && !activity.isFinishing()) {
					mLuluSearchTask = new LuluGuysSearchTask(trimmedText);
					mTasksManager.addAndExecute(mLuluSearchTask, activity);
				}
			}
		}, SEARCH_START_DELAY);

		// Show the empty view later if nothing has been found
		postDelayedEmptyView();
	}

	private void postDelayedEmptyView(){
		// postDelayed does not replace an earlier post of the same runnable. Several checks can be
		// queued, and each one rechecks the state when it runs.
		mSearchHandler.postDelayed(mShowEmptyViewRunnable, EMPTY_VIEW_DELAY);
	}

	private void postDelayedRemoveProgress(){
		mSearchHandler.postDelayed(mRemoveProgressRunnable, REMOVE_PROGRESS_DELAY);
	}

	private void cancelLuluSearch() {
		// A null token removes all of this handler's callbacks: the delayed task start, the
		// empty-view checks and the progress removals.
		mSearchHandler.removeCallbacksAndMessages(null);

		if (mLuluSearchTask != null) {
			mLuluSearchTask.cancel(true);
		}
	}

	private final Runnable mShowEmptyViewRunnable = new Runnable() {
		@Override
		public void run() {
			// Runs only when the adapter has no items. The empty view is then shown only if no
			// task exists or the task is neither pending nor running. For example, with the task
			// still loading at 800 ms, the view stays hidden and onPostExecute decides later.
			if (mAdapter.getCount() == 0) {
				// If adapter is empty, show the empty view only when no task is running
				final AsyncTask.Status luluSearchStatus = mLuluSearchTask != null ?
						mLuluSearchTask.getStatus() : null;
						if (luluSearchStatus == null || (luluSearchStatus != AsyncTask.Status.RUNNING
								&& luluSearchStatus != AsyncTask.Status.PENDING)) {
							setEmptyAdapterView(true);
						}
			}
		}
	};

	private final Runnable mRemoveProgressRunnable = new Runnable() {
		@Override
		public void run() {
			// Several results callbacks can arrive while a search is still paging, so progress is
			// hidden only once the current task has stopped.
			final AsyncTask.Status luluSearchStatus = mLuluSearchTask != null ?
					mLuluSearchTask.getStatus() : null;
					if (luluSearchStatus == null || (luluSearchStatus != AsyncTask.Status.RUNNING
							&& luluSearchStatus != AsyncTask.Status.PENDING)) {
						// Remove progress only if tasks are not running now
						// (because multiple tasks can be launched)
						showFooterProgress(false);
					}
		}
	};

	/**
	 * Passes the fragment's proxy, the shared cache, the query, 20, the page limit of 4 and the
	 * two delays below to the base loader task.
	 */
	private class LuluGuysSearchTask extends LuluGuysSearchCachedLoaderTask {
		private static final long SEARCH_FIRST_PAGE_DELAY = 300;
		private static final long SEARCH_DELAY_PAGES = 700;

		/**
		 * {@inheritDoc}
		 * <br><em>Creates and executes a LuluLoaderTask for searching users with the given query
		 * text, using default search parameters.</em>
		 */
		public LuluGuysSearchTask(@Nonnull final String queryText) {
			super(mGuysProxy,
					mRequestListsCache,
					queryText,
					20,
					SEARCH_MAX_PAGES,
					SEARCH_FIRST_PAGE_DELAY,
					SEARCH_DELAY_PAGES);
		}

		@Override
		protected void onPreExecute() {
			// Hides any empty view still showing from a previous query once the background search
			// starts.
			setEmptyAdapterView(false);
		}

		@Override
		protected void onProgressUpdate(List<GuyProfile>... values) {
			final Activity activity = getActivity();
			if (!isCancelled() && activity != null && !activity.isFinishing()) {
				// MUST filter the results on the main thread
				final List<GuyProfile> guysPage = values[0];
				mAdapter.getFilter().filter(mQueryText, guysPage);
			}
		}

		@Override
		protected void onCancelled() {
			final Activity activity = getActivity();
			// The identity check stops a cancelled older task from hiding the progress footer of a
			// newer search.
			if (activity != null && !activity.isFinishing() && mLuluSearchTask == this) {
				showFooterProgress(false);
			}
		}

		@Override
		protected void onPostExecute(List<GuyProfile> results) {
			final Activity activity = getActivity();
			if (activity != null && !activity.isFinishing()) {
				// With results, the empty view shows only if both the search and the local
				// suggestions are empty. A null result shows it only when the adapter is empty.
				if (results != null) {
					final int resultsSize = results.size();
					// Show empty layout only if the search hasn't returned any
					// result and if there's no suggestion from the Adapter
					setEmptyAdapterView(resultsSize == 0 && mAdapter.getCount() == 0);

					final LuluTrackingEvent event = LuluTrackingEvent.createEvent("Page Actioned");
					event.addProperty("Q: Action Type", "Search for a guy").prepare();
				} else {
					// Something gone wrong when loading but only notify the
					// User if the Adapter is empty
					setEmptyAdapterView(mAdapter.getCount() == 0);
				}

				// The footer is hidden after any completion, with or without results.
				showFooterProgress(false);
			}
		}
	}
}
