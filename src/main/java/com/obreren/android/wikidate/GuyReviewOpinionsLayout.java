/*
 * Shows the agree and disagree opinions on one guy review and lets the viewer change theirs.
 * setReview stores the guy id and review and calls showOpinionInformation, which shows read-only
 * counts for the review's creator and wires the two checkboxes for anyone else. A click starts
 * either ReviewOpinionPostTask, which posts an agreement or disagreement, or
 * DeleteReviewOpinionTask, which removes the current opinion and may then chain a post of the
 * other kind. Both tasks lock the boxes before running, restore them when done, and replace the
 * shared mGuyReview with the server's result on success. onFinishInflate must have run before
 * setReview, because it looks up every child view used later.
 */
package com.obreren.android.wikidate;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.wikidate.GuyReviewOpinionPayload;
import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.api.model.wikidate.review.GuyReviewKind;
import com.obreren.android.api.rest.girls.GuyReviewAgreementPostRequest;
import com.obreren.android.api.rest.girls.GuyReviewOpinionDeleteRequest;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.GuyReviewsProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

public class GuyReviewOpinionsLayout extends LinearLayout {

    private CheckBox mAgreeCheckBox;

    private CheckBox mDisagreeCheckBox;

    private RelativeLayout mMyOpinionBlock;
    private RelativeLayout mOthersOpinionsBlock;

    private TextView mAgreeOpinions;
    private TextView mDisagreeOpinions;

    /**
     * Current review state. Both click listeners and both tasks read it to choose what to send,
     * and each task replaces it with its result on success.
     */
    private GuyReview mGuyReview;
    private String mGuyId;

    /**
     * Optional. It is called only after a disagreement post succeeds.
     */
    private OnDisagreePressedListener mDisagreeListener;

    public GuyReviewOpinionsLayout(Context context) {
        this(context, null);
    }

    public GuyReviewOpinionsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public GuyReviewOpinionsLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onFinishInflate() {
        // The child views are looked up once here. findViewById returns null for an id that is not
        // in this layout, so the later calls depend on these ids being present.
        mMyOpinionBlock = (RelativeLayout) this.findViewById(R.id.guy_review_your_own_review_opinion_block);
        mOthersOpinionsBlock = (RelativeLayout) this.findViewById(R.id.guy_review_some_opinion_block);

        mAgreeCheckBox = (CheckBox) this.findViewById(R.id.guy_review_agree_checkbox);
        mDisagreeCheckBox = (CheckBox) this.findViewById(R.id.guy_review_disagree_checkbox);

        mAgreeOpinions = (TextView) this.findViewById(R.id.guy_review_number_of_agreements);
        mDisagreeOpinions = (TextView) this.findViewById(R.id.guy_review_number_of_disagreements);
    }

    public void setOnDisagreePressedListener(OnDisagreePressedListener listener) {
        mDisagreeListener = listener;
    }

    /**
     * Requires mGuyReview to be set. For the creator, the others' block is hidden and only the
     * plain counts are filled in. For anyone else, the creator's block is hidden and the
     * checkboxes get their labels and listeners.
     */
    public void showOpinionInformation() {

        if (mGuyReview.isCreator()) {
            mOthersOpinionsBlock.setVisibility(View.GONE);
            updateStaticValues();
        } else {
            mMyOpinionBlock.setVisibility(View.GONE);
            setButtonsLogic();
        }
    }

    /**
     * Must be called before any click, since the listeners and tasks read mGuyId and mGuyReview.
     */
    public void setReview(String guyId, GuyReview guyReview) {
        mGuyReview = guyReview;
        mGuyId = guyId;
        showOpinionInformation();
    }

    /*---------------------------Private methods to doing stuff----------------------*/
    private void setButtonsLogic() {
        mAgreeCheckBox.setText("" + mGuyReview.getAgreements());
        mDisagreeCheckBox.setText("" + mGuyReview.getDisagreements());

        // An existing opinion is marked by selecting its box and colouring its label pink.
        if (mGuyReview.hasAgreed()) {
            mAgreeCheckBox.setSelected(true);
            mAgreeCheckBox.setTextColor(getResources().getColor(R.color.pink));

        }

        if (mGuyReview.hasDisagreed()) {
            mDisagreeCheckBox.setSelected(true);
            mDisagreeCheckBox.setTextColor(getResources().getColor(R.color.pink));

        }

        // Agree click has three cases. If the user already agreed, the agreement is only deleted
        // (false, false). If the user disagreed, the disagreement is deleted and then an agreement
        // is posted (true, false). With no opinion yet, an agreement is posted directly.
        mAgreeCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mGuyReview.hasAgreed()) {
                    DeleteReviewOpinionTask deleteOpinionFavourite = new DeleteReviewOpinionTask(mGuyId,
                            mGuyReview.getId(), false, false);
                    deleteOpinionFavourite.luluExec((LuluActivity) getContext());
                } else if (mGuyReview.hasDisagreed()) {
                    DeleteReviewOpinionTask deleteOpinionFavourite = new DeleteReviewOpinionTask(mGuyId,
                            mGuyReview.getId(), true, false);
                    deleteOpinionFavourite.luluExec((LuluActivity) getContext());
                } else {
                    executeReviewOpinionTask(mGuyReview.getId(), GuyReviewKind.AGREEMENT);
                }
            }
        });

        // This mirrors the agree case. An existing disagreement is only deleted. An existing
        // agreement is deleted and followed by a disagreement post (false, true). With no opinion,
        // a disagreement is posted.
        mDisagreeCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

               
                if (mGuyReview.hasDisagreed()) {
                    DeleteReviewOpinionTask deleteOpinionFavourite = new DeleteReviewOpinionTask(mGuyId,
                            mGuyReview.getId(), false, false);
                    deleteOpinionFavourite.luluExec((LuluActivity) getContext());
                } else if (mGuyReview.hasAgreed()) {
                    DeleteReviewOpinionTask deleteOpinionFavourite = new DeleteReviewOpinionTask(mGuyId,
                            mGuyReview.getId(), false, true);
                    deleteOpinionFavourite.luluExec((LuluActivity) getContext());
                } else {
                    executeReviewOpinionTask(mGuyReview.getId(), GuyReviewKind.DISAGREEMENT);
                }

            }
        });

    }

    /**
     * Creator view: plain counts in separate text views and no listeners.
     */
    private void updateStaticValues() {
        mAgreeOpinions.setText(String.valueOf(mGuyReview.getAgreements()));
        mDisagreeOpinions.setText(String.valueOf(mGuyReview.getDisagreements()));
    }

    /**
     * The view's context is cast to LuluActivity to run the task, so this layout must be hosted in
     * one.
     */
    private void executeReviewOpinionTask(String reviewId, GuyReviewKind kind) {
        ReviewOpinionPostTask agreeOpinionTask = new ReviewOpinionPostTask(kind, mGuyId,
                reviewId);
        agreeOpinionTask.luluExec((LuluActivity) getContext());
    }

    /**
     * Posts one opinion kind on mGuyId's review and caches the returned review in the GUY_REVIEWS
     * proxy.
     */
    private class ReviewOpinionPostTask extends LuluAsyncTask<Void, GuyReview> {

        private final GuyReviewsProxy mGuyReviewsProxy;

        private String mReviewId;
        private String mGuyId;
        private GuyReviewKind mKind;

        public ReviewOpinionPostTask(GuyReviewKind kind, String guyId, String reviewId) {
            super();
            mGuyReviewsProxy = (GuyReviewsProxy) LuluApplication.get()
                    .getContentManager()
                    .getContent(ContentManager.Content.GUY_REVIEWS);
            mGuyId = guyId;
            mReviewId = reviewId;
            mKind = kind;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The box of the kind being posted is disabled and the other is made unclickable, so
            // no second request can start while this one runs.
            if (mKind == GuyReviewKind.AGREEMENT) {
                mAgreeCheckBox.setEnabled(false);
                mDisagreeCheckBox.setClickable(false);
            } else {
                mAgreeCheckBox.setClickable(false);
                mDisagreeCheckBox.setEnabled(false);

            }

        }

        @Override
        protected GuyReview doInBackground(LuluActivity... params) {
            GuyReview review = null;
            try {

                GuyReviewOpinionPayload guyReviewOpinionPayload = new GuyReviewOpinionPayload(mKind);

                GuyReviewAgreementPostRequest request = new GuyReviewAgreementPostRequest(mGuyId,
                        mReviewId, guyReviewOpinionPayload);
                // The returned review carries the new counts. It goes into the proxy only when it
                // is not null.
                review = LuluApplication.get().getRequestHandler().execRequest(request);

                if (review != null) {
                    mGuyReviewsProxy.putModel(review, true);
                }

            } catch (Exception exc) {
                handleExceptions(exc, params[0]);
                review = null;
            }
            return review;
        }

        @Override
        protected void onPostExecute(GuyReview guyReview) {
            LuluActivity activity = (LuluActivity) getContext();

            // if the view is gone or if the activity is destroyed, no edits
            if (activity == null || activity.isFinishing()) {
                return;
            }

            // Both boxes are enabled first; the branches below then restore clickability and
            // selection for the kind that was tried.
            mAgreeCheckBox.setEnabled(true);
            mDisagreeCheckBox.setEnabled(true);

            // On failure, the tried box is unchecked and unselected and mGuyReview is left
            // unchanged, so the next click still sees the old opinion.
            if (guyReview == null) {
                if (mKind == GuyReviewKind.AGREEMENT) {

                    mAgreeCheckBox.setChecked(false);
                    mAgreeCheckBox.setEnabled(true);
                    mAgreeCheckBox.setSelected(false);
                    mDisagreeCheckBox.setClickable(true);
                } else {
                    mDisagreeCheckBox.setChecked(false);
                    mDisagreeCheckBox.setSelected(false);
                    mAgreeCheckBox.setClickable(true);
                    mDisagreeCheckBox.setEnabled(true);
                }
            } else {
                // On success, the server's review becomes the shared state, and its count and the
                // pink colour mark the chosen box. For example, with 3 agreements before and 4
                // returned, the agree label reads 4. For a disagreement, the listener is told
                // afterwards.
                mGuyReview = guyReview;
                if (mKind == GuyReviewKind.AGREEMENT) {
                    mAgreeCheckBox.setTextColor(getResources().getColor(R.color.pink));
                    mAgreeCheckBox.setText("" + mGuyReview.getAgreements());
                    mAgreeCheckBox.setEnabled(true);
                    mAgreeCheckBox.setSelected(true);
                    mDisagreeCheckBox.setClickable((true));

                } else {
                    mAgreeCheckBox.setClickable(true);
                    mDisagreeCheckBox.setEnabled(true);
                    mDisagreeCheckBox.setSelected(true);
                    mDisagreeCheckBox.setTextColor(getResources().getColor(R.color.pink));
                    mDisagreeCheckBox.setText(""
                            + mGuyReview.getDisagreements());

                    if (mDisagreeListener != null) {
                        mDisagreeListener.onDisagreeButtonPressed();
                    }

                }

            }
        }

    }
    
    
    /**
     * Deletes the user's current opinion on a review and reloads the review. If one flag was
     * given, it then posts an opinion of that kind.
     */
    private class DeleteReviewOpinionTask extends LuluAsyncTask<Void, GuyReview> {

        private final GuyReviewsProxy mGuyReviewsProxy;

        private String mReviewId;
        private String mGuyId;
        private boolean mCallAgree;
        private boolean mCallDisagree;

        /**
         * @param agree
         *            post an agreement once the opinion has been deleted
         * @param disagree
         *            post a disagreement once the opinion has been deleted
         */
        public DeleteReviewOpinionTask(String guyId, String reviewId, boolean agree, boolean disagree) {
            super();
            mGuyReviewsProxy = (GuyReviewsProxy) LuluApplication.get()
                    .getContentManager()
                    .getContent(ContentManager.Content.GUY_REVIEWS);
            mGuyId = guyId;
            mReviewId = reviewId;
            mCallAgree = agree;
            mCallDisagree = disagree;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A plain delete locks only the box holding the existing opinion and makes the other
            // box unclickable. A delete followed by a post disables both boxes, since both
            // opinions will change.
            if ((!mCallAgree && !mCallDisagree)) {
                if (mGuyReview.hasAgreed()) {
                    mAgreeCheckBox.setEnabled(false);
                    mDisagreeCheckBox.setClickable(false);
                } 
                if (mGuyReview.hasDisagreed()) {
                    mDisagreeCheckBox.setEnabled(false);
                    mAgreeCheckBox.setClickable(false);  
                }
            } else {
                mAgreeCheckBox.setEnabled(false);
                mDisagreeCheckBox.setEnabled(false);
            }
        }

        @Override
        protected GuyReview doInBackground(LuluActivity... params) {
            GuyReview review = null;
            try {

                GuyReviewOpinionDeleteRequest request = new GuyReviewOpinionDeleteRequest(mGuyId,
                        mReviewId);
                LuluApplication.get().getRequestHandler().execRequest(request);

                // After the delete, the review is reloaded with REFRESH so that its counts no
                // longer include the removed opinion.
                review = mGuyReviewsProxy.getReview(ContentProxy.ActionType.REFRESH, mGuyId, mReviewId);

                if (review != null) {
                    // publishProgress serves only to reach onProgressUpdate, which starts the
                    // chained post. It fires only when the reload returned a review, so a delete
                    // that threw never chains a post.
                    publishProgress();
                }

            } catch (Exception exc) {
                handleExceptions(exc, params[0]);
                review = null;
            }
            return review;
        }
        
        @Override
        protected void onProgressUpdate(Void... values) {
            // mCallAgree is checked first; the click listeners set at most one flag.
            if (mCallAgree) {
                executeReviewOpinionTask(mReviewId, GuyReviewKind.AGREEMENT);
            } else if (mCallDisagree) {
                executeReviewOpinionTask(mReviewId, GuyReviewKind.DISAGREEMENT);
            }
        }

        @Override
        protected void onPostExecute(GuyReview guyReview) {
            LuluActivity activity = (LuluActivity) getContext();

            // if the view is gone or if the activity is destroyed, no edits
            if (activity == null || activity.isFinishing()) {
                return;
            }

            mAgreeCheckBox.setEnabled(true);
            mDisagreeCheckBox.setEnabled(true);
            if (guyReview == null) {
                // On failure, mGuyReview still holds the old opinion, which picks the box to hand
                // back to the user.
                if (mGuyReview.hasAgreed()) {
                    mAgreeCheckBox.setEnabled(true);
                    mDisagreeCheckBox.setClickable(true);
                } else {
                    mDisagreeCheckBox.setEnabled(true);
                    mAgreeCheckBox.setClickable(true);
                }
            } else {

                // mGuyReview still holds the state from before the delete, so hasAgreed tells
                // which opinion was removed. That box gets the reloaded count, the gray colour and
                // an unselected state. With a chained post, both boxes stay disabled here, and the
                // post's onPostExecute enables them again. A plain delete re-enables both boxes
                // now.
                if (mGuyReview.hasAgreed()) {
                    mAgreeCheckBox.setText("" + guyReview.getAgreements());
                    mAgreeCheckBox.setTextColor(getResources().getColor(R.color.dark_gray));
                    mAgreeCheckBox.setSelected(false);
                    mAgreeCheckBox.setEnabled(false);
                    mDisagreeCheckBox.setSelected(false);
                    mDisagreeCheckBox.setEnabled(false);
                    
                    if ((!mCallAgree && !mCallDisagree)) {
                        mAgreeCheckBox.setEnabled(true);
                        mDisagreeCheckBox.setClickable(true);
                        mDisagreeCheckBox.setEnabled(true);
                    }
                    
                } else {
                    mDisagreeCheckBox.setText("" + guyReview.getDisagreements());
                    mDisagreeCheckBox.setTextColor(getResources().getColor(R.color.dark_gray));
                    mDisagreeCheckBox.setSelected(false);
                    mDisagreeCheckBox.setEnabled(false);
                    mAgreeCheckBox.setSelected(false);
                    mAgreeCheckBox.setEnabled(false);
                    
                    if ((!mCallAgree && !mCallDisagree)) {
                        mDisagreeCheckBox.setEnabled(true);
                        mAgreeCheckBox.setClickable(true);
                        mAgreeCheckBox.setEnabled(true);
                    }
                }
                // Replaced only after the branches above, because they read the state from before
                // the delete.
                mGuyReview = guyReview;

            }
        }

    }

    /**
     * Called after a successful disagreement post only, not after a delete.
     */
    public interface OnDisagreePressedListener {
        public void onDisagreeButtonPressed();
    }

}
