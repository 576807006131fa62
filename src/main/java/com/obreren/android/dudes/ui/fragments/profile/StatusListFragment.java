/*
 * Shows the relationship status options as a single-choice list and checks the row matching the
 * status passed to newInstance. Tapping a different row sends that status to the server as a
 * profile update. Row labels come from a string array resource, while the value sent is taken from
 * STATUS_DEF at the same position, so both must keep the same order. The list stays disabled while
 * the update runs. Success finishes the host activity with RESULT_OK; failure or cancellation
 * re-enables the list and re-checks the original row.
 */
package com.obreren.android.dudes.ui.fragments.profile;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.common.collect.ImmutableList;
import com.obreren.android.R;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.dudes.CurrentDudeUserPayload;
import com.obreren.android.api.model.user.AbstractGuyProfile;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.LuluListFragment;
import com.obreren.android.dudes.ui.adapters.profile.StatusSelectionAdapter;
import com.obreren.android.dudes.ui.tasks.CurrentDudeUpdateTask;

import java.util.Arrays;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class StatusListFragment extends LuluListFragment {
	private static final String TAG = StatusListFragment.class.getSimpleName();

	/**
	 * Values sent to the server, indexed in step with the labels in mStatusList.
	 */
	private static final ImmutableList<String> STATUS_DEF = AbstractGuyProfile.RELATIONSHIP_STATUS_DEF;

	private static final String DEFAULT_STATUS =
			"com.obreren.android.dudes.ui.activities.profile.default_status";

	private List<String> mStatusList;

	private String mDefaultStatus;
	/**
	 * Index of the initial status in STATUS_DEF, or -1 when it is not listed.
	 */
	private int mDefaultPosition;

	private StatusSelectionAdapter mAdapter;

	/**
	 * Creates a new list of status fragments for the given "mDefaultStatus" status. This status is
	 * set "checked" when we first enter the fragment.
	 */
	public static StatusListFragment newInstance(@CheckForNull String defaultStatus) {
		final StatusListFragment statusListFragment = new StatusListFragment();

		final Bundle args = new Bundle();
		// A null status is allowed and later yields a default position of -1.
		args.putString(DEFAULT_STATUS, defaultStatus);
		statusListFragment.setArguments(args);

		return statusListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get parameters from bundle
		mDefaultStatus = getArguments().getString(DEFAULT_STATUS);
		
		final String[] statusOptions = getResources().getStringArray(R.array.profile_dude_status);
		mStatusList = Arrays.asList(statusOptions);
		// indexOf returns -1 for a null or unlisted status. No real row then equals
		// mDefaultPosition, so tapping any row within STATUS_DEF starts an update.
		mDefaultPosition = STATUS_DEF.indexOf(mDefaultStatus);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mAdapter = new StatusSelectionAdapter(getLuluActivity(), mStatusList);
		
		final ListView listView = getListView();
		final Resources resources = getResources();

		// Setup divider
		listView.setDivider(new ColorDrawable(resources.getColor(R.color.divider_grey_dark)));
		listView.setDividerHeight(1);

		// Setup list
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
		listView.setBackgroundColor(resources.getColor(R.color.black));
		listView.setSelector(R.drawable.selectable_background_blue);

		// Set list adapter
		if (getListAdapter() == null) {
			setListAdapter(mAdapter);
		}

		// This runs after the adapter is set, so the stored status is shown checked each time the
		// activity is created.
		listView.setItemChecked(mDefaultPosition, true);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		final LuluActivity luluActivity = getLuluActivity();

		// Tapping the already-saved row does nothing. The size check ignores label rows beyond the
		// end of STATUS_DEF, which have no value to send.
		if (mDefaultPosition != position && position < STATUS_DEF.size()) {

			/**
			 * The list is disabled during the update.
			 */
			l.setEnabled(false);

			final String status = STATUS_DEF.get(position);
			final CurrentDudeUserPayload.CurrentDudeUserPayloadBuilder builder = new CurrentDudeUserPayload.CurrentDudeUserPayloadBuilder();
			builder.status(status);

			// Update profile
			luluActivity.setIndeterminateProgress(true);
			final CurrentUserUpdater updaterTask = new CurrentUserUpdater(builder.build());
			// The progress indicator switched on above is switched off again in onCancelled or
			// onPostExecute of this task.
			luluActivity.getTasksManager().addAndExecute(updaterTask, luluActivity);
		}
	}

	/**
	 * Private class that updates the status of the current user profile.
	 */
	private class CurrentUserUpdater extends CurrentDudeUpdateTask {
		public CurrentUserUpdater(@Nonnull CurrentDudeUserPayload payload) {
			super(payload);
		}

		/**
		 * In single-choice mode the tapped row is now checked, so cancelling moves the check back
		 * to the saved status and unlocks the list.
		 */
		@Override
		protected void onCancelled() {
			final LuluActivity luluActivity = getLuluActivity();
			if (luluActivity != null && !luluActivity.isFinishing()) {
				luluActivity.setIndeterminateProgress(false);
				if (canAccessViews()) {
					final ListView listView = getListView();
					listView.setEnabled(true); // reset list
					listView.setItemChecked(mDefaultPosition, true); // reset options
				}
			}
		}

		@Override
		protected void onPostExecute(@CheckForNull CurrentDudeUser currentDudeUser) {
			final LuluActivity luluActivity = getLuluActivity();
			if (luluActivity != null && !luluActivity.isFinishing()) {
				luluActivity.setIndeterminateProgress(false);
				// A null result means the update failed, so the list is restored instead of
				// closing.
				if (currentDudeUser != null) {
					// Finish activity with OK
					showToast(R.string.profile_status_change_success);
					// RESULT_OK tells the calling activity that the status changed before this
					// screen closes.
					luluActivity.setResult(Activity.RESULT_OK);
					luluActivity.finish();
				} else {
					if (canAccessViews()) {
						final ListView listView = getListView();
						listView.setEnabled(true); // reset list
						listView.setItemChecked(mDefaultPosition, true); // reset options
					}
					showToast(getString(R.string.message_error_failure));
				}
			}
		}
	};

}
