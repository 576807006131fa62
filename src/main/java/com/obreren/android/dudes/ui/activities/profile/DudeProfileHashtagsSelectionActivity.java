/*
 * Lets the user pick hashtags of one group, such as turn-ons, turn-offs or about-you, for the user
 * passed in the intent, using a multiple-selection fragment. The first edit starts an action mode
 * whose title counts the selected items. Closing that mode saves through the fragment, unless the
 * back key or the mode's menu item has cleared mShouldSaveUpdates; then the selection is reset and
 * the screen closes. A successful update returns RESULT_OK with a tracking label for the group,
 * and a failed one opens the action mode again. The action-mode flag and the selected count
 * survive recreation through the saved bundle.
 */
package com.obreren.android.dudes.ui.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.ActionMode;
import android.view.ActionMode.Callback;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.obreren.android.R;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.dudes.ui.activities.LuluDudeActivity;
import com.obreren.android.dudes.ui.fragments.profile.MultipleSelectionHashtagsFragment;
import com.obreren.android.dudes.ui.fragments.profile.MultipleSelectionHashtagsFragment.HashtagsGroupType;
import com.obreren.android.dudes.ui.fragments.profile.MultipleSelectionHashtagsFragment.OnHashtagsChangedListener;

/**
 * Activity for selecting hashtags of different kind
 */
public class DudeProfileHashtagsSelectionActivity extends LuluDudeActivity
		implements OnHashtagsChangedListener {

	/**
	 * Request code DudeProfileActivity matches in onActivityResult to reload the profile.
	 */
	public static final int REQUEST_HASHTAG_UPDATE = 269;

	/**
	 * Extra name for passing the current hashtags group type, like
	 * Turn-Ons/Turn-Offs/etc. See {@link HashtagsGroupType}
	 */
	public static final String HASHTAGS_GROUP_TYPE = "com.obreren.android.dudes.ui.activities.profile"
			+ ".hashtags_group_type";
	/**
	 * Extra name for passing the current {@link CurrentDudeUser}
	 */
	public static final String CURRENT_DUDE = "com.obreren.android.dudes.ui.activities.profile"
			+ ".current_dude";

	public static final String ACTION_MODE_STATE = "action_mode_state";

	public static final String ACTION_MODE_SELECTED_ITEMS_STATE = "action_mode_selected_items_state";
	
	public static final String TRACKING_HASHTAG_TYPE = "tracking_hashtag_type";

	private MultipleSelectionHashtagsFragment mHashtagsFragment;
	private HashtagsGroupType mHashtagGroupType;
	private CurrentDudeUser mCurrentDudeUser;
	private ActionMode mMode;
	/**
	 * Set only in onCreateActionMode and from saved state; dispatchKeyEvent uses it to decide
	 * whether back discards edits.
	 */
	private boolean mIsActionModeEnabled;
	/**
	 * Kept so the action-mode title can be rebuilt after recreation or after an update error.
	 */
	private int mNumberOfItemsSelected;
	/**
	 * When back key is pressed or the back edit button we won't save the
	 * profile
	 */
	private boolean mShouldSaveUpdates = true;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		setProgressBarIndeterminateVisibility(false);
		setContentView(R.layout.dude_profile_hashtags_selection_activity);
		// Extras must be read before setTitle and the fragment creation, which both use the group
		// type.
		loadIntentExtras();
		if (savedInstanceState != null) {
			mIsActionModeEnabled = savedInstanceState.getBoolean(
					ACTION_MODE_STATE, false);
			mNumberOfItemsSelected = savedInstanceState
					.getInt(ACTION_MODE_SELECTED_ITEMS_STATE);
			// Restores the action mode after recreation, titled with the saved count.
			if (mIsActionModeEnabled) {
				onHashtagsEdited(mNumberOfItemsSelected);
			}
		}
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle();
		loadHashtagsListFragment();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onSuccessfulLogin() {
		mTasksManager.cancelAllTasks(true);
		// Reloads only when the fragment is attached, so it is not asked to load while detached.
		if (mHashtagsFragment != null && mHashtagsFragment.isAdded()) {
			mHashtagsFragment.loadHashtags();
		}
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ACTION_MODE_STATE, mIsActionModeEnabled);
		outState.putInt(ACTION_MODE_SELECTED_ITEMS_STATE,
				mNumberOfItemsSelected);
	}

	@Override
	protected void onDestroy() {
		mTasksManager.cancelAllTasks(true);
		super.onDestroy();
	}

	/**
	 * The class responsible for the action mode
	 */
	private final class ActionModeCallback implements Callback {

		@Override
		public boolean onCreateActionMode(final ActionMode mode,
				final Menu menu) {
			getMenuInflater().inflate(
					R.menu.activity_dude_hashtags_selection, menu);
			mIsActionModeEnabled = true;
			return true;
		}

		@Override
		public boolean onPrepareActionMode(final ActionMode mode,
				final Menu menu) {
			// Returning false tells the framework that the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(final ActionMode mode,
				final MenuItem item) {
			// Any action item discards the edits: the flag is cleared before finish so
			// onDestroyActionMode takes the discard branch.
			mShouldSaveUpdates = false;
			mode.finish();
			return true;
		}

		@Override
		public void onDestroyActionMode(final ActionMode mode) {
			// Saving leaves the activity open; the fragment reports back through
			// onHashtagsUpdatedSuccessfully or onHashtagsUpdatedError.
			if (mShouldSaveUpdates && mHashtagsFragment != null) {
				mHashtagsFragment.updateDudeUser();
			} else {
				if (mHashtagsFragment != null) {
					// Reset selection so it's not stored
					mHashtagsFragment.resetSelection();
				}
				// No result is set here, so the caller receives the default RESULT_CANCELED and
				// does not reload.
				finish();
			}
			// Clear reference
			if (mode == mMode) {
				mMode = null;
			}
		}
	}

	private void loadIntentExtras() {
		final Intent intent = getIntent();
		mHashtagGroupType = (HashtagsGroupType) intent
				.getSerializableExtra(HASHTAGS_GROUP_TYPE);
		final String currentUserString = intent.getStringExtra(CURRENT_DUDE);
		mCurrentDudeUser = LuluModel.parseFromString(currentUserString,
				CurrentDudeUser.class);
	}

	private void setTitle() {
		// Unknown group types leave the default title.
		switch (mHashtagGroupType) {
		case TURN_ONS:
			setTitle(R.string.hashtags_turn_ons);
			break;
		case TURN_OFFS:
			setTitle(R.string.hashtags_turn_offs);
			break;
		case ABOUT_YOU:
			setTitle(R.string.profile_hashtags_about_you);
			break;
		default:
			break;
		}
	}
	
	private void loadHashtagsListFragment() {
		mHashtagsFragment = (MultipleSelectionHashtagsFragment) mFragmentManager
				.findFragmentById(R.id.hashtags_selection_fragment);
		// Reuses a restored fragment; otherwise creates one for this group and user and attaches
		// it immediately.
		if (mHashtagsFragment == null) {
			final FragmentTransaction fragmentTransaction = mFragmentManager
					.beginTransaction();
			mHashtagsFragment = MultipleSelectionHashtagsFragment
					.newInstance(mHashtagGroupType, mCurrentDudeUser);
			fragmentTransaction.add(R.id.hashtags_selection_fragment,
					mHashtagsFragment).commit();
			mFragmentManager.executePendingTransactions();
		}
	}

	@Override
	public void onHashtagsUpdatedSuccessfully() {
		Intent data = new Intent();
		// These labels become the caller's tracking action type; an unknown group sends the result
		// without one.
		switch (mHashtagGroupType) {
		case TURN_ONS:
			data.putExtra(TRACKING_HASHTAG_TYPE, "Turn-ons?");
			break;
		case TURN_OFFS:
			data.putExtra(TRACKING_HASHTAG_TYPE, "Turn-offs?");
			break;
		case ABOUT_YOU:
			data.putExtra(TRACKING_HASHTAG_TYPE, "About Me");
			break;
		default:
			break;
		}
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public void onHashtagsUpdatedError() {
		// Starts a new action mode, titled with the last recorded selection count.
		mMode = startActionMode(new ActionModeCallback());
		mMode.setTitle(getResources().getQuantityString(
				R.plurals.selected_plural, mNumberOfItemsSelected,
				mNumberOfItemsSelected));
	}

	@Override
	public void onHashtagsEdited(final int selected) {
		// Reuses the open action mode and only updates its title with the new count.
		if (mMode == null) {
			mMode = startActionMode(new ActionModeCallback());
		}
		mNumberOfItemsSelected = selected;
		mMode.setTitle(getResources().getQuantityString(
				R.plurals.selected_plural, selected, selected));
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// A back key release while the action mode is enabled marks the edits for discard, so when
		// the mode closes onDestroyActionMode resets the selection and finishes.
		if (mIsActionModeEnabled
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			mShouldSaveUpdates = false;
		}
		return super.dispatchKeyEvent(event);
	}
}
