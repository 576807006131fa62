package com.obreren.android.client.ui.fragments.questions;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.deardude.PollAnswer;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * The abstract class for all classes that implement the percentages of a poll.
 * 
 */
public abstract class AbstractPollPercentagesFragment extends
        AbstractPollFragment {

    /**
     * Gets the text color of the percentage text. The color depends on the
     * section where it is placed.
     */
    public abstract int getPercentagesColor();

    /**
     * Sets the layout containing the poll's percentage of votes for each
     * answer.
     * 
     * @param list
     *            the list of the answers
     * @param percentagesLayout
     *            the layout where to put the answers
     * @param isDude
     *            specifies if these are the percentages for poll on Dudes or not
     */
    protected void setPercentagesLayout(@Nonnull List<PollAnswer> list,
            @Nonnull LinearLayout percentagesLayout, boolean isDude) {
        // Rows are cleared first so repeated calls do not add the answers twice.
        percentagesLayout.removeAllViews();

        final LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        int count = 0;
        int shownCount = 0;

        /*
         * Gets the top score
         */
        float topscore = 0;
        // The first pass finds the top score. Null answers and null percentages are skipped, and
        // unparsable ones count as 0.
        for (PollAnswer pa : list) {
            if (pa == null) {
                continue;
            }
            String percentageOfVotes = pa.getPercentageOfVotes();
            if (percentageOfVotes == null) {
                continue;
            }
            shownCount++;
            float p = 0;
            try {
                p = Float.parseFloat(percentageOfVotes);
            } catch (NumberFormatException e) {
                LogUtils.logException(e);
            }
            if (p > topscore) {
                topscore = p;
            }
        }

        final LayoutInflater inflater = getLayoutInflater();
        final int listSize = shownCount;
        final int pollTextColor =
                getResources().getColor(getPercentagesColor());
        // The second pass skips null answers and null percentages.
        for (PollAnswer pa : list) {
            if (pa == null) {
                continue;
            }
            String percentageOfVotes = pa.getPercentageOfVotes();
            if (percentageOfVotes == null) {
                continue;
            }

            // An unparsable percentage is shown as 0%.
            float p = 0;
            try {
                p = Float.parseFloat(percentageOfVotes);
            } catch (NumberFormatException e) {
                LogUtils.logException(e);
            }

            /*
             * Inflate a poll_percentage_answer.xml file for each answer of the
             * poll.
             */
            final LinearLayout answerLayout =
                    (LinearLayout) inflater.inflate(
                            R.layout.poll_percentage_answer, null);
            final TextView answerText =
                    (TextView) answerLayout.findViewById(R.id.answer_text);
            answerText.setText(pa.getText().trim());

            final TextView percentageText =
                    (TextView) answerLayout
                            .findViewById(R.id.percentage_score);
            // The value is rounded to a whole number, for example "33.5" becomes "34%". Only the
            // trailing % sign is drawn at 70% size.
            final SpannableString s = new SpannableString(Math.round(p) + "%");
            s.setSpan(new RelativeSizeSpan(0.7f), s.length() - 1, s.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            percentageText.setText(s);

            // Every answer that ties the top score is highlighted. When all scores are 0, none is
            // highlighted.
            if (Float.compare(p, topscore) == 0 && p != 0) {
                answerText.setTextAppearance(getLuluActivity(),
                        R.style.Text_SexEd_Subtitle_Medium);
                percentageText.setTextAppearance(getLuluActivity(),
                        R.style.Text_SexEd_Percentages_Medium);
            }
            percentageText.setTextColor(pollTextColor);

            /*
             * Hides the divider line for the last element.
             */
            if (count >= listSize - 1) {
                // The divider is hidden on the row whose count reaches listSize - 1, where
                // listSize counts every answer that is shown.
                final View dividerLine =
                        answerLayout.findViewById(R.id.poll_divider_line);
                dividerLine.setVisibility(View.GONE);
            }

            percentagesLayout.addView(answerLayout, params);
            count++;
        }
    }
}
