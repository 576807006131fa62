package com.obreren.android.dudes.ui.fragments.stories;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.deardude.Poll;
import com.obreren.android.api.model.deardude.PollAnswer;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.questions.AbstractPollVoteFragment;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Represents the content of the {@link Poll}. This is, the question, the answer
 * options and the percentages. There are 2 possible states: unanswered and
 * answered. Depending on the state, this fragment will present the vote list
 * or the percentages view.
 * 
 */
public class DearluluPollDetailFragment extends AbstractPollVoteFragment {

	private static final String TAG = DearluluPollDetailFragment.class
			.getSimpleName();

	/** The poll box layout */
	private View mPollBox;
	/** The poll subtitle, showing the poll text */
	private TextView mPollSubtitle;
	/** The container for the unanswered poll with the vote radio buttons */
	private RadioGroup mPollVoteAnswersContainer;
	/** The container for the answered poll with the percentages */
	private LinearLayout mPollPercentagesContainer;

	/**
	 * Static Factory method to create a new DearluluPollDetailFragment and set
	 * the given poll id as extra
	 * 
	 * @param pollId
	 *            The poll id to require on resume
	 * @return A {@link Fragment} ready to be added to a view
	 */
	@Nonnull
	public static DearluluPollDetailFragment newInstance(
			@Nonnull final String pollId) {

		final DearluluPollDetailFragment fragment = new DearluluPollDetailFragment();
		final Bundle arguments = new Bundle();
		// The poll id travels in the arguments under this key, so it survives the fragment being
		// re-created.
		arguments.putString("com.obreren.android.client.ui.fragments.questions.poll_id", pollId);
		fragment.setArguments(arguments);
		return fragment;
	}

	/**
	 * Inflates without a parent and binds the box, subtitle and both answer containers. Which
	 * container shows is decided once the poll loads.
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container,
			final Bundle savedInstanceState) {

		final View inflated = inflater.inflate(
				R.layout.dude_sexed_poll_content, null, false);

		mPollBox = inflated.findViewById(R.id.poll_box);
		mPollSubtitle = (TextView) inflated.findViewById(R.id.questionTitle);
		mPollVoteAnswersContainer = (RadioGroup) inflated
				.findViewById(R.id.pollVoteContainer);
		mPollPercentagesContainer = (LinearLayout) inflated
				.findViewById(R.id.percentageAnswersContainer);

		/* The box is visible from the start */
		mPollBox.setVisibility(View.VISIBLE);

		return inflated;
	}

	/**
	 * It is guaranteed that the poll is not null when this method is called.
	 * Sets the poll subtitle to the question text and sets up the body layout
	 * with the answer options or the percentages, depending on whether the
	 * user has already voted
	 * 
	 * @param poll
	 *            The {@link Poll} loaded instance for the retrieval call.
	 *            Guaranteed to be not null
	 */
	@Override
	protected void onPollLoadedSuccessfully(@Nonnull final Poll poll) {

		mPollSubtitle.setText(poll.getText());
		final List<PollAnswer> answers = poll.getAnswers();

		// A poll with null answers only gets its subtitle. The box and both containers keep
		// whatever visibility they already had.
		if (answers != null) {
			/* The poll has answers! */
			if (poll.getCurrentVote() != null) {
				/* And the user has already voted! */
				mPollVoteAnswersContainer.setVisibility(View.GONE);
				setPercentagesLayout(answers, mPollPercentagesContainer, true);
				mPollPercentagesContainer.setVisibility(View.VISIBLE);
			} else {
				/* The user has not yet voted! */
				mPollPercentagesContainer.setVisibility(View.GONE);
				setAnswersOptionsLayout(answers, mPollVoteAnswersContainer);
				mPollVoteAnswersContainer.setVisibility(View.VISIBLE);
			}
			mPollBox.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPollVotedSuccessfully(final LuluActivity luluActivity) {
		super.onPollVotedSuccessfully(luluActivity);
	}

	/**
	 * Hide the poll layout.
	 */
	@Override
	protected void hidePollLayout() {
		mPollBox.setVisibility(View.GONE);
	}

	@Override
	protected void disableRadioButtons() {
		// Only CompoundButton children are disabled; any other child in the group is left as it
		// is.
		for (int i = 0; i < mPollVoteAnswersContainer.getChildCount(); i++) {
			View v = mPollVoteAnswersContainer.getChildAt(i);
			if (v instanceof CompoundButton) {
				((CompoundButton) v).setEnabled(false);
			}
		}
	}

	/**
	 * Return the selectable background for the current layout of
	 * {@link #mPollBox}
	 * 
	 * @return the drawable resource id of the selectable background
	 */
	@Override
	protected int getSelectableAnswerBackgroundResource() {
		return R.drawable.selectable_background_blue;
	}

	@Override
	public int getRadioButtonDrawableId() {
		return R.drawable.checkbox_blue_circle;
	}

	@Override
	public int getPercentagesColor() {
		// This is a color resource id, not a resolved color value.
		return R.color.green;
	}

	@Override
	public void onDestroyView() {

		/*
		 * Just to be sure we can not receive further events from this views in
		 * pause state, we will null it
		 */
		mPollVoteAnswersContainer.setOnCheckedChangeListener(null);
		// The fields are cleared only after the listener is removed, because removing it needs the
		// container.
		mPollBox = null;
		mPollSubtitle = null;
		mPollVoteAnswersContainer = null;
		mPollPercentagesContainer = null;

		super.onDestroyView();
	}

}
