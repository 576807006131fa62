package com.obreren.android.ui.fragments.wikidate;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.facebook.model.FacebookCollege;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.CardSorting;
import com.obreren.android.api.rest.params.GuysListParams;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.activities.SearchActivityManagerInterface;
import com.obreren.android.client.ui.activities.SearchActivityManagerSherlock;
import com.obreren.android.client.ui.fragments.LuluPaginatedListFragment;
import com.obreren.android.client.ui.widgets.SwipeRefreshLayoutWithList;
import com.obreren.android.client.utils.WikidateUtils;
import com.obreren.android.dialogs.AgeOptionsDialog;
import com.obreren.android.tracking.WikidateTracking;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;
import com.obreren.android.ui.activities.wikidate.GuyReviewActivity;
import com.obreren.android.ui.adapters.wikidate.DashboardBandsAdapter;
import com.obreren.android.ui.fragments.LuluStyledDialogFragment;
import com.obreren.android.ui.fragments.search.GuySearchAutoCompleteListFragment;
import com.obreren.android.ui.fragments.search.GuySearchListFragment;
import com.obreren.android.users.GuysManager;
import com.obreren.android.wikidate.CardViewEmptyDialogUtils;
import com.obreren.android.wikidate.DashboardAbstractPagedUIBuilder;
import com.obreren.android.wikidate.DashboardUIElements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * Displays the Dashboard bands as a paginated list, with filtering and
 * search of guys and colleges.
 */
public final class DashboardBandsFragment extends LuluPaginatedListFragment
        implements GuysManager.GuysManagerWrapper, View.OnClickListener,
        SearchView.OnQueryTextListener {

	public static final String TAG = DashboardBandsFragment.class
	        .getSimpleName();
	private GuysManager mGuysManager;

	@GuardedBy("this")
	private volatile DashboardAbstractPagedUIBuilder mDashboardBuilder;

	/**
	 * The currently selected available sorting values for the adapter. Call
	 * loadGuysList, to initialize.
	 */
	private CardSorting mCardSorting;

	/**
	 * Spinner to allow the user to select the card item sorting values for the
	 * current list
	 */
	private Spinner mGuysFilter;

	/**
	 * Swipe down to request a list refresh
	 */
	private SwipeRefreshLayoutWithList mSwipeLayout;

	/**
	 * The list of types of sorting of the list
	 */
	private final List<CardSorting> mCardSortingList = CardSorting
	        .getDefaultSortingValues();

	/**
	 * The progress view at the bottom of the list, displayed when more items
	 * are being loaded.
	 */
	private View mProgressView;

	/**
	 * Container of the guys search fragments.
	 */
	private View mGuysSearchRoot;

	/**
	 * Container of the {@link CollegeSearchFragment}.
	 */
	private View mCollegesSearchRoot;

	/**
	 * Contains the list of colleges to search from.
	 */
	private CollegeSearchFragment mCollegeSearchFragment;

	/**
	 * Contains the list of auto complete completions for the user search
	 * terms.
	 */
	private GuySearchAutoCompleteListFragment mGuysSearchAutoCompleteFragment;
	/**
	 * Contains the list of search match guys from the auto-complete span.
	 */
	private GuySearchListFragment mGuysSearchListFragment;

	/**
	 * The entry point for college searching (from the spinner)
	 */
	private SearchView mCollegesSearchView;

	private SearchActivityManagerInterface mCollegeSearchManager;

	/**
	 * Entry point for search mode for the bands list.
	 */
	private SearchView mGuysSearchView;

	/**
	 * Container of the filter options displayed to the user.
	 */
	private View mFilterTextRoot;

	/**
	 * Displays the selected filter to the user. For example: 'Age 25-30' or
	 * 'Brown University'.
	 */
	private TextView mFilterText;

	/**
	 * When the CollegeSearch filter is selected. this indicates the selected
	 * college. Null otherwise.
	 */
	private FacebookCollege mFBCollege;

	/**
	 * Keeps track of the currently loaded page
	 */
	private int mCurrentPage = 0;

	/*
	 * ********************************************************************** *
	 * * Lifecycle Methods * *
	 */

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Guys proxy
		final GuysProxy guysProxy = (GuysProxy) getContent(ContentManager.Content.GUYS);
		// Creates the wrapper for guys API calls.
		mGuysManager = new GuysManager(this, guysProxy);
		// Dashboard bands UI elements builder
		mDashboardBuilder = new DashboardAbstractPagedUIBuilder();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
	        final ViewGroup container, final Bundle savedInstanceState) {
		final View layout = inflater.inflate(R.layout.wikidate_dashboard_list,
		        null);

		// Swipe to refresh layout
		mSwipeLayout = (SwipeRefreshLayoutWithList) layout
		        .findViewById(R.id.swipe_container);
		// Filter spinner
		mGuysFilter = (Spinner) layout.findViewById(R.id.guys_category);
		// Guys and college search views.
		mGuysSearchView = (SearchView) layout.findViewById(R.id.searchGuys);
		mCollegesSearchView = (SearchView) layout
		        .findViewById(R.id.searchColleges);

		// Layout with search list results
		mGuysSearchRoot = layout.findViewById(R.id.search_fragment_container);
		mCollegesSearchRoot = layout.findViewById(R.id.college_list_fragment);

		mFilterTextRoot = layout.findViewById(R.id.filter_text_root);
		mFilterText = (TextView) layout.findViewById(R.id.filterText);

		// Titles are built in the same order as mCardSortingList, so a spinner position indexes
		// mCardSortingList directly in onItemSelected and launchBandAction.
		final String[] strings = new String[mCardSortingList.size()];
		// Spinner titles for each available sorting
		int i = 0;
		for (final CardSorting sorting : mCardSortingList) {
			strings[i] = getString(WikidateUtils.getSortingTitle(sorting));
			i++;
		}
		final List<String> spinnerArray = new ArrayList<String>();
		spinnerArray.addAll(Arrays.asList(strings));

		final ArrayAdapter<String> filteringOptionsAdapter = new ArrayAdapter<String>(
		        getActivity(), android.R.layout.simple_spinner_item,
		        spinnerArray);
		filteringOptionsAdapter
		        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mGuysFilter.setAdapter(filteringOptionsAdapter);

		mGuysSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				setFilterViewVisible();
				// Returning false lets SearchView finish its own close handling after the filter
				// view is restored.
				return false;
			}
		});

		mGuysSearchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				setGuysSearchVisible();
			}
		});
		// The search view may grow to the full screen width while expanded.
		mGuysSearchView.setMaxWidth(getLuluActivity().getScreenWidthInPixels());
		mGuysSearchView.setOnQueryTextListener(this);

		mCollegesSearchView
		        .setMaxWidth(getLuluActivity().getScreenWidthInPixels());
		mCollegesSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				setFilterViewVisible();
				return false;
			}
		});
		
		mGuysSearchAutoCompleteFragment = GuySearchAutoCompleteListFragment
		        .newInstance(this, false);
		getActivity().getSupportFragmentManager().beginTransaction()
		        .replace(R.id.search_fragment_container, mGuysSearchAutoCompleteFragment)
		        .commit();

		mCollegeSearchFragment = CollegeSearchFragment
		        .newInstance(this);
		
		getActivity().getSupportFragmentManager().beginTransaction()
		        .replace(R.id.college_list_fragment, mCollegeSearchFragment)
		        .commit();
		
		mCollegeSearchManager = new SearchActivityManagerSherlock(
		        (LuluBaseActivity) getActivity(), mCollegeSearchFragment,
		        true, mCollegesSearchView);
		
		mFilterTextRoot.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				mGuysFilter.getOnItemSelectedListener().onItemSelected(mGuysFilter,
				        mGuysFilter.getSelectedView(),
				        mGuysFilter.getSelectedItemPosition(),
				        mGuysFilter.getSelectedItemId());
			}
		});
		return layout;
	}
	
	public void onAutoCompleteTermSelected(final String autoCompleteTerm) {
		if (!mGuysSearchView.getQuery().toString().equals(autoCompleteTerm)) {
			// The listener is detached while the query is set from code, so this change does not
			// reach onQueryTextChange and start another auto-complete lookup for the term just
			// chosen.
			mGuysSearchView.setOnQueryTextListener(null);
			// Update the submitted search term
			mGuysSearchView.setQuery(autoCompleteTerm, false);
			mGuysSearchView.setOnQueryTextListener(this);
		}
		
		// Hide the keyboard
		getLuluActivity().forceSoftInputHide();
		
		mGuysSearchListFragment = GuySearchListFragment.newInstance(autoCompleteTerm);
		
		getActivity().getSupportFragmentManager().beginTransaction()
        	.hide(mGuysSearchAutoCompleteFragment)
        	.add(R.id.search_fragment_container, mGuysSearchListFragment)
        	.commit();
	}

	@Override
	public DashboardBandsAdapter getListAdapter() {
		return (DashboardBandsAdapter) super.getListAdapter();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final ListView listView = getListView();
		final Resources res = getResources();
		setNotifyOnFling(false);

		mProgressView = getLayoutInflater().inflate(
		        R.layout.progress_indicator_transparent, null);
		setFooterProgress(mProgressView);

		// Indeterminate progress bar will be added as the footer view
		addFooterProgress();
		setSupportListFriction(0.024F);
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		// Transparent divider
		listView.setDivider(res.getDrawable(android.R.color.transparent));
		listView.setDividerHeight(res
		        .getDimensionPixelSize(R.dimen.padding_xsmall));
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		listView.setDrawingCacheEnabled(false);

		// Initializes the adapter
		if (getListAdapter() == null) {
			final DashboardBandsAdapter adapter = new DashboardBandsAdapter(
			        getLuluActivity(), new ArrayList<>());
			adapter.setOnBandClickListener(this);
			// Spacer header row at the top of the list
	        View view = new View(getLuluActivity());
	        int padding = getResources().getDimensionPixelSize(
	                R.dimen.padding_xxsmall);
	        AbsListView.LayoutParams params = 
	                new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding);
	        view.setLayoutParams(params);
	        listView.addHeaderView(view, null, false);
			setListAdapter(adapter);
		}

		mGuysFilter
		        .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			        @Override
			        public void onItemSelected(final AdapterView<?> parent,
			                final View view, final int position, final long id) {
			        	// The filter text is hidden on every selection; the college and age
			        	// handlers show it again once a choice is made.
			        	mFilterTextRoot.setVisibility(View.GONE);
				        final CardSorting sorting = mCardSortingList
				                .get(position);
				        LuluTrackingEvent
				                .createActionEvent("Change Guy Filter")
				                .prepare();
				        LuluTrackingEvent
				                .createDisplayEvent("Filter")
				                .addProperty("Q: Filter Type",
				                        WikidateUtils.getSortingTitle(sorting))
				                .prepare();
				        // College filter?
				        if (sorting.equals(CardSorting.COLLEGE)) {
					        setCollegesSearchVisible();
					        // Age filter?
				        } else if (sorting.equals(CardSorting.AGE_RANGE_1)) {
					        showAgeOptions();
				        } else {
					        loadGuysList(mCardSortingList.get(position));
				        }
			        }

			        @Override
			        public void onNothingSelected(final AdapterView<?> parent) {
				        // Nothing to do
			        }
		        });
		// Selecting the first entry runs the listener above, which starts the first load through
		// loadGuysList, unless that entry is COLLEGE or AGE_RANGE_1.
		mGuysFilter.setSelection(0);

		// Setting the list to the swipe layout
		mSwipeLayout.setListView(listView);
		mSwipeLayout.setColorScheme(
		        R.color.pink,
		        R.color.blue,
		        R.color.pink_notification,
		        R.color.light_blue);
		mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh list item
				refreshGuysList();
			}
		});
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode,
	        final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		/*
		 * Updates the dashboard list item if the user has changed its card view
		 * profile
		 */
			case 211:
				// 211 is the request code used when a guy profile is opened from a band. A result
				// is applied only when the profile screen reports a change.
				if (data != null
				        && data.getBooleanExtra(
				                "com.obreren.android.wikidate.profile_changed",
				                false)) {
					final String model = data
					        .getStringExtra("com.obreren.android.wikidate.guy_profile");
					final GuyProfile profile = JsonModel.parseFromString(model,
					        GuyProfile.class);
					// Update adapter
					if (profile != null
					        && mDashboardBuilder.updateGuyProfile(profile)) {
						notifyAdapterDataChanged();
					} else {
						LogUtils.log(Log.WARN, TAG,
						        "Can't update refreshed model in adapter");
					}
				}
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		final boolean refresh = getActivity().getIntent().getBooleanExtra(
		        "com.obreren.android.wikidate.refresh_dashboard", false);
		// Refresh the list if it has been requested
		if (refresh) {
			LogUtils.log(Log.VERBOSE, TAG, "Received EXTRA_REFRESH intent");
			getActivity().getIntent().removeExtra(
			        "com.obreren.android.wikidate.refresh_dashboard");
			refreshGuysList();
		}
	}

	@Override
	public void onDestroy() {
		// The adapter is cleared before the base class tears down the fragment.
		clearAdapter();
		super.onDestroy();
	}

	@Override
	public void setListAdapter(final ListAdapter adapter) {
		// The adapter can be set only once; later calls are ignored, so the adapter and header
		// built in onActivityCreated stay for the life of the fragment.
		if (getListAdapter() == null) {
			super.setListAdapter(adapter);
		}
	}

	/**
	 * Loads next page list items
	 */
	@Override
	public void onLastItemShown() {
		super.onLastItemShown();
		LogUtils.log(Log.VERBOSE, TAG, "onLastItemShown()");
		// Passing the current sorting makes loadGuysList append the next page instead of
		// resetting.
		loadGuysList(mCardSorting);
	}

	@Override
	public void onPageScrolledWithOffset(final int nextPageToLoad) {
		LogUtils.log(Log.VERBOSE, TAG,
		        "onPageScrolled() - nextPageToLoad: " + nextPageToLoad
		                + " getCurrentPage(): " + getCurrentPage()
		                + " getPageLoading(): " + getPageLoading());
		// nextPageToLoad is only logged; the base class keeps its own counter of pages loading.
		incrementPageLoading();
	}

	/*
	 * ********************************************************************** *
	 * * UI Events Methods * *
	 */

	/**
	 * Handles band item actions
	 */
	@Override
	public void onClick(final View view) {
		// Processing the action
		final DashboardUIElements.BandAction action = (DashboardUIElements.BandAction) view
		        .getTag(R.id.tag_db_band_action);
		final GuyProfile guy = (GuyProfile) view
		        .getTag(R.id.tag_db_band_guy);
		final CardSorting sorting = (CardSorting) view
		        .getTag(R.id.tag_db_band_card_action);
		launchBandAction(action, guy, sorting);
	}

	private void launchBandAction(@Nonnull final DashboardUIElements.BandAction action,
	        @CheckForNull final GuyProfile guy,
	        @Nullable final CardSorting sorting) {
		final LuluActivity activity = getLuluActivity();
		// No action is taken once the activity is gone or finishing.
		if (activity != null && !activity.isFinishing()) {
			// A guy id is added to both intents and is null when no guy is attached.
			final String guyId = guy != null ? guy.getId() : null;
			Intent actionIntent = null;
			// Default result activity not waiting for a response
			int resultRequestCode = -1;
			switch (action) {
			// Review request
				case REVIEW:
					WikidateTracking.trackEntryPointToReviewCreation(
						getTrackingTool(), "Dashboard Girl Request");
					actionIntent = new Intent(activity,
					        GuyReviewActivity.class);
					break;
				// Guys profile
				case VIEW:
					actionIntent = new Intent(activity,
					        GuyProfileActivity.class);
					actionIntent.putExtra("com.obreren.android.wikidate.entry_point",
						"Dashboard");
					resultRequestCode = 211;
					break;
				// Otherwise select the clicked sorting filter
				case CARD_VIEW:
				default:
					// Sorting is matched by identity. A null sorting, or one not in the list,
					// selects nothing.
					for (int i = 0; i < mCardSortingList.size(); i++) {
						if (mCardSortingList.get(i) == sorting) {
							mGuysFilter.setSelection(i);
							break;
						}
					}
					break;
			}
			if (actionIntent != null) {
				actionIntent
				        .putExtra("com.obreren.android.wikidate.guy_id", guyId);
				// -1 marks an action that expects no result. Only VIEW sets 211, so only profile
				// edits come back through onActivityResult.
				if (resultRequestCode == -1) {
					startActivity(actionIntent);
				} else {
					startActivityForResult(actionIntent, resultRequestCode);
				}
			}
		}
	}

	/**
	 * Move the list of the top (list is scrolled up to its top).
	 */
	public void moveToTop() {
		// Checks that the view exists so this can be called before the view is created, or after
		// it is destroyed, without touching the list.
		if (getView() != null && getListView() != null) {
			getListView().setSelection(0);
		}
	}

	public void refreshGuysList() {
		getListAdapter().clear();
		// Clearing here leaves mCardSorting unchanged, so loadGuysList requests page 1 of the same
		// sorting. It expects a sorting to be loaded already.
		mDashboardBuilder.clear();
		// Reset stored value
		mCurrentPage = 0;

		loadGuysList(mCardSorting);
	}

	/**
	 * Request a list of guys from the server
	 * 
	 * @param cardSorting
	 *            The sorting to load. When it differs from the current one,
	 *            the list is reset to the first page.
	 */
	private void loadGuysList(@Nonnull final CardSorting cardSorting) {
		// Selection type has been updated
		if (cardSorting != mCardSorting) {
			mCardSorting = cardSorting;
			// Going to the first page of a new query
			mCurrentPage = 0;
			getListAdapter().clear();
			mDashboardBuilder.clear();
		}
		// Requests the page after the last one received, 20 guys per page. With mCurrentPage 0
		// this asks for page 1; each showNewGuysList or addMoreGuys call raises mCurrentPage, so
		// the following request asks for page 2.
		final int nextPage = mCurrentPage + 1;
		final GuysListParams guysListParams;
		// The college id is sent only once a college has been chosen; otherwise COLLEGE is
		// requested without one.
		if (cardSorting == CardSorting.COLLEGE && mFBCollege != null) {
			guysListParams = new GuysListParams(
			        nextPage,
			        20,
			        cardSorting,
			        mFBCollege.getId());
		} else {
			guysListParams = new GuysListParams(
			        nextPage,
			        20,
			        cardSorting);
		}
		mProgressView.setVisibility(View.VISIBLE);
		mGuysManager.execGuysListLoaderTask(guysListParams,
		        getLuluActivity());
	}

	/**
	 * Called when a college is chosen from the college search: loads the
	 * guys list filtered by that college.
	 */
	public void onCollegeSelected(final FacebookCollege college) {
		LuluTrackingEvent.createActionEvent("Search Colleges")
		.prepare();
		// Save selected college
		mFBCollege = college;
		// Expects a non-null college, since its name is read at once.
		mFilterText.setText(mFBCollege.getName());
		mFilterTextRoot.setVisibility(View.VISIBLE);
		setFilterViewVisible();
		getListAdapter().clear();
		mDashboardBuilder.clear();
		mCollegesSearchView.setQuery("", true);
		// mCardSorting is set before loadGuysList, so its reset branch is skipped; the adapter,
		// builder and page are therefore cleared explicitly above.
		mCardSorting = CardSorting.COLLEGE;
		mCurrentPage = 0;
		loadGuysList(mCardSorting);
	}

	@Override
	public void showNewGuysList(@Nonnull final List<GuyProfile> guys,
	        @Nonnull final CardSorting cardSorting,
	        final boolean hasMoreToShow) {

		onFinishedLoading();
		// Replaces whatever rows are present, so a first page never ends up appended to an older
		// list.
		getListAdapter().clear();
		mDashboardBuilder.clear();
		// The builder receives a copy of the guys, not the list that was passed in.
		getListAdapter().addAllElements(
		        mDashboardBuilder.buildRows(cardSorting,
		                new LinkedList<GuyProfile>(guys)));
		// Reset list to the top
		getListView().setSelection(0);
		// Counts this page as received, so the next scroll to the end asks for the following one.
		mCurrentPage++;
	}

	@Override
	public void addEmptyList() {
	}

	@Override
	public void addMoreGuys(@Nonnull final List<GuyProfile> guys,
	        final CardSorting cardSorting,
	        final boolean hasMoreToShow, final int currentPage) {
		onFinishedLoading();
		getListAdapter().addAllElements(
		        mDashboardBuilder.buildRows(cardSorting,
		                new LinkedList<GuyProfile>(guys)));
		mCurrentPage++;
	}

	@Override
	public void onErrorLoading(final boolean showErrorMessage) {
		onFinishedLoading();
	}

	@Override
	public void showDialogEmptyList(@Nonnull final CardSorting cardSorting) {
		onFinishedLoading();
		// Show the empty list dialog
		getActivity()
		        .getSupportFragmentManager()
		        .beginTransaction()
		        .add(R.id.empty_list_fragment_container,
		                CardViewEmptyDialogUtils
		                        .getEmptyDialogFragment(mCardSorting),
		                CardViewEmptyDialogUtils.class.getSimpleName())
		        .commit();

	}

	private void onFinishedLoading() {
		mSwipeLayout.setRefreshing(false);
		mProgressView.setVisibility(View.GONE);
		// Removes any empty-list dialog left from an earlier load, so it does not stay over the
		// rows that have now arrived.
		final Fragment frag = getActivity()
		        .getSupportFragmentManager()
		        .findFragmentByTag(CardViewEmptyDialogUtils.class.getSimpleName());
		if (frag != null) {
			getActivity()
			        .getSupportFragmentManager()
			        .beginTransaction()
			        .remove(frag)
			        .commit();
		}
	}

	/** {@link SearchView.OnQueryTextListener} call backs **/
	@Override
	public boolean onQueryTextSubmit(final String query) {
		getLuluActivity().forceSoftInputHide();
		// Submitting only searches while the auto-complete list is visible, so a second submit
		// does not stack another results fragment. Returning false leaves SearchView's default
		// submit handling in place.
		if (!mGuysSearchAutoCompleteFragment.isHidden()) {
			onAutoCompleteTermSelected(query);
			WikidateTracking.createActionEvent("Keyboard Search").prepare();
		}
		return false;
	}

	@Override
	public boolean onQueryTextChange(final String newText) {
		// The auto-complete list is hidden only while a results list is shown, and only
		// onAutoCompleteTermSelected hides it after creating mGuysSearchListFragment. Editing the
		// query therefore drops the results and brings the auto-complete list back.
		if (mGuysSearchAutoCompleteFragment.isHidden()) {
			getActivity().getSupportFragmentManager().beginTransaction()
	            .remove(mGuysSearchListFragment)
	            .show(mGuysSearchAutoCompleteFragment)
	            .commit();
		}
		
		// Surrounding whitespace is dropped before the terms reach the auto-complete list.
		mGuysSearchAutoCompleteFragment.onSearchTermsUpdated(newText.trim());
		return true; // Search processed
	}

	/**
	 * Back event from the search spinner.
	 * 
	 * @return True if consumed by this event
	 */
	public boolean onBackPressed() {
		// Back just to close the search.
		if ((mGuysSearchView != null && !mGuysSearchView.isIconified())
		        || (mCollegesSearchView != null && !mCollegesSearchView
		                .isIconified())) {
			// Back is consumed only while a search view is expanded; it returns to the filter view
			// instead of leaving the screen.
			setFilterViewVisible();
			return true;
		}
		return false;
	}

	/**
	 * Sets the {@link DashboardBandsFragment} in the guys search mode:
	 * {@link GuySearchAutoCompleteListFragment} and {@link GuySearchListFragment} 
	 * are shown in response to user's actions.
	 */
	private void setGuysSearchVisible() {
		mGuysFilter.setVisibility(View.GONE);
		mCollegesSearchView.setVisibility(View.GONE);
		mCollegesSearchRoot.setVisibility(View.GONE);
		mSwipeLayout.setEnabled(false);
		mGuysSearchRoot.setVisibility(View.VISIBLE);
		mGuysSearchView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sets the {@link DashboardBandsFragment} in the college search mode:
	 * {@link CollegeSearchFragment} is shown in response to user's actions.
	 */
	private void setCollegesSearchVisible() {
		LuluTrackingEvent.createActionEvent("Search Colleges")
		.prepare();
		mGuysFilter.setVisibility(View.GONE);
		mGuysSearchRoot.setVisibility(View.GONE);
		mGuysSearchView.setVisibility(View.GONE);
		mSwipeLayout.setEnabled(false);
		mCollegesSearchView.setVisibility(View.VISIBLE);
		mCollegesSearchRoot.setVisibility(View.VISIBLE);
		// Expands the college search field right away, so the user can type without tapping it
		// first.
		mCollegesSearchView.onActionViewExpanded();
	}

	/**
	 * Displays the spinner view, hides both search views.
	 */
	private void setFilterViewVisible() {
		// Filter view and search
		mGuysSearchRoot.setVisibility(View.GONE);
		mCollegesSearchView.setVisibility(View.GONE);
		mCollegesSearchRoot.setVisibility(View.GONE);
		mGuysFilter.setVisibility(View.VISIBLE);
		mGuysSearchView.setVisibility(View.VISIBLE);
		mSwipeLayout.setEnabled(true);
		// Both search views are collapsed, so neither stays expanded behind the restored spinner.
		mGuysSearchView.onActionViewCollapsed();
		mCollegesSearchView.onActionViewCollapsed();
	}

	private void showAgeOptions() {

		AgeOptionsDialog
		        .getInstance(new AgeOptionsDialog.GetAgeRangeListener() {

			        @Override
			        public void onAgeRangeSelected(
			                final CardSorting ageSorting,
			                final String rangeString) {
				        mFilterText.setText(rangeString);
				        mFilterTextRoot.setVisibility(View.VISIBLE);
				        setFilterViewVisible();
				        getListAdapter().clear();
				        mDashboardBuilder.clear();
				        mCurrentPage = 0;
				        // As in onCollegeSelected, the sorting is stored before loading, so the
				        // reset has to be done here by hand.
				        mCardSorting = ageSorting;
				        loadGuysList(mCardSorting);
			        }

			        @Override
			        public void onCancelled() {
				        // Select the previous filter value
				        switch (mCardSorting) {
					        case AGE_RANGE_1:
					        case AGE_RANGE_2:
					        case AGE_RANGE_3:
					        case AGE_RANGE_4:
					        case AGE_RANGE_5:
					        case AGE_RANGE_6:
						        mFilterTextRoot.setVisibility(View.VISIBLE);
						        break;
					        default:
						        mGuysFilter.setSelection(mCardSortingList
						                .indexOf(mCardSorting));
						        break;
				        }

			        }
		        })
		        .show(getActivity().getFragmentManager(),
		                DashboardBandsFragment.class.getSimpleName());

	}

	/**
	 * Handles the action button of the empty list dialog by selecting the
	 * sorting it carries.
	 */
	public void onEmptyDialogActionButtonClick(
	        final LuluStyledDialogFragment fragment) {
		final CardSorting sorting = (CardSorting) fragment
		        .getArguments().getSerializable(
		                "com.obreren.android.wikidate.card_sorting_action");
		// The dialog's sorting is applied like a band's card action; no guy is involved.
		launchBandAction(DashboardUIElements.BandAction.CARD_VIEW, null, sorting);
	}
}
