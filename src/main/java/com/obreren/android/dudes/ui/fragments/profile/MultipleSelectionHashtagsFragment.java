package com.obreren.android.dudes.ui.fragments.profile;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Pair;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.R;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.dudes.CurrentDudeUserPayload;
import com.obreren.android.api.model.dudes.HashtagsChoices;
import com.obreren.android.api.model.dudes.HashtagsChoices.HashtagType;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.HashtagsProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.LuluListFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.client.users.HashtagUtils;
import com.obreren.android.dudes.ui.adapters.profile.HashtagsSelectionAdapter;
import com.obreren.android.dudes.ui.tasks.CurrentDudeUpdateTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Lets the user tick several hashtags of one group. The current picks live in mSelectedHashtags,
 * keyed by hashtag text with the type it came from.
 */
public class MultipleSelectionHashtagsFragment
		extends LuluListFragment implements CompoundButton.OnCheckedChangeListener {
	private static final String TAG = MultipleSelectionHashtagsFragment.class
			.getSimpleName();

	private static final String HASHTAGS_GROUP_TYPE =
			"com.obreren.android.dudes.ui.activities.profile.hashtags_group_type";
	private static final String CURRENT_DUDE =
			"com.obreren.android.dudes.ui.activities.profile.current_dude";
	private static final String SELECTED_STATE = "selected_items_state";

	public enum HashtagsGroupType {
		ABOUT_YOU, // Best and Worst thing
		TURN_ONS, TURN_OFFS
	}

	/**
	 * Triggers when the hashtags have been edited, or updated successfully or not.
	 */
	public interface OnHashtagsChangedListener {
		/**
		 * Triggers when we have successfully updated the hashtags of the current
		 * dude profile.
		 */
		public void onHashtagsUpdatedSuccessfully();

		/**
		 * Triggers when we have been unable to update the hashtags of the
		 * current dude profile.
		 */
		public void onHashtagsUpdatedError();

		/**
		 * Triggers whenever a hashtag checkbox is clicked.
		 * 
		 * @param numOfHashtags
		 *            the number of option selected
		 */
		public void onHashtagsEdited(int numOfHashtags);
	}

	private OnHashtagsChangedListener mListener;
	@CheckForNull
	private HashtagsSelectionAdapter mAdapter;
	private HashtagsGroupType mHashtagsGroupType;
	private CurrentDudeUser mCurrentDudeUser;

	/**
	 * The list of hashtags selected by the user in this list.
	 */
	private HashMap<String, HashtagsChoices.HashtagType> mSelectedHashtags;

	/**
	 * The list of initial "selected" hashtags when we enter this fragment.
	 */
	private Map<String, HashtagsChoices.HashtagType> mInitialSelectedHashtags;

	public static MultipleSelectionHashtagsFragment newInstance(
			@Nonnull HashtagsGroupType hashtagGroupType,
			@Nonnull CurrentDudeUser currentDudeUser) {
		final MultipleSelectionHashtagsFragment selHashFragment = new MultipleSelectionHashtagsFragment();

		final Bundle args = new Bundle();
		// The dude is passed as its string form, and onCreate reads it back with
		// LuluModel.parseFromString. Keep the two sides matched.
		args.putSerializable(CURRENT_DUDE, currentDudeUser.toString());
		args.putSerializable(HASHTAGS_GROUP_TYPE, hashtagGroupType);
		selHashFragment.setArguments(args);

		return selHashFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement OnHashtagsChangedListener. mListener is assigned only
		// here, and it is called without a null check after edits and updates.
		if (activity instanceof OnHashtagsChangedListener)
			mListener = (OnHashtagsChangedListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Get parameters from bundle
		final Bundle args = getArguments();
		if (args != null) {
			final String dudeUserString = args.getString(CURRENT_DUDE);
			mCurrentDudeUser = LuluModel.parseFromString(dudeUserString,
					CurrentDudeUser.class);
			mHashtagsGroupType = (HashtagsGroupType) args
					.getSerializable(HASHTAGS_GROUP_TYPE);
		}

		/*
		 * If we're having a screen rotation restore the list of previously
		 * selected hashtags chosen by the user from SELECTED_STATE.
		 * Otherwise use as a starting point the list of "selected" hashtags
		 * from the current user dude profile.
		 */
		final Set<HashtagsChoices.HashtagType> hTypes = getHashtagTypes(mHashtagsGroupType);
		// This is always rebuilt from the arguments, never from saved state, so resetSelection
		// returns to the profile's values even after a rotation.
		mInitialSelectedHashtags = HashtagUtils
				.getDudeDefaultSelectedHashtags(hTypes, mCurrentDudeUser);

		if (savedInstanceState != null) {
			// After a rotation, keep the user's unsaved edits instead of the profile's values.
			mSelectedHashtags = (HashMap<String, HashtagsChoices.HashtagType>) savedInstanceState
					.getSerializable(SELECTED_STATE);
		} else {
			// Copy the map so that edits never alter mInitialSelectedHashtags.
			mSelectedHashtags = new HashMap<String, HashtagsChoices.HashtagType>(
					mInitialSelectedHashtags);
		}

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final LuluActivity luluActivity = getLuluActivity();

		// The adapter starts empty and is filled when HashtagsLoader finishes. This fragment
		// receives every checkbox change.
		mAdapter = new HashtagsSelectionAdapter(luluActivity,
				new ArrayList<Pair<String, HashtagType>>(),
				MultipleSelectionHashtagsFragment.this);

		final ListView listView = getListView();
		// Setup divider
		listView.setDivider(new ColorDrawable(getResources().getColor(
				R.color.divider_grey_dark)));
		listView.setDividerHeight(1);

		// Must run after mAdapter is created, since loadHashtags does nothing while it is null.
		loadHashtags();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable(SELECTED_STATE, mSelectedHashtags);
	}

	public void loadHashtags() {
		final LuluActivity luluActivity = getLuluActivity();
		// Skips loading when called before onActivityCreated or while detached.
		if (mAdapter != null && luluActivity != null) {
			final Set<HashtagsChoices.HashtagType> hashtagTypeSet = getHashtagTypes(mHashtagsGroupType);
			final HashtagsLoader hashtagsLoader = new HashtagsLoader(
					hashtagTypeSet);
			luluActivity.getTasksManager().addAndExecute(hashtagsLoader,
					luluActivity);
		}
	}

	/**
	 * Resets the selection in this fragment to the initial selection.
	 */
	public void resetSelection() {
		if (mAdapter != null) {
			mAdapter.unselectAllItems();
			// Use a fresh copy again so later clicks cannot change the initial selection.
			mSelectedHashtags = new HashMap<String, HashtagsChoices.HashtagType>(
					mInitialSelectedHashtags);
			mAdapter.setSelectedItemsIds(mSelectedHashtags.keySet());
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Updates the current dude user profile.
	 * <p>
	 * This will affect the current logged user.
	 */
	public void updateDudeUser() {
		final LuluActivity luluActivity = getLuluActivity();
		if (luluActivity != null) {
			/**
			 * The checkboxes are disabled during the update.
			 */
			setCheckboxesState(false);

			luluActivity.setIndeterminateProgress(true);
			// The payload covers every type of the group. For example, ABOUT_YOU sends both
			// BEST_THINGS and WORST_THINGS.
			final CurrentDudeUserPayload dudePayload = HashtagUtils
					.createDudePayload(mSelectedHashtags,
							getHashtagTypes(mHashtagsGroupType));
			final CurrentUserUpdater updaterTask = new CurrentUserUpdater(
					dudePayload);
			luluActivity.getTasksManager().addAndExecute(updaterTask,
					luluActivity);

		}
	}

	/**
	 * Private class that updates the hashtags of the current user profile.
	 */
	private class CurrentUserUpdater extends CurrentDudeUpdateTask {
		public CurrentUserUpdater(CurrentDudeUserPayload currentDudeUserPayload) {
			super(currentDudeUserPayload);
		}

		@Override
		protected void onCancelled() {
			final LuluActivity luluActivity = getLuluActivity();
			if (luluActivity != null && !luluActivity.isFinishing()) {
				luluActivity.setIndeterminateProgress(false);
				if (canAccessViews()) {
					setCheckboxesState(true);
				}
			}
		}

		@Override
		protected void onPostExecute(@CheckForNull CurrentDudeUser currentDudeUser) {
			final LuluActivity luluActivity = getLuluActivity();
			if (luluActivity != null && !luluActivity.isFinishing()) {
				luluActivity.setIndeterminateProgress(false);
				if (currentDudeUser != null) {
					showToast(R.string.profile_hashtags_update_success);
					/**
					 * Triggers the update of the hashtags on the parent
					 * activity.
					 */
					mListener.onHashtagsUpdatedSuccessfully();
				} else {
					/**
					 * We allow the user to edit again the data since we could
					 * not update it.
					 */
					setCheckboxesState(true);
					mListener.onHashtagsUpdatedError();
					showToast(getString(R.string.message_error_failure));
				}
			}
		}
	};

	@Nonnull
	private static Set<HashtagsChoices.HashtagType> getHashtagTypes(
			@Nonnull HashtagsGroupType type) {
		// A LinkedHashSet keeps insertion order, so ABOUT_YOU loads BEST_THINGS before
		// WORST_THINGS.
		final Set<HashtagsChoices.HashtagType> hashtagsTypes = new LinkedHashSet<HashtagsChoices.HashtagType>();

		// A null type throws NullPointerException here, so the fragment needs the arguments built
		// by newInstance.
		switch (type) {
			case TURN_ONS:
				hashtagsTypes.add(HashtagType.TURN_ONS);
			break;
			case TURN_OFFS:
				hashtagsTypes.add(HashtagType.TURN_OFFS);
			break;
			case ABOUT_YOU:
				hashtagsTypes.add(HashtagType.BEST_THINGS);
				hashtagsTypes.add(HashtagType.WORST_THINGS);
			break;
		}
		return hashtagsTypes;
	}

	private void onHashtagsLoaded(List<Pair<String, HashtagType>> hashtags) {

		/**
		 * In case of Screen Rotation mSelectedHashtags is restored to its
		 * previous state whereas mInitialSelectedHashtags is never restored.
		 * 
		 * Therefore, there could be some "selected" hashtags that are not
		 * within the loaded HashtagType list allowed to appear on a
		 * certain fragment.
		 * 
		 * We need to remove these entries!
		 */
		HashMap<String, HashtagType> filteredSelectedHashtags = new HashMap<String, HashtagType>();
		// Keep only picks that appear among the loaded hashtags, taking the type from the loaded
		// pair. For example, saved picks {"a", "x"} with loaded rows {"a", "b"} leave {"a"}.
		for (final Pair<String, HashtagType> pair : hashtags) {
			if (mSelectedHashtags.containsKey(pair.first)) {
				filteredSelectedHashtags.put(pair.first, pair.second);
			}
		}
		mSelectedHashtags = filteredSelectedHashtags;

		mAdapter.clear();
		// Set the selected ids before adding rows so that the rows draw already checked.
		mAdapter.setSelectedItemsIds(mSelectedHashtags.keySet());

		final HashtagsSelectionAdapter adapter = mAdapter;
		if (adapter != null) {

			// Set listadapter
			if (getListAdapter() == null) {
				// The adapter is attached only once, and later reloads refill the same instance.
				setListAdapter(adapter);
			}
			// Add hashtags to the adapter
			adapter.addAllElements(hashtags);
		}
	}

	/**
	 * Sets the state of the checkboxes
	 */
	private void setCheckboxesState(boolean enabled) {
		final ListView listView = getListView();
		if (listView != null && mAdapter != null) {
			listView.setEnabled(enabled);
			mAdapter.setEnabled(enabled);
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Each checkbox's tag must be the hashtag/type pair for its row, or this cast fails.
		final Pair<String, HashtagsChoices.HashtagType> hPair = (Pair<String, HashtagsChoices.HashtagType>) buttonView
				.getTag();
		if (isChecked) {
			mSelectedHashtags.put(hPair.first, hPair.second);
		} else {
			mSelectedHashtags.remove(hPair.first);
		}

		// Reports the count after this change, e.g. 3 ticked then one unticked gives 2.
		mListener.onHashtagsEdited(mSelectedHashtags.size());
	}

	/**
	 * Utility private class that does incremental loading of the content.
	 */
	private class HashtagsLoader
			extends LuluAsyncTask<Pair<HashtagsChoices, HashtagsChoices.HashtagType>, Void> {

		private final HashtagsProxy mHashtagsProxy;
		protected final Set<HashtagsChoices.HashtagType> mHashtagTypeSet;
		private final List<List<Pair<String, HashtagsChoices.HashtagType>>> mHashtagsLoaded;

		public HashtagsLoader(@Nonnull Set<HashtagsChoices.HashtagType> hashtagTypeSet) {
			mHashtagsProxy = (HashtagsProxy) getContent(ContentManager.Content.HASHTAGS);
			mHashtagTypeSet = hashtagTypeSet;
			mHashtagsLoaded = new ArrayList<List<Pair<String, HashtagType>>>();
		}

		@Override
		protected Void doInBackground(LuluActivity... params) {
			// Make one request per type, in set order. A failure for one type is passed to
			// handleExceptions, and the loop moves on to the remaining types.
			for (final HashtagType hashtagType : mHashtagTypeSet) {
				try {
					final HashtagsChoices hc = mHashtagsProxy.getHashtags(ContentProxy.ActionType.NORMAL,
							hashtagType);

					// Results are collected in onProgressUpdate rather than here.
					publishProgress(new Pair<HashtagsChoices, HashtagType>(hc, hashtagType));

				} catch (Exception e) {
					handleExceptions(e, params[0]);
				}
			}
			return null;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onProgressUpdate(Pair<HashtagsChoices, HashtagType>... values) {

			final Pair<HashtagsChoices, HashtagType> pair = values[0];
			final HashtagsChoices hashtagsChoices = pair.first;
			final HashtagType hashtagType = pair.second;

			// A missing response or a missing choices array adds no list for that type.
			if (hashtagsChoices != null) {
				final String[] choices = hashtagsChoices.getChoices();

				/*
				 * We recreate the hashtag from the server which is unfortunately of String type
				 * and we need to go back to HashtagType!
				 */
				if (choices != null) {
					List<Pair<String, HashtagType>> hastagsList = new ArrayList<Pair<String, HashtagType>>();

					for (int i = 0; i < choices.length; i++) {
						// The server sends only strings, so each choice is paired with the type it
						// was requested for.
						hastagsList.add(new Pair<String, HashtagType>(choices[i], hashtagType));
					}
					mHashtagsLoaded.add(hastagsList);
				}
			}
		}

		@Override
		protected void onPostExecute(Void nothing) {

			final LuluActivity luluActivity = getLuluActivity();
			if (luluActivity == null || luluActivity.isFinishing()) {
				return;
			}

			// The views may be gone if the fragment's view was destroyed while loading.
			if (canAccessViews()) {
				setListShown(true);

				List<Pair<String, HashtagType>> hashtagsMergeList = HashtagUtils
						.mergeListsOfElementsConsecutively(mHashtagsLoaded);

				// An empty merge means every type failed or returned no choices, so the list stays
				// as it was and a failure toast is shown.
				if (hashtagsMergeList.size() > 0) {
					onHashtagsLoaded(hashtagsMergeList);
				} else {
					showToast(getString(R.string.message_error_failure));
				}
			} else {
				showToast(getString(R.string.message_error_failure));
			}
		}
	}
}
