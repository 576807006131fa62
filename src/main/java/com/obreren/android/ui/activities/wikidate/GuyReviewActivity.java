/*
 * Runs a review of one guy as a series of pages: best qualities, worst qualities and relationship,
 * then one page for each question of the quiz for the chosen relationship. Loading goes from the
 * client config (relationship keys and names) to ReviewDataLoaderTask (the guy, the user's own
 * review for CHANGE, and the quiz) and then to the first page. saveAnswers writes each page's
 * checks into the shared mPayloadBuilder when moving on, and buildPage reads them back to check
 * the same answers again. Choosing a different relationship loads its quiz through QuizLoaderTask
 * before going on, and mLoading blocks page changes while a load runs.
 */
package com.obreren.android.ui.activities.wikidate;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.Relationship;
import com.obreren.android.api.model.wikidate.review.GuyReview;
import com.obreren.android.api.model.wikidate.review.GuyScores;
import com.obreren.android.api.model.wikidate.review.QuizQuestion;
import com.obreren.android.api.model.wikidate.review.ReviewPayload;
import com.obreren.android.api.model.wikidate.review.ScoreCategory;
import com.obreren.android.api.model.wikidate.review.WikidateQuiz;
import com.obreren.android.api.rest.girls.WikidateQuizRequest;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.GuyReviewsProxy;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;
import com.obreren.android.ui.fragments.wikidate.ReviewPageFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * The review quiz about a guy. Its pages, one {@link ReviewPageFragment}
 * each, are:
 * <ol>
 * <li>his best qualities (at least one);</li>
 * <li>his worst qualities (optional);</li>
 * <li>how the user knows him (the relationship);</li>
 * <li>one page for each question of the {@link WikidateQuiz} of that
 * relationship (single choice, optional), giving the category scores.</li>
 * </ol>
 * The answers are kept in a {@link ReviewPayload.Builder}; after the last
 * page the review is shown in {@link GuyReviewPreviewActivity}, which posts
 * it. Once posted this activity finishes with {@link #RESULT_OK}.
 * <p>
 * A {@link GuyReviewType#CHANGE} review starts from the user's own review.
 */
public class GuyReviewActivity extends ReviewProcessActivity {

	private static final String TAG = GuyReviewActivity.class.getSimpleName();

	/** Whether a new review is written or the user's own review changed */
	public enum GuyReviewType {
		NEW,
		CHANGE
	}

	/**
	 * Read as a Serializable GuyReviewType; when it is absent, the review type is NEW.
	 */
	public static final String EXTRA_REVIEW_TYPE = "com.obreren.android.wikidate.review_type";

	/**
	 * These keys carry the guy, as its string form, and the answers builder to
	 * GuyReviewPreviewActivity.
	 */
	private static final String EXTRA_REVIEWED_GUY = "com.obreren.android.wikidate.reviewed_guy";
	private static final String EXTRA_REVIEW_PAYLOAD = "com.obreren.android.wikidate.review_payload";

	/**
	 * Matched in onActivityResult, where a RESULT_OK from the preview finishes this activity with
	 * RESULT_OK.
	 */
	private static final int REQUEST_PREVIEW = 1;

	/** The pages before the quiz questions */
	private static final int PAGE_BEST_QUALITIES = 1;
	private static final int PAGE_WORST_QUALITIES = 2;
	private static final int PAGE_RELATIONSHIP = 3;
	/**
	 * Question pages follow the fixed ones: page p shows question p - FIXED_PAGES - 1, so page 4
	 * is question 0. The total is 3 plus the number of questions, for example 8 pages for 5
	 * questions.
	 */
	private static final int FIXED_PAGES = 3;

	/**
	 * The guy and the quiz are saved as their string forms and parsed back with
	 * LuluModel.parseFromString.
	 */
	private static final String STATE_GUY = "guy";
	private static final String STATE_QUIZ = "quiz";
	private static final String STATE_QUIZ_RELATIONSHIP = "quiz_relationship";
	private static final String STATE_PAYLOAD = "payload";
	private static final String STATE_RELATIONSHIP_KEYS = "relationship_keys";
	private static final String STATE_RELATIONSHIP_NAMES = "relationship_names";

	private String mGuyId;
	private GuyReviewType mReviewType;

	private Button mNextButton;

	@CheckForNull
	private GuyProfile mGuyProfile;
	@CheckForNull
	private CacheUrlKey mGuyPictureKey;
	/** The quiz, for the relationship {@link #mQuizRelationship} */
	@CheckForNull
	private WikidateQuiz mQuiz;
	/**
	 * Compared with the chosen relationship in moveToNextPage; a quiz is loaded again only when
	 * the two differ.
	 */
	private String mQuizRelationship;
	/** The answers given so far */
	private ReviewPayload.Builder mPayloadBuilder;
	/** The relationships offered, as keys and as shown */
	private String[] mRelationshipKeys;
	private String[] mRelationshipNames;
	/** Whether data is being loaded, so pages can't change */
	private boolean mLoading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wikidate_review_activity);
		setProgressBarIndeterminateVisibility(false);

		mGuyId = getIntent().getStringExtra(GuyProfileActivity.GUY_ID);
		mReviewType = (GuyReviewType) getIntent().getSerializableExtra(EXTRA_REVIEW_TYPE);
		if (mReviewType == null) {
			mReviewType = GuyReviewType.NEW;
		}

		setProgressBar((ProgressBar) findViewById(R.id.review_progress_bar));
		mNextButton = (Button) findViewById(R.id.review_next_button);
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				moveToNextPage();
			}
		});

		// State is saved only after a full load, when the builder and quiz exist. A state saved
		// before that has no payload, so the activity loads everything again.
		if (savedInstanceState != null && savedInstanceState.getSerializable(STATE_PAYLOAD) != null) {
			// The pages are restored by the fragment manager
			mGuyProfile = LuluModel.parseFromString(savedInstanceState.getString(STATE_GUY), GuyProfile.class);
			mQuiz = LuluModel.parseFromString(savedInstanceState.getString(STATE_QUIZ), WikidateQuiz.class);
			mQuizRelationship = savedInstanceState.getString(STATE_QUIZ_RELATIONSHIP);
			mPayloadBuilder = (ReviewPayload.Builder) savedInstanceState.getSerializable(STATE_PAYLOAD);
			mRelationshipKeys = savedInstanceState.getStringArray(STATE_RELATIONSHIP_KEYS);
			mRelationshipNames = savedInstanceState.getStringArray(STATE_RELATIONSHIP_NAMES);
			// Passing false rebuilds the picture key and shows the button, but leaves the restored
			// page in place.
			onGuyLoaded(false);
		} else {
			// Stays hidden until onGuyLoaded shows it.
			mNextButton.setVisibility(View.GONE);
			loadReviewData();
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		setProgress(false);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Before the load finishes nothing is saved, which makes onCreate take its loading branch
		// on re-creation.
		if (mPayloadBuilder != null && mQuiz != null) {
			outState.putString(STATE_GUY, mGuyProfile != null ? mGuyProfile.toString() : null);
			outState.putString(STATE_QUIZ, mQuiz.toString());
			outState.putString(STATE_QUIZ_RELATIONSHIP, mQuizRelationship);
			outState.putSerializable(STATE_PAYLOAD, mPayloadBuilder);
			outState.putStringArray(STATE_RELATIONSHIP_KEYS, mRelationshipKeys);
			outState.putStringArray(STATE_RELATIONSHIP_NAMES, mRelationshipNames);
		}
	}

	@Override
	protected void onDestroy() {
		mTasksManager.cancelAllTasks(true);
		super.onDestroy();
	}

	@Override
	public void onSuccessfulLogin() {
		// Start again only if the first load failed
		if (mQuiz == null) {
			// The mQuiz check makes a login after a successful load a no-op. After a failed load,
			// tasks still pending are cancelled before loading again.
			mTasksManager.cancelAllTasks(true);
			loadReviewData();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PREVIEW && resultCode == RESULT_OK) {
			// The review has been posted
			setResult(RESULT_OK);
			finish();
		}
	}

	/*
	 * LOADING
	 */

	/** Loads the relationships (from the client config), then the rest */
	private void loadReviewData() {
		// A cached config is used at once, with no loading state.
		final ClientConfig config = ClientConfigProxy.getCachedConfig();
		if (config != null) {
			onConfigLoaded(config);
		} else {
			setLoading(true);
			ClientConfigProxy.getConfig(this, ContentProxy.ActionType.NORMAL,
					new ClientConfigProxy.ClientConfigListener() {
						@Override
						public void onConfigRequestFailed() {
							onLoadError();
						}

						@Override
						public void onConfigRequestFinished(ClientConfig config) {
							onConfigLoaded(config);
						}
					});
		}
	}

	private void onConfigLoaded(@Nonnull ClientConfig config) {
		// The keys and names are parallel arrays, so position i holds both the key and the shown
		// name of one relationship. The name is the first-person form when there is one, otherwise
		// getGirl.
		final List<Relationship> relationships = config.getRelationshipsList();
		mRelationshipKeys = new String[relationships.size()];
		mRelationshipNames = new String[relationships.size()];
		for (int i = 0; i < relationships.size(); i++) {
			mRelationshipKeys[i] = config.getRelationshipKey(i);
			final Relationship relationship = relationships.get(i);
			mRelationshipNames[i] = relationship.getGirlFirstPerson() != null
					? relationship.getGirlFirstPerson() : relationship.getGirl();
		}
		// The loader task falls back to mRelationshipKeys[0], so an empty list is treated as a
		// load error.
		if (mRelationshipKeys.length == 0) {
			onLoadError();
			return;
		}
		// Started only after both arrays are filled, because the task reads the first key.
		mTasksManager.addAndExecute(new ReviewDataLoaderTask(), this);
	}

	private void onLoadError() {
		setLoading(false);
		// No toast while the activity is finishing.
		if (!isFinishing()) {
			showToast(R.string.connection_error_dialog_subtitle);
		}
	}

	private void setLoading(boolean loading) {
		mLoading = loading;
		setIndeterminateProgress(loading);
	}

	/**
	 * Shows the guy's picture in the page headers and, on the first load, the
	 * first page (restored pages come back with the activity state).
	 */
	private void onGuyLoaded(boolean showFirstPage) {
		// Computed before any page is built, because buildPage passes this key to every page.
		mGuyPictureKey = ImageSizesUtils.loadGuyPictureUrl(mGuyProfile,
				ImageSizesUtils.UsersImageSize.MED_LARGE);
		mNextButton.setVisibility(View.VISIBLE);
		if (showFirstPage) {
			setCurrentPage(PAGE_BEST_QUALITIES);
			setPageFragment(buildPage(PAGE_BEST_QUALITIES), false);
			setProgress(false);
		}
		checkNextButton();
	}

	/**
	 * Fills the answers with those of the user's own review
	 */
	private static void fillFromReview(@Nonnull ReviewPayload.Builder builder, @Nonnull GuyReview review) {
		// Only the parts present in the review are copied; the others keep the builder's defaults.
		// Quality arrays are copied into new lists.
		if (review.getRelationship() != null) {
			builder.setRelationship(review.getRelationship());
		}
		if (review.getBestQualities() != null) {
			builder.setBestQualities(new ArrayList<String>(Arrays.asList(review.getBestQualities())));
		}
		if (review.getWorstQualities() != null) {
			builder.setWorstQualities(new ArrayList<String>(Arrays.asList(review.getWorstQualities())));
		}
		for (ScoreCategory category : ScoreCategory.values()) {
			// Only scores that parse to a number above 0 are kept, so a score of 0 or one that
			// fails to parse leaves that category unanswered.
			final Float score = GuyScores.parseScoreFloat(review.getReviewScoreForCategory(category));
			if (!score.isNaN() && score > 0) {
				builder.putScore(category, score);
			}
		}
	}

	/*
	 * PAGES
	 */

	@Nonnull
	private QuizQuestion[] getQuestions() {
		// Gives an empty array when there is no quiz or the quiz has no questions, so the page
		// counts and lookups stay valid.
		final QuizQuestion[] questions = mQuiz != null ? mQuiz.getQuestions() : null;
		return questions != null ? questions : new QuizQuestion[0];
	}

	@Nonnull
	private static String[] nonNull(@CheckForNull String[] answers) {
		return answers != null ? answers : new String[0];
	}

	/**
	 * Builds a page, with the answers given so far checked.
	 */
	@Nonnull
	private ReviewPageFragment buildPage(int page) {
		final CharSequence guyName = mGuyProfile != null ? mGuyProfile.getFullName() : null;
		switch (page) {
		case PAGE_BEST_QUALITIES: {
			final String[] answers = nonNull(mQuiz.getBestQualities());
			return ReviewPageFragment.newInstance(getString(R.string.review_best_qualities_title),
					guyName, null, mGuyPictureKey, answers,
					indexesOf(answers, mPayloadBuilder.getBestQualities()), false, false, false);
		}
		case PAGE_WORST_QUALITIES: {
			final String[] answers = nonNull(mQuiz.getWorstQualities());
			return ReviewPageFragment.newInstance(getString(R.string.review_worst_qualities_title),
					guyName, null, mGuyPictureKey, answers,
					indexesOf(answers, mPayloadBuilder.getWorstQualities()), false, true, false);
		}
		case PAGE_RELATIONSHIP: {
			final String relationship = mPayloadBuilder.getRelationship();
			return ReviewPageFragment.newInstance(getString(R.string.review_relationship_title),
					guyName, null, mGuyPictureKey, mRelationshipNames,
					relationship != null ? indexesOf(mRelationshipKeys, Arrays.asList(relationship)) : null,
					true, false, false);
		}
		default: {
			final QuizQuestion question = getQuestions()[page - FIXED_PAGES - 1];
			final String[] answers = question.getAnswers();
			// Only a score of at least 1 checks an answer. The index is capped at the last answer,
			// so a score mapping past the end checks the last one.
			final float score = mPayloadBuilder.getScore(question.getCategory());
			SortedSet<Integer> checked = null;
			if (score >= 1f && answers.length > 0) {
				checked = new TreeSet<Integer>();
				checked.add(Math.min(question.getIndexFromScore(score), answers.length - 1));
			}
			return ReviewPageFragment.newInstance(question.getText(), guyName,
					question.getCategoryName(), mGuyPictureKey, answers, checked, true, true, true);
		}
		}
	}

	/** @return the positions of the values among the answers */
	@CheckForNull
	private static SortedSet<Integer> indexesOf(@Nonnull String[] answers, @CheckForNull List<String> values) {
		// Null values give null, not an empty set, so the page starts with nothing passed as
		// checked.
		if (values == null) {
			return null;
		}
		final SortedSet<Integer> indexes = new TreeSet<Integer>();
		for (int i = 0; i < answers.length; i++) {
			// Matching is by string, so every answer equal to a stored value is checked,
			// duplicates included.
			if (values.contains(answers[i])) {
				indexes.add(i);
			}
		}
		return indexes;
	}

	/** @return the answers at the given positions */
	@Nonnull
	private static List<String> valuesAt(@Nonnull String[] answers, @Nonnull SortedSet<Integer> indexes) {
		final List<String> values = new ArrayList<String>(indexes.size());
		for (Integer index : indexes) {
			// The indexes come from the page's own checks, so each one points into the answers
			// shown on that page.
			values.add(answers[index]);
		}
		return values;
	}

	/** Stores the answers of the current page */
	private void saveAnswers(@Nonnull ReviewPageFragment pageFragment, int page) {
		final SortedSet<Integer> checked = pageFragment.getCheckedAnswers();
		switch (page) {
		case PAGE_BEST_QUALITIES:
			// The answer arrays are read from the current quiz, the same arrays the page was built
			// from, so the indexes line up.
			mPayloadBuilder.setBestQualities(valuesAt(nonNull(mQuiz.getBestQualities()), checked));
			break;
		case PAGE_WORST_QUALITIES:
			// An empty choice is stored as null, not as an empty list.
			mPayloadBuilder.setWorstQualities(checked.isEmpty() ? null
					: valuesAt(nonNull(mQuiz.getWorstQualities()), checked));
			break;
		case PAGE_RELATIONSHIP:
			// Stores the key at the checked position, not the shown name.
			mPayloadBuilder.setRelationship(mRelationshipKeys[checked.first()]);
			break;
		default: {
			final QuizQuestion question = getQuestions()[page - FIXED_PAGES - 1];
			// An unanswered question removes its score, dropping any score carried over from the
			// user's own review or an earlier answer.
			if (checked.isEmpty()) {
				mPayloadBuilder.removeScore(question.getCategory());
			} else {
				// The score comes from the number of answers and the index of the chosen one.
				mPayloadBuilder.putScore(question.getCategory(),
						GuyScores.calcScore(question.getAnswers().length, checked.first()));
			}
			break;
		}
		}
	}

	/** Shows the next page, or the preview after the last one */
	private void showNextPage() {
		final int nextPage = getCurrentPage() + 1;
		// Going past the last page opens the preview; with 8 pages, finishing page 8 leads there
		// instead of to a page 9.
		if (nextPage > getTotalPages()) {
			openPreview();
		} else {
			setCurrentPage(nextPage);
			setPageFragment(buildPage(nextPage), true);
			setProgress(true);
			checkNextButton();
		}
	}

	private void openPreview() {
		// Without a loaded guy the preview can't be opened, and nothing happens.
		if (mGuyProfile == null) {
			return;
		}
		final Intent intent = new Intent(this, GuyReviewPreviewActivity.class);
		intent.putExtra(EXTRA_REVIEWED_GUY, mGuyProfile.toString());
		intent.putExtra(EXTRA_REVIEW_PAYLOAD, mPayloadBuilder);
		startActivityForResult(intent, REQUEST_PREVIEW);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	/** Sets the quiz of a new relationship, keeping only the scores it asks for */
	private void setQuiz(@Nonnull WikidateQuiz quiz, @Nonnull String relationship) {
		mQuiz = quiz;
		mQuizRelationship = relationship;
		final QuizQuestion[] questions = getQuestions();
		// A category is kept only if some question of the new quiz asks for it. For example, a
		// score from the old quiz whose category the new quiz lacks is removed, while scores for
		// categories it asks stay checked on their pages.
		for (ScoreCategory category : ScoreCategory.values()) {
			boolean asked = false;
			for (QuizQuestion question : questions) {
				asked |= question.getCategory() == category;
			}
			if (!asked) {
				mPayloadBuilder.removeScore(category);
			}
		}
		// The page count must change along with the quiz, because showNextPage compares against it
		// to decide when to open the preview.
		setTotalPages(FIXED_PAGES + questions.length);
	}

	/*
	 * ReviewProcessActivity
	 */

	@Override
	public void checkNextButton() {
		final ReviewPageFragment pageFragment = getPageFragment();
		// Next is enabled only outside a load, with a page shown, and when that page has a check
		// or can be skipped.
		mNextButton.setEnabled(!mLoading && pageFragment != null
				&& (pageFragment.hasCheckedAnswers() || pageFragment.isSkippable()));
	}

	@Override
	protected void moveToNextPage() {
		final ReviewPageFragment pageFragment = getPageFragment();
		// Repeats the button's rule, because this is also reached from a posted runnable and not
		// only from a click.
		if (mLoading || pageFragment == null
				|| !(pageFragment.hasCheckedAnswers() || pageFragment.isSkippable())) {
			return;
		}
		final int page = getCurrentPage();
		saveAnswers(pageFragment, page);
		final String relationship = mPayloadBuilder.getRelationship();
		// The page test comes first, so the relationship is compared only after the relationship
		// page has just stored it; on other pages it may still be null for a new review.
		if (page == PAGE_RELATIONSHIP && !relationship.equals(mQuizRelationship)) {
			// The questions depend on the relationship
			mTasksManager.addAndExecute(new QuizLoaderTask(relationship), this);
		} else {
			// Same relationship as the loaded quiz: no reload, and the existing questions follow.
			showNextPage();
		}
	}

	@Override
	protected void onPreviousPageLoaded(int previousPageNumber) {
		setProgress(true);
	}

	@Override
	public void onCheckedAnswersCountChange(boolean checked, @Nonnull SortedSet<Integer> checkedAnswers) {
		checkNextButton();
	}

	@Override
	public void onExclusiveAnswerChecked() {
		// Single choice pages move on by themselves, once the check is shown
		final int page = getCurrentPage();
		// Posting lets the check show before moving on. The captured page makes the move happen at
		// most once: if Next was tapped in the meantime, the page has changed and the runnable
		// does nothing.
		POST_HANDLER.post(new Runnable() {
			@Override
			public void run() {
				// Only once, from the page that was answered
				if (!isFinishing() && getCurrentPage() == page) {
					moveToNextPage();
				}
			}
		});
	}

	/*
	 * TASKS
	 */

	/**
	 * Loads the guy, the user's own review when changing it, and the quiz of
	 * the review's relationship (the first one for a new review).
	 */
	private class ReviewDataLoaderTask extends LuluAsyncTask<Void, WikidateQuiz> {

		private GuyProfile mGuy;
		private ReviewPayload.Builder mBuilder;
		private String mRelationship;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading(true);
		}

		@Override
		protected WikidateQuiz doInBackground(LuluActivity... params) {
			WikidateQuiz quiz = null;
			try {
				// Runs off the main thread and keeps its results in task fields; the activity's
				// own fields are set only in onPostExecute.
				mGuy = ((GuysProxy) getContent(ContentManager.Content.GUYS)).getGuy(getAction(), mGuyId);
				mBuilder = new ReviewPayload.Builder();
				if (mReviewType == GuyReviewType.CHANGE) {
					final GuyReview myReview = ((GuyReviewsProxy) getContent(ContentManager.Content.GUY_REVIEWS))
							.getMyReview(ContentProxy.ActionType.REFRESH, mGuyId);
					if (myReview != null) {
						fillFromReview(mBuilder, myReview);
					}
				}
				// The relationship comes from the user's own review; a new review, or one without
				// a relationship, takes the first offered key.
				mRelationship = mBuilder.getRelationship() != null ? mBuilder.getRelationship() : mRelationshipKeys[0];
				quiz = getRequestHandler().execRequest(new WikidateQuizRequest(mRelationship));
			} catch (Exception e) {
				LogUtils.log(Log.WARN, TAG, "Could not load the review data: " + e.getMessage());
				handleExceptions(e, params[0]);
			}
			return quiz;
		}

		@Override
		protected void onPostExecute(WikidateQuiz quiz) {
			if (isFinishing()) {
				return;
			}
			// Both the guy and the quiz are needed; with either missing nothing is assigned and
			// mQuiz stays null, so onSuccessfulLogin retries.
			if (quiz == null || mGuy == null) {
				onLoadError();
				return;
			}
			setLoading(false);
			mGuyProfile = mGuy;
			mPayloadBuilder = mBuilder;
			// setQuiz must run before onGuyLoaded, because building the first page reads mQuiz and
			// the builder.
			setQuiz(quiz, mRelationship);
			onGuyLoaded(true);
		}
	}

	/**
	 * Loads the quiz of the chosen relationship, then moves on to its
	 * questions.
	 */
	private class QuizLoaderTask extends LuluAsyncTask<Void, WikidateQuiz> {

		private final String mRelationship;

		public QuizLoaderTask(@Nonnull String relationship) {
			mRelationship = relationship;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setLoading(true);
			// Disables Next at once, so the relationship page can't be left twice while its quiz
			// loads.
			checkNextButton();
		}

		@Override
		protected WikidateQuiz doInBackground(LuluActivity... params) {
			WikidateQuiz quiz = null;
			try {
				quiz = getRequestHandler().execRequest(new WikidateQuizRequest(mRelationship));
			} catch (Exception e) {
				handleExceptions(e, params[0]);
			}
			return quiz;
		}

		@Override
		protected void onPostExecute(WikidateQuiz quiz) {
			if (isFinishing()) {
				return;
			}
			// On failure the page stays on the relationship. mQuizRelationship is unchanged, so
			// tapping Next again still sees a different relationship and retries the load.
			setLoading(false);
			if (quiz != null) {
				setQuiz(quiz, mRelationship);
				showNextPage();
			} else {
				showToast(R.string.connection_error_dialog_subtitle);
				checkNextButton();
			}
		}
	}
}
