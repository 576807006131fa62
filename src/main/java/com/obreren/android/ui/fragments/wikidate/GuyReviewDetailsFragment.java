/*
 * Shows a single review of a guy: who wrote it in relation to him, how long ago, the overall and
 * category scores and the opinions on it, with buttons to change the review, write one, or delete
 * it. The inputs (guy id, the review as a string, guy name and a flag for the "review him" block)
 * travel in a Bundle. newInstance stores them as arguments, onSaveInstanceState stores them again,
 * and onCreateView reads saved state first, falling back to the arguments. onActivityCreated then
 * fills the views, so the views must be bound before setReview runs. A delete goes through a
 * confirmation dialog that targets this fragment; its positive click starts a background task that
 * sends the request, refreshes the cached guy and reviews, and finishes the activity with
 * RESULT_OK.
 */
package com.obreren.android.ui.fragments.wikidate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.wikidate.Relationship;
import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.api.model.wikidate.review.GuyScores;
import com.obreren.android.api.rest.girls.GuyReviewDeleteRequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.GuyReviewsProxy;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.client.utils.LuluTimeUtils;
import com.obreren.android.ui.activities.wikidate.GuyReviewActivity;
import com.obreren.android.ui.tasks.GuyReviewsPaginatedListLoaderTask;
import com.obreren.android.wikidate.GuyReviewOpinionsLayout;

import java.util.Date;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Displays detailed info about a {@link GuyReview} of a Guy.
 * The {@link GuyReview} existence is not guaranteed.
 */
public class GuyReviewDetailsFragment extends LuluFragment implements LuluAlertDialogFragment.AlertFragmentActionsListener {

	private static final String TAG = GuyReviewDetailsFragment.class.getSimpleName();
	
	/**
	 * Bundle keys shared by saveState and restoreState; the review is stored under STATE_REVIEW as
	 * its string form and parsed back into a GuyReview.
	 */
	private static final String STATE_GUY_ID = "guy_id";
	private static final String STATE_REVIEW = "review";
	private static final String STATE_GUY_NAME = "guy_name";
	private static final String STATE_SHOW_REVIEW_HIM = "show_review_him";
	
	/**
	 * Restored from the Bundle in restoreState; mGuyId also goes to the opinions layout, the
	 * delete request and the intents that open GuyReviewActivity.
	 */
	private String mGuyId;
	private GuyReview mReview;
	private String mGuyName;
	private boolean mShowReviewHim;
	
	//XXX: consider caching on static variable
	private ClientConfig mClientConfig;
	/**
	 * View references are bound in onCreateView and are null before it runs, so every method that
	 * fills them depends on it having run.
	 */
	private ViewGroup mReviewDataContainer;
	private LinearLayout mScoresContainer;
	private GuyReviewOpinionsLayout mReviewOpinionsLayout;
	private LinearLayout mMyReview;
	private Button mChangedYourMind;
	private LinearLayout mReviewHimBlock;
	private Button mReviewHim;
	private TextView mDeleteReview;
	/**
	 * Holds the latest delete task, so a second confirmation can cancel the earlier one before
	 * replacing it.
	 */
	private DeleteAReviewTask mDeleteAReviewTask;

	public static GuyReviewDetailsFragment newInstance(String guyId, GuyReview review, String guyName, boolean showReviewHim) {
		GuyReviewDetailsFragment frag = new GuyReviewDetailsFragment();
		Bundle state = new Bundle();

		// saveState fills and returns the same Bundle it was given, so this reassignment keeps the
		// same object.
		state = frag.saveState(state, guyId, review, guyName, showReviewHim);
		frag.setArguments(state);
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.wikidate_review_fragment_details, null);
		mReviewDataContainer= (ViewGroup) layout.findViewById(R.id.reviewDataContainer);
		mScoresContainer = (LinearLayout) layout.findViewById(R.id.scoresContainer);
		mReviewOpinionsLayout = (GuyReviewOpinionsLayout) layout.findViewById(R.id.guy_review_opinions_layout);
		mMyReview = (LinearLayout) layout.findViewById(R.id.myReview);
		mChangedYourMind = (Button) layout.findViewById(R.id.reviewHimButton);
		mDeleteReview = (TextView)layout.findViewById(R.id.deleteReview);

		mReviewHimBlock = (LinearLayout)layout.findViewById(R.id.review_detail_review_him_block);
		mReviewHim = (Button)layout.findViewById(R.id.review_detail_review_him_button);
		
		// Saved state is preferred because it holds the values as they were at the last
		// onSaveInstanceState; the arguments only hold the values given to newInstance.
		Bundle state = null;
		if (savedInstanceState != null) {
			state = savedInstanceState;
		} else {
			state = getArguments();
		}
		if (state != null) {
			// Fields are restored here, before onActivityCreated reads mReview and mShowReviewHim.
			restoreState(state);
		}
		
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// This fragment could be attached to one of several activities that may
		// implement various listeners
		final LuluActivity parent = getLuluActivity();
		// The listener is set only when the host activity implements it; otherwise this method
		// sets no disagree listener.
		if (parent instanceof GuyReviewOpinionsLayout.OnDisagreePressedListener) {
			
			mReviewOpinionsLayout.setOnDisagreePressedListener((GuyReviewOpinionsLayout.OnDisagreePressedListener) parent);
		}

		// Filling the views is skipped when no review was restored.
		if (mReview != null) {
			setReview(mReview);
		}
		
		if(mShowReviewHim){
			mReviewHimBlock.setVisibility(View.VISIBLE);
		}else{
			mReviewHimBlock.setVisibility(View.GONE);
		}
	}

	private void restoreState(Bundle state) {
		if (state != null) {
			mGuyId = state.getString(STATE_GUY_ID);//XXX: find a way to remove this field!
			mGuyName = state.getString(STATE_GUY_NAME);//XXX: find a way to remove this field!
			mShowReviewHim = state.getBoolean(STATE_SHOW_REVIEW_HIM);
			
			String reviewJsonString = state.getString(STATE_REVIEW);
			// The review makes a round trip through its string form, the same form saveState
			// writes with toString.
			mReview = LuluModel.parseFromString(reviewJsonString, GuyReview.class);
		} 
	}

	private Bundle saveState(Bundle state, String guyId, GuyReview review, String guyName, boolean showReviewHim) {
		state.putString(STATE_GUY_ID, guyId);
		state.putString(STATE_REVIEW, review.toString());
		state.putString(STATE_GUY_NAME, guyName);
		state.putBoolean(STATE_SHOW_REVIEW_HIM, showReviewHim);
		return state;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Writes the current field values, so a recreated fragment restores them rather than the
		// original arguments.
		saveState(outState, mGuyId, mReview, mGuyName, mShowReviewHim);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Hide any previous progress dialog if displayed
		getLuluActivity().hideProgressDialog(true);
	}

	private void setReview(@Nonnull GuyReview review) {
		mReview = review;

		GuyScores scores = GuyScores.fromReview(review);

		// Update the top creator textview
		loadRelationship();
		// Update the review information
		loadReviewData();
		// Category scores are drawn into mScoresContainer by a static helper of another fragment;
		// invalidate asks for a redraw.
		GuyReviewCategoryScoresFragment.setOldScoresLayout(getLayoutInflater(), mScoresContainer, scores);
		mScoresContainer.invalidate();
		
		// Display the opinions on this review
		mReviewOpinionsLayout.setReview(mGuyId, review);
	}
	
	private void loadRelationship() {
		// Reads only the cached config; when none is cached, updateCreator leaves the creator text
		// and the my-review block as they were.
		mClientConfig = ClientConfigProxy.getCachedConfig();
		updateCreator();
	}
	
	private void updateCreator() {
		if (mClientConfig != null) {
			// The review's relationship string is used as a key into the config's relationship
			// maps.
			Relationship relationship = getRelationshipFromString(mClientConfig, mReview.getRelationship());
			Context ctx = LuluApplication.get();
			if (relationship != null) {
				// Friend, sister, girlfriend... 
				TextView creator = (TextView)mReviewDataContainer.findViewById(R.id.reviewCreator);
				// For the creator the text is the first-person phrase followed by the localized
				// "you" in brackets, for example phrase P becomes "P (you)"; anyone else sees the
				// third-person phrase.
				String rel = mReview.isCreator()
						? relationship.getGirlFirstPersonNounPhrase() + " (" + ctx.getString(R.string.you) + ")"
								: relationship.getGirlNounPhrase();
				creator.setText(rel);
				// The my-review block, with the change and delete controls, shows only when the
				// current user wrote this review.
				mMyReview.setVisibility(mReview.isCreator() ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	private void loadReviewData() {
		TextView timeSpan = (TextView)mReviewDataContainer.findViewById(R.id.reviewTimespan);
		Date createdOn = mReview.getCreatedOn();
		// A review without a creation date shows an empty timespan instead of stale text.
		if (createdOn != null) {
			timeSpan.setText(LuluTimeUtils.getTimespanString(getActivity(), createdOn));
		} else {
			timeSpan.setText(null);
		}
		TextView overall = (TextView)mReviewDataContainer.findViewById(R.id.reviewScore);
		overall.setText(mReview.getReadableOverall());
		
		ViewGroup previewRows = (ViewGroup) mReviewDataContainer.findViewById(R.id.reviewPreviewRows);
		// The preview rows hold a review layout that this details screen always hides.
		View existingReview = previewRows.findViewById(R.id.reviewLayout);
		existingReview.setVisibility(View.GONE);
		
		// The label string holds HTML markup, so it is parsed before being set.
		mDeleteReview.setText(Html.fromHtml(getString(R.string.review_delete_this_review)));
		mDeleteReview.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final String title = getString(R.string.review_delete_review);
				// The guy's name is substituted into the confirmation text.
				final String text = String.format(getString(R.string.review_delete_are_you_sure), mGuyName);
				LuluAlertDialogFragment newDialog = LuluAlertDialogFragment.newInstance(
						title, text,
						getString(R.string.review_delete_yes), getString(R.string.review_delete_review_cancel), 0);
				// With this fragment as target, the dialog's button presses reach onPositiveClick
				// and onNegativeClick below.
				newDialog.setTargetFragment(GuyReviewDetailsFragment.this, 0);
				newDialog.show(getFragmentManager(), "confirm_delete_fragment");
			}
		});
		
		mChangedYourMind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				LuluTrackingEvent.createEvent("Page Displayed")
				.addProperty("Q: Page Type", "Best Qualities")
				.addProperty("Q: Entry Point", "Changed your mind?")
				.prepare();
				
				Intent intent = new Intent(getActivity(), GuyReviewActivity.class);
				intent.putExtra("com.obreren.android.wikidate.guy_id", mGuyId);
				// The CHANGE review type is added only for the creator; otherwise the intent
				// carries the guy id alone.
				if(mReview.isCreator()){
					intent.putExtra("com.obreren.android.wikidate.review_type", GuyReviewActivity.GuyReviewType.CHANGE);
				}
				// Started from the activity, so the result goes to the activity's
				// onActivityResult, not to this fragment.
				getActivity().startActivityForResult(intent, 250);
				
			}
		});
		
		mReviewHim.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				LuluTrackingEvent.createEvent("Page Displayed")
				.addProperty("Q: Page Type", "Best Qualities")
				.addProperty("Q: Entry Point", "Single Review")
				.prepare();
				
				Intent intent = new Intent(getActivity(), GuyReviewActivity.class);
				intent.putExtra("com.obreren.android.wikidate.guy_id", mGuyId);
				getActivity().startActivityForResult(intent, 250);
				
			}
		});
	}
	
	@CheckForNull
	private static Relationship getRelationshipFromString(
			@Nullable ClientConfig clientConfig,
			@Nullable String rel) {
		
		// Either input being null yields null, which updateCreator treats as "leave the creator
		// text alone".
		if ((clientConfig == null) || (rel == null)) {
			return null;
		}
		
		// Maps are searched in list order and the first match wins, so a key present in several
		// maps resolves to the earliest one.
		for (Map<String, Relationship> relationshipMap : clientConfig.getRelationships()) {
			Relationship relationship = relationshipMap.get(rel); 
			if (relationship != null) {
				return relationship;
			}
		}
		
		return null;
	}

	@Override
	public void onDialogDismiss(String tag) {
		
	}

	@Override
	public void onDialogCancel(String tag) {
		
	}

	@Override
	public void onPositiveClick(LuluAlertDialogFragment dialogFragment) {
		dialogFragment.dismiss();
		final LuluActivity luluActivity = getLuluActivity();
		// The progress dialog stays up until the task's onPostExecute or the next onResume hides
		// it.
		luluActivity.setProgressDialog(getString(R.string.review_deleting), true);
		if (mDeleteAReviewTask!= null) {
			// Requests interruption of an earlier delete that is still running before the new one
			// starts.
			mDeleteAReviewTask.cancel(true);
		}
		// The ids are copied into the task now, so later changes to the fields do not affect this
		// delete.
		mDeleteAReviewTask = new DeleteAReviewTask(mGuyId, mReview.getId());
		mDeleteAReviewTask.luluExec(luluActivity);
	}

	/**
	 * Delete a review for the specified guy (identified by both his id and review id)
	 */
	private class DeleteAReviewTask extends LuluAsyncTask<Void, Boolean> {
		
		private final String mGuyId;
		private final String mReviewId;

		public DeleteAReviewTask(String guyId, String reviewId) {
			mGuyId = guyId;
			mReviewId = reviewId;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The result is set to RESULT_OK only once the delete succeeds, in onPostExecute.
		}

		@Override
		protected Boolean doInBackground(LuluActivity... activity) {
			
			try {
				final GuyReviewDeleteRequest request = new GuyReviewDeleteRequest(mGuyId, mReviewId);
				// Any exception from the request is handed to handleExceptions with the first
				// activity argument, and the task reports FALSE.
				GuyReviewDetailsFragment.this.getRequestHandler().execRequest(request);
			} catch (Exception e) {
				handleExceptions(e, activity[0]);
				return Boolean.FALSE;
			}

			return Boolean.TRUE;
		}

		@Override
		protected void onPostExecute(Boolean response) {
			final LuluActivity activity = GuyReviewDetailsFragment.this.getLuluActivity();
			// If the fragment has lost its activity, no toast, cache refresh or dialog hiding
			// happens.
			if (activity != null) {
				
				if (response.booleanValue()) {
					
					// refresh the cache for the latest version of the guy
					final GuysProxy guysProxy = (GuysProxy) GuyReviewDetailsFragment.this.getContent(ContentManager.Content.GUYS);
					// The guy list cache is cleared and the guy is fetched again, so screens
					// showing him pick up the removed review.
					guysProxy.clearListCache();
					guysProxy.prefetchGuy(mGuyId, true);
					
					// refresh the cache for the latest version of the guy's reviews
					final PaginatedGetParameters params = new PaginatedGetParameters(20, 1);
					final GuyReviewsProxy reviewsProxy = (GuyReviewsProxy) GuyReviewDetailsFragment.this.getContent(ContentManager.Content.GUY_REVIEWS);
					GuyReviewsPaginatedListLoaderTask loadingTask = new GuyReviewsPaginatedListLoaderTask(
							reviewsProxy, mGuyId, params);
					loadingTask.setAction(ContentProxy.ActionType.REFRESH);
					loadingTask.luluExec(activity);

					// Done
					activity.showToast(R.string.review_delete_successful);
					// RESULT_OK is set only after a successful delete, letting the caller refresh;
					// the activity then closes.
					activity.setResult(Activity.RESULT_OK);
					activity.finish();//XXX: check gingerbread compatibility		
				} else {
					// Display error message
					activity.showToast(R.string.review_delete_error);
				}
				// Runs on both success and failure, so the deleting dialog never stays on screen.
				activity.hideProgressDialog(true);
			}
		}
	}
	
	@Override
	public void onNegativeClick(LuluAlertDialogFragment dialogFragment) {
		// Do nothing. Simply dismiss the dialog
	}

	@Override
	public void onNeutralClick(LuluAlertDialogFragment dialogFragment) {

	}
}
