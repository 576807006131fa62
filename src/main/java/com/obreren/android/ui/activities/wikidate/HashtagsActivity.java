package com.obreren.android.ui.activities.wikidate;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.R;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.api.model.wikidate.review.GuyScores;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.GuyReviewsProxy;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.layouts.PictureBadgeLayout;
import com.obreren.android.client.users.HashtagUtils;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.client.utils.WikidateUtils;
import com.obreren.android.ui.activities.LuluGirlActivity;
import com.obreren.android.ui.tasks.GuyProfileLoaderTask;
import com.obreren.android.ui.tasks.GuyReviewsListLoaderTask;
import com.obreren.android.wikidate.HashTagsLayout;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Activity used to show the summary of all the hashtags corresponding to a
 * {@link GuyProfile}</br> RequestCode: {@link #REQUEST_GUY_HASHTAGS}
 * 
 */
public final class HashtagsActivity extends LuluGirlActivity implements View.OnClickListener {

	/** Identify this request when returning result in {@link HashtagsActivity} */
	public static final int REQUEST_GUY_HASHTAGS = 259;
	
	/** Tag for logging purposes */
	private static final String TAG = HashtagsActivity.class.getSimpleName();
	
	/** Show only a summary of the qualities hashtags */
	private static final int SHOW_QUALITIES_HASHTAGS_SUMMARY = 0;
	
	/** Show all the qualities hashtags */
	private static final int SHOW_QUALITIES_HASHTAGS_ALL = 1;
	
	/**
	 * Number of max qualities hashtags to display: if there are more the rest
	 * are summarized using the "more...link"
	 */
	private static final int NUM_QUALITIES_HASHTAGS_TO_DISPLAY_IN_SUMMARY = 6;
	
	/** Hashtags Layout */
	private HashTagsLayout mHashTagsLayoutHeSays;
	private HashTagsLayout mHashTagsLayoutTurnOns;
	private HashTagsLayout mHashTagsLayoutTurnOffs;
	private HashTagsLayout mHashTagsLayoutBest;
	private HashTagsLayout mHashTagsLayoutWorst;
	
	/** The Obreren user pictures on the top of the screen */
	private PictureBadgeLayout mGuyHeader;
	
	/** The "review him" button */
	private Button mReviewHimButton;
	
	/** The title of the "review him box" */
    private TextView mReviewHimTitle;
    
	/** The guy profile whose hashtags are shown */
	private GuyProfile mGuyProfile;
	
	/** Advice description under the "Review him" box */
	private TextView mReviewHimAdvice;
	
	/**
	 * Separator shown together with the review title only for a guy who has no qualities.
	 */
	private View mReviewHimWhiteLine;
	
	/** The whole block about what they think */
	private LinearLayout mHeSaysBlock;
	
	/** The whole block about sex */
	private LinearLayout mWhatFuelsBlock;
	
	/** The whole block about girls actions */
	private LinearLayout mGirlsSay;
	
	/** The whole block about review */
	private LinearLayout mReviewHimBlock;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		/* Indeterminate Progressbar in title */
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		final String intentGuyProfileAsString = getIntent().getStringExtra(
				"com.obreren.android.wikidate.guy_profile");
		/* The GuyProfile sent as a string */
		mGuyProfile = LuluModel.parseFromString(intentGuyProfileAsString, GuyProfile.class);
		setContentView(R.layout.wikidate_hashtags_activity);
		// findViewById needs the layout inflated, so this must follow setContentView.
		loadBasicLayouts();
		// Everything starts GONE; showAllHashtagData then turns on only the sections that have
		// data.
		hideBasicLayouts();
		mActionBar.setTitle(R.string.wikidate_profile_hashtags);
		setProgressBarIndeterminateVisibility(false);
		mReviewHimButton.setOnClickListener(this);
		// Depends on mGuyProfile having been parsed from the intent extra above.
		populateGuyBadge(mGuyHeader, mGuyProfile);
		showAllHashtagData();
		LuluTrackingEvent.createEvent("Page Displayed")
				.addProperty("Q: Page Type", "Hashtags")
				.prepare();
	}
	

	/**
	 * Loads the header, the buttons and all the blocks of the layout
	 */
	private void loadBasicLayouts() {
		/*
		 * SOME BLOCK TITLE ARE ALWAYS DISPLAYED, BUT INSIDE THEM ARE ADDED
		 * ELEMENT. IF THERE IS NO ELEMENT, THEN THE ENTIRE BLOCK IS REMOVED
		 */
		mGuyHeader = (PictureBadgeLayout) findViewById(R.id.bagdeLayout);
		mReviewHimButton = (Button) findViewById(R.id.hashtags_review_him_button);
        mReviewHimTitle = (TextView) findViewById(R.id.hashtag_review_him_title);
		mReviewHimAdvice = (TextView) findViewById(R.id.hashtag_review_him_advice);
				mReviewHimWhiteLine = findViewById(R.id.hashtag_review_him_white_line);
		mHeSaysBlock = (LinearLayout) findViewById(R.id.hashtag_he_says_block);
		mWhatFuelsBlock = (LinearLayout) findViewById(R.id.hashtag_what_fuels_block);
		mGirlsSay = (LinearLayout) findViewById(R.id.hashtag_girls_say_block);
		mReviewHimBlock = (LinearLayout) findViewById(R.id.hashtag_review_him_block);
		mHashTagsLayoutHeSays = (HashTagsLayout) findViewById(R.id.hashtag_he_says);
		mHashTagsLayoutTurnOns = (HashTagsLayout) findViewById(R.id.hashtag_turn_ons);
		mHashTagsLayoutTurnOffs = (HashTagsLayout) findViewById(R.id.hashtag_turn_offs);
		mHashTagsLayoutBest = (HashTagsLayout) findViewById(R.id.hashtag_best);
		mHashTagsLayoutWorst = (HashTagsLayout) findViewById(R.id.hashtag_worst);
	}
	
	/**
	 * Just hide all the basic layouts.</br>
	 * This is done to make all the layouts "invisible" before loading the real
	 * data, and so make them visible only if data are actually returned.
	 * */
	private void hideBasicLayouts() {
		mHeSaysBlock.setVisibility(View.GONE);
		mWhatFuelsBlock.setVisibility(View.GONE);
		mGirlsSay.setVisibility(View.GONE);
		/*
		 * The "Review him" block is only shown when the user should be
		 * advised to review him
		 */
		mReviewHimBlock.setVisibility(View.GONE);
		mHashTagsLayoutHeSays.setVisibility(View.GONE);
		mHashTagsLayoutTurnOns.setVisibility(View.GONE);
		mHashTagsLayoutTurnOffs.setVisibility(View.GONE);
		mHashTagsLayoutBest.setVisibility(View.GONE);
		mHashTagsLayoutWorst.setVisibility(View.GONE);
	}
	
	/**
	 * Put all data of the guy profile into {@link #mGuyHeader} section.</br>
	 * It returns void because badgeLayout is passed as parameter
	 * 
	 * @param badgeLayout
	 *            - the {@link PictureBadgeLayout} to be populated
	 * @param guy
	 *            - the {@link GuyProfile} to write in the "badgeLayout"
	 */
	private void populateGuyBadge(@Nonnull final PictureBadgeLayout badgeLayout,
			@Nonnull GuyProfile guy) {
		final CharSequence name = WikidateUtils.pinkify(mGuyProfile.getFullName(), 0);
		badgeLayout.setBadgeName(name);
		final CacheUrlKey imgKey = ImageSizesUtils.loadGuyPictureUrl(guy,
				ImageSizesUtils.UsersImageSize.MEDIUM);
		/* May be null */
		if (imgKey != null) {
			// Without a picture key, the badge view keeps whatever image it already had.
			LuluImageLoader.INSTANCE.load(imgKey.getUrl(), badgeLayout.getBadgeView());
		}
		// A null score shows as 0, but a non-numeric string makes Float.parseFloat throw a
		// NumberFormatException, which would abort onCreate.
		final Float overall = (guy.getOverallScore() == null) ? 0f : Float.parseFloat(guy.getOverallScore());
		badgeLayout.setBadgeScore(GuyScores.toReadableScore(overall, false));
	}
	
	
	/**
	 * Shows all the data we receive with a "guy". The {@link HashTagsLayout}
	 * instances and the text of "review him advice" text view are loaded with
	 * the relative hashtags.
	 */
	private void showAllHashtagData() {
		/* "He says" hashtags */
		final String thingsHashtags = HashtagUtils.getHeSaysHashtags(mGuyProfile);
		/* Only show the section if there are hashtags */
		if (!"".equals(thingsHashtags)) {
			mHeSaysBlock.setVisibility(View.VISIBLE);
			mHashTagsLayoutHeSays.setVisibility(View.VISIBLE);
			mHashTagsLayoutHeSays.hideTitle();
			mHashTagsLayoutHeSays.hideMore();
			mHashTagsLayoutHeSays.setHashTags(thingsHashtags);
		}
		/* About turns on and turn offs */
		showTurns(mHashTagsLayoutTurnOns, true);
		showTurns(mHashTagsLayoutTurnOffs, false);
		final Map<String, Integer> bestQualitiesMap = mGuyProfile.getBestQualities();
		final Map<String, Integer> worstQualitiesMap = mGuyProfile.getWorstQualities();
		/* need to find out whether this guy has got any reviews anyway */
		if ((bestQualitiesMap != null) && (bestQualitiesMap.size() > 0)
				|| ((worstQualitiesMap != null) && (worstQualitiesMap.size() > 0))) {
			showQualities(mHashTagsLayoutBest, true, bestQualitiesMap, SHOW_QUALITIES_HASHTAGS_SUMMARY);
			showQualities(mHashTagsLayoutWorst, false, worstQualitiesMap, SHOW_QUALITIES_HASHTAGS_SUMMARY);
			final Button goToReviewsButton = (Button) findViewById(R.id.hashtag_go_to_reviews_button);
			goToReviewsButton.setOnClickListener(getReadReviewsOnClickListener());
			/* Load the reviews to check whether the user already reviewed him */
			final ReviewsLoaderTask reviewsLoaderTask = new ReviewsLoaderTask(mGuyProfile.getId());
			mTasksManager.addAndExecute(reviewsLoaderTask, this);

		} else {
			mReviewHimAdvice.setText(getString(R.string.wikidate_hashtags_review_him_advice2,
					mGuyProfile.getFullName()));
			mReviewHimTitle.setVisibility(View.VISIBLE);
			mReviewHimWhiteLine.setVisibility(View.VISIBLE);
			mReviewHimBlock.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows "turn on" or "turn off" data of a {@link GuyProfile}. The
	 * {@link HashTagsLayout} instances are loaded with the relative hashtags.
	 * 
	 * @param turnLayout
	 *            - the {@link HashTagsLayout} to be populated
	 * @param on
	 *            - <i>true</i> if we are populating the turn on layout
	 */
	private void showTurns(@Nonnull final HashTagsLayout turnLayout, final boolean on) {
		final String[] turnsArray;
		if (on) {
			turnsArray = mGuyProfile.getTurnOns();
		} else {
			turnsArray = mGuyProfile.getTurnOffs();
		}
		final String turns = HashtagUtils.fromStringArrayToHashtagsString(turnsArray);
		/* Only show the title if there are hashtags */
		if (!"".equals(turns)) {
			// The block is shared by turn-ons and turn-offs, so it shows if either one has
			// hashtags; only hideBasicLayouts hides it again.
			mWhatFuelsBlock.setVisibility(View.VISIBLE);
			/*
			 * The entire Hashtag Layout must be visible or not, based on if we
			 * have data to fill it
			 */
			turnLayout.setVisibility(View.VISIBLE);
			String title;
			if (on) {
				title = getString(R.string.hashtags_turn_ons);
			} else {
				title = getString(R.string.hashtags_turn_offs);
			}
			turnLayout.setTitle(title);
			turnLayout.hideMore();
			turnLayout.setHashTags(turns);
		}
	}
	
	/**
	 * Shows "best" or "worst" data of a {@link GuyProfile}. The
	 * {@link HashTagsLayout} instances are loaded with the relative
	 * hashtags.</br>
	 * If
	 * <code>maxItemsToDisplay = {@value #SHOW_QUALITIES_HASHTAGS_SUMMARY}</code>
	 * it will only show {@link #NUM_QUALITIES_HASHTAGS_TO_DISPLAY_IN_SUMMARY}
	 * hashtags, leaving the other to the "More..." part. If
	 * <code>maxItemsToDisplay
	 * = {@value #SHOW_QUALITIES_HASHTAGS_ALL}</code> it will display them all.
	 * 
	 * @param qualityLayout
	 *            - the {@link HashTagsLayout} to be populated
	 * @param best
	 *            - if <i>true</i> it works with "best" data, else with "worst"
	 *            data
	 * @param qualitiesMap
	 *            - the {@link Map} of qualities to show
	 * @param maxItemsToDisplay
	 *            - if <code>0</code> it will only show
	 *            {@link #NUM_QUALITIES_HASHTAGS_TO_DISPLAY_IN_SUMMARY}
	 *            hashtags, leaving the other to the "More..." part. If
	 *            <code>1</code> it will display them all.
	 */
	private void showQualities(@Nonnull final HashTagsLayout qualityLayout, final boolean best,
			@CheckForNull final Map<String, Integer> qualitiesMap,
			final int maxItemsToDisplay) {
		if (qualitiesMap != null) {
			/* In this part it can also seeMore the qualities */
			final Set<String> qualities = qualitiesMap.keySet();
			final String[] qualitiesArray = qualities.toArray(new String[qualities.size()]);
			final int length;
			if (maxItemsToDisplay == SHOW_QUALITIES_HASHTAGS_ALL) {
				length = qualitiesArray.length;
			} else {
				// Summary mode always asks for 6 hashtags, however many keys the map holds.
				length = NUM_QUALITIES_HASHTAGS_TO_DISPLAY_IN_SUMMARY;
			}
			final String qualityHashtags = HashtagUtils.getLimitedHashtags(qualitiesArray, length);
			// The "girls say" block is turned on whenever the map is non-null, before the hashtag
			// string is checked.
			mGirlsSay.setVisibility(View.VISIBLE);
			/* Only show the title if there are hashtags */
			if (!"".equals(qualityHashtags)) {
				/*
				 * The entire Hashtag Layout must be visible or not, based on if
				 * we have data to fill it
				 */
				qualityLayout.setVisibility(View.VISIBLE);
				String title;
				if (best) {
					title = getString(R.string.wikidate_hashtags_best);
				} else {
					title = getString(R.string.wikidate_hashtags_worst);
				}
				qualityLayout.setTitle(title);
				qualityLayout.setHashTags(qualityHashtags);
				/* Qualities hashtags are shown in pink */
				qualityLayout.setHashTagsColor(getResources().getColor(R.color.pink));
				final int moreNumber = HashtagUtils.getMoreNumber(qualitiesArray, length);
				// When no hashtags are left over, the "more" link is hidden instead of showing a
				// count of 0.
				if (moreNumber != 0) {
					final String more = getString(R.string.wikidate_hashtags_more, moreNumber);
					qualityLayout.setSeeMore(more);
					// The click re-reads the map from mGuyProfile, so after a reload it uses the
					// latest profile. It redraws the same layout in ALL mode.
					qualityLayout.setMoreOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showAllQualitiesHashtags(best);
						}
					});
				} else {
					qualityLayout.hideMore();
				}
			}
		}
	}
	
	
	/** Called when user press on {@link #mReviewHimButton} */
	private void callActivityCreateAReview() {
		LuluTrackingEvent.createEvent("Page Displayed")
				.addProperty("Q: Page Type",
						"Best Qualities")
				.addProperty("Q: Entry Point",
						"Hashtag page")
				.prepare();
		Intent intent = new Intent(HashtagsActivity.this, GuyReviewActivity.class);
		intent.putExtra("com.obreren.android.wikidate.guy_id", mGuyProfile.getId());
		// Request code 250 is shared with the "read reviews" button, so onActivityResult handles
		// both the same way.
		startActivityForResult(intent, 250);
	}
	
	/**
	 * Called when user ask to see all "best" or "worst" hashtags. It just call
	 * {@link #showQualities(HashTagsLayout, boolean, Map, int)} using
	 * {@link #SHOW_QUALITIES_HASHTAGS_ALL}
	 * 
	 * @param best
	 *            - <i>true</i> if we work with "best" data, else with "worst"
	 */
	private void showAllQualitiesHashtags(final boolean best) {
		final Map<String, Integer> qualities;
		if (best) {
			qualities = mGuyProfile.getBestQualities();
		} else {
			qualities = mGuyProfile.getWorstQualities();
		}
		showQualities(best ? mHashTagsLayoutBest : mHashTagsLayoutWorst, best, qualities,
				SHOW_QUALITIES_HASHTAGS_ALL);
	}
	
	
	/**
	 * Get the {@link View.OnClickListener} that perform the click on
	 * "read reviews" button.
	 * 
	 * @return the button {@link View.OnClickListener}
	 */
	@Nonnull
	private View.OnClickListener getReadReviewsOnClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(@Nonnull final View v) {
				final Intent intent = new Intent(HashtagsActivity.this, GuyReviewsPagerActivity.class);
				intent.putExtra("com.obreren.android.wikidate.guy_id", mGuyProfile.getId());
				intent.putExtra("com.obreren.android.wikidate.entry_point",
						"Hashtag page");
				// An OK result from the reviews pager also closes this screen with success.
				startActivityForResult(intent, 250);
			}
		};
	}

	
	@Override
	public void onSuccessfulLogin() {
		// Pending loads, including the review check, are cancelled before the profile is reloaded
		// for the same guy ID.
		mTasksManager.cancelAllTasks(true);
		loadGuyData(ContentProxy.ActionType.NORMAL);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 250:
			/* If the review process succeeded, close with success */
			if (resultCode == RESULT_OK) {
				// The result is set before finish so the caller that used REQUEST_GUY_HASHTAGS
				// receives RESULT_OK. A cancelled or failed review leaves this screen open.
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Load the {@link GuyProfile} data associated to the current guy ID.
	 * 
	 * @param action
	 *            - the non null {@link ContentProxy.ActionType} to be used
	 */
	private void loadGuyData(@Nonnull final ContentProxy.ActionType action) {
		/* Hides basic layout again */
		hideBasicLayouts();
		// Reloads by the ID of the profile currently held, not the intent extra.
		final GuyLoaderTask guyLoaderTask = new GuyLoaderTask(mGuyProfile.getId());
		guyLoaderTask.setAction(action);
		mTasksManager.addAndExecute(guyLoaderTask, this);
	}

	
	/*
	 * #################### OVERRIDDEN #####################
	 */
	@Override
	public void onClick(@Nonnull final View v) {
		/* Review him call of onClick() */
		if (v == mReviewHimButton) {
			callActivityCreateAReview();
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// Tasks started through mTasksManager are cancelled before super.onDestroy().
		mTasksManager.cancelAllTasks(true);
		super.onDestroy();
	}
	
	
	/*
	 * #################### ASYNC TASKS #####################
	 */
	/**
	 * Loads the {@link GuyProfile} associated with the passed id
	 */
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
			// On a null result the old profile is kept, but the layouts stay hidden, because
			// loadGuyData hid them before this task started.
			if (guy != null) {
				mGuyProfile = guy;
				showAllHashtagData();
				
			} else {
				showToast(R.string.connection_error_dialog_subtitle);
			}
			// The progress indicator is turned off on both the success and the failure path.
			setProgressBarIndeterminateVisibility(false);
		}
	}
	
	/**
	 * Loads a list of {@link GuyReview} and acts based on whether he has not
	 * been reviewed or not by user
	 */
	private class ReviewsLoaderTask extends GuyReviewsListLoaderTask {
		
		public ReviewsLoaderTask(@Nonnull final String id) {
			super((GuyReviewsProxy) getContent(ContentManager.Content.GUY_REVIEWS), id);
		}
		
		@Override
		protected void onPostExecute(@CheckForNull final List<GuyReview> reviews) {
			// A null or empty list changes nothing, so the "review him" block stays hidden.
			if ((reviews != null) && (reviews.size() > 0)) {
				boolean userCreatedGuyReview = false;
				// The loop does not stop at the first match; a single creator review anywhere in
				// the list is enough.
				for (final GuyReview review : reviews) {
					if (review.isCreator()) {
						userCreatedGuyReview = true;
					}
				}
				if (!userCreatedGuyReview) {
					// Shown without the title and white line, unlike the no-qualities advice in
					// showAllHashtagData.
					mReviewHimAdvice.setText(R.string.wikidate_hashtags_review_him_advice1);
					mReviewHimTitle.setVisibility(View.GONE);
					mReviewHimWhiteLine.setVisibility(View.GONE);
					mReviewHimBlock.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
}
