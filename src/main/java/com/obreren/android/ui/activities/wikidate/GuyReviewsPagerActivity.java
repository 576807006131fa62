/*
 * Shows one review per page of a guy's review pager and loads its data in two chained steps: a
 * profile task that fetches the guy, then a reviews task started from its result with the same
 * action type. The starting page comes from saved state if present, and otherwise from the
 * intent's position or review id, where the id wins if found. A review saved from a page reloads
 * everything with REFRESH and keeps the current page. The progress spinner is turned on by the
 * profile task and off by the reviews task, so it covers both loads.
 */
package com.obreren.android.ui.activities.wikidate;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.R;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.GuyReviewsProxy;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.ui.activities.LuluGirlActivity;
import com.obreren.android.ui.adapters.wikidate.GuyReviewsDetailsPagerAdapter;
import com.obreren.android.ui.tasks.GuyProfileLoaderTask;
import com.obreren.android.ui.tasks.GuyReviewsListLoaderTask;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Shows the reviews of a guy, one per page
 * ({@link GuyReviewsDetailsPagerAdapter}), starting at the review given by
 * position ("review_pos") or by id ("review_pos_id", from links).
 */
public class GuyReviewsPagerActivity extends LuluGirlActivity {

	/**
	 * Also the key under which the current page is saved in the instance state.
	 */
	public static final String EXTRA_REVIEW_POS = "com.obreren.android.wikidate.review_pos";
	public static final String EXTRA_REVIEW_POS_ID = "com.obreren.android.wikidate.review_pos_id";

	/** Request code of the review screen, started by the review pages */
	private static final int REQUEST_REVIEW = 250;

	private String mGuyId;
	private ViewPager mViewPager;
	@CheckForNull
	private GuyProfile mGuyProfile;
	/** The page to open once the reviews are loaded */
	private int mStartPosition;
	@CheckForNull
	private String mStartReviewId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and setContentView add content.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		mViewPager = new ViewPager(this);
		// The pager is built in code, so it is given an id to let its state be saved and restored.
		mViewPager.setId(R.id.pager);
		setContentView(mViewPager);
		setProgressBarIndeterminateVisibility(false);

		mGuyId = getIntent().getStringExtra(GuyProfileActivity.GUY_ID);
		// A saved page takes over from the intent and drops the review id, so after recreation the
		// user stays on the page they were viewing rather than jumping back to the linked review.
		if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_REVIEW_POS)) {
			mStartPosition = savedInstanceState.getInt(EXTRA_REVIEW_POS);
			mStartReviewId = null;
		} else {
			mStartPosition = getIntent().getIntExtra(EXTRA_REVIEW_POS, 0);
			mStartReviewId = getIntent().getStringExtra(EXTRA_REVIEW_POS_ID);
		}

		// Tracked only on first creation, not when recreated from saved state.
		if (savedInstanceState == null) {
			LuluTrackingEvent.createEvent("Page Displayed")
					.addProperty("Q: Page Type", "Single Review")
					.addProperty("Q: Entry Point", getIntent().getStringExtra(GuyProfileActivity.ENTRY_POINT))
					.prepare();
		}
		loadData(ContentProxy.ActionType.NORMAL);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Nothing is saved before the reviews are shown, so a recreation then falls back to the
		// intent's start.
		if (mViewPager.getAdapter() != null) {
			outState.putInt(EXTRA_REVIEW_POS, mViewPager.getCurrentItem());
		}
	}

	@Override
	protected void onDestroy() {
		mTasksManager.cancelAllTasks(true);
		super.onDestroy();
	}

	@Override
	public void onSuccessfulLogin() {
		// Pending loads are dropped before the reload so the two chains do not both deliver.
		mTasksManager.cancelAllTasks(true);
		loadData(ContentProxy.ActionType.NORMAL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_REVIEW && resultCode == RESULT_OK) {
			// The user's review changed: the caller must refresh, and so do the pages
			setResult(RESULT_OK);
			// Keeps the current page across the refresh, and clears the id so a linked review does
			// not pull the pager back.
			mStartPosition = mViewPager.getCurrentItem();
			mStartReviewId = null;
			loadData(ContentProxy.ActionType.REFRESH);
		}
	}

	/** Loads the guy (for his name), then his reviews */
	private void loadData(@Nonnull ContentProxy.ActionType action) {
		// Only the profile task starts here; its result starts the reviews task with the same
		// action.
		mTasksManager.addAndExecute(new GuyLoaderTask(mGuyId), this, action);
	}

	private void showReviews(@Nonnull List<GuyReview> reviews) {
		int position = mStartPosition;
		// The id lookup overrides the position only when a review matches; e.g. if the id is that
		// of the third review, position becomes 2, and if no review matches, mStartPosition is
		// kept.
		if (mStartReviewId != null) {
			for (int i = 0; i < reviews.size(); i++) {
				if (mStartReviewId.equals(reviews.get(i).getId())) {
					position = i;
					break;
				}
			}
		}
		final String guyName = mGuyProfile != null ? mGuyProfile.getFirstName() : null;
		if (mGuyProfile != null) {
			mActionBar.setTitle(mGuyProfile.getFullName());
		}
		mViewPager.setAdapter(new GuyReviewsDetailsPagerAdapter(mFragmentManager, mGuyId, reviews, guyName));
		// Page 0 is already current after setAdapter; an out-of-range start such as 5 with 3
		// reviews is ignored and leaves the first page.
		if (position > 0 && position < reviews.size()) {
			mViewPager.setCurrentItem(position, false);
		}
	}

	private class GuyLoaderTask extends GuyProfileLoaderTask {

		public GuyLoaderTask(@Nonnull final String id) {
			super((GuysProxy) getContent(ContentManager.Content.GUYS), id);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setProgressBarIndeterminateVisibility(true);
		}

		@Override
		protected void onPostExecute(@CheckForNull final GuyProfile guy) {
			// Results arriving while the activity is finishing are dropped.
			if (isFinishing()) {
				return;
			}
			// A failed profile load keeps any profile from an earlier load, for the title and
			// name.
			if (guy != null) {
				mGuyProfile = guy;
			}
			// The reviews are shown even without the guy's name
			mTasksManager.addAndExecute(new ReviewsLoaderTask(mGuyId), GuyReviewsPagerActivity.this, getAction());
		}
	}

	private class ReviewsLoaderTask extends GuyReviewsListLoaderTask {

		public ReviewsLoaderTask(@Nonnull final String id) {
			super((GuyReviewsProxy) getContent(ContentManager.Content.GUY_REVIEWS), id);
		}

		@Override
		protected void onPostExecute(@CheckForNull final List<GuyReview> reviews) {
			if (isFinishing()) {
				return;
			}
			// Hidden here whatever the result, since this is the last step of the chain.
			setProgressBarIndeterminateVisibility(false);
			if (reviews != null) {
				showReviews(reviews);
			} else {
				// On failure the pager keeps whatever adapter it already had.
				showToast(R.string.connection_error_dialog_subtitle);
			}
		}
	}
}
