/*
 * Shows a paginated two-column grid of truthbombs fetched from the server, filtered by a category
 * spinner, a gender spinner or a debounced search query. Every filter or search change goes
 * through setFilter or setSearchTerm into loadNewList, which clears the adapter and pagination and
 * requests the first page through loadListPage. Later pages are requested from onPageScrolled.
 * Each response goes to onDataLoaded, which appends the results, advances the page counters and
 * shows either a no-results message or a hint when the list is empty. Views are bound in
 * onCreateView, listeners are wired in onViewCreated, and the first load starts in
 * onActivityCreated once the adapter exists.
 */
package com.obreren.android.ui.fragments.truthbombs;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.obreren.android.DudeDashboardPreferencesManager;
import com.obreren.android.IntroPreferenceManager;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.truthbombs.Truthbomb;
import com.obreren.android.api.model.truthbombs.TruthbombFilter;
import com.obreren.android.api.model.truthbombs.TruthbombList;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.rest.params.TruthbombPaginatedGetParameters;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.content.receivers.TruthBombSearchBroadcastReceiver;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.truthbombs.TruthbombDetailsActivity;
import com.obreren.android.client.ui.adapters.truthbombs.TruthbombsArrayAdapter;
import com.obreren.android.client.ui.fragments.LuluPaginatedGridFragment;
import com.obreren.android.client.ui.widgets.SwipeRefreshLayoutWithList;
import com.obreren.android.client.utils.LuluUIUtils;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.requests.GetTruthBombsList;
import com.obreren.android.widget.IconSpinner;
import com.obreren.android.widget.LuluSpinner;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

public class TruthBombsListFragment extends LuluPaginatedGridFragment
	implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Page size sent with every request, both for the first page and for each scrolled page.
	 */
	private static final int		RESULTS_PER_PAGE			= 20;

	// key for bundling the saved state
	public static final String		STATE_FILTER 				= "State.Filter";
	/**
	 * These two keys hold spinner positions, while STATE_FILTER holds the TruthbombFilter's int
	 * value.
	 */
	public static final String     	STATE_FILTER_PRIMARY_INDEX = "State.Filter.Primary.Index";
	public static final String     	STATE_FILTER_GENDER_INDEX = "State.Filter.Gender.Index";
	private static final String		TAG							= TruthBombsListFragment.class.getSimpleName();

	// state variables
	private TruthbombFilter 						mFilter = TruthbombFilter.ALL_POPULAR;
	/**
	 * Last spinner position acted on. The selection listeners compare against it to skip repeated
	 * selections of the same item. -1 means nothing has been acted on yet.
	 */
	private int 									mPrimarySpinnerSelectedValue = -1;
	private int 									mGenderSpinnerSelectedValue = -1;
	
	@InjectView(R.id.rootView) FrameLayout			mRootView;
	
	@InjectView(R.id.truthbomb_category) LuluSpinner        mTruthBombSpinner;
	@InjectView(R.id.truthbomb_gender_filter) IconSpinner   mGenderSpinner;
	@InjectView(R.id.searchTb) SearchView           		mSearchView;
	@InjectView(R.id.noResultsView) TextView        		mNoResultsView;
	@InjectView(R.id.fab_hint_container)        View    	mHintContainer;
	@InjectView(R.id.hint_title)        TextView			mHintTitle;
	@InjectView(R.id.hint_text)        TextView				mHintText;
	
	@InjectView(R.id.swipe_container)      	SwipeRefreshLayoutWithList	mSwipeLayout;
	@InjectView(R.id.suggested_searches_root) View   		mSuggestedSearchesView;
	@InjectView(R.id.suggested_searches_list)        ListView   mSuggesteSearchesList;
	DudeDashboardPreferencesManager 				mDudePrefManager;
	IntroPreferenceManager  						mIntroPrefsManager;
	
	private TruthbombsArrayAdapter        			mTruthBombAdapter;
	private String                     				mSearchFilter;
	/**
	 * Last full response object. It is passed to the details screen together with the loaded
	 * items.
	 */
	private TruthbombList 							mCurrentTruthbombListContainer;
	
	BaseUserProfile.Gender 							mGender;
	private TruthBombSearchBroadcastReceiver		mSearchReceiver;
	/**
	 * Guards against launching the details screen twice from rapid taps. It is cleared by
	 * onItemClick and set again in onStop and onActivityCreated.
	 */
	private boolean									mCanClick = true;
	/**
	 * Holds the latest debounce timer so onDestroyView can cancel a search that is still pending.
	 */
	private Timer									mSearchTimer;

	@Nonnull
	private Bundle saveState(Bundle state, int filterstate) {
		// save the filter in its int format
		state.putInt(STATE_FILTER, filterstate);
		// Only the filter goes into the bundle here; onSaveInstanceState adds the two spinner
		// indexes itself.
		return state;
			
	}
	
	/**
	 * Restores the state from a previously saved state.
	 * 
	 * @param state The previously saved state.
	 */
	private void restoreState(Bundle state) {
		// Bundle.getInt returns 0 for absent keys. Arguments that carry only STATE_FILTER
		// therefore restore both indexes as 0.
		mPrimarySpinnerSelectedValue = state.getInt(STATE_FILTER_PRIMARY_INDEX);
		mGenderSpinnerSelectedValue = state.getInt(STATE_FILTER_GENDER_INDEX);
		mFilter = TruthbombFilter.fromValue(state.getInt(STATE_FILTER));
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		saveState(outState, mFilter.getValue());
		outState.putInt(STATE_FILTER_PRIMARY_INDEX, mPrimarySpinnerSelectedValue);
		outState.putInt(STATE_FILTER_GENDER_INDEX, mGenderSpinnerSelectedValue);
		// Writes the filter value and both spinner indexes, the same three keys that restoreState
		// reads.
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved state takes precedence over the launch arguments, so a recreated fragment keeps
		// the filter the user last chose.
		Bundle data = (savedInstanceState != null ? savedInstanceState
				: getArguments());
		if (data != null) {
			restoreState(data);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ll_truthbomb_gridview, container, false);
		if (savedInstanceState != null) {
			// The state is restored again here because onCreateView can run again for a retained
			// instance without onCreate running.
			restoreState(savedInstanceState);
		}

		ButterKnife.inject(this, view);
		
		// Registered on every view creation and unregistered in onDestroyView, so exactly one
		// receiver is active while the view exists.
		registerSearchReceiver();
		
		// Create the preference managers for this fragment
        mIntroPrefsManager = new IntroPreferenceManager(getActivity());
        mDudePrefManager = new DudeDashboardPreferencesManager(getActivity());
        
        // Cached gender of the signed-in user. onPageScrolled reads the gender fresh from
        // AuthenticationManager instead.
        mGender = AuthenticationManager.get().getSavedApiKeyGender();
        
        // An empty listener makes the hint overlay take the taps, so items beneath it cannot be
        // clicked while it shows.
        mHintContainer.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View clickedView) {
				// consume clicks
			}        	
        });
        // update keyboard hiding listener for non-input views
        LuluUIUtils.setupTouchOutSideKeyboardHiding(getLuluActivity(), mRootView);
        
        mSwipeLayout.setColorScheme(
				R.color.pink, 
				R.color.blue,
				R.color.pink_notification, 
				R.color.light_blue);
        mSwipeLayout.setEnabled(true);
        mSwipeLayout.setOnRefreshListener(this);

		return view;
	}

	private void registerSearchReceiver() {
		mSearchReceiver = new TruthBombSearchBroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// setQuery with submit true fires onQueryTextChange, which schedules the debounced
				// search, and onQueryTextSubmit, which hides the keyboard. The suggestions list is
				// then hidden because a term has been chosen.
				String searchTerm = intent.getStringExtra("com.obreren.android.action.TB_SEARCH_TERM");
				if (searchTerm != null) {
					mSearchView.onActionViewExpanded();
					mSearchView.setQuery(searchTerm, true);
					mSearchView.clearFocus();
					mSuggestedSearchesView.setVisibility(View.GONE);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.obreren.android.action.ACTION_TB_SEARCH");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mSearchReceiver, filter);
	}
	
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Pairs the registration made in onCreateView and stops any pending debounced search from
		// firing against a torn-down view.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mSearchReceiver);
		if (mSearchTimer != null) {
			mSearchTimer.cancel();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mCanClick) {
			// Cleared before launching, so further taps are ignored until onStop resets the flag
			// once the details activity covers this screen.
			mCanClick = false;
			
			LuluTrackingEvent.createEvent("Page Actioned")
				.addProperty("Q: Action Type", LuluTrackingConstants.TruthBombs.DETAIL_ACTIONED.getName()).prepare();
			
			 // Launch TB details activity
            final Intent tbDetailsIntent = new Intent(LuluApplication.get(), TruthbombDetailsActivity.class);
            tbDetailsIntent.putExtra("truthbomb_id", mTruthBombAdapter.getItem(position).getId());
            tbDetailsIntent.putExtra("truthbomb_category", mFilter.getValue()); 
            tbDetailsIntent.putExtra("truthbomb_search", mSearchFilter); 
            // Along with the id, the details screen gets the current category, search term, last
            // response and a copy of every loaded item. This lets it page through the same list.
            tbDetailsIntent.putExtra("truthbomb_container_list", mCurrentTruthbombListContainer);
            
            final ArrayList<Truthbomb> currentTruthbombList = new ArrayList<>(
            		mTruthBombAdapter.getData());
            tbDetailsIntent.putParcelableArrayListExtra(
            		"truthbomb_data_list", currentTruthbombList);
            startActivity(tbDetailsIntent);
		}		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Re-enables item clicks once the screen is no longer visible, which is when the launched
		// details activity has come to the front.
		mCanClick = true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// reduce the paddings of the grid view
		GridView gridView = getGridView();
		// The column count comes from getItemsPerRow so the grid and the column width computed in
		// onActivityCreated agree on two columns.
		gridView.setNumColumns(getItemsPerRow());
		gridView.setHorizontalSpacing(0);
		gridView.setVerticalSpacing(0);
		gridView.setPadding(0, 0, 0, 0);
		
		View tbList = view.findViewById(R.id.truthbomb_list);
		// notify the activity that the general hint is dismissed
		if (getActivity() instanceof TruthBombHintListener) {
			((TruthBombHintListener)getActivity()).onTruthBombGeneralHintDismissed();
		}
		tbList.setVisibility(View.VISIBLE);
		
		
		// Resets the tracked index after restoreState. If mFilter's value is nonzero, the
		// setSelection below is seen as a change, so the listener calls setFilter and reloads with
		// the restored filter.
		mPrimarySpinnerSelectedValue = 0;
		
		mTruthBombSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, final View view, int index, long id) {
				if (mPrimarySpinnerSelectedValue != index) {
					// The new filter combines the category index with the gender spinner's current
					// position, so changing one spinner keeps the other's choice.
					TruthbombFilter newFilter = TruthbombFilter.fromFilterIndexes(index, mGenderSpinner.getSelectedItemPosition());
					
					LuluTrackingEvent.createEvent("Page Actioned")
						.addProperty("Q: Action Type", LuluTrackingConstants.TruthBombs.SELECT_FILTER_ACTIONED.getName())
						.addProperty("Q: Filter Type", newFilter.getTrackingString()).prepare();
					
					setFilter(newFilter);
					// Updated after setFilter, so the next callback for the same index does not
					// reload again.
					mPrimarySpinnerSelectedValue = index;
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mTruthBombSpinner.setAllowReselect(false);
		mTruthBombSpinner.setSelection(mFilter.getValue());
		
		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			
			@Override
			public boolean onClose() {
				// Closing the search restores the category view and rebuilds the filter from both
				// spinners' current positions. Clearing mSearchFilter first makes loadNewList
				// request a list without a search term.
				mSuggestedSearchesView.setVisibility(View.GONE);
    			mTruthBombSpinner.setVisibility(View.VISIBLE);
				mSearchFilter = null;
                setFilter(TruthbombFilter.fromFilterIndexes(mTruthBombSpinner.getSelectedItemPosition(), mGenderSpinner.getSelectedItemPosition()));
                // Returning false lets SearchView carry out its default collapse.
                return false;
			}
			
		});
		
		mSearchView.setOnSearchClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                    // Opening search swaps both spinners for the suggested searches list. onClose
                    // brings back only the category spinner; the gender spinner reappears through
                    // setFilter unless the filter is MY_ACTIVITY.
                    mSuggestedSearchesView.setVisibility(View.VISIBLE);
                    mTruthBombSpinner.setVisibility(View.GONE);
                    mGenderSpinner.setVisibility(View.GONE);
                    
                    LuluTrackingEvent.createEvent("Page Actioned")
            			.addProperty("Q: Action Type", LuluTrackingConstants.TruthBombs.SEARCH_INITIATED.getName()).prepare();
            }
        });
		
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			// The first timer is created along with the listener, so onQueryTextChange always has
			// a timer to cancel, even on its first call.
			private Timer timer = mSearchTimer = new Timer(); 
			private final long DELAY_MS = 400;
			@Override
			public boolean onQueryTextSubmit(String query) {
				// hide keyboard and focus on the TB search results
				getLuluActivity().forceSoftInputHide(mSearchView.getWindowToken());
				
				// Returning true tells SearchView the submit is handled. The search itself runs
				// from onQueryTextChange.
				return true;
			}
			
			@Override
			public boolean onQueryTextChange(final String s) {
				
				if (StringUtils.isBlank(s)) {
					// A blank query clears any previous no-results text right away, without
					// waiting for the delay.
					mNoResultsView.setText("");
				}
				
				// A Timer cannot be reused once cancelled, so each keystroke cancels the pending
				// search and schedules a fresh one. Only text left unchanged for 400 ms gets
				// searched.
				timer.cancel();
				
			    timer = mSearchTimer = new Timer();
			    
			    timer.schedule(new TimerTask() {
			    	public void run() {
						final LuluActivity activity = getLuluActivity();
						// TimerTask runs on the timer's background thread. Only queries longer
						// than two characters are sent: "ab" is skipped, "abc" goes through, and "
						// a" passes the length check before trimming to "a".
						if (s != null && s.length() > 2 && activity != null) {
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									// The view can be destroyed during the delay. Without this
									// check, setSearchTerm would touch views that have already
									// been released.
									if (getView() == null) {
										return;
									}
									setSearchTerm(s.trim());
									mSuggestedSearchesView.setVisibility(View.GONE);
								}
								
							});
						}
					}
				}, DELAY_MS);
				return true;
			}
		});
		
		// The icon order follows the gender index that fromFilterIndexes receives: both at 0, then
		// girl, then guy.
		mGenderSpinner.setIcons(new Integer[] {R.drawable.both_genderfilter, R.drawable.girl_genderfilter, R.drawable.guy_genderfilter});		
		// Starting from 0 means the spinner's initial selection at position 0 does not trigger a
		// reload.
		mGenderSpinnerSelectedValue = 0;
		mGenderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View selectedView,
					int index, long id) {
				if (mGenderSpinnerSelectedValue != index) {
					TruthbombFilter newFilter = TruthbombFilter.fromFilterIndexes(mTruthBombSpinner.getSelectedItemPosition(), index);
					
					LuluTrackingEvent.createEvent("Page Actioned")
						.addProperty("Q: Action Type", LuluTrackingConstants.TruthBombs.SELECT_FILTER_ACTIONED.getName())
						.addProperty("Q: Filter Type", newFilter.getTrackingString()).prepare();
					
					
					setFilter(newFilter);
					mGenderSpinnerSelectedValue = index;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}

		});
				
		mSuggesteSearchesList.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.row_suggested_search, android.R.id.text1, getResources().getStringArray(R.array.array_suggested_searches)));
		
		mSuggesteSearchesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long id) {
                     
                    // Submitting a suggestion goes down the same path as a broadcast search term:
                    // the text change schedules the debounced search.
                    mSearchView.setQuery((String) mSuggesteSearchesList.getAdapter().getItem(position), true);
            }
    });
		
		styleSearchView();
		
	}
	
	/**
	 * we add a touch listener to SearchView's Button which resets the adapter
	 * Also sets searchView's max width to the screen width
	 */
	private void styleSearchView() {
		// The width cap is lifted to the full screen so the expanded SearchView can span the
		// toolbar.
		mSearchView.setMaxWidth(getLuluActivity().getScreenWidthInPixels());
		try{
			// The system's internal search button id is resolved by name. If the lookup finds no
			// view, the NullPointerException is caught and no touch listener is attached.
			View searchButton = mSearchView.findViewById(getResources().getIdentifier("android:id/search_button",null, null));
			searchButton.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					clearAdapter();		
					// The adapter is emptied as soon as the search icon is touched. Returning
					// false lets the button still run its own expand handling.
					return false;
				}
			});
			
		} catch (NullPointerException e) {
		}
		
	}
	
	/**
	 *  Allows outer fragment to perform a backPressed action for this fragment
	 *  @return true if this backpress has been handled by this fragment
	 */
	public boolean onBackPressed() {
        boolean backPressHandled = false;
        // Back is consumed only while the search is expanded. It collapses the search and reloads
        // the unsearched list, the same steps as onClose.
        if (mSearchView != null && !mSearchView.isIconified()) {
        	mSearchView.onActionViewCollapsed();
        	mSuggestedSearchesView.setVisibility(View.GONE);
        	mTruthBombSpinner.setVisibility(View.VISIBLE);
        	mSearchFilter = null;
            setFilter(TruthbombFilter.fromFilterIndexes(mTruthBombSpinner.getSelectedItemPosition(), mGenderSpinner.getSelectedItemPosition()));
            backPressHandled = true;
        } 
        return backPressHandled;
	}

	@Override
	protected int getItemsPerRow() {
		// Two columns. onActivityCreated sizes each column as half the screen width to match.
		return 2;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Load initial list of Truthbombs
		final int colWidth = DroidUtils.getDefaultDisplayMetrics(getLuluActivity()).widthPixels / 2;
		// female is used as the default gender for the adapter
		mTruthBombAdapter = new TruthbombsArrayAdapter(getLuluActivity(), BaseUserProfile.Gender.FEMALE, new ArrayList<Truthbomb>(), colWidth);
		
		// Passes true so the first page does not send the "Page Displayed" tracking event.
		loadNewList(true);
		
		mCanClick = true;
	}

	@Override
	public void onPageScrolled(final int nextPageToLoad) {
		// No page is requested while the adapter is clear, for example between loadNewList
		// clearing it and the first page arriving.
		if (!adapterIsClear()) {
			// Reaching past the first page marks the create-truthbomb hint condition for the
			// user's gender. The hint is shown only if that gender's hint has not been shown
			// before.
			if (nextPageToLoad > 1) {
				if (BaseUserProfile.Gender.FEMALE.equals(AuthenticationManager.get().getSavedApiKeyGender())){
					mIntroPrefsManager.setTbGirlHintConditionTriggered(true);
					// Show the create truthbomb hint
					if (getActivity() instanceof TruthBombHintListener && !mIntroPrefsManager.wasTbGirlHintShown()) {
						((TruthBombHintListener)getActivity()).displayCreateTruthBombHint();
					}					
				} else { // DUDE -> TB
					mIntroPrefsManager.setTbDudeHintConditionTriggered(true);
					// Show the create truthbomb hint
					if (getActivity() instanceof TruthBombHintListener && !mIntroPrefsManager.wasTbDudeHintShown()) {
						((TruthBombHintListener)getActivity()).displayCreateTruthBombHint();
					}
				}
			}
			
			super.onPageScrolledWithOffset(nextPageToLoad);
			
			// The scrolled request keeps the page size and takes the page number from the caller.
			// loadListPage then adds the current filter.
			TruthbombPaginatedGetParameters params = new TruthbombPaginatedGetParameters(RESULTS_PER_PAGE, nextPageToLoad);
			
			loadListPage(params, false);
		}
	}

	private void onDataLoaded(@Nonnull List<Truthbomb> result, int pages) {
		// The server's page count sets the pagination limit, and the current page advances by one
		// for each response received.
		setTotalPages(pages);
		incrementCurrentPage();
		
		// The adapter is attached to the grid only when the first data arrives, and only once.
		if (getGridView().getAdapter() == null) {
			setGridAdapter(mTruthBombAdapter);
		}	

		mTruthBombAdapter.addAllElements(result);
				
		// When the first page arrives the grid is scrolled back to the top, so a new filter does
		// not open at the old scroll position.
		if (getCurrentPage() == 1) {
			moveToTop();
		}
		
		setListShown(true);
		
		mSwipeLayout.setRefreshing(false);
		mNoResultsView.setVisibility(View.GONE);
		
		mHintContainer.setVisibility(View.GONE);
		// An empty result shows one of two things: with a non-empty search term, a formatted "no
		// results" message naming the term; otherwise the hint container with its title, text and
		// background.
		if (mTruthBombAdapter.getCount() == 0) {
			
			if (mSearchFilter != null && mSearchFilter.length() > 0) {
				mNoResultsView.setVisibility(View.VISIBLE);
				// The string resource is an HTML format with a placeholder for the search term,
				// rendered through Html.fromHtml.
				mNoResultsView.setText(Html.fromHtml(String.format(getString(R.string.guy_search_list_no_results), mSearchFilter)));
			} else {
				mHintContainer.setVisibility(View.VISIBLE);
				mHintTitle.setText(getString(R.string.tb_no_activity_hint_title));
				mHintText.setText(getString(R.string.tb_hint_text));
				mHintContainer.setBackgroundColor(getResources().getColor(R.color.tab_bg_color));
			}
		}
		
	}

	/**
	 * Loads a certain page as part of the current list.
	 *
	 * @param getParameters The parameters of the desired page.
	 * @param isInitialising Whether the fragment is being initialised.
	 */
	public void loadListPage(@Nonnull TruthbombPaginatedGetParameters getParameters, boolean isInitialising) {
		// update the filter with the current value
		getParameters.setFromFilter(mFilter);		

		final boolean firstPage = getParameters.page == 1;
		final boolean search = getParameters.getSearchTerm() != null;
		
		// Non-search first pages are tracked before the request goes out. Search first pages are
		// tracked in onResponse, since that event records whether there were results.
		if (firstPage && !search && !isInitialising) {
			// track the first page of a non-search list, unless initialising
			LuluTrackingEvent.createEvent("Page Displayed")
				.addProperty("Q: Page Type", "Truth Bombs")
				.addProperty("Q: Filter Type", mFilter.getTrackingString()).prepare();
		}

		GetTruthBombsList tbrequest = null;
		try {
			tbrequest = new GetTruthBombsList(AuthenticationManager.get().getSavedApiKeyGender(), getParameters,
					TruthbombList.class, new Response.Listener<TruthbombList>() {

						@Override
						public void onResponse(TruthbombList truthbombList) {
							LuluActivity activity = getLuluActivity();
							// The response may arrive after the activity has finished or the
							// fragment has detached. In that case the data is dropped rather than
							// pushed into views.
							if (activity != null && !activity.isFinishing() && !isDetached()) {
								mCurrentTruthbombListContainer = truthbombList;
								// interface update after the list is loaded
								onDataLoaded(truthbombList.getResults(), truthbombList.getPages());
								if (firstPage && search) {
									LuluTrackingEvent.createEvent("Page Displayed")
										.addProperty("Q: Page Type", "TB Search Results")
										.addProperty("Q: Sorry, no results", truthbombList.getResults().isEmpty())				
										.prepare();
								}
							}
						}
						
					}, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // The spinners stop as they do once a page arrives, and the page
                            // counters are released.
                            setLastPage();
                            if (getView() != null) {
                                mSwipeLayout.setRefreshing(false);
                                setListShown(true);
                            }
                        }
                    });
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The loading counter is raised before the request is queued. Each request is tagged with
		// this fragment, so it can be cancelled by tag.
		incrementPageLoading();
		LuluRequestQueue.getQueue()
				.add(tbrequest)
					.setTag(this);
	}

	public void loadNewList() {
		loadNewList(false);
	}
	
	/**
	 * Loads a new list based on the current filter and starting from the first page.
	 *
	 * @param isInitialising Whether the fragment is being initialised.
	 */
	public void loadNewList(boolean isInitialising) {
		
		setListShown(false);
		// Clearing the adapter first makes onPageScrolled ignore scrolls until the new list's
		// first page has loaded.
		clearAdapter();

		resetPagination();

		// construct the first page request.
		TruthbombPaginatedGetParameters params = new TruthbombPaginatedGetParameters(RESULTS_PER_PAGE, getCurrentPage() + 1);

		// A null search term leaves the parameters without a search, so loadListPage treats the
		// request as a filtered list.
		if (mSearchFilter != null) {
			params.setSearchTerm(mSearchFilter);
		}

		// load the first page of this new list
		loadListPage(params, isInitialising);
	}

	public void setFilter(TruthbombFilter newFilter) {
		mFilter = newFilter;
		
		// MY_ACTIVITY has no gender choice, so the gender spinner is hidden for it and shown for
		// every other filter.
		if (mFilter == TruthbombFilter.MY_ACTIVITY) {
			mGenderSpinner.setVisibility(View.GONE);
		} else {
			mGenderSpinner.setVisibility(View.VISIBLE);
		}
		
		loadNewList();
	}
	
	public void setSearchTerm(String term) {
		mSearchFilter = term;
		// A search always uses the ALL_NEW filter, whatever category was selected. onClose and
		// onBackPressed rebuild the filter from the spinners afterwards.
		mFilter = TruthbombFilter.ALL_NEW;
		
		// load data again
		loadNewList();
	}

	public TruthbombFilter getFilter() {
		return mFilter;
	}
	
	private void updateButton(Button button, boolean isSelected) {
		int bgColorId = isSelected ? R.color.pink	: R.color.darkest_gray;
		button.setBackgroundColor(getResources().getColor(bgColorId));
		button.setTextColor(getResources().getColor(R.color.white));
	}

	/**
     * Scrolls the list to the very top. It does so in a post to the gridview.
     */
    public void moveToTop() {
        if (this.getView() != null && getGridView() != null) {
            // setSelection is posted so it runs after the grid lays out the data just added. The
            // view is checked again because the fragment may lose it before the post runs.
            getGridView().post(new Runnable() {
                @Override
                public void run() {
                    if (TruthBombsListFragment.this.getView() == null || getGridView() == null) {
                        return;
                    }
                    getGridView().setSelection(0);
                }
            });
        }
    }

	@Override
	public void onRefresh() {
		// A swipe reloads the list from the first page. onDataLoaded, or the error listener while
		// the view exists, stops the refresh indicator.
		loadNewList();
	}
	
}
