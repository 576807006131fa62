/*
 * Shows a preview of a guy's reviews inside a parent fragment's profile page, loading them in the
 * background and adding one row per review to a container. The profile arrives as a string
 * argument and is parsed in onCreate. In onActivityCreated it starts a ReviewsLoaderTask if the
 * profile reports any reviews, and the loading container shows a progress bar meanwhile. The
 * task's onPostExecute stores the client config and hands the reviews to onReviewsLoaded, which
 * sets the title, renders up to three rows and offers a load-more control for the rest. Taps on
 * rows or on the create button are passed to the parent through GuyReviewsInterface.
 */
package com.obreren.android.ui.fragments.wikidate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.GuyReviewsProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.ui.adapters.wikidate.GuyReviewListAdapter;
import com.obreren.android.ui.tasks.GuyReviewsListLoaderTask;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This fragment shows the first {@link #REVIEW_PREVIEWS_TO_SHOW} reviews on a
 * guy's profile page.
 */
public class GuyProfileReviewsFragment extends LuluFragment implements
        View.OnClickListener {

    @SuppressWarnings("unused")
    private static final String TAG = GuyProfileReviewsFragment.class
            .getSimpleName();

    /**
     * Bundle key under which newInstance stores the profile's string form and onCreate reads it
     * back.
     */
    private static final String STATE_GUY_PROFILE = "guy_profile";

    /**
     * When a guy has more than this number of reviews, the layout switches to
     * show only a preview of the first N:
     */
    static final int REVIEW_PREVIEWS_TO_SHOW = 3;

    /**
     * Callback contract the parent fragment must implement; onCreate casts getParentFragment() to
     * it, so a parent of another type fails there with a ClassCastException.
     */
    public interface GuyReviewsInterface {
        void startCreateGuyReviewActivity();

        /**
         * The position is the index into the loaded review list, taken from the row's tag set in
         * renderReviews.
         */
        void startGuyReviewDetailsActivity(int position);
    }
    
    /**
     * Kept so onDestroy can cancel the load if it is still running.
     */
    private ReviewsLoaderTask mReviewsLoaderTask;
    
    private TextView mTitleTextView;
    private LinearLayout mReviewsContainer;
    private ViewGroup mLoadViewsContainer;
    private TextView mLoadMoreTextView;
    private ProgressBar mLoadingProgressBar;
    
    private Button mCreateReviewButton;
    /**
     * Set only by onReviewsLoaded; the render methods index into it, so they must not run before a
     * non-empty result arrives.
     */
    private List<GuyReview> mReviewsList;
    
    @CheckForNull
    private GuyProfile mGuyProfile;

    /** The parent fragment that hosts this fragment implements this callback */
    private GuyReviewsInterface mGuyReviewsInterface;
    
    /**
     * Copied from the loader task on the main thread in onPostExecute, and passed as-is to each
     * rendered row; it stays null if the cached config lookup threw.
     */
    @Nullable
    private ClientConfig mClientConfig;

    /**
     * The profile is serialised through toString so it survives in the arguments Bundle; onCreate
     * parses it back with LuluModel.parseFromString.
     */
    public static GuyProfileReviewsFragment newInstance(
            @Nonnull GuyProfile guyProfile) {
        GuyProfileReviewsFragment f = new GuyProfileReviewsFragment();

        Bundle args = new Bundle();
        args.putString(STATE_GUY_PROFILE, guyProfile.toString());
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // This is null when the fragment is not nested, and the click handlers then do nothing.
        mGuyReviewsInterface = (GuyReviewsInterface) getParentFragment();
        
        if (getArguments() != null) {
            String guy = getArguments().getString(STATE_GUY_PROFILE);
            mGuyProfile = LuluModel.parseFromString(guy, GuyProfile.class);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        ViewGroup layout = (ViewGroup) inflater.inflate(
                R.layout.wikidate_guyprofile_fragment_reviews, null);
        
        mTitleTextView = (TextView) layout.findViewById(R.id.guy_reviews_number);
        mReviewsContainer = (LinearLayout) layout.findViewById(R.id.guy_reviews_container);
        mLoadViewsContainer = (ViewGroup) layout.findViewById(R.id.guy_reviews_load_container);
        mLoadingProgressBar = (ProgressBar) layout.findViewById(R.id.guy_reviews_progressbar);
        mLoadMoreTextView = (TextView) layout.findViewById(R.id.guy_reviews_load_more);
        mLoadMoreTextView.setText(getString(R.string.reviews_see_summaries));
        
        mCreateReviewButton = (Button) layout.findViewById(R.id.guy_review_create_button);
        
        return layout;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Without a parsed profile nothing is loaded and the section stays as inflated.
        if (mGuyProfile != null) {
            loadReviews(mGuyProfile);
        }
        
        mCreateReviewButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                
                // User wants to write a review
                
                if (mGuyReviewsInterface != null) {
                    mGuyReviewsInterface.startCreateGuyReviewActivity();
                }
            }
        });
    }
    
    @Override
    public void onDestroy() {
        if (mReviewsLoaderTask != null) {
            // Passing true lets the running work be interrupted, not only stopped before it
            // starts.
            mReviewsLoaderTask.cancel(true);
        }
        super.onDestroy();
    }
    
    @Override
    public void onClick(View v) {
        // User has clicked on a review
        int position = (Integer) v.getTag();
        // The tag is the review's index, set in renderReviews.
        if (mGuyReviewsInterface != null) {
            mGuyReviewsInterface.startGuyReviewDetailsActivity(position);
        }
    }
    
    private void loadReviews(@Nonnull GuyProfile guyProfile) {
        
        // Only a positive count from the profile starts a load; with zero, no request is made and
        // the loading layout is never switched on.
        int reviewsNumber = guyProfile.getReviewsNumber();

        if (reviewsNumber > 0) {
            
            // start loading the reviews
            mReviewsLoaderTask = new ReviewsLoaderTask(guyProfile.getId());
            mReviewsLoaderTask.luluExec(getLuluActivity());
            
            // Shows the progress bar and removes the container's click listener until results
            // arrive.
            setReviewsLoadingLayout(true);
        }
    }
    
    /**
     * Callback triggered when the reviews for this guy are loaded.
     */
    private void onReviewsLoaded(@Nonnull List<GuyReview> reviews) {
        mReviewsList = reviews;

        // The title uses the number of reviews actually returned, not the profile's count, and
        // picks its plural form from that number.
        mTitleTextView.setText(getResources().getQuantityString(
                R.plurals.wikidate_profile_num_reviews, mReviewsList.size(),
                mReviewsList.size()));

        renderFirstReviews();
        
        // If any loaded review is flagged as the user's own, the create button text is switched;
        // the break stops at the first match.
        for (GuyReview review : mReviewsList) {
            if (review.isCreator()) {
                mCreateReviewButton.setText(getResources().getString(
                        R.string.review_changed_your_mind));
                break;
            }
        }
    }
    
    /**
     * Renders the first {@value #REVIEW_PREVIEWS_TO_SHOW} reviews in the list.
     * The load more button is shown if there are more reviews to render than
     * what will be rendered.
     */
    private void renderFirstReviews() {
        int totalReviews = mReviewsList.size();
        // Example: 5 reviews give rows 0 to 2 plus a load-more button, while exactly 3 reviews
        // give all three rows and hide the loading container.
        boolean hasMoreReviews = totalReviews > REVIEW_PREVIEWS_TO_SHOW;

        renderReviews(0, hasMoreReviews ? REVIEW_PREVIEWS_TO_SHOW
                : totalReviews, totalReviews);
    }

    /**
     * Appends rows for indexes from `from` up to but not including `to`, then shows the load-more
     * button if total exceeds `to` and hides the container otherwise. Rows are only appended,
     * never cleared, so calls must use ranges that do not overlap.
     */
    private void renderReviews(int from, int to, int total) {

        // Now build the layout
        LayoutInflater inflater = getLayoutInflater();

        for (int i = from; i < to; i++) {

            View reviewLayout = inflater.inflate(
                    R.layout.wikidate_review_row_black, null);
            // onClick reads this index tag to report which review was tapped.
            reviewLayout.setTag(i);
            reviewLayout.setOnClickListener(this);
            
            GuyReview review = mReviewsList.get(i);
            
            // Uses the list adapter's row binding so these rows are filled the same way as rows in
            // the adapter's list.
            GuyReviewListAdapter.GuyReviewViewHolder holder = GuyReviewListAdapter.GuyReviewViewHolder
                    .fromView(reviewLayout);
            GuyReviewListAdapter.renderReviewRow(getActivity(), review,
                    reviewLayout, holder, mClientConfig);

            LinearLayout.LayoutParams par = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            mReviewsContainer.addView(reviewLayout, par);
        }

        // After the load-more click renders index 3 to size with total equal to size, this is
        // false and the container is hidden, so the button cannot add the same rows twice.
        if (total > to) {
            // still more reviews to show...
            setReviewsLoadingLayout(false);
        } else {
            hideReviewsLoadingLayout();
        }

        getView().invalidate();
    }
    
    /**
     * Sets the reviews loading layout, with either a button or a loading
     * progress bar. 
     * @param isLoading
     */
    private void setReviewsLoadingLayout(boolean isLoading) {
        // While loading, the container ignores taps, so load-more cannot run before mReviewsList
        // exists.
        if (isLoading) {
            mLoadViewsContainer.setOnClickListener(null);
            mLoadMoreTextView.setVisibility(View.GONE);
            mLoadingProgressBar.setVisibility(View.VISIBLE);
        } else {
            // set button
            mLoadViewsContainer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    LuluTrackingEvent.createEvent("Page Actioned")
                    .addProperty("Q: Action Type", "Profile View Actioned")
                    .addProperty("Q: Item ID", "See more reviews")
                    .prepare();

                    // Renders the remaining rows from index 3 on; with 5 reviews that is rows 3
                    // and 4.
                    renderReviews(REVIEW_PREVIEWS_TO_SHOW,
                            mReviewsList.size(), mReviewsList.size());
                }    
            });
            mLoadMoreTextView.setVisibility(View.VISIBLE);
            mLoadingProgressBar.setVisibility(View.GONE);
        }
        
        mLoadViewsContainer.setVisibility(View.VISIBLE);
    }
    
    private void hideReviewsLoadingLayout() {
        mLoadViewsContainer.setVisibility(View.GONE);
    }
    
    /**
     * Private task that loads the reviews of this guy.
     */
    private class ReviewsLoaderTask extends GuyReviewsListLoaderTask {
        
        /**
         * Written on the background thread and read in onPostExecute, hence volatile.
         */
        private volatile ClientConfig mConfig;
        
        public ReviewsLoaderTask(String guyId) {
            // The outer fragment supplies the reviews content proxy, and the guy id chooses whose
            // reviews are fetched.
            super((GuyReviewsProxy) getContent(ContentManager.Content.GUY_REVIEWS),
                    guyId);
        }

        @Override
        protected List<GuyReview> doInBackground(LuluActivity... params) {
            
            // A failure to get the cached config goes to handleExceptions with the activity, and
            // the review load still goes on with mConfig left null.
            try {
                mConfig = ClientConfigProxy.getCachedConfig();
            } catch (Exception e) {
                handleExceptions(e, params[0]);
            }
            
            return super.doInBackground(params);
        }

        @Override
        protected void onPostExecute(@CheckForNull List<GuyReview> reviews) {

            // Skips all UI work if the fragment has lost its activity or its views in the
            // meantime.
            if (getActivity() != null && canAccessViews()) {
                
                mClientConfig = mConfig;
                
                // A null or empty result hides the loading container instead of rendering, leaving
                // the title and the button text unchanged.
                if (reviews != null && reviews.size() > 0) {
                    onReviewsLoaded(reviews);
                } else {
                    hideReviewsLoadingLayout();
                }
            }
        }

    };
}
