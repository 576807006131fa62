/*
 * Builds a radio group of poll answers and casts a vote as soon as one is checked.
 * setAnswersOptionsLayout clears the group, registers this fragment as its listener, and adds one
 * button per answer with a separator between neighbours. onCheckedChanged then passes the checked
 * id to votePoll and asks the subclass to disable the buttons.
 */
package com.obreren.android.client.ui.fragments.questions;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.obreren.android.R;
import com.obreren.android.api.model.deardude.PollAnswer;
import com.obreren.android.client.ui.activities.LuluActivity;

import java.util.List;

import javax.annotation.Nonnull;

public abstract class AbstractPollVoteFragment extends
        AbstractPollPercentagesFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Gets the id of the drawable to set on the right of the radio button.
     */
    public abstract int getRadioButtonDrawableId();

    /**
     * Sets the layout containing the selectable answers of the poll.
     * 
     * @param list
     *            the list of the answers
     * @param pollAnswersRadio
     *            the radio group where to put the answers
     */
    protected void setAnswersOptionsLayout(@Nonnull List<PollAnswer> list,
            @Nonnull RadioGroup pollAnswersRadio) {
        pollAnswersRadio.removeAllViews();
        // Because this fragment is the listener, every check in the group starts a vote.
        pollAnswersRadio.setOnCheckedChangeListener(this);

        final LinearLayout.LayoutParams radioBtnParams =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

        int count = 0;
        // The full list size is used, so every answer, including its text, must be non-null.
        final int listSize = list.size();

        final LuluActivity context = getLuluActivity();

        final LayoutInflater inflater = getLayoutInflater();
        final Resources res = getResources();
        final int px15dp =
                res.getDimensionPixelSize(R.dimen.padding_small_med);
        final int px20dp =
                res.getDimensionPixelSize(R.dimen.padding_medium);

        for (PollAnswer pa : list) {
            final CompoundButton radioButton =
                    (CompoundButton) inflater.inflate(R.layout.poll_box_radio,
                            null);

            radioButton.setBackgroundResource(getSelectableAnswerBackgroundResource());
            radioButton.setPadding(px15dp, px20dp, px15dp, px20dp);
            radioButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    getRadioButtonDrawableId(), 0);

            // The button id is the answer's index, so checkedId equals the position in the list;
            // for example, the third answer gets id 2 and is sent as the string "2" by votePoll.
            radioButton.setId(count);
            radioButton.setText(pa.getText());
            pollAnswersRadio.addView(radioButton, radioBtnParams);

            // Separators go only between buttons: with 3 answers, counts 0 and 1 get one and count
            // 2 does not, giving 5 children.
            if (count < listSize - 1) {
                final View sep = new View(context);
                // A full-width line one pixel high, coloured in the next step.
                sep.setLayoutParams(new RadioGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
                sep.setBackgroundColor(res.getColor(
                                R.color.divider_grey_dark));
                pollAnswersRadio.addView(sep);
            }
            count++;
        }

        /*
         * Ensures all elements to be enabled.
         */
        for (int r = 0; r < pollAnswersRadio.getChildCount(); r++) {
            // Separators are plain Views and are skipped, so only the answer buttons are enabled
            // here.
            View child = pollAnswersRadio.getChildAt(r);
            if (child instanceof CompoundButton) {
                child = (CompoundButton) child;
                child.setEnabled(true);
            }
        }
    }
    
    /**
     * The selectable background resource for answers in the poll.
     */
    protected int getSelectableAnswerBackgroundResource() {
        // Subclasses may override this to give answers a different selectable background.
        return R.drawable.selectable_background_grey;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        final LuluActivity context = getLuluActivity();
        // The checked id is the answer index set in setAnswersOptionsLayout.
        votePoll(checkedId, context);
        /*
         * Disable all radio buttons for avoiding multiple taps.
         */
        disableRadioButtons();
    }

    /**
     * Called right after each vote is sent so that further taps cannot start another vote.
     */
    protected abstract void disableRadioButtons();
}
