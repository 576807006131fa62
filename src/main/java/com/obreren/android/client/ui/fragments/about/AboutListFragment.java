/*
 * Shows a paged list of flatpages fetched in the background, followed by fixed rows (licenses, a
 * separator and one row per AboutStaticType) once no next page exists or a fetch fails. A load
 * starts from refreshList for page 1, or from onPageScrolled, which the base class calls with the
 * next page number. Each FlatpagesListLoaderTask raises the page-loading counter before it runs
 * and fetches off the UI thread. On success it hands the result to onDataUpdated, which advances
 * the current page, updates the total and appends rows. Tapping a row opens a flatpage screen, the
 * bundled licenses page or an external link, depending on the row type.
 */
package com.obreren.android.client.ui.fragments.about;

import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.github.obreren.droid_utils.content.ContentProxy.ActionType;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.flatpages.Flatpage;
import com.obreren.android.api.model.flatpages.FlatpageList;
import com.obreren.android.api.model.user.BaseUserProfile.Gender;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.FlatpageProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.LuluCommonActivity;
import com.obreren.android.client.ui.activities.about.AboutListItem;
import com.obreren.android.client.ui.activities.about.AboutListItem.FlatpageListItem;
import com.obreren.android.client.ui.activities.about.AboutListItem.LicensesListItem;
import com.obreren.android.client.ui.activities.about.AboutListItem.SeparatorListItem;
import com.obreren.android.client.ui.activities.about.AboutStaticListItem;
import com.obreren.android.client.ui.activities.about.AboutStaticListItem.AboutStaticType;
import com.obreren.android.client.ui.activities.about.FlatpageActivity;
import com.obreren.android.client.ui.adapters.about.AboutListAdapter;
import com.obreren.android.client.ui.fragments.LuluPaginatedListFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.client.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Fragment that showcases the different sections of the APP
 * 
 */
public class AboutListFragment extends LuluPaginatedListFragment {

	private static final String TAG = AboutListFragment.class.getSimpleName();

	private AboutListAdapter mAdapter;
	/**
	 * Holds only the latest loader task, because each new load replaces it; onDestroy and
	 * refreshList can therefore cancel only that one.
	 */
	private FlatpagesListLoaderTask mListLoader;

	/** The amount of items to be retrieved from the API when loading list */
	private static final int LIMIT = 10;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final LuluCommonActivity luluActivity = (LuluCommonActivity) getActivity();

		// The list stays hidden until the first result arrives. The adapter built here is attached
		// only in onDataUpdated or in the failure branch of onPostExecute.
		setListShown(false);
		mAdapter = new AboutListAdapter(luluActivity,
				new ArrayList<AboutListItem>());

		final Resources resources = getResources();
		// This loading footer marks that more pages remain; onDataUpdated removes it when the
		// response has no next page.
		setFooterProgress(R.layout.listview_loading_item);

		ListView listView = getListView();
		listView.setDivider(resources.getDrawable(R.color.divider_grey_dark));
		listView.setDividerHeight(1);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		// Only FEMALE picks the pink selector; any other value, null included, falls through to
		// blue.
		if (luluActivity.getCurrentUserGender() == Gender.FEMALE) {
			listView.setSelector(R.drawable.selectable_background_pink);
		} else {
			listView.setSelector(R.drawable.selectable_background_blue);
		}
		listView.setFadingEdgeLength(resources
				.getDimensionPixelSize(R.dimen.fading_edge_length_med));
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final AboutListItem aboutListItem = (AboutListItem) l
				.getItemAtPosition(position);
		final LuluCommonActivity activity = (LuluCommonActivity) getActivity();

		// Flatpage rows pass the page id for the target screen to load. The licenses row instead
		// passes a URL to a bundled asset, with the same title and gender extras.
		if (aboutListItem instanceof FlatpageListItem) {
			final Intent intent = new Intent(activity, FlatpageActivity.class);
			intent.putExtra("com.obreren.android.flatpages.menu_enabled", true);
			intent.putExtra("com.obreren.android.flatpages.id",
					((FlatpageListItem) aboutListItem).getFlatpage().getId());
			intent.putExtra("com.obreren.android.flatpages.title",
					aboutListItem.getItemText());
			intent.putExtra("com.obreren.android.client.ui.activities.extra_gender",
					activity.getCurrentUserGender());
			startActivity(intent);

		} else if (aboutListItem instanceof LicensesListItem) {
			final Intent intent = new Intent(activity, FlatpageActivity.class);
			intent.putExtra("com.obreren.android.flatpages.menu_enabled", true);
			intent.putExtra("com.obreren.android.flatpages.url",
					"file:///android_asset/licenses.html");
			intent.putExtra("com.obreren.android.flatpages.title",
					aboutListItem.getItemText());
			intent.putExtra("com.obreren.android.client.ui.activities.extra_gender",
					activity.getCurrentUserGender());
			startActivity(intent);

		} else if (aboutListItem instanceof AboutStaticListItem) {
			final AboutStaticListItem staticListItem = (AboutStaticListItem) aboutListItem;
			final AboutStaticType staticItemType = staticListItem.getStaticType();

			switch (staticItemType) {
				case LIKE_US_FB:
				case FOLLOW_US_TWITTER:
				case FOLLOW_US_PINTEREST:
					// The app-specific URL is tried first. Any exception from that start, such as
					// no handling app, falls back to a chooser for the plain web URL.
					try {
						/* First try to open the url using the app */
						startActivity(DroidUtils.getViewUrlIntent(
								staticItemType.getAppUrl()));
					} catch (Exception e) {
						/*
						 * If any errors occurs (for instance, no app installed)
						 * open the url with a browser
						 */
						startActivity(Intent.createChooser(DroidUtils
								.getViewUrlIntent(staticItemType.getUrl()),
								getString(R.string.complete_action)));
					}
					break;

				case FOLLOW_US_INSTAGRAM:
					// Unlike the other social rows, this intent is pinned to one package and
					// checked for a handler before it starts, instead of catching a failure.
					final Uri uri = Uri.parse("http://instagram.com/_u/exampleapp");
					final Intent instagramIntent = new Intent(Intent.ACTION_VIEW,
							uri);
					instagramIntent.setPackage("com.instagram.android");
					if (DeviceUtils.isIntentAvailable(
							getActivity(),
							instagramIntent)) {
						startActivity(instagramIntent);
					} else {
						startActivity(Intent.createChooser(DroidUtils
								.getViewUrlIntent("http://www.instagram.com/exampleapp"),
								getString(R.string.complete_action)));
					}
					break;

				default:
					break;
			}
		}
	}


	@Override
	public void onDestroy() {
		// Cancelling the pending task stops its result from being applied after teardown;
		// onPostExecute also returns early once no activity remains.
		if (mListLoader != null) {
			mListLoader.cancel(true);
		}

		super.onDestroy();
	}


	@Override
	public AboutListAdapter getListAdapter() {
		return (AboutListAdapter) super.getListAdapter();
	}


	@Override
	public void onPageScrolled(int nextPageToLoad) {
		// Asks for LIMIT items of the requested page; for example, page 3 with LIMIT 10 asks for
		// the third block of ten.
		PaginatedGetParameters params = new PaginatedGetParameters(LIMIT,
				nextPageToLoad);
		mListLoader = new FlatpagesListLoaderTask(params);
		mListLoader.luluExec(getLuluActivity());
	}


	/**
	 * Request a refresh in the data set, reloading the list from the first
	 * page.
	 */
	public void refreshList() {
		if (mListLoader != null) {
			mListLoader.cancel(true);
		}
		// All three pagination counters go back to zero. The new task's onPreExecute then raises
		// the loading counter to one before its fetch.
		resetPagination();

		if ((getCurrentPage() == getPageLoading())) {

			/* Deletes the adapter data from previous loads, if any */
			if (getListAdapter() != null) {
				// Clearing the old rows stops flatpages and fixed rows from an earlier load from
				// appearing twice.
				getListAdapter().clear();
			}
			setListShown(false);

			// A refresh always starts again from page 1.
			PaginatedGetParameters listParams = new PaginatedGetParameters(LIMIT,
					1);
			mListLoader = new FlatpagesListLoaderTask(listParams);
			mListLoader.luluExec(getLuluActivity());
		}
	}


	/**
	 * Logic to execute when receiving partial/complete new data from the API
	 * 
	 * @param flatpageList
	 *            The flatpage result set
	 */
	private void onDataUpdated(@Nonnull FlatpageList flatpageList) {
		// Returns early when canAccessViews reports the views are not usable, so the pagination
		// counters stay unchanged for this response.
		if (!canAccessViews()) {
			return;
		}

		/* Set pages from query result and initialize header */
		incrementCurrentPage();
		// MAX_VALUE is set first, so a non-numeric page count leaves the total effectively
		// unbounded; a parsed value such as "4" then replaces it.
		setTotalPages(Integer.MAX_VALUE);
		try {
			int total = Integer.parseInt(flatpageList.getPages());
			setTotalPages(total);
		} catch (NumberFormatException e) {
			LogUtils.logException(TAG,
					"error when trying to parse about list total", e);
		}

		/* Sets the list adapter the first time we load flatpage data */
		if (getListAdapter() == null) {
			// The adapter is attached lazily on the first response, so the list has no adapter
			// while the first page loads.
			setListAdapter(mAdapter);
		}

		/* Add the new elements to the adapter */
		List<AboutListItem> aboutListItems = new ArrayList<AboutListItem>();
		for (Flatpage flatpage : flatpageList.getList()) {
			aboutListItems.add(new FlatpageListItem(flatpage));
		}

		/*
		 * If there are not remaining pages, then add the static items as well
		 */
		if (flatpageList.getNext() == null) {
			// A null next link means this is the final page, so the footer progress is dropped and
			// the fixed rows are appended after the last flatpages.
			removeFooterProgress();

			aboutListItems.add(new LicensesListItem());

			aboutListItems.add(new SeparatorListItem(R.string.about_love_lulu,
					getSeparatorTextColorId()));

			// Adds one row per AboutStaticType constant, in declaration order.
			for (AboutStaticType aboutStaticType : AboutStaticType.values()) {
				aboutListItems.add(new AboutStaticListItem(aboutStaticType));
			}
		}
		// The flatpage rows and any fixed rows are appended together in a single call.
		mAdapter.addAllElements(aboutListItems);
		/*
		 * Notifies the data set update and displays the list
		 */
		setListShown(true);
	}


	/**
	 * The task that fetches the list from the API
	 * 
	 */
	protected class FlatpagesListLoaderTask extends
			LuluAsyncTask<Void, FlatpageList> {

		private final PaginatedGetParameters mListParams;

		/**
		 * The proxy is looked up when the task is constructed, which happens on the UI thread in
		 * onPageScrolled or refreshList.
		 */
		private final FlatpageProxy mAboutProxy = (FlatpageProxy) AboutListFragment.this
				.getContent(ContentManager.Content.FLATPAGE);


		public FlatpagesListLoaderTask(
				@Nonnull PaginatedGetParameters listParams) {
			mListParams = listParams;
		}


		@Override
		protected void onPreExecute() {
			// Raising the loading counter before the fetch marks a page as pending. The counters
			// match again only after onDataUpdated advances the current page.
			super.onPreExecute();
			/* Notifies the client that a page is being loaded */
			incrementPageLoading();
		}


		@Override
		protected FlatpageList doInBackground(LuluActivity... params) {
			FlatpageList flatpageList = null;
			try {
				// This runs on the background thread. Any exception goes to handleExceptions with
				// the first activity argument, and null is returned instead of a list.
				flatpageList = mAboutProxy.getFlatpageList(ActionType.NORMAL,
						mListParams);
			} catch (Exception e) {
				handleExceptions(e, params[0]);
			}
			return flatpageList;
		}


		@Override
		protected void onPostExecute(@CheckForNull FlatpageList flatpageList) {

			/* Check whether the activity is still alive */
			final LuluActivity luluActivity = AboutListFragment.this.getLuluActivity();
			// A null activity means the fragment has been detached, so the result is dropped
			// without touching views.
			if (luluActivity == null) {
				return;
			}

			// A null result means the fetch failed. The fixed rows are still shown so the screen
			// is not empty, and a connection-error toast follows.
			if (flatpageList == null) {

				/* Sets the list adapter */
				if (getListAdapter() == null) {
					setListAdapter(mAdapter);
				}

				/* Add the static items */
				List<AboutListItem> aboutListItems = new ArrayList<AboutListItem>();
				aboutListItems.add(new LicensesListItem());

				aboutListItems.add(new SeparatorListItem(
						R.string.about_love_lulu,
						getSeparatorTextColorId()));
				for (AboutStaticType aboutStaticType : AboutStaticType.values()) {
					aboutListItems.add(new AboutStaticListItem(aboutStaticType));
				}
				mAdapter.addAllElements(aboutListItems);

				/* Shows the list adapter (and thus removes the progress bar) */
				setListShown(true);
				Toast.makeText(
						luluActivity,
						getString(R.string.connection_error_dialog_subtitle),
						Toast.LENGTH_SHORT).show();

			} else {

				/* Successfully got a flatpage list from the API */
				onDataUpdated(flatpageList);
			}
		}
	}


	/**
	 * Returns the resource id for the list separator text color
	 * 
	 * @return The resource id
	 */
	private int getSeparatorTextColorId() {
		// FEMALE gives pink and any other value gives blue, matching the selector chosen in
		// onActivityCreated.
		return ((LuluCommonActivity) getLuluActivity())
				.getCurrentUserGender() == Gender.FEMALE ?
				R.color.pink : R.color.blue;
	}
}
