package com.obreren.android.ui.fragments.friends;

import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.google.common.collect.ImmutableList;
import com.obreren.android.R;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.SearchActivityManagerInterface;
import com.obreren.android.client.ui.adapters.LuluSelectableItemsAdapter;
import com.obreren.android.client.ui.fragments.LuluListFragment;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.client.users.UserListsLoader;
import com.obreren.android.client.users.UserListsLoaderInterface;
import com.obreren.android.ui.adapters.friends.FilterableUserModelCheckableAdapter;
import com.obreren.android.ui.adapters.friends.UserModelCheckableAdapter;
import com.woozzu.android.widget.IndexableListView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;

/**
 * Simple fragment to load and display in list mode
 * and manage the Obreren's user contact lists
 */
public class UsersPickerListFragment extends LuluListFragment 
									 implements LuluSelectableItemsAdapter.OnItemSelectionChangedListener<UserModel>, View.OnClickListener,
									 UserListsLoaderInterface.OnUserListsLoaderListener, SearchActivityManagerInterface.SearchModuleInterface  {
	
	/** 
	 * Arguments
	 */	
	private static final String PICKER_DATASET = "picker_dataset";
	private static final String CONF_SHOW_PICTURE = "conf_show_picture";
	private static final String CONF_SUBTITLE = "conf_subtitle";
	private static final String CONF_MAX_SELECTABLE = "conf_max_selectable";
	
	/**
	 * Saved states
	 */
	private final static String STATE_SELECTED_IDS = "selected_ids";
	
	/** Maximum number of users that can be selected */ 
	public static final int MAX_SELECTABLE = Integer.MAX_VALUE;
	
	/** The current data-set */
	private PickerDataSet mDataSet;
	
	/** The section list view adapter */
	private FilterableUserModelCheckableAdapter<UserModel> mAdapter;
	
	/** {@link UserListsLoader} instance used to load users lists */
	private UserListsLoaderInterface mUsersLoader;
	
	/** The Activity callbacks interface */
	private UsersPickerActionsInterface mActionsInterface;
	
	/** The maximum number of items that can be selected */
	private @Nonnegative int mMaxSelectable;
	
	/**UI*/
	private Button mSelectAllButton;
	private Button mSelectButton;
	private View mSelectionMenu;
	/** Views displayed by default */
	private View mLoadingView;
	private View mEmptyView;
	
	
	/**
	 * Data set to load
	 */
	public static enum PickerDataSet {
		/** Contains all the local mobile contacts */
		MOBILE_CONTACTS(UserListsLoaderInterface.UsersDataSet.MOBILE_CONTACTS, -1 /* TODO find a good placeholder */,
				UserModelCheckableAdapter.SubtitleType.NUMBER),
		/** Contains all the local email contacts */
		EMAIL_CONTACTS(UserListsLoaderInterface.UsersDataSet.EMAIL_CONTACTS, -1 /* TODO find a good placeholder */,
				UserModelCheckableAdapter.SubtitleType.EMAIL);
		
		/** The contacts-picker loading data parameter */
		public final UserListsLoaderInterface.UsersDataSet mPickerData;
		/** The image placeholder drawable id */
		public final int mDrawableId;
		/** The relevant subtitle */
		public final UserModelCheckableAdapter.SubtitleType mSubtitle;
		
		private PickerDataSet(final UserListsLoaderInterface.UsersDataSet pickerData, final int placeholderDrawableId,
				final UserModelCheckableAdapter.SubtitleType subtitle) {
			mPickerData = pickerData;
			mDrawableId = placeholderDrawableId;
			mSubtitle= subtitle;
		}
	}
	
	/**
	 * Generates a new instance of {@link UsersPickerListFragment} customized
	 * with the passed arguments.
	 * 
	 * @param dataSet {@link PickerDataSet}
	 * @param showPicture whether each item should display a picture
	 * @param subtitle the subtitle type shown for each item
	 * @param maxSelectable maximum number of selected users
	 * @return a new instance of {@link UsersPickerListFragment}
	 */
	public static @Nonnull UsersPickerListFragment newInstance(final @Nonnull PickerDataSet dataSet, 
			final boolean showPicture, final @Nonnull UserModelCheckableAdapter.SubtitleType subtitle, final @Nonnegative int maxSelectable) {
		UsersPickerListFragment frag = new UsersPickerListFragment();
		// Sets the argument data
		Bundle args = new Bundle();
		args.putSerializable(PICKER_DATASET, dataSet);
		args.putBoolean(CONF_SHOW_PICTURE, showPicture);
		args.putSerializable(CONF_SUBTITLE, subtitle);
		args.putInt(CONF_MAX_SELECTABLE, maxSelectable);
		frag.setArguments(args);
		
		return frag;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		LuluActivity luluActivity = getLuluActivity();

		// Get configuration parameters
		Bundle args = getArguments();
		mDataSet = (PickerDataSet)args.getSerializable(PICKER_DATASET);
		// Bundle.getInt returns 0 when the key is absent. The value is handed to the adapter as
		// its selection limit.
		mMaxSelectable = args.getInt(CONF_MAX_SELECTABLE);
		boolean showPicture = args.getBoolean(CONF_SHOW_PICTURE);
		UserModelCheckableAdapter.SubtitleType subtitle = (UserModelCheckableAdapter.SubtitleType) args.getSerializable(CONF_SUBTITLE);
		
		// Init users loader
		mUsersLoader = new UserListsLoader(mDataSet.mPickerData, this);
		
		// Create adapter
		final List<UserModel> dataList = new ArrayList<UserModel>();
		mAdapter = new FilterableUserModelCheckableAdapter<UserModel>(
				luluActivity, dataList, mMaxSelectable, this, mDataSet.mDrawableId, showPicture, subtitle);
		mAdapter.setOnAdapterPopulatedListener(this); 
		
		// Reload saved instance state (if available)
		if (savedInstanceState != null) {
			// The ids written in onSaveInstanceState are read back as a HashSet. Selection is
			// restored by id before any users are loaded, so it applies once matching items
			// arrive.
			@SuppressWarnings("unchecked")
			HashSet<String> selectedIds = (HashSet<String>)
					savedInstanceState.getSerializable(STATE_SELECTED_IDS);
			
			if ( selectedIds != null ) {
				mAdapter.setSelectedItemsIds(selectedIds);
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.list_users_picker_fragment, null);
		
		// Get views
		mSelectionMenu = layout.findViewById(R.id.contactSelection);
		mSelectAllButton = (Button) layout.findViewById(R.id.select_all);
		mSelectButton = (Button) layout.findViewById(R.id.select_users);
		mLoadingView = layout.findViewById(R.id.loading);
		mEmptyView = layout.findViewById(R.id.emptyView);
		
		// The select all button is hidden
		mSelectAllButton.setVisibility(View.GONE);
		
		mSelectButton.setOnClickListener(this);
		// This relies on mAdapter already existing, since onCreate runs before onCreateView.
		updateSelectionButtonsState();
		
		return layout;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		LuluActivity activity = getLuluActivity();
		
		// Get the callbacks interface
		mActionsInterface = (UsersPickerActionsInterface) activity;
		
		// Configure ListView styling
		ListView listView = getListView();
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setDivider(getResources().getDrawable(R.color.lightest_gray));
		listView.setDividerHeight(1);
		listView.setScrollBarStyle(ListView.SCROLLBARS_OUTSIDE_INSET);
	    listView.setFastScrollEnabled(true);
	    ((StickyListHeadersListView)listView).setAreHeadersSticky(false);
	    ((IndexableListView)listView).setIndexFadingEnabled(false);
		
		// Start loading
        Set<LuluAsyncTask<?, ?>> tasksSet = mUsersLoader.startLoading();
		// Loader tasks are registered with the activity's task manager.
		activity.getTasksManager().addAllTasks(tasksSet);
		
		// Set custom empty item
		View emptyItem = getLayoutInflater().inflate(R.layout.search_adapter_empty_item, null);
		((TextView)emptyItem.findViewById(R.id.empty_text)).setText(R.string.pick_adapter_empty_message);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setEmptyAdapterView(emptyItem, params);
		
		setListAdapter(mAdapter);
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Manage the activity query
		String queryText = ((SearchActivityManagerInterface.SearchActivityInterface)getActivity()).getCurrentQuery();
		if ( queryText != null ) {
			setSearchMode(true);
			search(queryText);
		}
	}
	
	@Override
	public void onSaveInstanceState (Bundle outState) {
		// Save the selected items
		outState.putSerializable(STATE_SELECTED_IDS, mAdapter.getSelectedItemsIds());
		super.onSaveInstanceState(outState);
	}
	
	
	@Override
	public void onClick(View v) {
		if ( v == mSelectAllButton ) {
			final List<UserModel> items = mAdapter.getItems();
			mAdapter.selectAllItems();
			mAdapter.notifyDataSetChanged();
			updateSelectedItemsCount(items.size());
			mActionsInterface.onAllUsersSelected(items);
		}
		else if ( v == mSelectButton ) {
			Set<UserModel> selection = mAdapter.getSelectedItems();
			mActionsInterface.onUsersSelected(selection);
		}
	}
	
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Row clicks are forwarded to the adapter, which toggles the row's selection.
		mAdapter.onClick(v);
	}

	
	/**
	 * Called by the activity when the user enter or leave search mode
	 * 
	 * @param enabled whether filtering search mode is enabled or disabled
	 * @return true if the mode was set, false otherwise
	 */
	public boolean setSearchMode(boolean enabled) {
		// Nothing changes and false is returned while the adapter is missing or the fragment is
		// not visible.
		if ( mAdapter != null && isVisible()) {
			if ( enabled ) {
				mSelectionMenu.setVisibility(View.GONE);
				mAdapter.setFilterMode(true);
			}
			else {
				mAdapter.setFilterMode(false);
				mSelectionMenu.setVisibility(View.VISIBLE);
			}
			// Set fast scrolling only when filtering is not enabled
			getListView().setFastScrollEnabled(!enabled);
			
			return true;
		}
		return false;
	}

	@Override
	public void onSearchExpanded(@CheckForNull IBinder viewToken) {
		// Enable the search mode
		setSearchMode(true);
	}

	@Override
	public void search(@Nonnull String queryText) {
		if ( mAdapter != null ) {
			// An empty query clears the adapter's item list and resets the filter with null
			// instead of filtering on an empty string.
			if (queryText.length() < 1) {
				mAdapter.getItems().clear();
				mAdapter.notifyDataSetChanged();
				mAdapter.filter(null);
			} else {
				mAdapter.filter(queryText);
			}
		}
	}
	
	@Override
	public void searchSubmit(@Nonnull String queryText) {
		search(queryText);
	}
	
	
	/**
	 * Reloads the current data-set
	 */
	public void reloadData() {
		if ( mAdapter != null ) {
			// The list is emptied and the loading view shown before the loader restarts.
			mAdapter.clear();
			mEmptyView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			
			Set<LuluAsyncTask<?, ?>> tasksSet = mUsersLoader.startLoading();
			getLuluActivity().getTasksManager().addAllTasks(tasksSet);
		}
	}

	@Override
	public void onUsersPageLoaded(@Nonnull ImmutableList<? extends UserModel> page) {
		// Each page is appended as it arrives, so the list fills before loading completes.
		mEmptyView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.GONE);
		mAdapter.addAllElements(page);
		mSelectAllButton.setEnabled(true);
	}
	
	@Override
	public void onUsersLoadingCompleted(@Nonnull ImmutableList<? extends UserModel> users) {
		mLoadingView.setVisibility(View.GONE);
		
		/* Show the empty view if there are no data */
		if ( mAdapter.getCount() == 0 ) {
			/* Add items if some */
			if ( users.size() > 0 ) {
				mEmptyView.setVisibility(View.GONE);
				mAdapter.addAllElements(users);
				mSelectAllButton.setEnabled(true);
			}
			else {
				mEmptyView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onUsersLoadingFailed(@CheckForNull Exception e) {
		// Items already loaded stay visible after a failure. The empty view appears only when
		// nothing was loaded.
		if ( mAdapter.getCount() == 0 ) {
			mEmptyView.setVisibility(View.VISIBLE);
		}
		showToast(R.string.connection_error_dialog_subtitle);
	}

	@Override
	public void onFirstItemSelected(UserModel item) {
		mSelectButton.setEnabled(true);
	}

	@Override
	public void onNothingSelected() {
		mSelectButton.setEnabled(false);
	}

	@Override
	public void onMaxSelectedItems() {
		/* We need to notify data set changed */
		notifyAdapterDataChanged();
		
		/* Show an alert dialog */
		LuluAlertDialogFragment alert = LuluAlertDialogFragment.newInstance(null,
				getString(R.string.error_max_users_selected, mMaxSelectable /* String argument placeHolder */));
		alert.show(getFragmentManager(), null);
	}	

	@Override
	public void onSelectedItemsCountChanged(final @Nonnull UserModel item, int selected) {
		// Update the selected count
		updateSelectedItemsCount(selected);
		
		// Picking an item while filtered leaves filter mode and closes the search first. The
		// position is then read from the unfiltered list.
		if ( mAdapter.isInFilterMode() ) {
			// Leave the filter mode and focus the selected item
			mAdapter.setFilterMode(false);
			((SearchActivityManagerInterface.SearchActivityInterface)getActivity()).showSearch(false, true);
			
			// Update the selection position
			int position = mAdapter.getPosition(item);
			// Focus is taken before setSelection so that the selection takes effect while in touch
			// mode.
			getListView().requestFocusFromTouch();
			getListView().setSelection(position);
		}
	}
	
	/**
	 * Updates the visible count of selected items
	 * 
	 * @param selected the number of selected items
	 */
	private void updateSelectedItemsCount(int selected) {
		// Enable/disable selection buttons
		mSelectButton.setEnabled(selected > 0);
		
		// Update Contacts selected count
		if ( selected > 0 ) {
			// The count is formatted into the label, e.g. 3 selected users gives contacts_select
			// with 3.
			mSelectButton.setText(getString(R.string.contacts_select, selected));
		}
		else {
			mSelectButton.setText(getString(R.string.select));
		}
	}
	
	/**
	 * Updates the enabled state of the SelectAll and Select buttons
	 */
	private void updateSelectionButtonsState() {
		// The count comes from the selected ids, which can be restored before any items are
		// loaded.
		final int selectedItemsCount = mAdapter.getSelectedItemsIds().size();
		
		// Update Contacts selected count
		updateSelectedItemsCount(selectedItemsCount);
		
		// Enable/disable Select All button
		mSelectAllButton.setEnabled(mAdapter.getCount() > 0);
	}
	
	/**
	 * Clears the selection from the adapter and update the buttons state.
	 */
	public void unselectAll() {
		mAdapter.unselectAllItems();
		mAdapter.notifyDataSetChanged();
		// The count is reset to 0 directly because every item has just been unselected.
		updateSelectedItemsCount(0);
	}
	
	/**
	 * Interface that should be implemented by the Activity that
	 * host this fragment.
	 */
	public interface UsersPickerActionsInterface {
		
		/**
		 * Called when the selection button is pressed
		 * 
		 * @param selected the selected users
		 */
		public void onUsersSelected(@Nonnull Set<UserModel> selected);
		
		/**
		 * Called when the select all button is pressed
		 * 
		 * @param items all the items included in the list
		 */
		public void onAllUsersSelected(@Nonnull List<UserModel> items);
		
	}
}
