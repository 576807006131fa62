/*
 * Shows one row per score category for a guy: a label from the cached client config, a readable
 * score, and a bar whose progress is the score times ten. The fragment's root is a vertical
 * LinearLayout built in code and kept hidden until setScores hands it a GuyScores object, which
 * the static setScoresLayout then renders. The static helpers take the inflater and the container
 * as parameters, so they work on any container passed in. The last scores are saved as a string in
 * the instance state and parsed back when the view is recreated.
 */
package com.obreren.android.ui.fragments.wikidate;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.wikidate.review.GuyScores;
import com.obreren.android.api.model.wikidate.review.ScoreCategory;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.vimana.widgets.progressbar.SaundProgressBar;

import javax.annotation.Nonnull;

public class GuyReviewCategoryScoresFragment extends LuluFragment {

    /**
     * Bundle key for the scores' string form in the saved state.
     */
    private static final String SCORES = "scores";
    
    private GuyScores mScores;

    private LinearLayout mCategoriesContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // Build the scores container and set it as the root view
        mCategoriesContainer = buildScoresContainer(getActivity());

        // On recreation this restores mScores from the saved string; the container itself still
        // starts empty and hidden until setScores runs.
        if (savedInstanceState != null) { // if we are recreating the fragment
            loadState(savedInstanceState);
        }
        return mCategoriesContainer;
    }

    /* Used to persist state when Fragment is disposed */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState, mScores);
    }

    /*
     * Saves the states of this fragment (will be used when the fragment will
     * need to be recreated)
     */
    private Bundle saveState(Bundle state, GuyScores scores) {
        // If setScores was never called, scores is null and the Bundle gets no key, so loadState
        // then leaves mScores unset.
        if (scores != null) {
            state.putString(SCORES, scores.toString());
        }
        return state;
    }

    /*
     * Loads the states of this fragment
     */
    private void loadState(Bundle state) {
        if (state != null) {
            String guyScores = state.getString(SCORES);
            if (guyScores != null) {
                mScores = LuluModel.parseFromString(guyScores,
                        GuyScores.class);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Must be called after onCreateView, since it renders into mCategoriesContainer, replacing any
     * rows from an earlier call.
     */
    public void setScores(@Nonnull GuyScores scores) {
        
        mScores = scores;

        setScoresLayout(getLayoutInflater(), mCategoriesContainer, mScores);
    }

    static LinearLayout buildScoresContainer(Context context) {
        
        LinearLayout container = new LinearLayout(context);
        container.setLayoutParams(getScoresContainerParams());
        container.setOrientation(LinearLayout.VERTICAL);
        
        // Hidden until setScoresLayout has filled it and made it visible.
        container.setVisibility(View.INVISIBLE);
        
        return container;
    }
    
    static LinearLayout.LayoutParams getScoresContainerParams() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * Sets the scores layout into the provided LinearLayout container.
     */
    static void setScoresLayout(LayoutInflater inflater,
            LinearLayout container, GuyScores scores) {

        // Clearing first lets repeated calls replace the rows rather than stack them.
        container.removeAllViews();

        // Counts only the rows shown, so it is at once the insertion index and the id and tag of
        // each bar; skipped categories leave no gaps.
        int categoryCount = 0;

        ClientConfig mConfig = ClientConfigProxy.getCachedConfig();

        // setup of the category scores
        for (ScoreCategory category : ScoreCategory.values()) {

            String score = scores.getScoreForCategory(category);
            Float categoryScore = GuyScores.parseScoreFloat(score);

            // categories with invalid (non-parseable) scores
            // are not shown
            if (!categoryScore.isNaN()) {

                RelativeLayout rowContainer = (RelativeLayout) inflater
                        .inflate(R.layout.wikidate_review_score_row, null);

                container.addView(rowContainer, categoryCount,
                        getScoresContainerParams());

                // category
                TextView scoreCat = (TextView) rowContainer
                        .findViewById(R.id.scoreCategory);
                // Labels come from the cached client config rather than from the enum.
                scoreCat.setText(mConfig.getScoreCategoryText(category));

                // numeric value
                TextView scoreValue = (TextView) rowContainer
                        .findViewById(R.id.scoreValue);
                scoreValue.setText(scores
                        .getReadableScoreForCategory(category, false));

                // Value colored bar for graphic numerical representation of
                // value
                ProgressBar rateBar = (ProgressBar) rowContainer
                        .findViewById(R.id.scoreBar);

                // Scales by ten and truncates: a score of 7.5 becomes 75, and 7.56 also becomes
                // 75.
                int progress = (int) (categoryScore * 10f);

                rateBar.setTag(categoryCount);
                // Each bar's id equals its row position (0, 1, 2 and so on) in every container
                // filled this way.
                rateBar.setId(categoryCount);
                rateBar.setProgress(progress);

                categoryCount++;
            }
        }

        // Made visible even when every category was skipped, which leaves an empty container on
        // screen.
        container.setVisibility(View.VISIBLE);
    }
    
    /**
     * Sets the scores layout into the provided LinearLayout container.
     */
    @Deprecated
    static void setOldScoresLayout(LayoutInflater inflater, LinearLayout container,
            GuyScores scores) {

        // Follows the same steps as setScoresLayout, differing only in the black row layout and in
        // casting its bar to SaundProgressBar.
        container.removeAllViews();

        int categoryCount = 0;

        ClientConfig mConfig = ClientConfigProxy.getCachedConfig();

        // setup of the category scores
        for (ScoreCategory category : ScoreCategory.values()) {

            String score = scores.getScoreForCategory(category);
            Float categoryScore = GuyScores.parseScoreFloat(score);

            // categories with invalid (non-parseable) scores
            // are not shown
            if (!categoryScore.isNaN()) {

                RelativeLayout rowContainer = (RelativeLayout) inflater
                        .inflate(R.layout.wikidate_review_score_row_black, null);

                container.addView(rowContainer, categoryCount,
                        getScoresContainerParams());

                // category
                TextView scoreCat = (TextView) rowContainer
                        .findViewById(R.id.scoreCategory);
                scoreCat.setText(mConfig.getScoreCategoryText(category));

                // numeric value
                TextView scoreValue = (TextView) rowContainer
                        .findViewById(R.id.scoreValue);
                scoreValue.setText(scores
                        .getReadableScoreForCategory(category, false));

                // Value colored bar for graphic numerical representation of
                // value
                SaundProgressBar rateBar = (SaundProgressBar) rowContainer
                        .findViewById(R.id.scoreBar);

                // Same scaling as above: the score times ten, truncated, so 6.9 gives 69.
                int progress = (int) (categoryScore * 10f);

                rateBar.setTag(categoryCount);
                rateBar.setId(categoryCount);
                rateBar.setProgress(progress);

                categoryCount++;
            }
        }

        container.setVisibility(View.VISIBLE);
    }
}
