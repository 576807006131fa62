/*
 * Shows the current user's score dashboard. It displays one strong rating category with its score,
 * one weaker "boost" category with its score, a tip taken from stories tagged with that weaker
 * category, and email and SMS buttons that start a review-request share. Once the activity is
 * created, a profile task loads the CurrentDudeUser, and its result goes to updateViews.
 * updateViews picks both categories, shows them directly or through chained animations, and starts
 * a stories task for the weaker category. The stories result is copied into mStories, and
 * showNewStory picks a random story for the tip text and makes both boost areas open it. The task
 * manager and stories proxy come from onAttach, and onDestroy cancels both task kinds.
 */
package com.obreren.android.dudes.ui.fragments.dashboard;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.api.model.stories.StoriesPage;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.api.model.wikidate.review.GuyScores;
import com.obreren.android.api.model.wikidate.review.ScoreCategory;
import com.obreren.android.api.rest.params.StoriesPaginatedGetParameters;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.StoriesProxy;
import com.obreren.android.client.share.EmailPostManager;
import com.obreren.android.client.share.SmsPostManager;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;
import com.obreren.android.client.ui.tasks.common.StoriesPageLoaderTask;
import com.obreren.android.client.utils.WikidateUtils;
import com.obreren.android.dudes.ui.tasks.CurrentDudeUserLoaderTask;
import com.obreren.android.ui.activities.stories.StoryContentActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class Stats2Fragment extends LuluFragment {

    @SuppressWarnings("unused")
    private static final String TAG = Stats2Fragment.class.getSimpleName();

    /**
     * Argument key for the first-time flag: newInstance writes it, and updateViews reads it back,
     * treating a missing key as false.
     */
    private static final String WIKIDATE_FIRST_TIME = "com.obreren.android.wikidate.first_time";

    /**
     * Page size given to the stories request that updateViews builds for the weaker category.
     */
    private static final int STORIES_PER_PAGE = 20;

    /**
     * Taken from the host activity in onAttach; it starts, replaces and cancels the profile and
     * stories tasks by their class.
     */
    private LuluAsyncTasksManager mTasksManager;
    private StoriesProxy mStoriesProxy;

    /**
     * Wraps the whole score block, which hideScoreViews sets to GONE and only the end of
     * updateViews shows again.
     */
    private ViewGroup mStats2Container;
    private TextView mCategoryTitleTV;
    private TextView mCategoryScoreNumberTV;

    private TextView mTipTitleTV;
    private TextView mTipTextTV;

    private ProgressBar mLoadingSpinner;

    private TextView mBoostCategoryTitle;
    private TextView mBoostCategoryName;
    private TextView mBoostCategoryScore;

    /**
     * The left and right boost areas get the same listener from showNewStory, so tapping either
     * opens the currently chosen story.
     */
    private RelativeLayout mBoostScoreLeftArea;
    private RelativeLayout mBoostScoreRightArea;

    private TextView mGirlsLoveTV;
    private ImageView mEmailButton;
    private ImageView mSmsButton;

    /**
     * Created in onCreate, before onCreateView wires the SMS and email icons that call
     * startSharing on them.
     */
    private SmsPostManager mSmsPostManager;
    private EmailPostManager mEmailPostManager;

    /**
     * Read only in updateViews, so it takes effect only if it is set before the profile task
     * delivers its result; when false, final values are set with no animation.
     */
    private boolean mShouldAnimateViews = false;

    /**
     * Private copy of the latest loaded page's stories. showNewStory shuffles it in place, so the
     * page's own list is not reordered.
     */
    private List<Story> mStories;

    /**
     * Stores the flag in the arguments bundle so that it survives the fragment being recreated
     * from its arguments.
     */
    public static Stats2Fragment newInstance(boolean isFirstTime) {
        Stats2Fragment fragment = new Stats2Fragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(WIKIDATE_FIRST_TIME, isFirstTime);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Chooses between the animated and the immediate display path for the next profile result.
     */
    public void setShouldAnimateViews(boolean animate) {
        mShouldAnimateViews = animate;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a LuluBaseActivity, otherwise this cast throws when the fragment is
        // attached.
        mTasksManager = ((LuluBaseActivity) activity).getTasksManager();
        mStoriesProxy = (StoriesProxy) this.getContent(ContentManager.Content.STORIES);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both share managers use the review-request kind and the STATS2 entry point; they differ
        // only in the channel used.
        mSmsPostManager = new SmsPostManager(
                getLuluActivity(),
                null,
                ShareItem.ShareKind.REVIEW_REQUEST,
                LuluTrackingConstants.ShareEntryPoint.STATS2);
        
        mEmailPostManager = new EmailPostManager(
                getLuluActivity(),
                null,
                ShareItem.ShareKind.REVIEW_REQUEST,
                LuluTrackingConstants.ShareEntryPoint.STATS2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against the
        // container.
        View view = inflater.inflate(R.layout.dude_stats2_fragment, null, false);

        mStats2Container = (ViewGroup) view.findViewById(R.id.stats2_container);
        mCategoryTitleTV = (TextView) view.findViewById(R.id.stats2_category_title);
        mCategoryScoreNumberTV = (TextView) view
                .findViewById(R.id.stats2_category_score_number);

        mTipTitleTV = (TextView) view.findViewById(R.id.stats2_tips_title);
        mTipTextTV = (TextView) view.findViewById(R.id.stats2_tips_text);

        mLoadingSpinner = (ProgressBar) view.findViewById(R.id.stats2_progress_bar);

        mBoostCategoryTitle = (TextView) view.findViewById(R.id.stats2_boost_title);
        mBoostCategoryName = (TextView) view.findViewById(R.id.stats2_boost_category);
        mBoostCategoryScore = (TextView) view.findViewById(R.id.stats2_boost_score);

        mBoostScoreLeftArea = (RelativeLayout) view
                .findViewById(R.id.stats2_boost_score_left_area);
        mBoostScoreRightArea = (RelativeLayout) view
                .findViewById(R.id.stats2_boost_score_right_area);

        mGirlsLoveTV = (TextView) view.findViewById(R.id.stats2_girls_love);
        mEmailButton = (ImageView) view.findViewById(R.id.icon_email);
        mSmsButton = (ImageView) view.findViewById(R.id.icon_sms);
        
        mEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mEmailPostManager.startSharing();
            }
        });
        
        mSmsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSmsPostManager.startSharing();
            }
        });
        
        // Starts with the score views hidden so that nothing stale shows before the profile
        // arrives.
        hideScoreViews();
        // style the word "LOVE" with a different typeface
        String notStyledStr = getString(R.string.stats2_girls_love_your);
        Spannable str = new SpannableString(notStyledStr);
        // If the localized string has no "LOVE", no span is added and the text is shown plain. For
        // a string like "GIRLS LOVE YOUR", start is 6, end is 10, and only those four letters get
        // the sans-serif typeface.
        int start = notStyledStr.indexOf("LOVE");
        if (start != -1) {
            int end = start + "LOVE".length();
            str.setSpan(new TypefaceSpan("sans-serif"), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mGirlsLoveTV.setText(str);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreateView because loadDudeProfile needs
        // getActivity to be non-null.
        loadDudeProfile();
    }

    @Override
    public void onDestroy() {
        // Cancels both task kinds so their results are not delivered to a destroyed fragment.
        mTasksManager.cancelTask(StoriesLoaderTask.class, true);
        mTasksManager.cancelTask(DudeProfileLoaderTask.class, true);
        super.onDestroy();
    }

    public void loadDudeProfile() {
        if (getActivity() != null && canAccessViews()) {
            // Any earlier profile task is cancelled first, so repeated calls leave only the newest
            // load to update the views.
            mTasksManager.cancelTask(DudeProfileLoaderTask.class, true);
            mTasksManager.addAndExecute(new DudeProfileLoaderTask(), getLuluActivity());
        }
    }

    /**
     * The inner views become INVISIBLE, which keeps their layout space, so revealing them later
     * does not reflow the block; the container itself is GONE until updateViews.
     */
    public void hideScoreViews() {
        if (getActivity() != null && canAccessViews()) {
            mStats2Container.setVisibility(View.GONE);
            mCategoryTitleTV.setVisibility(View.INVISIBLE);
            mCategoryScoreNumberTV.setVisibility(View.INVISIBLE);

            mBoostCategoryTitle.setVisibility(View.INVISIBLE);
            mBoostCategoryName.setVisibility(View.INVISIBLE);
            mBoostCategoryScore.setVisibility(View.INVISIBLE);

            // tips views
            mTipTitleTV.setVisibility(View.INVISIBLE);
            mTipTextTV.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads the current user profile, showing the spinner while loading and passing a non-null
     * result to updateViews.
     */
    private class DudeProfileLoaderTask extends CurrentDudeUserLoaderTask {

        @Override
        protected void onPreExecute() {
            // start spinner
            super.onPreExecute();
            mLoadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LuluActivity activity = getLuluActivity();
            if (activity != null) {
                // stop spinner
                mLoadingSpinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(@CheckForNull CurrentDudeUser profile) {
            LuluActivity activity = getLuluActivity();
            // A late result after the activity has gone, is finishing, or the views are
            // unavailable is dropped, and the spinner is left as it is.
            if (activity == null || activity.isFinishing() || !canAccessViews()) {
                return;
            }

            // stop spinner
            mLoadingSpinner.setVisibility(View.GONE);

            if (profile != null) {
                updateViews(profile);
            } else {
                // On a null profile only a toast is shown, and the score block stays hidden.
                showToast(R.string.message_error_failure);
            }
        }
    }

    /**
     * Picks a main (best) and a worst (boost) category with their scores, displays them, and then
     * requests stories for the worst category.
     */
    private void updateViews(@Nonnull CurrentDudeUser dude) {
        ScoreCategory worstScoreCategory;
        ScoreCategory mainScoreCategory;
        Float worstScore;
        Float mainScore;
        ScoreCategory mainBestScoreCategory;
        boolean isFirstTime = getArguments().getBoolean(WIKIDATE_FIRST_TIME, false);
        // On the first visit the categories are fixed and both scores are null, so each score
        // finally reads "0".
        if (isFirstTime) {
            mainBestScoreCategory = ScoreCategory.sex;
            mainScore = null;
            worstScoreCategory = ScoreCategory.kiss;
            worstScore = null;
        } else {
            // If no best category exists, a random category is used with a null score.
            mainBestScoreCategory = GuyScores.getRandomBestScoreCategory(dude, null);
            if (mainBestScoreCategory == null) {
                mainBestScoreCategory = GuyScores.getRandomScoreCategory(null);
                mainScore = null;
            } else {
                mainScore = dude.getScores().get(mainBestScoreCategory);
            }

            // The worst category falls back first to another best category and then to a random
            // one, passing mainBestScoreCategory each time; only the random fallback leaves the
            // score null.
            worstScoreCategory = GuyScores.getRandomWorstScoreCategory(dude);
            if (worstScoreCategory == null) {
                worstScoreCategory = GuyScores.getRandomBestScoreCategory(dude,
                        mainBestScoreCategory);
                if (worstScoreCategory == null) {
                    worstScoreCategory = GuyScores.getRandomScoreCategory(mainBestScoreCategory);
                    worstScore = null;
                } else {
                    worstScore = dude.getScores().get(worstScoreCategory);
                }
            } else {
                worstScore = dude.getScores().get(worstScoreCategory);
            }
        }

        // Three display paths: the first-time animation spins through titles and then counts up
        // the scores; the other animated path only counts up; the non-animated path sets final
        // values at once.
        if (mShouldAnimateViews) {
            // animate things
            if (isFirstTime) {
                // animate category title
                final ScoreCategory capturedMainBestScoreCategory = mainBestScoreCategory;
                final Float capturedMainScore = mainScore;

                final ScoreCategory capturedWorstScoreCategory = worstScoreCategory;
                final Float capturedWorstScore = worstScore;

                // An ordered list of every category, with the main one moved last so that the
                // title spin stops on it.
                final ScoreCategory[] scoreCategories = swapCategories(mainBestScoreCategory);

                ObjectAnimator anim = ObjectAnimator.ofFloat(mCategoryTitleTV, "text",
                        0, 360);
                anim.setInterpolator(new AccelerateInterpolator());
                anim.setDuration(200);
                // With N categories, a repeat count of N gives N+1 runs of 200 ms and N
                // onAnimationRepeat calls. These index 0 to N-1, so the last title set is the main
                // category; for N=5 the spin lasts 1200 ms.
                anim.setRepeatCount(scoreCategories.length);
                anim.addListener(new Animator.AnimatorListener() {
                    // Kept on the listener so each repeat moves one step through scoreCategories.
                    int animationRepeatCounter = 0;

                    @Override
                    public void onAnimationStart(Animator animation) {
                        mCategoryTitleTV.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                        // category to display
                        ScoreCategory category = scoreCategories[animationRepeatCounter];
                        
                        // The counter still advances when the views are unavailable, so the index
                        // stays in step with the repeat count.
                        if (getActivity() != null && canAccessViews()) {
                            mCategoryTitleTV.setText(getString(
                                    WikidateUtils.getScoreCategoryText(category)
                                    ).toUpperCase(Locale.US));
                        }
                        animationRepeatCounter++;
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The score count-ups start only after the title spin has ended, so the
                        // steps never overlap.
                        animateMainScoreThenBoostScore(capturedMainBestScoreCategory,
                                capturedMainScore,
                                capturedWorstScoreCategory,
                                capturedWorstScore);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        // nothing
                    }
                });

                anim.start();





            } else {
                animateMainScoreThenBoostScore(mainBestScoreCategory, mainScore,
                        worstScoreCategory, worstScore);
            }
        } else {
            // Shows the final values immediately; setWorstScoreCategory also reveals the tip
            // views.
            setMainScoreCategory(mainBestScoreCategory, mainScore);
            setWorstScoreCategory(worstScoreCategory, worstScore);
        }


        // Replaces any earlier stories request. The load runs alongside the animations, so the tip
        // text may be filled in while the tip views are still invisible.
        mTasksManager.cancelTask(StoriesLoaderTask.class, true);
        StoriesPaginatedGetParameters params = new StoriesPaginatedGetParameters(
                STORIES_PER_PAGE, 1, worstScoreCategory.getValue());
        mTasksManager.addAndExecute(new StoriesLoaderTask(mStoriesProxy, params),
                getLuluActivity());

        // The container is shown here, even on animated paths where the inner views are still
        // invisible.
        mStats2Container.setVisibility(View.VISIBLE);
    }

    // moves the main category to the end, so the title animation stops on it
    private ScoreCategory[] swapCategories(ScoreCategory mainBestScoreCategory) {
        ScoreCategory[] scoreCategories = ScoreCategory.values();
        int indexOfMainBest = -1;
        int counter = 0;
        for (ScoreCategory category : scoreCategories) {
            if (category.equals(mainBestScoreCategory)) {
                indexOfMainBest = counter;
            }
            counter++;
        }
        // If the main category is already last, the array is left unchanged.
        if (indexOfMainBest != (scoreCategories.length - 1)) {
            ScoreCategory swap = scoreCategories[scoreCategories.length - 1];
            scoreCategories[scoreCategories.length - 1] = scoreCategories[indexOfMainBest];
            scoreCategories[indexOfMainBest] = swap;
        }
        return scoreCategories;
    }

    /**
     * Counts the main score up, then hands off to animateBoostScore, so the two 600 ms count-ups
     * run one after the other.
     */
    private void animateMainScoreThenBoostScore(
            final ScoreCategory category, final Float score,
            final ScoreCategory worstScoreCategory,
            final Float worstScore) {
        // A null score counts up to 9, and the end callback then shows "0". A score of 7.5 counts
        // from 0 to 7.5 over 600 ms.
        ValueAnimator mainScoreAnimator = ValueAnimator.ofFloat(0, score == null ? 9f : score);
        mainScoreAnimator.setDuration(600);

        mainScoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float val = (Float) animation.getAnimatedValue();
                setMainScoreCategory(category, val);
            }
        });
        mainScoreAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // nothing
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the exact final value after the interpolated frames, then starts the boost
                // count-up.
                setMainScoreCategory(category, score);
                animateBoostScore(worstScoreCategory, worstScore);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                // nothing
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
                // nothing
            }
        });
        mainScoreAnimator.start();
    }
    
    /**
     * Counts the boost score from 0 to its value, or to 9 when it is null, with each frame showing
     * the worst category.
     */
    private void animateBoostScore(final ScoreCategory category,
            final Float score) {
        ValueAnimator boostScoreAnimator = ValueAnimator.ofFloat(0, score == null ? 9f : score);
        boostScoreAnimator.setDuration(600);

        boostScoreAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float val = (Float) animation.getAnimatedValue();
                setWorstScoreCategory(category, val);
            }
        });
        boostScoreAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // nothing
            }
            @Override
            public void onAnimationEnd(Animator animation) {
                // Sets the final value; a null score ends up showing "0", as on the main side.
                setWorstScoreCategory(category, score);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                // nothing
            }
            @Override
            public void onAnimationRepeat(Animator animation) {
                // nothing
            }
        });
        boostScoreAnimator.start();
    }

    /**
     * Reveals the main title and score, writing the localized category name in upper case and the
     * score as readable text, or "0" for null.
     */
    private void setMainScoreCategory(ScoreCategory category, Float score) {
        if (getActivity() != null && canAccessViews()) {
            mCategoryTitleTV.setVisibility(View.VISIBLE);
            mCategoryScoreNumberTV.setVisibility(View.VISIBLE);
            mCategoryTitleTV.setText(
                    getString(WikidateUtils.getScoreCategoryText(category)).toUpperCase(Locale.US));
            String scoreStr = score == null ? "0" : GuyScores.toReadableScore(score, false);
            mCategoryScoreNumberTV.setText(scoreStr);
        }
    }

    /**
     * Shows the boost views and the tip views, filling in the localized category name and its
     * score. The tip title instead uses the category's raw value in upper case.
     */
    private void setWorstScoreCategory(ScoreCategory category, Float score) {
        if (getActivity() != null && canAccessViews()) {
            mBoostCategoryTitle.setVisibility(View.VISIBLE);
            mBoostCategoryName.setVisibility(View.VISIBLE);
            mBoostCategoryScore.setVisibility(View.VISIBLE);

            setTipsViewsToVisible();

            mBoostCategoryName.setText(
                    getString(WikidateUtils.getScoreCategoryText(category)).toUpperCase(Locale.US));
            String scoreStr = score == null ? "0" : GuyScores.toReadableScore(score, false);
            mBoostCategoryScore.setText(scoreStr);

            mTipTitleTV.setText(
                    getString(R.string.stats2_tip_title,
                            category.getValue().toUpperCase(Locale.US)));
        }
    }

    /**
     * Has no view-availability check of its own; its only caller runs it inside that check.
     */
    private void setTipsViewsToVisible() {
        mTipTitleTV.setVisibility(View.VISIBLE);
        mTipTextTV.setVisibility(View.VISIBLE);
    }

    /**
     * Loads one page of stories for the worst category and passes a non-null page on to
     * showNewStory.
     */
    private class StoriesLoaderTask extends StoriesPageLoaderTask {
        public StoriesLoaderTask(StoriesProxy proxy,
                @Nonnull StoriesPaginatedGetParameters listParams) {
            super(proxy, listParams);
        }

        @Override
        protected void onPostExecute(@CheckForNull StoriesPage result) {
            LuluActivity activity = getLuluActivity();
            if (activity == null || !canAccessViews()) {
                return;
            }

            if (result != null) {
                // Copied into a new list so that showNewStory's shuffling works on this fragment's
                // own list.
                mStories = new ArrayList<Story>(result.getList());
                
                // display one of the stories
                showNewStory();
            } else {
                // On failure mStories keeps the previous page, if any, and the tip text is left
                // unchanged.
                showToast(R.string.message_error_failure);
            }
        }
    }
    
    /**
     * Public so that it can be called again to pick another story. Each call replaces the
     * boost-area listeners; it does nothing until a page with at least one story has loaded.
     */
    public void showNewStory() {
        if (getActivity() == null || !canAccessViews() || mStories == null
                || mStories.size() <= 0) {
            return;
        }
        
        // Shuffling and then taking index 0 picks a uniformly random story.
        Collections.shuffle(mStories);
        final Story story = mStories.get(0);
        mTipTextTV.setText(story.getTitle());
        View.OnClickListener onClickBoostScore = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen gets the story id and the value of its story type under the
                // two extra keys below.
                Intent viewDetailIntent = new Intent(getActivity(),
                        StoryContentActivity.class);
                viewDetailIntent.putExtra("com.obreren.android.dudes.ui.activities.sexed.story_id",
                        story.getId());
                viewDetailIntent.putExtra("com.obreren.android.dudes.ui.activities.sexed.story_kind",
                        story.getStoryType().getValue());
                startActivity(viewDetailIntent);
            }
        };
        mBoostScoreLeftArea.setOnClickListener(onClickBoostScore);
        mBoostScoreRightArea.setOnClickListener(onClickBoostScore);
    }
}
