/*
 * Shows a story's poll either as votable options or as result percentages. The poll id reaches the
 * AbstractPollVoteFragment base through the arguments set by newInstance, and
 * onPollLoadedSuccessfully fills the views. A poll with a current vote gets percentage rows, and
 * one without gets answer options; the poll box appears only when answers exist. The other
 * overrides give the base class the views to hide or disable, the pink drawables and the yellow
 * colour. A successful vote also prepares a tracking event.
 */
package com.obreren.android.ui.fragments.stories;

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
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.questions.AbstractPollVoteFragment;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * <p>A fragment containing the poll question view of a DearDude story</p> 
 */
public class DearDudePollFragment extends AbstractPollVoteFragment {
	
	/**
	 * Made visible only after answers load; hidePollLayout hides it again.
	 */
	private View mPollBox;
	private TextView mPollSubtitle;
	private RadioGroup mPollVoteAnswersContainer;
	private LinearLayout mPollPercentagesContainer;
	
	/**
	 * Create a new instance to display the poll
	 * 
	 * @param pollId Id of the poll
	 * @return A new fragment instance
	 */
	@Nonnull
	public static DearDudePollFragment newInstance(@Nonnull String pollId) {
		DearDudePollFragment pollFragment = new DearDudePollFragment();
		
		final Bundle args = new Bundle();
		// Key under which the poll id travels in the fragment arguments.
		args.putString("com.obreren.android.client.ui.fragments.questions.poll_id", pollId);
		pollFragment.setArguments(args);
		
		return pollFragment;
	}
	
	/** 
	 * Empty constructor
	 */
	public DearDudePollFragment() {
		// empty
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the fragment manager attaches the returned view.
		final View pollView = inflater.inflate(R.layout.poll_solid_header_fragment, null, false);
		
		mPollBox = pollView.findViewById(R.id.poll_box);
		mPollSubtitle = (TextView) pollView.findViewById(R.id.questionTitle);
		mPollVoteAnswersContainer = (RadioGroup) pollView.findViewById(R.id.pollVoteContainer);
		mPollPercentagesContainer = (LinearLayout) pollView.findViewById(R.id.percentageAnswersContainer);
		
		return pollView;
	}
	
	@Override
	protected void onPollLoadedSuccessfully(@Nonnull Poll poll) {
		mPollSubtitle.setText(poll.getText());
		// add answers for voting
		List<PollAnswer> answers = poll.getAnswers();
		// With null answers nothing is built and the poll box keeps the visibility its layout gave
		// it.
		if (answers != null) {
			// An existing vote means the results replace the options, so the user cannot vote
			// twice from this view.
			if (poll.getCurrentVote() != null) {
				mPollVoteAnswersContainer.setVisibility(View.GONE);
				setPercentagesLayout(answers, mPollPercentagesContainer, false);
				mPollPercentagesContainer.setVisibility(View.VISIBLE);
			} else {
				mPollPercentagesContainer.setVisibility(View.GONE);
				setAnswersOptionsLayout(answers, mPollVoteAnswersContainer);
				mPollVoteAnswersContainer.setVisibility(View.VISIBLE);
			}
			mPollBox.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onPollVotedSuccessfully(LuluActivity luluActivity) {
		// The base handling runs first, then a "Poll Submitted" event is prepared with mPollId as
		// the DearDude ID.
		super.onPollVotedSuccessfully(luluActivity);
		
		//Send Analytics Track for Successful Poll Vote
		LuluTrackingEvent.createEvent("Poll Submitted")
		.addProperty("DearDude ID", mPollId)
		.prepare();
	}

	/**
	 * Hide the poll box
	 */
	@Override
    protected void hidePollLayout() {
		mPollBox.setVisibility(View.GONE);
    }

	/**
	 * Disable all RadioGroup checkboxes
	 */
	@Override
	protected void disableRadioButtons() {
		// Only CompoundButton children are disabled; any other child views in the group are left
		// as they are.
		for (int i = 0; i < mPollVoteAnswersContainer.getChildCount(); i ++) {
			final View child = mPollVoteAnswersContainer.getChildAt(i);
			if (child instanceof CompoundButton) {
				((CompoundButton)child).setEnabled(false);
			}
		}
	}

	@Override
    protected int getSelectableAnswerBackgroundResource() {
	    return R.drawable.selectable_background_pink;
    }

	@Override
	public int getRadioButtonDrawableId() {
		return R.drawable.checkbox_pink_circle;
	}

	@Override
	public int getPercentagesColor() {
		// Returns a colour resource id, not a resolved colour value.
		return R.color.yellow;
	}
	
	@Override
	public void onDestroyView() {
		
		mPollBox = null;
		mPollSubtitle = null;
		// The change listener is detached before the reference is dropped, so this line must stay
		// ahead of the nulling.
		mPollVoteAnswersContainer.setOnCheckedChangeListener(null);
		mPollVoteAnswersContainer = null;
		mPollPercentagesContainer = null;
		
		super.onDestroyView();
	}
}
