/*
 * Shows the current dude's About You, Turn Ons and Turn Offs hashtags as three clickable profile
 * items, and opens the hashtag selection activity for whichever item is tapped. The dude comes
 * from the arguments as a string parsed by the superclass onCreate, or later from
 * updateCurrentUser. populateHashtags writes each non-empty list straight into its text view and
 * collects the hashtag types of the empty ones. If any are empty it starts HashtagsMapLoaderTask,
 * which fetches the choices for each collected type in the background and updates the matching
 * text view through progress updates. Only the latest loader task is held in mLoaderTask, and each
 * new populate cancels the previous one.
 */
package com.obreren.android.dudes.ui.fragments.profile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.R;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.dudes.HashtagsChoices;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.HashtagsProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.client.users.HashtagUtils;
import com.obreren.android.dudes.ui.activities.profile.DudeProfileHashtagsSelectionActivity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Shows all hashtags chosen by the current Dude user
 * 
 */
public class DudeProfileHashtagsFragment extends AbstractDudeProfileContentFragment
		implements View.OnClickListener {

	private static final String TAG = DudeProfileHashtagsFragment.class.getSimpleName();
	
	// In order to avoid problems when dealing with loaded hashtags
	// lists (i.e. TURN ONS and TURN OFFS), we need to show
	// this empty string instead
	private static final String NO_HASHTAG = "";
	

	/**
	 * @return the {@link DudeProfileHashtagsFragment} instance
	 */
	public static DudeProfileHashtagsFragment newInstance(@Nonnull CurrentDudeUser currentDude) {
		final DudeProfileHashtagsFragment fragment = new DudeProfileHashtagsFragment();
		final Bundle b = new Bundle();
		// The dude is stored in its string form under the superclass key, which the superclass
		// onCreate parses back with LuluModel.parseFromString.
		b.putSerializable(CURRENT_DUDE_USER, currentDude.toString());
		fragment.setArguments(b);
		return fragment;
	}
	
	
	////////////////////////
	// FRAGMENT LIFECYCLE //
	////////////////////////
	
	private ViewGroup mAboutYouViewGroup, mTurnOnsViewGroup, mTurnOffsViewGroup;
	private TextView mAboutYouTextView, mTurnOnsTextView, mTurnOffsTextView;
	private HashtagsMapLoaderTask mLoaderTask;
	/**
	 * Resolved once in onCreate and applied to every content text view this fragment fills.
	 */
	private int mWhiteColor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mWhiteColor = getResources().getColor(R.color.white);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View containerView = inflater.inflate(R.layout.dude_profile_hashtags_fragment, null, false);
		
		// ABOUT YOU
		mAboutYouViewGroup = ((ViewGroup) containerView.findViewById(R.id.hashtags_about_you));
		// Each item gets its title, caches its content view for later updates, registers this
		// fragment as click listener so onClick can tell the three groups apart, and gets the blue
		// edit button background.
		writeProfileItemTitle(mAboutYouViewGroup, R.string.profile_about_me);
		mAboutYouTextView = (TextView) mAboutYouViewGroup.findViewById(R.id.profile_item_content);
		mAboutYouViewGroup.setOnClickListener(this);
		mAboutYouViewGroup.findViewById(R.id.profile_item_edit_content).setBackgroundResource(
				R.drawable.blue_button_background);
		
		// TURN ONS
		mTurnOnsViewGroup = ((ViewGroup) containerView.findViewById(R.id.hashtags_turn_ons));
		writeProfileItemTitle(mTurnOnsViewGroup, R.string.profile_turn_ons);
		mTurnOnsTextView = (TextView) mTurnOnsViewGroup.findViewById(R.id.profile_item_content);
		mTurnOnsViewGroup.setOnClickListener(this);
		mTurnOnsViewGroup.findViewById(R.id.profile_item_edit_content).setBackgroundResource(
				R.drawable.blue_button_background);
		
		// TURN OFFS
		mTurnOffsViewGroup = ((ViewGroup) containerView.findViewById(R.id.hashtags_turn_offs));
		writeProfileItemTitle(mTurnOffsViewGroup, R.string.profile_turn_offs);
		mTurnOffsTextView = (TextView) mTurnOffsViewGroup.findViewById(R.id.profile_item_content);
		mTurnOffsViewGroup.setOnClickListener(this);
		mTurnOffsViewGroup.findViewById(R.id.profile_item_edit_content).setBackgroundResource(
				R.drawable.blue_button_background);
		
		
		
		return containerView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Population waits until here because it needs the views built in onCreateView and the
		// activity for starting the loader task.
		populateHashtags();
	}
	
	
	/////////////
	// METHODS //
	/////////////
	
	/**
	 * Updates the current UI with the new {@link CurrentDudeUser}
	 * @param currentDude the new {@link CurrentDudeUser} object
	 */
	public void updateCurrentUser(@Nonnull CurrentDudeUser currentDude) {
		mCurrentDudeUser = currentDude;
		// The new user is always stored; views are refreshed only when canAccessViews allows it,
		// otherwise a later onActivityCreated uses the stored user.
		if (canAccessViews()) {
			populateHashtags();
		}
	}
	
	/**
	 * Shows the hashtags chosen by the current Dude
	 * on screen.
	 */
	private void populateHashtags() {
		// Cancel a previous running task
		if (mLoaderTask != null) {
			// The cancelled task's onCancelled turns progress off only if it is still held in
			// mLoaderTask, which is the case when this run starts no new task.
			mLoaderTask.cancel(true);
		}
		
		final Set<HashtagsChoices.HashtagType> hashtagTypes = new HashSet<HashtagsChoices.HashtagType>();
		// ABOUT YOU
		final String[] bestThings = mCurrentDudeUser.getBestThings();
		final String[] worstThings = mCurrentDudeUser.getWorstThings();
		// Best and worst things are shown together as a single About You item.
		final List<String> mergedHashtags = HashtagUtils.mergeHashtagsArrays(true, bestThings, worstThings);
		if (mergedHashtags.size() > 0) {
			final String content = HashtagUtils.convertCollectionToHashtagsString(mergedHashtags);
			mAboutYouTextView.setText(content);
			mAboutYouTextView.setTextColor(mWhiteColor);
			mAboutYouTextView.setVisibility(View.VISIBLE);
		} else {
			// Only BEST_THINGS is requested for the About You item, even though both arrays feed
			// it.
			hashtagTypes.add(HashtagsChoices.HashtagType.BEST_THINGS);
		}
		// TURN ONS
		setArrayContent(
				mCurrentDudeUser.getTurnOns(),
				mTurnOnsTextView,
				HashtagsChoices.HashtagType.TURN_ONS,
				hashtagTypes);
		// TURN OFFS
		setArrayContent(
				mCurrentDudeUser.getTurnOffs(),
				mTurnOffsTextView,
				HashtagsChoices.HashtagType.TURN_OFFS,
				hashtagTypes);
		
		// Now, let's load the others hashtags
		if (hashtagTypes.size() > 0) {
			// The progress indicator is switched on only when a task is started; the task's
			// onPostExecute or onCancelled switches it off.
			final LuluActivity activity = getLuluActivity();
			// Set the progress as indeterminate
			activity.setIndeterminateProgress(true);
			mLoaderTask = new HashtagsMapLoaderTask(hashtagTypes);
			activity.getTasksManager().addAndExecute(mLoaderTask, activity);
		}
	}
	
	private void setArrayContent(@Nullable String[] hashtags,
			@Nonnull TextView hashtagTextView,
			@Nonnull HashtagsChoices.HashtagType hashtagType,
			@Nonnull Set<HashtagsChoices.HashtagType> hashtagTypeSet) {
		// As soon we get the content for the TURN ONS and TURN OFFS,
		// we need to check if they're not null (or empty).
		// In that case it means that we have to load
		// something later on
		if (hashtags == null || hashtags.length == 0) {
			// Null and zero-length arrays are both treated as empty; for example, getTurnOns()
			// returning an empty array adds TURN_ONS to the set, and the set keeps each type once.
			hashtagTypeSet.add(hashtagType);
		} else {
			final String content = HashtagUtils.fromStringArrayToHashtagsString(hashtags);
			hashtagTextView.setText(content);
			hashtagTextView.setTextColor(mWhiteColor);
			hashtagTextView.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public void onClick(View view) {
		final MultipleSelectionHashtagsFragment.HashtagsGroupType hashtagGroupType;
		// Views are matched against the cached groups; any other view, including the About You
		// group, opens the ABOUT_YOU selection.
		if (view.equals(mTurnOnsViewGroup)) {
			hashtagGroupType = MultipleSelectionHashtagsFragment.HashtagsGroupType.TURN_ONS;
		} else if (view.equals(mTurnOffsViewGroup))  {
			hashtagGroupType = MultipleSelectionHashtagsFragment.HashtagsGroupType.TURN_OFFS;
		} else {
			hashtagGroupType = MultipleSelectionHashtagsFragment.HashtagsGroupType.ABOUT_YOU;
		}
		final Intent intent = new Intent(getActivity(), DudeProfileHashtagsSelectionActivity.class);
		// Do not forget to pass the current dude user
		intent.putExtra("com.obreren.android.dudes.ui.activities.profile.current_dude", mCurrentDudeUser.toString());
		intent.putExtra("com.obreren.android.dudes.ui.activities.profile.hashtags_group_type", hashtagGroupType);
		// Started through the activity, so the result is delivered to the activity's
		// onActivityResult, not this fragment's.
		getLuluActivity().startActivityForResult(intent, DudeProfileHashtagsSelectionActivity.REQUEST_HASHTAG_UPDATE);
	}
	
	
	///////////
	// TASKS //
	///////////
	
	private class HashtagsMapLoaderTask extends LuluAsyncTask<Pair<String, HashtagsChoices.HashtagType>, Boolean> {
		
		/**
		 * Looked up from the fragment's content when the task is constructed, on the thread that
		 * builds it.
		 */
		private final HashtagsProxy mHashtagsProxy = (HashtagsProxy) getContent(ContentManager.Content.HASHTAGS);
		private final Set<HashtagsChoices.HashtagType> mHashtagTypeSet;
		
		/**
		 * Builds a new {@link HashtagsMapLoaderTask} object
		 * @param hashtagTypeSet
		 */
		public HashtagsMapLoaderTask(@Nonnull Set<HashtagsChoices.HashtagType> hashtagTypeSet) {	
			// Kept by reference; populateHashtags builds a fresh set for each task, so no other
			// code changes it while the task runs.
			mHashtagTypeSet = hashtagTypeSet;
		}
		
		@Override
		protected Boolean doInBackground(LuluActivity... params) {
			boolean errors = false;
			// Types are processed one at a time; a failure on one type sets errors but the loop
			// goes on with the rest.
			for (final HashtagsChoices.HashtagType hashtagType : mHashtagTypeSet) {
				try {
					final HashtagsChoices hashtagsChoices = mHashtagsProxy.getHashtags(
							ContentProxy.ActionType.NORMAL,
							hashtagType);
					if (hashtagsChoices != null) {
						final String[] hashtagsArray = hashtagsChoices.getChoices();
						if (hashtagsArray.length > 0) {
							// When choices exist, the value published is NO_HASHTAG, so
							// onProgressUpdate hides that item's content instead of showing the
							// choices.
							final String hashtagToShow = NO_HASHTAG;
							publishProgress(new Pair<String, HashtagsChoices.HashtagType>(hashtagToShow, hashtagType));
							continue;
						}
					}
					// No choices available
					errors = true;
				} catch (Exception ex) {
					errors = true;
					// params[0] is the first activity passed to the task's execution, and it is
					// handed to handleExceptions together with the error.
					handleExceptions(ex, params[0]);
				} // end try-catch
			} // end for loop
			// True when at least one type failed or returned no choices; onPostExecute then shows
			// an error toast.
			return errors;
		}
		
		@Override
		protected void onProgressUpdate(Pair<String, HashtagsChoices.HashtagType>... values) {
			// Updates are dropped after cancellation, or once the activity is gone, finishing or
			// its views are inaccessible; only values[0] is read, matching the single pair given
			// to each publishProgress call.
			if (!isCancelled()) {
				final LuluActivity activity = getLuluActivity();
				if (activity != null && !activity.isFinishing()
					&& canAccessViews()) {
					
					final String hashtag = values[0].first;
					final HashtagsChoices.HashtagType hashtagType = values[0].second;
					switch (hashtagType) {
					case BEST_THINGS:
						mAboutYouTextView.setText(hashtag);
						mAboutYouTextView.setTextColor(mWhiteColor);
						// The empty NO_HASHTAG hides the content view and any other string shows
						// it; the same rule holds in the TURN_ONS and TURN_OFFS branches below.
						if (NO_HASHTAG.equals(hashtag)) {
							mAboutYouTextView.setVisibility(View.GONE);
						} else {
							mAboutYouTextView.setVisibility(View.VISIBLE);
						}
						break;
					case TURN_ONS:
						mTurnOnsTextView.setText(hashtag);
						mTurnOnsTextView.setTextColor(mWhiteColor);
						if (NO_HASHTAG.equals(hashtag)) {
							mTurnOnsTextView.setVisibility(View.GONE);
						} else {
							mTurnOnsTextView.setVisibility(View.VISIBLE);
						}
						break;
					case TURN_OFFS:
						mTurnOffsTextView.setText(hashtag);
						mTurnOffsTextView.setTextColor(mWhiteColor);
						if (NO_HASHTAG.equals(hashtag)) {
							mTurnOffsTextView.setVisibility(View.GONE);
						} else {
							mTurnOffsTextView.setVisibility(View.VISIBLE);
						}
						break;
					default:
						break;
					}
					
					
				}
			}
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			final LuluActivity activity = getLuluActivity();
			// Only the task still held in mLoaderTask turns progress off, so an older cancelled
			// task does not switch off the indicator for its replacement.
			if (activity != null && !activity.isFinishing()
					&& mLoaderTask == HashtagsMapLoaderTask.this) {
				activity.setIndeterminateProgress(false); // Turn the progress off
			}
		}
		
		@Override
		protected void onPostExecute(Boolean errors) {
			final LuluActivity activity = getLuluActivity();
			// Progress is switched off and the error toast shown only while the activity exists
			// and is not finishing.
			if ( activity != null && !activity.isFinishing()) {
				activity.setIndeterminateProgress(false); // Turn the progress off
				if (errors) {
					showToast(getString(R.string.message_error_failure));
				}
			}
		}
		
	}

}
