package com.obreren.android.ui.activities.access;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SearchView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.R;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.users.AbstractContactsManager;
import com.obreren.android.client.users.ContactHeader;
import com.obreren.android.client.users.ContactModel;
import com.obreren.android.client.users.SearchContactFilter;
import com.obreren.android.client.users.UserComparators;
import com.obreren.android.events.LoadGuyContactsCompletedEvent;
import com.obreren.android.ui.activities.LuluGirlMainActivity;
import com.obreren.android.ui.adapters.GuyContactsAdapter;
import com.obreren.android.ui.fragments.dashboard.girls.GuysListFragment;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * It displays the contact selection page where a user can perform search and
 * select contacts. This activity is used in two different scenarios:
 * <ul> 
 * <li>Outside onboarding: once the user is done, the activity finishes with
 * result code RESULT_OK (-1).</li>
 * 
 * <li>Onboarding: once this page is closed, the user is redirected to the
 * dashboard.</li>
 * </ul>
 */
public class ContactsSelectionActivity extends LuluActivity implements
														GuyContactsAdapter.ContactSelectedListener {

	/**
	 * Action that waitBeforeLeavingActivity runs once its delay ends.
	 */
	private enum DoAfterDelay {
		FINISH, GOTO_DASHBOARD, ON_BACK_PRESSED
	}
	
	/**
	 * Intent extra. True means onboarding: back is ignored, Done leads to the dashboard, and Skip
	 * is shown until a contact is picked.
	 */
	public static final String IS_FROM_ONBOARDING = "com.obreren.contacts.canskip";
	public static final int REQUEST_SHOW = 212;

	public static final String TAG = ContactsSelectionActivity.class.getSimpleName();
	private static final int RECOMMENDED_NUMBER_OF_SELECTED_CONTACTS = 4;
	private static final int DELAY_MS_BEFORE_LEAVING_ACTIVITY = 3000;
	
	private List<ContactModel> mContactsList;
	private List<ContactModel> mAllContactsList;
	
	@InjectView(R.id.contacts_list) RecyclerView mMessageListView;
	@InjectView(R.id.contacts_progress) ProgressBar mProgress;
	@InjectView(R.id.contact_search) SearchView mSearchView;
	

	private GuyContactsAdapter mAdapter;
	private GuyContactsAdapter mAllContactsAdapter;
	private ContactFilterTask mFilterTask;

	private Set<String> mAlreadySelectedContactIds;
	/**
	 * Keeps track of which contacts were selected.
	 */
	private Set<String> mSelectedContactIds;
	/**
	 * Keeps track of contacts which failed during the contact invite process,
	 * so we can update the UI from within GuyContactsAdapter.
	 */	
	private Map<String, String> mFailedContacts = new HashMap<String, String>();
	private boolean mIsOnboarding = false;
	
	/** true until the contacts have been loaded */
	boolean isLoading = true;
	/**
	 * This value indicates how many contacts have been selected by user.
	 */
	private int mSelectedContacts = 0;

	private boolean mWasUserInformed = false;
	private Timer mSearchTimer;
	private Handler mHandler = new Handler();	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		

		setContentView(R.layout.activity_contacts_selection);
		ButterKnife.inject(this);
		
		getActionBar().setTitle(getString(R.string.get_guys_title));
		setupSearchView();
		
		// Empty adapter until the contacts have been loaded
		mMessageListView.setAdapter(new GuyContactsAdapter(this, new ArrayList<ContactModel>()));

		mIsOnboarding = getIntent().getBooleanExtra(IS_FROM_ONBOARDING, false);

		if (mIsOnboarding) {
			LuluTrackingEvent.createEvent("Page Displayed")
			.addProperty("Q: Page Type", "Onboarding Pick Guys").prepare();

		} else {
			LuluTrackingEvent.createEvent("Page Displayed")
			.addProperty("Q: Page Type", "Pick Guys").prepare();
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		mMessageListView.setLayoutManager(llm);

		mSelectedContactIds = new HashSet<String>();
		mAllContactsList = new ArrayList<ContactModel>();
		mAllContactsAdapter = new GuyContactsAdapter(this, mAllContactsList);
		mAllContactsAdapter.setSelectedContacts(mSelectedContactIds);
		mAllContactsAdapter.setFailedContacts(mFailedContacts);

		
		showProgress();

		// We need contact ids which have already been selected!
		mAlreadySelectedContactIds = LuluPreferences.get().getStringSet(
							"SELECTED_CONTACTS_IDS", new HashSet<String>());
	}

	@Override
	protected void onDestroy() {
		if (mSearchTimer != null) {
			mSearchTimer.cancel();
		}
		super.onDestroy();
	}

	private void setupSearchView() {

		mSearchView.setMaxWidth(getScreenWidthInPixels());

		mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
			
			@Override
			public boolean onClose() {
				
				if (mAdapter == null) {
					return false;
				}
				mAdapter.setSelectedContacts(mSelectedContactIds);
				mAdapter.setFailedContacts(mFailedContacts);
				// Returns to the guys list with headers, keeping the current item views.
				mMessageListView.swapAdapter(mAdapter, false);
				
				return false;
			}
		});		

		mSearchView.setOnSearchClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				mAllContactsAdapter.setSelectedContacts(mSelectedContactIds);
				mAllContactsAdapter.setFailedContacts(mFailedContacts);
				
				// Search shows all phone contacts without headers; true drops the current item
				// views since the item set differs.
				mMessageListView.swapAdapter(mAllContactsAdapter, true);
				
			}
		});
		
		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			/** delay (in ms) used before starting a search */
			private static final long DELAY_MS = 400;
			private Timer timer = new Timer();
			

			@Override
			public boolean onQueryTextSubmit(String query) {
				
				forceSoftInputHide(mSearchView.getWindowToken());
				return true;
			}

			@Override
			public boolean onQueryTextChange(final String query) {
				
				// A cancelled Timer can't schedule again, so a new one is needed each time.
				timer.cancel(); // Cancel the previous timer
				timer = new Timer(); // Create a new one
				mSearchTimer = timer;
				
				// Each change cancels the pending timer, so only a query left unchanged for
				// DELAY_MS reaches setSearchTerm. TimerTask runs on the timer's own thread, hence
				// runOnUiThread for the list update.
				timer.schedule(new TimerTask() {
					
					@Override
					public void run() {

						// An empty query restores the full list. One or two characters change
						// nothing, so the list keeps its last filter until at least three are
						// typed.
						if (query == null || query.length() == 0) {
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {

									setSearchTerm(query);	
								}
							});
						}
						else if (query.length() > 2) {
							
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									setSearchTerm(query.trim());	
								}
							});
						}
					}
				}, DELAY_MS);
				
				return true;
			}
		});
	}

	/**
	 * Sets the search term which is used to filter contacts list.
	 * @param searchTerm
	 */
	private void setSearchTerm(String searchTerm) {

		if (searchTerm == null || searchTerm.trim().length() == 0) {
			if (mFilterTask != null) {
				mFilterTask.cancel(true);
			}
			mAllContactsAdapter.setSelectedContacts(mSelectedContactIds);
			mAllContactsAdapter.setFailedContacts(mFailedContacts);
			mMessageListView.swapAdapter(mAllContactsAdapter, true);
		}
		else {
			// Cancelling the older task makes its onPostExecute skip the swap, so a slow earlier
			// search can't overwrite the results of a later one.
			if (mFilterTask != null) {
				mFilterTask.cancel(true);
			}
			mFilterTask = new ContactFilterTask();
			mFilterTask.execute(searchTerm);
		}	
	}

	/**
	 * Subscribes to LoadGuyContactsCompletedEvent, which is posted when
	 * the guy contacts have been loaded.
	 * @param event
	 */
	public void onEventMainThread(LoadGuyContactsCompletedEvent event) {

		hideProgress();
		loadContacts();
	}
	
	private void loadContacts() {

		// Rebuilt on every load event. The phone list, minus already selected ids, is what search
		// filters.
		mAllContactsList = new ArrayList<ContactModel>();
		
		// First, get all phone contacts. Then, remove already selected contacts!
		mAllContactsList.addAll(LuluApplication.get().getContactsManager()
				.getContacts(AbstractContactsManager.ContactsFilter.PHONE));
		mAllContactsList = removeSelected(mAllContactsList, mAlreadySelectedContactIds);

		// Prepare also the adapter for contacts filter!
		mAllContactsAdapter = new GuyContactsAdapter(this, mAllContactsList);
		mAllContactsAdapter.setSelectedContacts(mSelectedContactIds);
		mAllContactsAdapter.setFailedContacts(mFailedContacts);
		
		onGuysLoaded(
				LuluApplication.get().getContactsManager().getContacts(AbstractContactsManager.ContactsFilter.GUYS));
	}

	private List<ContactModel> removeSelected(List<ContactModel> contactsList, Set<String> alreadySelectedIds) {

		List<ContactModel> filteredContacts = new ArrayList<ContactModel>();
		
		for (ContactModel contact: contactsList) {

			if (!alreadySelectedIds.contains(contact.getId())) {
				filteredContacts.add(contact);
			}
		}
		
		return filteredContacts;
	}

	@Override
	public void onBackPressed() {
	    	    
	    // Back first collapses an open search. Only with search closed does it leave, and never
	    // during onboarding.
	    if(mSearchView != null && !mSearchView.isIconified()) {
	        mSearchView.onActionViewCollapsed();
	        if (mSearchTimer != null) {
	            mSearchTimer.cancel();
	        }
	        if (mFilterTask != null) {
	            mFilterTask.cancel(true);
	        }
	        if (mAdapter != null) {
	            mMessageListView.swapAdapter(mAdapter, false);
	        }
	    } 	    
	    // If we are in onboarding scenario, ignore back presses
	    else if (!mIsOnboarding) {	

	    	waitBeforeLeavingActivity(DoAfterDelay.ON_BACK_PRESSED);
	    }
	}
	
	private void onGuysLoaded(List<ContactModel> contacts) {

		mContactsList = new ArrayList<ContactModel>();
		// As first thing, remove already applied contacts!
		mContactsList.addAll(removeSelected(contacts, mAlreadySelectedContactIds));
		
		// Place contacts with photos on the top of the list
		Collections.sort(mContactsList, new UserComparators.ImageUserComparator());
		
		int firstSuggestedGuyPos = 0; // Index of first contact with image
		int firstNormalGuyPos = 0;    // Index of first contact w/o image
		
		// Relies on the sort above putting contacts with a thumbnail first. firstNormalGuyPos
		// stays 0 both when the first contact lacks a photo and when every contact has one; the
		// branches below tell these apart.
		for (int i = 0; i < mContactsList.size(); i++) {
			if (mContactsList.get(i).getThumbnailUri() == null) {
				firstNormalGuyPos = i;
				break;
			}
		}
		
		ContactHeader suggestedContacts = new ContactHeader(getString(R.string.contacts_header_suggested));
		ContactHeader allContacts  = new ContactHeader(getString(R.string.contacts_header_others));
		
		// There are guys with photos and guys without
		if (firstNormalGuyPos > 0) {

			// Inserting the "others" header before the "suggested" one keeps firstNormalGuyPos
			// valid. Inserting at 0 first would shift it by one. Example: photo, photo, plain
			// gives index 2, and the list becomes suggested, photo, photo, others, plain.
			mContactsList.add(firstNormalGuyPos, allContacts);
			mContactsList.add(firstSuggestedGuyPos, suggestedContacts);
		}
		// Either every guy has a photo or none has
		else if (mContactsList.size() > 0) {
			
			// Here index 0 decides. With a photo, every contact has one and only the suggested
			// header is added; without, none has and only the others header is added. An empty
			// list gets no header.
			if (mContactsList.get(firstNormalGuyPos).getThumbnailUri() != null) {
				mContactsList.add(firstSuggestedGuyPos, suggestedContacts);
			}
			else {
				mContactsList.add(firstNormalGuyPos, allContacts);
			}
		}
		
		mAdapter = new GuyContactsAdapter(this, mContactsList);
		mAdapter.setSelectedContacts(mSelectedContactIds);
		mAdapter.setFailedContacts(mFailedContacts);
		// Start by prioritizing guys with pictures
		mMessageListView.swapAdapter(mAdapter, false);
		
		isLoading = false;
		supportInvalidateOptionsMenu();
	}

	@Override
	public void onSuccessfulLogin() {
		// N.A.
	}

	/* ***************************************************
	 * 			ContactSelectedListener methods
	 ***************************************************** */

	@Override
	public void onContactSelected(ContactModel selectedContact) {

		++mSelectedContacts;
		mSelectedContactIds.add(selectedContact.getId());
		// Re-arms the onboarding reminder dialog for the next Done.
		mWasUserInformed = false;
		supportInvalidateOptionsMenu();
	}
	
	/* **************************************************
	 * 						Menu methods
	 ****************************************************/
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.pick_guys, menu);
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		
		if (mIsOnboarding && mSelectedContacts == 0) {			
			menu.getItem(0).setTitle(getString(R.string.skip));
		}
		else {
			menu.getItem(0).setTitle(getString(R.string.done));
		}
		
		// Item 0 is the Done/Skip action. It stays hidden until onGuysLoaded clears isLoading and
		// invalidates the menu.
		menu.getItem(0).setVisible(!isLoading);
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean navigationHandled = false;
		switch (item.getItemId()) {
		
			case android.R.id.home:

				waitBeforeLeavingActivity(DoAfterDelay.ON_BACK_PRESSED);
				navigationHandled = true;
				break;

			case R.id.menu_done:

				// Skip tracking only applies to onboarding
				if (mIsOnboarding && mSelectedContacts == 0) {

					LuluTrackingEvent.createEvent("Page Displayed")
					.addProperty("Q: Page Type", "Skip Onboarding Pick Guys").prepare();
				}
				
				if (!mIsOnboarding) {
					waitBeforeLeavingActivity(DoAfterDelay.FINISH);
					navigationHandled = true;
				}
				else if (mWasUserInformed) {
					waitBeforeLeavingActivity(DoAfterDelay.GOTO_DASHBOARD);
					navigationHandled = true;
				}
				// If we get here, the user clicked done in onboarding with fewer
				// than the recommended number of selected contacts: inform him once
				else if (mSelectedContacts < RECOMMENDED_NUMBER_OF_SELECTED_CONTACTS) {
					String dialogTitle;
					
					if (mSelectedContacts == 0) {
						dialogTitle = getString(R.string.pick_skipped_title);	
					}
					else {
						dialogTitle = getString(R.string.pick_a_few_title);
					}
					
					 AlertDialog toBeReviewedDialog = 
					  new AlertDialog.Builder(ContactsSelectionActivity.this)
					   	.setTitle(dialogTitle)
					    .setMessage(getString(R.string.pick_alert_message))
					    .setPositiveButton(getString(R.string.got_it),
					     new DialogInterface.OnClickListener() {
					      public void onClick(DialogInterface dialog, int which) {  } })
					    .create();

					 toBeReviewedDialog.show();					
					
					mWasUserInformed = true;
				}				
				// If we get here, we are in onboarding and we are cool to
				// go from now on!
				else {
					LuluTrackingEvent.createEvent("Page Displayed")
					.addProperty("Q: Page Type", "Skip Onboarding Pick Guys").prepare();
					waitBeforeLeavingActivity(DoAfterDelay.GOTO_DASHBOARD);
					navigationHandled = true;
				}
				break;
				
			default:
				navigationHandled = super.onOptionsItemSelected(item);
		}
        return navigationHandled;
	}

	private void waitBeforeLeavingActivity(final DoAfterDelay target) {
		
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				if (target == DoAfterDelay.FINISH) {					
					setResult(RESULT_OK);
					finish();
				}
				else if (target == DoAfterDelay.GOTO_DASHBOARD) {
					goToDashboard();
				}
				else if (target == DoAfterDelay.ON_BACK_PRESSED) {
					// Calls the base back handling directly, skipping this class's search and
					// onboarding checks.
					ContactsSelectionActivity.super.onBackPressed();
				}
				hideProgress();				
			}
		};

		showProgress();
		int delayMs = 0;
		// Without selections the action runs at once; with any, it waits three seconds with the
		// progress shown.
		if (mSelectedContacts > 0) {
			delayMs = DELAY_MS_BEFORE_LEAVING_ACTIVITY;	
		}
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(runnable, delayMs);
		
		// We should reload suggested guys at least, if a guy was selected!
		if (mSelectedContacts > 0) {
			// Sticky, so the guys list gets the refresh request even if it subscribes after this
			// post.
			EventBus.getDefault().postSticky(new GuysListFragment.ExpireCacheAndRefreshGuysList());	
		}		
	}
	
	private void goToDashboard() {
		Intent startMainIntent = LuluGirlMainActivity.getMainActivityIntent(this, true);
		// CLEAR_TASK with NEW_TASK empties the task, so back from the dashboard can't return to
		// this page.
		startMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(startMainIntent);		
		finish();
	}
	
	private void showProgress() {
		mProgress.setVisibility(View.VISIBLE);
	}

	private void hideProgress() {
		mProgress.setVisibility(View.GONE);
	}
		
	class ContactFilterTask extends AsyncTask<String, Void, List<ContactModel>> {
		
		@Override
		protected List<ContactModel> doInBackground(String... filters) {

			List<ContactModel> filteredContacts;
			
			if (filters == null || filters.length == 0 || filters[0] == null || 
					filters[0].trim().length() == 0) {
				// The whole list is returned as is, not copied.
				filteredContacts = mAllContactsList;				
			}
			else {
				SearchContactFilter filter = new SearchContactFilter(filters[0]);
				filteredContacts = filter.filterList(mAllContactsList);
			}
			
			return filteredContacts;
		}
		
		@Override
		protected void onPostExecute(List<ContactModel> filteredContacts) {

			// If task is still not cancelled...
			if (!isCancelled()) {
				// A new adapter lets the list reset its position
				GuyContactsAdapter filteredAdapter = new GuyContactsAdapter(ContactsSelectionActivity.this, 
																			filteredContacts);
				filteredAdapter.setSelectedContacts(mSelectedContactIds);
				filteredAdapter.setFailedContacts(mFailedContacts);
				mMessageListView.swapAdapter(filteredAdapter, true);
			}
		}

	}
}
