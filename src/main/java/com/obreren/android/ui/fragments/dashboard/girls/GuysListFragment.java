package com.obreren.android.ui.fragments.dashboard.girls;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SearchView.OnQueryTextListener;
import android.widget.Spinner;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.etsy.android.grid.StaggeredGridView;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.events.LoadGuyContactsCompletedEvent;
import com.obreren.android.network.LuluRequestQueue;
import com.obreren.android.requests.dashboard.girls.GuyPageRequest;
import com.obreren.android.requests.dashboard.girls.GuyPageRequest.GuyPage;
import com.obreren.android.requests.dashboard.girls.GuyPageRequest.GuyPageFilter;
import com.obreren.android.ui.activities.access.ContactsSelectionActivity;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;
import com.obreren.android.ui.adapters.dashboard.girls.GuysListAdapter;
import com.obreren.android.ui.fragments.LuluStyledDialogFragment;
import com.obreren.android.ui.fragments.search.GuySearchAutoCompleteListFragment;
import com.obreren.android.ui.fragments.search.GuySearchListFragment;
import com.obreren.android.widget.EndlessScrollListener;
import com.obreren.android.wikidate.CardViewEmptyDialogUtils;

import de.greenrobot.event.EventBus;

import java.util.List;

/**
 * A dashboard grid of guy profiles with filter and age spinners, a search view that swaps in
 * autocomplete and result fragments, swipe-to-refresh and paging on scroll.
 */
public class GuysListFragment extends LuluFragment
		implements OnQueryTextListener {
	
	/**
	 * Event requesting the guys list to be refreshed
	 */
	public static class ExpireCacheAndRefreshGuysList {		
	}

    public static final String TAG = GuysListFragment.class.getSimpleName();
    /**
     * This is both the position of the add-guys promo card on the first page and the minimum
     * number of items needed before it is inserted.
     */
    private static final int ADD_GUYS_PROMO_INDEX = 7;

    
    private StaggeredGridView mGridView;
    private GuysListAdapter mAdapter;
    
    // --- Top filters ---
    private Spinner mFilterSpinner;
    private Spinner mAgeSpinner;
    
    
    private SearchView mGuysSearchView;
    // Fragment for search autocomplete/terms
    private GuySearchAutoCompleteListFragment mGuysSearchAutoCompleteFragment;
    //Fragment for the search result
    private GuySearchListFragment mGuysSearchListFragment;
    //Fragments container/swapper for the search section
    private View mGuysSearchRoot;
    
    // --- Swipe to refresh layout ---
    private SwipeRefreshLayout mSwipeLayout;
    
    // --- Progress bar visible during first-page load ---
    private View mProgressBar;
    
    /**
     * This stays null until a filter is chosen. Responses compare against it by reference to drop
     * results for an older filter.
     */
    private GuyPageFilter mCurrentFilter = null;
    
    // Index of the selected filter; Init to -1 so if we pick Discover (index 0), the listener will still be triggered
    private int mCurrentFilterIndex = -1;
    
    // Holds configuration options for this client
    private ClientConfig mClientConfig;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The fragment is registered for its whole lifetime, not just while its view exists.
    	// Events can therefore arrive before onCreateView, which is why the handlers check for
    	// null views.
    	super.onCreate(savedInstanceState);
    	// Register for event
    	EventBus.getDefault().register(this);
    	
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Unregister
    	EventBus.getDefault().unregister(this);
    	// Drop pending page requests so their callbacks do not run after destroy
    	LuluRequestQueue.getQueue().cancelAll(this);
    }
    
    /**
     * Event triggered when we receive a broadcast to refresh
     */
    public void onEventMainThread(ExpireCacheAndRefreshGuysList event)
    {
    	// The view might not be created yet
    	if (mSwipeLayout == null) {
    		return;
    	}
    	// Show simple swipe bar
		mSwipeLayout.setRefreshing(true);
		// Setting the refresh state first makes makeRequest treat this as a refresh: the cache is
		// bypassed, there is no fade-out, and the old items are cleared only when the response
		// arrives.
		makeRequest(mCurrentFilter, 1);
		// Removes the event in case it was posted sticky, so it is not handed out again.
		EventBus.getDefault().removeStickyEvent(event);
    }
    
    /**
     * Event triggered when we receive a broadcast that we should refresh as
     * guy contacts were loaded. 
     */
    public void onEventMainThread(LoadGuyContactsCompletedEvent event) {
    	// Make sure we have an adapter (might be triggered even before
    	// the view is created).
    	if (mAdapter!= null) {
    		mAdapter.loadContacts();
    	}
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_guys_list, null);
        
        mProgressBar = layout.findViewById(R.id.progress_container);
		// Get the swipe layout
		mSwipeLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_container);
        mGridView = (StaggeredGridView) layout.findViewById(R.id.grid_view);
        
        // Setup the filters spinners
        mFilterSpinner = (Spinner) layout.findViewById(R.id.guys_filter);
        mAgeSpinner = (Spinner) layout.findViewById(R.id.age_filter);
        mGuysSearchView =  (SearchView) layout.findViewById(R.id.searchGuys);
        mGuysSearchRoot = layout.findViewById(R.id.search_fragment_container);
        
        
        // Filter ArrayAdapter
        final ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.guy_filters));
        // Specify the layout to use when the list of choices appears
        filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        mFilterSpinner.setAdapter(filterAdapter);
        
        // Filter Spinner
        mFilterSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
        	 public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
        		 handleFilterSelected(position);
        	 }
        	 
        	 public void onNothingSelected(AdapterView<?> adapter) {}
        });    
        
        // -- Age Select --
        final ArrayAdapter<String> ageAdapter = new ArrayAdapter<String>(this.getActivity(),
                android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.array_age_range_options));
        
        // Specify the layout to use when the list of choices appears
        ageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        mAgeSpinner.setAdapter(ageAdapter);
        
        mAgeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
       	 	public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
       	 		handleAgeSelected(position);
       	 	}
       
       	 	public void onNothingSelected(AdapterView<?> adapter) { }
       });          
        // -- 
        
        mAdapter = new GuysListAdapter(getActivity());
        mGridView.setAdapter(mAdapter);
        
        // LISTENERS
        // The grid keeps a single scroll listener, so the paging one also passes scroll states to the image loader's
        final AbsListView.OnScrollListener imageScrollListener = LuluImageLoader.INSTANCE.getScrollListener();
        mGridView.setOnScrollListener(new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                makeRequest(mCurrentFilter, page);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                imageScrollListener.onScrollStateChanged(view, scrollState);
            }
        });
        
        // Set the maximum expanded width of the searchBar to the screen width 
        mGuysSearchView.setMaxWidth(getLuluActivity().getScreenWidthInPixels());
        
        
        mGuysSearchView.setOnQueryTextListener(this);
        mGuysSearchView.setOnCloseListener(new OnCloseListener() {
			
        	// Called right before collapsing
			@Override
			public boolean onClose() {
				setFilterViewVisible();
				// Returning false lets SearchView go on to clear and iconify itself.
				return false;
			}
		});
        
        mGuysSearchView.setOnSearchClickListener(new OnClickListener() {
			
        	// Called when the (icon) is clicked on
			@Override
			public void onClick(View view) {
				setGuysSearchVisible();
			}
		});
              
        // Attach the autoCompleteFragment
        mGuysSearchAutoCompleteFragment = GuySearchAutoCompleteListFragment.newInstance(this);
        // The autocomplete fragment is added through the activity's fragment manager into a
        // container inside this layout.
        final Fragment oldAutoCompleteFragment = getActivity().getSupportFragmentManager()
        		.findFragmentByTag(GuySearchAutoCompleteListFragment.class.getSimpleName());
        final FragmentTransaction autoCompleteTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        if (oldAutoCompleteFragment != null) {
        	autoCompleteTransaction.remove(oldAutoCompleteFragment);
        }
        autoCompleteTransaction
        .add(R.id.search_fragment_container, mGuysSearchAutoCompleteFragment, GuySearchAutoCompleteListFragment.class.getSimpleName())
		.commit();
                
		// Configure the refreshing colors
		mSwipeLayout.setColorSchemeResources(R.color.pink, R.color.blue, R.color.pink_notification, R.color.light_blue);

		mSwipeLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// The layout is already refreshing when a swipe calls this, so makeRequest takes
				// the refresh path.
				makeRequest(mCurrentFilter, 1);
			}
		});
		
		mClientConfig = ClientConfigProxy.getCachedConfig();
        
        return layout;
	}

	/**
	 * Called on 'Back button pressed'.
	 * @return	Returns true if the event was consumed, false if not consumed 
	 */
	public boolean onBackPressed() {
		// If search was opened, close it and do not exit activity
		if (mGuysSearchView != null && !mGuysSearchView.isIconified()) {
			setFilterViewVisible();
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Sets the filters (spinners) view visible and collapses the search
	 * view back
	 */
	private void setFilterViewVisible() {
		mGuysSearchRoot.setVisibility(View.GONE);
		mFilterSpinner.setVisibility(View.VISIBLE);
		mGuysSearchView.setVisibility(View.VISIBLE);
		mSwipeLayout.setEnabled(true);
		mGuysSearchView.onActionViewCollapsed();
		
        // If age range selected, show the age range selector
		if (mFilterSpinner.getSelectedItemPosition() == GuyPageFilter.AGE_RANGE_1.ordinal()) {
			mAgeSpinner.setVisibility(View.VISIBLE);
		} else {
			// Leave age range selector hidden
			mAgeSpinner.setVisibility(View.GONE);
		}
			
	}
	
	
	/**
	 * Opens the search fragment.
	 * This should be called after clicking on the search icon.
	 */
	private void setGuysSearchVisible() {
		
		// Cleanup the Guy search list, if any
 		final Fragment openedFragment = getActivity().getSupportFragmentManager()
			    .findFragmentByTag(GuySearchListFragment.class.getSimpleName());
		if (openedFragment != null) {
			getActivity().getSupportFragmentManager().beginTransaction()
				.remove(openedFragment)
				.commit();				
 		}
 		
		mFilterSpinner.setVisibility(View.GONE);
		mSwipeLayout.setEnabled(false);
		mGuysSearchRoot.setVisibility(View.VISIBLE);
        mGuysSearchView.setVisibility(View.VISIBLE);
        mAgeSpinner.setVisibility(View.GONE);
		
	}
	
 
    /**
     * Callback for list on click event
     */
    public void onAutoCompleteTermSelected(String autoCompleteTerm) {
    	// Post this
    	mGuysSearchView.post(new Runnable() {
    		// The query listener is detached while setting the text. Otherwise onQueryTextChange
    		// would pass the term to the autocomplete list and, once that list is hidden, remove
    		// the results fragment added below. The results fragment is tagged with its class name
    		// so setGuysSearchVisible can find and remove it.
    		@Override
    		public void run() {
		    	// We need to set the text on the UI so it will show up in the search input
		    	if (!mGuysSearchView.getQuery().toString().equals(autoCompleteTerm)) {
		    		// Remove the listener to not trigger onQueryTextChange
		    		mGuysSearchView.setOnQueryTextListener(null);
		    		// Update text
		    		mGuysSearchView.setQuery(autoCompleteTerm, false);
		    		// Reattach
		    		mGuysSearchView.setOnQueryTextListener(GuysListFragment.this);
		    	}
		    	
		       // Display  the fragment - results fot the search term
		    	mGuysSearchListFragment = GuySearchListFragment.newInstance(autoCompleteTerm);

		    	// Hide the autocomplete fragment and add the results on top of it
		    	getActivity().getSupportFragmentManager().beginTransaction()
		    	.hide(mGuysSearchAutoCompleteFragment)
		    	.add(R.id.search_fragment_container, mGuysSearchListFragment, GuySearchListFragment.class.getSimpleName())
		    	.commit();
    		}
    	});
    }    
	
	
    /**
     * Makes a request for the given page and filter
     * @param filter	filter parameter
     * @param page		page to load
     */
    private void makeRequest(final GuyPageFilter filter, final int page) {
        // Cancels every pending request tagged with this fragment, so a page that comes back late
        // cannot be appended after a newer request. Each request is tagged with this fragment when
        // it is queued.
        LuluRequestQueue.getQueue().cancelAll(this);
        
    	// Read once, before any request goes out. On a refresh or swipe, the old items stay
    	// visible until the response clears them, the cache is bypassed and the fade-out is
    	// skipped.
    	final boolean isRefreshing = mSwipeLayout.isRefreshing();
    	
        Response.Listener<GuyPage> responseListener = new Response.Listener<GuyPage>() {
            @Override
            public void onResponse(GuyPage response) {
            	// Ignore responses for a filter that is no longer selected
            	if (mCurrentFilter != filter) {
            		return;
            	}
            	
            	// Clear old only after a response was receive (helps for displaying cached objects on refresh)
            	if (isRefreshing) {
            		mAdapter.clear(); 
            	}
            	
            	final List<GuyProfile> guys = response.getList();
				// The page and page count arrive as strings. Integer.parseInt throws
				// NumberFormatException if either is not a plain integer.
				mAdapter.addAllWithSprinkle(filter, guys, response.sprinkle, Integer.parseInt(response.getPage()), Integer.parseInt(response.getPages()));
			
				// Add the promo if it the first page and the config does not specify to disable it
		    	if (page == 1 && mAdapter.getCount() >= ADD_GUYS_PROMO_INDEX &&
		    		filter != GuyPageFilter.GUYS_I_KNOW && 
		    		!mClientConfig.isAddGuysFeatureOff()) {
					mAdapter.insert(new GuysListAdapter.GuyListPromo(GuysListAdapter.GuyListPromo.ActionType.ADD_GUYS, R.string.add_guys_promo_message, R.drawable.promocard_addmoreguys_defaultstate), ADD_GUYS_PROMO_INDEX);
		    	}
				
		    	// Hide the progress icon
            	mSwipeLayout.setRefreshing(false);            	
            	// The spinner and swipe indicator are stopped on both the success and error paths,
            	// so the loading state always ends.
            	mProgressBar.setVisibility(View.GONE);
            	
            	// Set the empty
            	setEmptyView();
				
				// If swiped to refresh, no need to trigger the fade in animation
				if (!isRefreshing && page == 1) {
					// Create an alpha transition and fade the image in
					final AlphaAnimation fadeIn = new AlphaAnimation(0.0f, 1.0f);
					fadeIn.setDuration(300);
					
					mGridView.startAnimation(fadeIn);
				}
            }
        };
 
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
 
            	// Ignore errors for a filter that is no longer selected
            	if (mCurrentFilter != filter) {
            		return;
            	}
            	
            	mSwipeLayout.setRefreshing(false);            	
            	mProgressBar.setVisibility(View.GONE);
            	
				// Set the empty
            	setEmptyView();
            }
        };
 
        // The same request instance is queued later by the fade-out listener, so any cache
        // clearing below must happen before that.
        final GuyPageRequest request = new GuyPageRequest(page, filter, responseListener, errorListener);
        
        // Remove the empty view, if any
        clearEmptyView();
          
         // Reset cache in case of refresh or when showing the favorites (for chasing favorites)
         if (isRefreshing || filter == GuyPageFilter.FAVORITES) {
         	request.clearCachedResponse();
         }
 		
         // On a fresh first page, fade the layout and replace it with Progress Bar
         if (isRefreshing || page != 1) {
             LuluRequestQueue.getQueue().add(request).setTag(this);
         } else {
        	 // Animate the fade-out
        		final AlphaAnimation fadeOut = new AlphaAnimation(1.0f, 0.0f);
        		fadeOut.setDuration(200);
        		
        		fadeOut.setAnimationListener(new AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					// Triggered when the fade out finished
					@Override
					public void onAnimationEnd(Animation animation) {
						// Clear the old result
						mAdapter.clear();
						// Show the progressbar
						mProgressBar.setVisibility(View.VISIBLE);
						// Start the request
						LuluRequestQueue.getQueue().add(request).setTag(GuysListFragment.this);
					}
				});    	        		
        		
        		mGridView.startAnimation(fadeOut);	
        	}
    }
    
    /**
     * Creates and attaches the empty view
     */
    private final void setEmptyView() {
		// Only add if there are no results
		if (mAdapter.getCount() == 0) {
			// This adds nothing while the adapter has items. The tag lets clearEmptyView find and
			// remove the fragment before the next request.
			getActivity().getSupportFragmentManager().beginTransaction()
				.add(R.id.empty_list_fragment_container, CardViewEmptyDialogUtils.getEmptyDialogFragment(mCurrentFilter),
						CardViewEmptyDialogUtils.class.getSimpleName())
				.commit();
		}
    }
    
    /**
     * Remove the empty view if it exists
     */
    private final void clearEmptyView() {
 		final Fragment openedFragment = getActivity().getSupportFragmentManager()
    		    .findFragmentByTag(CardViewEmptyDialogUtils.class.getSimpleName());
    	if (openedFragment != null) {
    		getActivity().getSupportFragmentManager().beginTransaction()
    			.remove(openedFragment)
    			.commit();
    	}
    }
    

	/**
	 * Handle filter selected event
	 * @param index 
	 */
	private void handleFilterSelected(int index) {
		LogUtils.log(Log.DEBUG, "handleFilterSelected", "handleFilterSelected " + index);
		
		// Only act when the selection actually changed
		if (mCurrentFilterIndex != index)
		{
			// Set the new selected filter
			mCurrentFilterIndex = index;
			
			LuluTrackingEvent.createEvent("Page Actioned")
				.addProperty("Q: Action Type", "Change Guy Filter")
				.prepare();
			
			LuluTrackingEvent.createEvent("Page Displayed")
				.addProperty("Q: Page Type", "Guy Dashboard Filter")
				.addProperty("Guy Filter Type", mFilterSpinner.getItemAtPosition(index).toString())
				.prepare();
			
			// The cases must follow the order of R.array.guy_filters. Any index not listed keeps
			// the previous filter and reloads it.
			switch (index) {
				case 0:
					mCurrentFilter = GuyPageFilter.DISCOVER;
					break;
	  			case 1:
	  				mCurrentFilter = GuyPageFilter.GUYS_I_KNOW;
	  				break;
	  			case 2:
	  				mCurrentFilter = GuyPageFilter.FAVORITES;
	  				break;
	  			case 3:
	  				mCurrentFilter = GuyPageFilter.NEARBY;
	  				break;
	  			case 4:
	  				// Age range: show the age selector and load its first option
					mAgeSpinner.setSelection(0);
					mAgeSpinner.setVisibility(View.VISIBLE);
					handleAgeSelected(0);
					return;
	
	  			case 5:
	  				mCurrentFilter = GuyPageFilter.SEXUAL_PANTHERS;
	  				break;
	  			case 6:
	  				mCurrentFilter = GuyPageFilter.HIGHEST_SCORE;
	  				break;
	    	}
	    	
	    	// Hide the age selection
	    	mAgeSpinner.setVisibility(View.GONE);
	    	
	    	makeRequest(mCurrentFilter, 1);
		}
	}
	
	
	/**
	 * Handle Age selected event
	 * @param index 
	 */
	private void handleAgeSelected(int index) {
		
		// The age spinner position indexes AGE_FILTER_OPTIONS, so that array needs at least as
		// many entries as R.array.array_age_range_options. It only reloads when the mapped filter
		// actually changes.
		if (mCurrentFilter != GuyPageRequest.AGE_FILTER_OPTIONS[index]) {
	    	// Search by the age range
	    	mCurrentFilter = GuyPageRequest.AGE_FILTER_OPTIONS[index];
	    	makeRequest(mCurrentFilter, 1);
		}
    	
	}


	@Override
	public boolean onQueryTextSubmit(String query) {
		
		// Force hide the keyboard
		getLuluActivity().forceSoftInputHide();
		
		// A submit counts as a term selection only while the term list is visible. A second submit
		// while results are shown does nothing.
		if (!mGuysSearchAutoCompleteFragment.isHidden()) {
			// Handle this as a selected term from auto-complete
			onAutoCompleteTermSelected(query);
			LuluTrackingEvent.createEvent("Page Actioned")
				.addProperty("Q: Action Type", "Keyboard Search")
				.prepare();
		}
		
		// Returning false leaves the submit unhandled, so SearchView still runs its default
		// action.
		return false;
	}


	@Override
	public boolean onQueryTextChange(String newText) {
		
		// While results are shown, the autocomplete list is hidden. Any edit of the query drops
		// the results and brings the term list back.
		if (mGuysSearchAutoCompleteFragment.isHidden()) {
			getActivity().getSupportFragmentManager().beginTransaction()
				// Remove the one with results
				.remove(mGuysSearchListFragment)
				// Show the terms fragment
				.show(mGuysSearchAutoCompleteFragment)
				.commit();	
		}
		
		// Send this to be directly handled by the action
		mGuysSearchAutoCompleteFragment.onSearchTermsUpdated(newText);
		
		// Returning true tells SearchView the change was handled here.
		return true;
	}	
	
	
	/**
	 * Shows the filters view and scrolls the grid back to the top
	 */
	public void moveToTop() {
		// The view is null before onCreateView and after the view is destroyed. Re-setting the
		// adapter scrolls the grid to the top.
		if (getView() != null) {
			// Set the filters view visible; if it was hidden
			setFilterViewVisible();
			
	       	// Scroll to top
        	mGridView.setAdapter(mAdapter);
		}

	}
	
	/**
	 * Called when the empty dialog's action is clicked on
	 * @param emptyDialog 
	 */
	public void onEmptyDialogActionButtonClick(LuluStyledDialogFragment emptyDialog) {
		// Select the first filter
		mFilterSpinner.setSelection(0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Reload on resume only if the list is empty
		if (mAdapter.getCount() == 0) {
			// Reset to fake override the selection listeners
			mCurrentFilterIndex = -1;
			mFilterSpinner.setSelection(0);			
			handleFilterSelected(0);
		} else {
			// The list is kept as it is, but items are redrawn to pick up changes made while
			// paused.
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode,resultCode,data);
		
		switch(requestCode)
		{
		// A change was made to a guy profile
		case GuyProfileActivity.REQUEST_SHOW:
			// A changed profile comes back as JSON. Only the adapter entry is updated; nothing is
			// reloaded.
			if (data != null && data.getBooleanExtra("com.obreren.android.wikidate.profile_changed", false)) {
				final GuyProfile guyProfile = JsonModel.parseFromString(data.getStringExtra("com.obreren.android.wikidate.guy_profile"), GuyProfile.class);
				if (mAdapter != null && guyProfile != null) {
					mAdapter.updateGuyProfile(guyProfile);
				}
			}
			break;
			
		case ContactsSelectionActivity.REQUEST_SHOW:
			if (resultCode == Activity.RESULT_OK) {
				// Reset the index so that selecting the filter triggers a reload
				mCurrentFilterIndex = -1;
				// This marks the reload as a refresh before the selection callback runs. Resetting
				// the index lets the direct call below reload position 1 even if it is already
				// selected.
				mSwipeLayout.setRefreshing(true);
				mFilterSpinner.setSelection(1);			
				handleFilterSelected(1);
			}
			break;
		}
		
	}	

}
