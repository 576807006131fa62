package com.obreren.android.ui.fragments.wikidate;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.google.common.collect.ImmutableList;
import com.obreren.android.R;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;
import com.obreren.android.client.ui.fragments.LuluListFragment;
import com.obreren.android.ui.activities.wikidate.ReviewProcessActivity;

import java.util.ArrayList;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Shows one review question as a list of answers with single (radio) or multiple (checkbox)
 * choice, optionally drawn as star ratings. The host activity must implement
 * OnCheckedAnswersChangeListener and be a ReviewProcessActivity.
 */
public class ReviewPageFragment extends LuluListFragment
implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	private static final String TAG = ReviewPageFragment.class.getSimpleName();

	/**
	 * Keys for recover the state of the Fragment
	 */
	private static final String STATE_TITLE = "title";
	private static final String STATE_ANSWERS = "answers";
	private static final String STATE_CHECKED = "checked";
	private static final String STATE_EXCLUSIVE = "exclusive";
	private static final String STATE_HEADER_TITLE = "category";
	private static final String STATE_HEADER_MSG = "message";
	private static final String STATE_IMG_KEY = "img_key";
	private static final String STATE_SKIPPABLE = "skippable";
	private static final String STATE_HAS_STARS = "has_stars";

	private ReviewPageAnswersAdapter mAdapter;

	private ImmutableList<String> mAnswers;
	/**
	 * Holds answer positions, not texts. It is a sorted set, so each answer is stored at most once
	 * and ids come out in ascending order.
	 */
	private TreeSet<Integer> mCheckedAnswers;

	/**
	 * Starts true. It is set true again once the list is filled, and setEnabled can turn it off.
	 */
	private boolean mIsEnabled = true;
	private boolean mIsExclusive;
	private boolean mHasStars;
	private boolean mIsSkippable;
	private CharSequence mTitle;
	private CharSequence mHeaderTitle;
	private CharSequence mHeaderMessage;
	private CacheUrlKey mHeaderImageUrl;

	private OnCheckedAnswersChangeListener mOnCheckedAnswersListener;

	/**
	 * Creates, initializes and returns a fresh new instance of this Fragment.
	 * @param title Page's title
	 * @param headerTitle [Optional] Header's title
	 * @param headerMessage [Optional] Header's subtitle
	 * @param headerImageUrl [Optional] Header's image Url Key
	 * @param answers All possible answers to display
	 * @param checkedAnswers [Optional] The answers that must already be checked
	 * ones initially
	 * @param exclusive {@code true} if only one answer can be choose
	 * @param skippable <code>true</code> if this question can be skipped
	 * @return Instance of this Fragment
	 */
	@Nonnull
	public static ReviewPageFragment newInstance(
			@Nullable final CharSequence title,
			@Nullable final CharSequence headerTitle,
			@Nullable final CharSequence headerMessage,
			@Nullable final CacheUrlKey headerImageUrl,
			@Nonnull final String[] answers,
			@Nullable final SortedSet<Integer> checkedAnswers,
			final boolean exclusive,
			final boolean skippable,
			final boolean hasStars)
	{
		final ReviewPageFragment fragment = new ReviewPageFragment();
		Bundle savedState = new Bundle();
		// Initialize the state of this Fragment
		savedState = fragment.saveState(savedState, title, headerTitle, headerMessage, headerImageUrl, answers, 
				checkedAnswers, exclusive, skippable, hasStars);
		fragment.setArguments(savedState);
		return fragment;
	}

	/**
	 * Updates the state of this component, so the
	 * state can be restored.
	 */
	@Nonnull
	private Bundle saveState(Bundle savedState, CharSequence title, CharSequence headerTitle, 
			CharSequence headerMsg, CacheUrlKey headerImg, String[] answers, SortedSet<Integer> checkedAnswers,
			boolean exclusive, boolean skippable, boolean hasStars) 
	{
		// Bundle has no SortedSet type, so the set is stored as an ascending Integer list. A null
		// set stays null and is read back as an empty set.
		final ArrayList<Integer> checkedAnswersList = 
				(checkedAnswers != null) ? new ArrayList<Integer>(checkedAnswers) : null;
				savedState.putCharSequence(STATE_TITLE, title);
				savedState.putCharSequence(STATE_HEADER_TITLE, headerTitle);
				savedState.putCharSequence(STATE_HEADER_MSG, headerMsg);
				savedState.putParcelable(STATE_IMG_KEY, headerImg);
				savedState.putStringArray(STATE_ANSWERS, answers);
				savedState.putIntegerArrayList(STATE_CHECKED, checkedAnswersList);
				savedState.putBoolean(STATE_EXCLUSIVE, exclusive);
				savedState.putBoolean(STATE_SKIPPABLE, skippable);
				savedState.putBoolean(STATE_HAS_STARS, hasStars);

				return savedState;
	}

	/**
	 * Restores the state of this component
	 */
	private void restoreState(Bundle savedState) {
		mTitle = savedState.getCharSequence(STATE_TITLE);
		mHeaderTitle = savedState.getCharSequence(STATE_HEADER_TITLE);
		mHeaderMessage = savedState.getCharSequence(STATE_HEADER_MSG);
		mHeaderImageUrl = savedState.getParcelable(STATE_IMG_KEY);
		// The answers array must be in the bundle. ImmutableList.copyOf throws on a null array or
		// on null elements.
		mAnswers = ImmutableList.copyOf(savedState.getStringArray(STATE_ANSWERS));
		// Ensure consistency with restoring and creating methods
		final ArrayList<Integer> checkedAnswers = savedState.getIntegerArrayList(STATE_CHECKED);
		// A missing list becomes an empty set, so code that runs after a restore never sees a null
		// set.
		mCheckedAnswers = (checkedAnswers != null) ? new TreeSet<>(checkedAnswers) : new TreeSet<Integer>();
		mIsExclusive = savedState.getBoolean(STATE_EXCLUSIVE);
		mIsSkippable = savedState.getBoolean(STATE_SKIPPABLE);
		mHasStars = savedState.getBoolean(STATE_HAS_STARS);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Throws ClassCastException if the activity does not implement
		// OnCheckedAnswersChangeListener.
		mOnCheckedAnswersListener = (OnCheckedAnswersChangeListener) activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Defines from where recover the state
		final Bundle savedState = (savedInstanceState != null) ? savedInstanceState : getArguments();

		if (savedState != null) {
			restoreState(savedState);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final ViewGroup rootGroup = (ViewGroup) inflater.inflate(R.layout.wikidate_review_fragment_list, container, false);
		// Restore the state of the Fragment
		if (savedInstanceState != null) {
			restoreState(savedInstanceState);
		}

		return rootGroup;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final ReviewProcessActivity activity = (ReviewProcessActivity) getActivity();

		// Set the Action Bar title as this page question
		if (mTitle != null) {
			activity.getActionBar().setTitle(mTitle);
		}

		// Set the information on the header
		activity.setHeaderBadgeLayout(mHeaderTitle, mHeaderMessage, mHeaderImageUrl);

		final ListView listView = getListView();
		listView.setDivider(new ColorDrawable(getResources().getColor(R.color.divider_grey_dark)));
		listView.setDividerHeight(2);

		mAdapter = new ReviewPageAnswersAdapter(activity);
		setListAdapter(mAdapter);
		// Fill the adapter and display the answers
		mAdapter.addAllElements(mAnswers);
		mAdapter.notifyDataSetChanged();

		// The ListView is ready, then answers can be selected
		mIsEnabled = true;
		activity.checkNextButton();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		setListAdapter(null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stores the state
		final String[] answersArray = mAnswers.toArray(new String[mAnswers.size()]);
		outState = saveState(outState, mTitle, mHeaderTitle, mHeaderMessage, mHeaderImageUrl, 
				answersArray, mCheckedAnswers, mIsExclusive, mIsSkippable, mHasStars);
		
		// Finally, call the parent method
		super.onSaveInstanceState(outState);
	}

	public void setEnabled(boolean isEnabled) {
		mIsEnabled = isEnabled;
	}

	@Nonnull
	public SortedSet<Integer> getCheckedAnswers() {
		return mCheckedAnswers;
	}

	public boolean hasCheckedAnswers() {
		return mCheckedAnswers.size() != 0;
	}

	public boolean isExclusive() {
		return mIsExclusive;
	}

	public boolean isSkippable() {
		return mIsSkippable;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Rejects new checks while disabled. setChecked(false) fires this listener again with
		// isChecked false, which removes the id (a no-op) and reports the count.
		if (!mIsEnabled && isChecked) {
			// List is not ready
			buttonView.setChecked(false);
			mAdapter.notifyDataSetChanged();
			return;
		}

		// Set by getView to the row position, which is the id stored in mCheckedAnswers.
		final Integer checkId = (Integer)buttonView.getTag(R.id.tag_adapter_item_id);
		if (isChecked){
			// Clearing before the add keeps at most one id in exclusive mode.
			if (mIsExclusive && mCheckedAnswers.size() > 0) {
				// Only one answer allowed
				mCheckedAnswers.clear();
			}
			mCheckedAnswers.add(checkId);
			mAdapter.notifyDataSetChanged();
			// The set cannot be empty after an add, so the flag is always false here.
			callOnCheckedAnswersChangeListener(false);
		} else {
			mCheckedAnswers.remove(checkId);
			mAdapter.notifyDataSetChanged();
			callOnCheckedAnswersChangeListener(mCheckedAnswers.size() == 0);
		}
	}

	@Override
	public void onClick(View v) {
		final CompoundButton checkbox = 
				(CompoundButton)v.findViewById(R.id.checkBox);
		if (checkbox != null) {
			// setChecked fires onCheckedChanged synchronously only if the state actually changes.
			// A row that is already checked stays checked, so a click never unchecks it.
			checkbox.setChecked(true);
		}

		/*
		 * Toggling the selection state will generate an event that will be
		 * catch by 'onCheckedChanged', so only continue if this user has
		 * answered something.
		 * Also when using a RadioButton, the linked radiogroup, if any, will
		 * call this listener.
		 */
		if (mIsEnabled && mCheckedAnswers.size() > 0 
				&& (v instanceof CompoundButton || checkbox != null)) 
		{
			mAdapter.notifyDataSetChanged();
			if (mIsExclusive && mOnCheckedAnswersListener != null) {
				mOnCheckedAnswersListener.onExclusiveAnswerChecked();
			}
		}
	}

	/**
	 * The listener receives the live set, not a copy.
	 */
	private void callOnCheckedAnswersChangeListener(boolean allAnswersRemoved){
		if (mOnCheckedAnswersListener != null) {
			mOnCheckedAnswersListener.onCheckedAnswersCountChange(allAnswersRemoved, mCheckedAnswers);
		}
	}

	/**
	 * To be implemented by the parent Activity.
	 * Interface to let the parent Activity know when an answer has been checked
	 * by this user for this page.
	 */
	public interface OnCheckedAnswersChangeListener {
		void onCheckedAnswersCountChange(boolean allAnswersRemoved, @Nonnull SortedSet<Integer> correntCheckedAnswers);
		void onExclusiveAnswerChecked();
	}

	private static class AnswerViewHolder {
		public View rootView;
		public CompoundButton checkbox;
		public TextView text;
		public ViewGroup starsContainer;
	}

	private class ReviewPageAnswersAdapter extends LuluArrayAdapter<String>{
		private final ReviewPageFragment mFragment = ReviewPageFragment.this;
		private final Drawable mStarDrawable;
		private final Drawable mStarDrawableSelected;

		public ReviewPageAnswersAdapter(@Nonnull LuluBaseActivity context) {
			super(context, new ArrayList<String>());
			final Resources resources = ReviewPageFragment.this.getResources();
			mStarDrawable = resources.getDrawable(R.drawable.ll_review_star_default);
			mStarDrawableSelected = resources.getDrawable(R.drawable.ll_review_star_activated);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final LayoutInflater inflater = getLayoutInflater();
			final String answer = getItem(position);
			// All rows share the same flags, so a recycled convertView always has the layout these
			// flags select.
			final TreeSet<Integer> checkedAnswers = mCheckedAnswers;
			final boolean isExclusive = mFragment.mIsExclusive;
			final boolean hasStars = mFragment.mHasStars;

			final AnswerViewHolder holder;
			if (convertView == null) {
				final int layoutId;
				if (hasStars) {
					if (isExclusive) {
						layoutId = R.layout.wikidate_review_radio_stars;
					} else {
						layoutId = R.layout.wikidate_review_checkbox_stars;
					}
				} else {
					if (isExclusive) {
						layoutId = R.layout.wikidate_review_radio;
					} else {
						layoutId = R.layout.wikidate_review_checkbox;
					}
				}
				convertView = inflater.inflate(layoutId, null);
				holder = new AnswerViewHolder();

				// Layouts whose root is the button itself have no rootView. In that case clicks
				// are attached to the button, further down.
				if (convertView instanceof CompoundButton) {
					// root is radio or checkbox
					holder.checkbox = (CompoundButton) convertView;
				} else {
					holder.checkbox = (CompoundButton) convertView.findViewById(R.id.checkBox);
					holder.rootView = convertView.findViewById(R.id.rootView);
				}

				if (hasStars) {
					holder.starsContainer = (ViewGroup) convertView.findViewById(R.id.starsContainer);
				}
				if (convertView.findViewById(R.id.text) != null) {
					holder.text = (TextView) convertView.findViewById(R.id.text);
				} else {
					holder.text = null;
				}

				convertView.setTag(holder);
			} else {
				holder = (AnswerViewHolder) convertView.getTag();
			}

			final Integer positionAsInteger = position;
			if (hasStars) {
				// A checked row shows all of its stars selected.
				final Drawable starDrawable = checkedAnswers.contains(positionAsInteger) ? mStarDrawableSelected : mStarDrawable;
				final Context context = getContext();
				holder.starsContainer.removeAllViews();

				// Row position p shows p + 1 stars. For example, position 2 shows three stars.
				for (int includedStarsNum = 0; includedStarsNum <= position; ++includedStarsNum) {
					final ImageView img = new ImageView(context);
					img.setImageDrawable(starDrawable);
					holder.starsContainer.addView(img);
				}
			}

			// Store the item id for later use
			holder.checkbox.setTag(R.id.tag_adapter_item_id, positionAsInteger);
			// The listener is removed first, so that setting the recycled view's state does not
			// change mCheckedAnswers.
			holder.checkbox.setOnCheckedChangeListener(null);
			holder.checkbox.setChecked(checkedAnswers.contains(positionAsInteger));
			// Listen to check changes only after the initial state has been set
			holder.checkbox.setOnCheckedChangeListener(mFragment);

			if (holder.rootView == null) {
				holder.checkbox.setOnClickListener(mFragment);
			} else {
				holder.rootView.setOnClickListener(mFragment);
			}

			if (holder.text != null) {
				holder.text.setText(answer);
				// The text's selected state mirrors the check, so the layout can style the chosen
				// answer.
				holder.text.setSelected(holder.checkbox.isChecked());
			} else {
				holder.checkbox.setText(answer);
			}

			return convertView;
		}

	}
}
