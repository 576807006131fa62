/*
 * Previews a review before it is posted, using a guy profile stored as a string and a serialized
 * ReviewPayload.Builder read from the intent extras. onCreate loads that state, fills the scores
 * fragment and the name, score and picture badge, then starts a task that asks the server for a
 * summary text built from the best and worst scoring categories. The Done menu item posts the
 * review in a second task; on success, the reviews cache gets the new review, the guys list cache
 * is cleared, the guy is refreshed and the activity finishes with RESULT_OK. A 404 on upload shows
 * a "guy blocked" dialog whose dismissal sends the user to the dashboard. The "changed mind"
 * button reopens the review editor and closes the preview.
 */
package com.obreren.android.ui.activities.wikidate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.R;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.api.model.wikidate.review.GuyScores;
import com.obreren.android.api.model.wikidate.review.ReviewPayload;
import com.obreren.android.api.model.wikidate.review.ReviewSummary;
import com.obreren.android.api.model.wikidate.review.ScoreCategory;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.girls.GuyReviewPostRequest;
import com.obreren.android.api.rest.girls.GuyReviewSummaryRequest;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.GuyReviewsProxy;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.client.ui.fragments.dialogs.LuluDialogFragment;
import com.obreren.android.client.ui.layouts.PictureBadgeLayout;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.client.utils.WikidateUtils;
import com.obreren.android.ui.activities.LuluGirlActivity;
import com.obreren.android.ui.activities.LuluGirlMainActivity;
import com.obreren.android.ui.fragments.wikidate.GuyReviewCategoryScoresFragment;
import com.obreren.android.ui.tasks.GuyProfileLoaderTask;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Shows the data you are going to upload before uploading it.
 * 
 */
public final class GuyReviewPreviewActivity extends LuluGirlActivity implements
        LuluDialogFragment.DialogFragmentListener {

    private static final String TAG = GuyReviewPreviewActivity.class.getSimpleName();

    private TextView mReviewSummary;
    private PictureBadgeLayout mTitleBadge;

    private Button mChangeMindButton;
    private GuyReviewCategoryScoresFragment mCategoryScoresFragment;

    private GuyProfile mGuyProfile;
    private ReviewPayload mReviewPayload;

    private GuyScores mGuyScores;

    private MenuItem mDoneMenuItem;

    private GetReviewSummaryTask mGetReviewSummaryTask;

    /*
     * ACTIVITY LIFECYCLE
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wikidate_review_preview_activity);

        // The scores fragment is declared in the layout, so it can only be looked up after
        // setContentView.
        mCategoryScoresFragment = (GuyReviewCategoryScoresFragment) mFragmentManager
                .findFragmentById(R.id.reviewScoresFragment);

        mTitleBadge = (PictureBadgeLayout) this.findViewById(R.id.bagdeLayout);
        mReviewSummary = (TextView) this.findViewById(R.id.reviewSummary);
        mChangeMindButton = (Button) this.findViewById(R.id.guy_review_preview_changed_mind_btn);
        mChangeMindButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GuyReviewPreviewActivity.this, GuyReviewActivity.class);
                intent.putExtra(GuyProfileActivity.GUY_ID, mGuyProfile.getId());
                GuyReviewPreviewActivity.this.startActivityForResult(intent, 250);
                // Finishing right after the start removes the preview from the back stack, so the
                // reopened editor takes its place.
                GuyReviewPreviewActivity.this.finish();
            }
        });

        mActionBar.setTitle(R.string.review_title_preview);
        // Progress stays hidden until the summary task's onPreExecute turns it on.
        this.setProgressBarIndeterminateVisibility(false);

        // Order matters: loadLayouts and getReviewSummary both read mGuyProfile and
        // mReviewPayload, which only loadState sets, and they require the extras to hold both the
        // profile string and the payload builder.
        this.loadState(getIntent().getExtras());
        this.loadLayouts();
        this.getReviewSummary();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_guy_review_preview, menu);
        // The first item is taken to be Done; it is kept so a failed upload can enable it again.
        mDoneMenuItem = menu.getItem(0);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // Done posts the review; the home button leaves the preview through onBackPressed, which
        // adds its slide animation.
        case R.id.menu_done:
            // Disabled before the upload starts so repeated taps cannot post the review twice;
            // onPostExecute enables it again only when the upload fails.
            item.setEnabled(false);
            new GuyReviewUploaderTask(mGuyProfile, mReviewPayload).luluExec(this);
            return true;
        case android.R.id.home: {
            this.onBackPressed();
            return true;
        }
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    /*
     * PRIVATE METHODS
     */

    private void getReviewSummary() {
        // The best and worst categories are computed locally from the payload and sent to the
        // server, which returns the summary text for that pair.
        ScoreCategory bestScore = GuyScores.getBestScoreCategory(mReviewPayload);
        ScoreCategory worstScore = GuyScores.getWorstScoreCategory(mReviewPayload);
        mGetReviewSummaryTask = new GetReviewSummaryTask(worstScore, bestScore);
        mGetReviewSummaryTask.luluExec(this);
    }

    @Override
    public void onSuccessfulLogin() {
        // No action needed
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after the superclass has finished the activity, so the slide animation replaces
        // the default exit transition.
        this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // Only the summary task is kept in a field and cancelled here; the upload task instead
        // checks isFinishing before it touches the activity.
        if (mGetReviewSummaryTask != null) {
            mGetReviewSummaryTask.cancel(true);
        }
        super.onDestroy();
    }

    private void onReviewUploaded(@Nonnull GuyReview uploadedReview) {
        showToast(R.string.review_message_uploaded);
        // The result carries no data; the caller only learns that a review was posted.
        setResult(RESULT_OK);
        finish();
    }

    private void onReviewUploadError(@CheckForNull FailedLuluRequestException exception) {
        // A 404 from the post request is read as the guy having blocked the user; a missing
        // exception or any other status gives the generic connection toast.
        if (exception != null && exception.getStatusCode() == 404) {
            // The user has been blocked
            LuluAlertDialogFragment errorDialog = LuluAlertDialogFragment.newInstance(
                    getString(R.string.error_dialog_generic_title),
                    getString(R.string.review_save_error_guy_blocked, mGuyProfile.getFirstName()));
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.add(errorDialog, BLACKLISTED_GUY_ERROR_FRAGMENT_TAG);
            // The dialog is added with commitAllowingStateLoss so that the transaction does not
            // throw if the activity state has already been saved.
            transaction.commitAllowingStateLoss();
        } else {
            showToast(R.string.connection_error_dialog_subtitle);
        }
    }

    private static final String BLACKLISTED_GUY_ERROR_FRAGMENT_TAG = "blacklisted_guy_error_fragment";

    @Override
    public void onDialogDismiss(String tag) {
        // Only the blocked-guy dialog leads to the dashboard; dismissing dialogs with other tags
        // does nothing here.
        if (BLACKLISTED_GUY_ERROR_FRAGMENT_TAG.equals(tag)) {
            // The user has been blocked
            // Redirect to dashboard
            Intent refreshActivityIntent = LuluGirlMainActivity.getMainActivityIntent(this, true);
            // The extra asks the main activity to refresh its dashboard, so it does not keep
            // showing the blocked guy.
            refreshActivityIntent.putExtra("com.obreren.android.wikidate.refresh_dashboard", true);
            startActivity(refreshActivityIntent);
            finish();
        }
    }

    @Override
    public void onDialogCancel(String tag) {
        // Nothing to do
    }

    private void loadState(Bundle args) {
        if (args != null) {
            String reviewedGuyObj = args.getString("com.obreren.android.wikidate.reviewed_guy");
            mGuyProfile = LuluModel.parseFromString(reviewedGuyObj, GuyProfile.class);
            ReviewPayload.Builder userReviewBuilder = (ReviewPayload.Builder) args
                    .getSerializable("com.obreren.android.wikidate.review_payload");
            // The builder arrives serialized and is built once here; every later step uses this
            // built payload.
            mReviewPayload = userReviewBuilder.build();
        }
    }

    private void loadLayouts() {
        // The scores are derived once from the payload and reused for both the category fragment
        // and the badge's overall score.
        GuyScores userReview = GuyScores.fromReviewPayload(mReviewPayload);

        // GUY SCORES
        mCategoryScoresFragment.setScores(userReview);
        mGuyScores = userReview;

        // GUY INFORMATION
        CharSequence guyName = WikidateUtils.pinkify(mGuyProfile.getFullName(), 0);
        mTitleBadge.setBadgeName(guyName);
        mTitleBadge.setBadgeScore(GuyScores.getReadableOverallScore(userReview));

        // GUY MAIN PICTURE
        CacheUrlKey mainPictureUrl = ImageSizesUtils.loadGuyPictureUrl(mGuyProfile,
                ImageSizesUtils.UsersImageSize.MED_LARGE);
        // With no picture URL the badge image is left as set by the layout.
        if (mainPictureUrl != null) {
            LuluImageLoader.INSTANCE.load(mainPictureUrl.getUrl(), mTitleBadge.getBadgeView());
        }
    }

    /*
     * NESTED CLASS
     */

    /**
     * Loads the summary of the current user review
     */
    private class GetReviewSummaryTask extends LuluAsyncTask<Void, ReviewSummary> {

        private final ScoreCategory mNegative;
        private final ScoreCategory mPositive;

        public GetReviewSummaryTask(ScoreCategory negative, ScoreCategory positive) {
            mNegative = negative;
            mPositive = positive;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setIndeterminateProgress(true);
        }

        @Override
        protected ReviewSummary doInBackground(final LuluActivity... params) {
            ReviewSummary reviewSummary = null;
            try {
                GuyReviewSummaryRequest request = new GuyReviewSummaryRequest(mNegative, mPositive);
                // Any exception goes to handleExceptions with the activity passed at execution and
                // leaves the result null.
                reviewSummary = getRequestHandler().execRequest(request);
            } catch (Exception ex) {
                handleExceptions(ex, params[0]);
            }

            return reviewSummary;
        }

        @Override
        protected void onPostExecute(ReviewSummary result) {
            // A null result, from a failure or an empty reply, shows the bundled default summary
            // text instead.
            String reviewSummaryText = result != null ? result.getSummary()
                    : getString(R.string.review_preview_summary);
            mReviewSummary.setText(reviewSummaryText);
            setIndeterminateProgress(false);
        }
    }

    private class GuyReviewUploaderTask extends LuluAsyncTask<Void, GuyReview> {

        private final GuyProfile mGuy;
        private final ReviewPayload mPayload;

        public GuyReviewUploaderTask(GuyProfile guy, ReviewPayload payload) {
            mGuy = guy;
            mPayload = payload;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setIndeterminateProgress(true);
        }

        @Override
        protected GuyReview doInBackground(LuluActivity... params) {
            GuyReview result = null;
            try {
                String guyId = mGuy.getId();
                GuyReviewPostRequest request = new GuyReviewPostRequest(guyId, mPayload);
                result = getRequestHandler().execRequest(request);
            } catch (Exception e) {
                handleExceptions(e, params[0]);
            }
            // Caches are updated in the background only after a successful post: the review is
            // stored in the reviews proxy and the guys list cache is cleared, so lists read fresh
            // data from the server.
            if (result != null) {
                /* Update cache */
                GuyReviewsProxy reviewsProxy = (GuyReviewsProxy) getContent(ContentManager.Content.GUY_REVIEWS);
                reviewsProxy.putModel(result, true);
                GuysProxy guysProxy = (GuysProxy) getContent(ContentManager.Content.GUYS);
                guysProxy.clearListCache();
            }
            return result;
        }

        @Override
        protected void onPostExecute(GuyReview result) {
            // The calling activity
            final GuyReviewPreviewActivity caller = GuyReviewPreviewActivity.this;
            // no doing anything on activity killed, already finishing
            if (!caller.isFinishing()) {
                setIndeterminateProgress(false);
                if (result != null) {
                    /* Update data contained in the profile */
                    GuysProxy guysProxy = (GuysProxy) getContent(ContentManager.Content.GUYS);
                    // Starts a REFRESH load of the reviewed guy before onReviewUploaded finishes
                    // the activity, so the updated profile is fetched after this screen closes.
                    GuyProfileLoaderTask guyRefreshTask = new GuyProfileLoaderTask(guysProxy, mGuy.getId());
                    guyRefreshTask.setAction(ContentProxy.ActionType.REFRESH);
                    guyRefreshTask.luluExec(caller);
                    onReviewUploaded(result);
                } else {
                    // The menu item may not exist yet if the options menu was never created.
                    if (mDoneMenuItem != null) {
                        mDoneMenuItem.setEnabled(true);
                    }
                    // getLuluException may return null, which onReviewUploadError treats as a
                    // generic connection error.
                    onReviewUploadError(this.getLuluException());
                }
            }
        }
    }

}
