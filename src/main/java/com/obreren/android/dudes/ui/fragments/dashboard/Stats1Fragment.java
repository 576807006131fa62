/*
 * Shows the user's dashboard statistics once a background load of the current profile and its
 * recent views list finishes. Loading starts in onActivityCreated, and loadDudeProfile can run it
 * again; each new load first cancels the one before it, and onDestroy cancels any task still
 * running. The task shows a spinner while it works, then hands the profile and the derived day and
 * view counts to updateViews. updateViews fills the labels, reveals the hidden container and saves
 * the total view count to preferences. Two arguments change what is shown: a first-time flag that
 * shows zero counts, and a search count that replaces the real one when it is nonzero.
 */
package com.obreren.android.dudes.ui.fragments.dashboard;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obreren.android.DudeDashboardPreferencesManager;
import com.obreren.android.R;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.dudes.DudeViewsList;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.utils.NumberUtils;
import com.obreren.android.dudes.DudeUtils;
import com.obreren.android.dudes.ui.tasks.CurrentDudeUserLoaderTask;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class Stats1Fragment extends LuluFragment {

    @SuppressWarnings("unused")
    private static final String TAG = Stats1Fragment.class.getSimpleName();

    /**
     * Target number passed to DudeUtils.getMinDaysAndViewsToReachNumber; its result sets the day
     * count and recent view count shown in the header.
     */
    private static final int MIN_NUM_CHECKOUTS = 5;

    private TextView mTimeCkeckoutsLabel;
    private TextView mCheckedYouNumber;
    private TextView mCheckedYouNumberLabel;
    private TextView mSearchedView;
    private TextView mSearchedLabelView;
    private TextView mTotalCheckedOutView;
    private TextView mTotalCheckedOutLabelView;
    private TextView mFavoritedView;
    private TextView mFavoritedLabelView;

    private ProgressBar mLoadingSpinner;
    private ViewGroup mStats1Container;

    /**
     * Holds the most recent load so it can be cancelled when a new load starts or the fragment is
     * destroyed.
     */
    private DudeProfileLoaderTask mDudeProfileLoaderTask;

    /**
     * Creates a new Stats1Fragment instance.
     */
    public static Stats1Fragment newInstance(int fakeSearchesNumber, boolean isFirstTime) {
        Stats1Fragment f = new Stats1Fragment();
        Bundle args = new Bundle();
        // Both keys are read back in updateViews; a search number of 0 means the profile's real
        // search count is shown.
        args.putInt("fake_searches_number", fakeSearchesNumber);
        args.putBoolean("com.obreren.android.wikidate.first_time", isFirstTime);
        f.setArguments(args);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dude_stats1_fragment, null, false);
        mStats1Container = (ViewGroup) view.findViewById(R.id.stats1_container);
        // Stays hidden until updateViews has data, so no empty labels are shown while the spinner
        // runs.
        mStats1Container.setVisibility(View.GONE);
        
        mTimeCkeckoutsLabel = (TextView) view.findViewById(R.id.stats1_time_checkouts_label);
        mCheckedYouNumber = (TextView) view.findViewById(R.id.stats1_checked_you_out_number);
        mCheckedYouNumberLabel = (TextView) view.findViewById(R.id.stats1_checked_you_out_girls);
        mSearchedView = (TextView) view.findViewById(R.id.searched_number);
        mSearchedLabelView = (TextView) view.findViewById(R.id.searched_number_label);
        mTotalCheckedOutView = (TextView) view.findViewById(R.id.checked_out_number);
        mTotalCheckedOutLabelView = (TextView) view.findViewById(R.id.checked_out_number_label);
        mFavoritedView = (TextView) view.findViewById(R.id.favorited_number);
        mFavoritedLabelView = (TextView) view.findViewById(R.id.favorited_number_label);
        mLoadingSpinner = (ProgressBar) view.findViewById(R.id.stats1_progress_bar);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDudeProfile();
    }

    @Override
    public void onDestroy() {
        if (mDudeProfileLoaderTask != null) {
            // Requests cancellation with interruption so a result arriving later does not update
            // views of a destroyed fragment.
            mDudeProfileLoaderTask.cancel(true);
        }
        super.onDestroy();
    }

    public void loadDudeProfile() {
        // Skips loading when the fragment is detached or its views are not ready, since the task
        // writes to the spinner and labels.
        if (getActivity() != null && canAccessViews()) {
            if (mDudeProfileLoaderTask != null) {
                mDudeProfileLoaderTask.cancel(true);
            }
            mDudeProfileLoaderTask = new DudeProfileLoaderTask();
            mDudeProfileLoaderTask.luluExec(getLuluActivity());
        }
    }

    private void updateViews(@Nonnull CurrentDudeUser dude, int currentViews, int lastDays) {
        Resources res = getResources();

        boolean isFirstTime = getArguments().getBoolean("com.obreren.android.wikidate.first_time", false);
        // A value of 0 is raised to 1, so the header reads one day instead of zero days.
        if (lastDays == 0) {
            lastDays = 1; // show at least one day
        }

        // For a first-time user every count is zero and the checked-you-out number is left unset;
        // animateCheckedYouOutForFirstTimeUser can fill it.
        if (isFirstTime) {
            mTimeCkeckoutsLabel.setText(Html.fromHtml(getString(R.string.stats_just_joined_lulu)));
            mCheckedYouNumberLabel.setText(res.getQuantityString(R.plurals.stats_girls, 0));
            mTotalCheckedOutView.setText("0");
            // Quantity 2 is passed only to pick the plural wording that goes with the literal "0".
            mTotalCheckedOutLabelView.setText(res.getQuantityString(R.plurals.stats_checked_out_plural, 2));
            mFavoritedView.setText("0");
            mFavoritedLabelView.setText(res.getQuantityString(R.plurals.stats_favorited_plural, 2));
        } else {
            // lastDays is passed twice, once to choose the plural form and once as the format
            // argument for the number.
            mTimeCkeckoutsLabel.setText(Html.fromHtml(res.getQuantityString(R.plurals.stats_in_the_past_days,
                        lastDays, lastDays)));

            // currentViews stays 0 when the views list could not be loaded, because the task
            // fields keep their defaults.
            mCheckedYouNumber.setText(Integer.toString(currentViews));
            mCheckedYouNumberLabel.setText(res.getQuantityString(R.plurals.stats_girls, currentViews));

            int viewsNum = dude.getViews();
            mTotalCheckedOutView.setText(NumberUtils.toShortNumFormat(viewsNum));
            mTotalCheckedOutLabelView.setText(res.getQuantityString(R.plurals.stats_checked_out_plural,
                    viewsNum));

            int favorites = dude.getFavorites();
            mFavoritedView.setText(NumberUtils.toShortNumFormat(favorites));
            mFavoritedLabelView.setText(res.getQuantityString(R.plurals.stats_favorited_plural,
                            favorites));
        }

        int searches = getArguments().getInt("fake_searches_number", 0);
        // A nonzero argument wins; for example an argument of 40 shows 40 even when the profile
        // reports 3 searches.
        if (searches == 0) {
            searches = dude.getNumOfSearches();
        }
        mSearchedView.setText(NumberUtils.toShortNumFormat(searches));
        mSearchedLabelView.setText(res.getQuantityString(R.plurals.stats_searched_plural, searches));
        mStats1Container.setVisibility(View.VISIBLE);

        //Save # of views counted so far. 
        DudeDashboardPreferencesManager preferencesManager = new DudeDashboardPreferencesManager(
                getActivity());
        // The total view count is saved even on the first-time path, where the screen shows zeros
        // instead.
        preferencesManager.setLastCheckouts(dude.getViews());
    }

    /**
     * Counts the number up from 0 to 9 over 900 ms and then sets it to "0"; the view is made
     * visible when the animation starts.
     */
    public void animateCheckedYouOutForFirstTimeUser() {
        ValueAnimator va = ValueAnimator.ofInt(0, 9);
        va.setDuration(900);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mCheckedYouNumber.setText(((Integer) animation.getAnimatedValue()).toString());
            }
        });
        va.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                mCheckedYouNumber.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {}

            @Override
            public void onAnimationEnd(Animator animation) {
                mCheckedYouNumber.setText("0");
            }

            @Override
            public void onAnimationCancel(Animator animation) {}
        });
        va.start();
    }

    /**
     * A background task that loads user's profile
     */
    private class DudeProfileLoaderTask extends CurrentDudeUserLoaderTask {

        /**
         * Written on the background thread in doInBackground and read in onPostExecute, hence
         * volatile.
         */
        private volatile int mDudeViews;
        private volatile int mLastDays;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mLoadingSpinner.setVisibility(View.VISIBLE);
        }

        @Override
        protected CurrentDudeUser doInBackground(LuluActivity... params) {
            CurrentDudeUser dude = super.doInBackground(params);
            if (dude == null) {
                // When the superclass returns no user, the profile is fetched directly from the
                // superclass's profile proxy.
                dude = (CurrentDudeUser) mProfileProxy.getMyProfile();
            }

            DudeViewsList dudeViews = getDudeViewsList();
            // If the views list could not be loaded, mLastDays and mDudeViews keep their default
            // of 0.
            if (dudeViews != null) {
                Pair<Integer, Integer> daysAndViews = DudeUtils
                        .getMinDaysAndViewsToReachNumber(dudeViews, MIN_NUM_CHECKOUTS);
                // The pair holds days first and view count second.
                mLastDays = daysAndViews.first;
                mDudeViews = daysAndViews.second;
            }
            return dude;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            LuluActivity activity = getLuluActivity();
            // The spinner is hidden only while an activity is still attached.
            if (activity != null) {
                mLoadingSpinner.setVisibility(View.GONE);
            }
        }

        @Override
        protected void onPostExecute(@CheckForNull CurrentDudeUser profile) {
            LuluActivity activity = getLuluActivity();
            // Returning here leaves the views untouched, because the activity is gone or closing.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            mLoadingSpinner.setVisibility(View.GONE);
            if (profile != null) {
                updateViews(profile, mDudeViews, mLastDays);
            } else {
                // A null profile shows a generic failure toast and the stats container stays
                // hidden.
                showToast(R.string.message_error_failure);
            }
        }

        /**
         * Gets the current dude views list.
         * 
         * @return {@link DudeViewsList} object, or null if something went wrong
         */
        private DudeViewsList getDudeViewsList() {
            // A local proxy looked up from the content manager; it shadows the field of the same
            // name used in doInBackground.
            MyProfileProxy mProfileProxy = (MyProfileProxy) getContent(ContentManager.Content.MY_PROFILE);
            DudeViewsList dudeViewsList = null;
            try {
                dudeViewsList = mProfileProxy.getDudeViewsList(getAction());
            } catch (FailedLuluRequestException e) {
                // Request failures go to handleExceptions and this method then returns null.
                handleExceptions(e, (LuluActivity) getActivity());
            }
            return dudeViewsList;
        }
    }
}
