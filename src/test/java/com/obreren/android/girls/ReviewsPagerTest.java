/*
 * openReviews opens a guy's profile, taps the first entry of his reviews list and waits for the
 * pager to show a review's creator, so each test acts on whichever review comes first. Reviews the
 * girl wrote herself are posted through the API before the profile opens, and the tests expect
 * hers to be the one shown. Each action is then checked on screen and in the test server's stored
 * reviews.
 */
package com.obreren.android.girls;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obreren.android.R;
import com.obreren.android.ui.activities.wikidate.GuyReviewPreviewActivity;
import com.obreren.android.ui.activities.wikidate.GuyReviewsPagerActivity;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A girl reads a guy's reviews from his profile, agrees or disagrees with another girl's
 * review, changes or deletes her own (only hers can be).
 */
public class ReviewsPagerTest extends GuyProfileTestBase {

	@Test
	public void agreeThenDisagreeWithAnotherGirlsReview() throws Exception {
		final Activity pager = openReviews("g2");
		final CheckBox agree = (CheckBox) pager.findViewById(R.id.guy_review_agree_checkbox);
		final CheckBox disagree = (CheckBox) pager.findViewById(R.id.guy_review_disagree_checkbox);
		assertTrue(agree.isShown());
		// The first review for g2 is another girl's, so the opinion boxes show and the delete
		// button does not.
		assertFalse("no delete on her review", pager.findViewById(R.id.deleteReview).isShown());

		agree.performClick();
		// The counter text becomes 1 once her agreement is counted, and the server then records
		// her opinion under her user id.
		waitFor("the agreement", () -> "1".equals(agree.getText().toString()));
		assertEquals("agreement", sServer.api().reviews("g2").get(0).path("opinions").path("u1").asText());

		disagree.performClick();
		// Switching to disagree moves her single opinion: the disagree counter reads 1 and is
		// selected, and the server's value is replaced.
		waitFor("the disagreement", () -> "1".equals(disagree.getText().toString()) && disagree.isSelected());
		assertEquals("disagreement", sServer.api().reviews("g2").get(0).path("opinions").path("u1").asText());
	}

	@Test
	public void ownReviewCanBeDeleted() throws Exception {
		call("POST", "/api/4.2/guy/g3/review/", "girl-key-1",
				"{\"relationship\":\"crush\",\"best_qualities\":[\"smart\"],\"humor\":8}");
		final FragmentActivity pager = openReviews("g3");
		assertTrue(((TextView) pager.findViewById(R.id.reviewCreator)).getText().toString().contains("(you)"));
		assertFalse("no opinion on her own review", pager.findViewById(R.id.guy_review_agree_checkbox).isShown());

		pager.findViewById(R.id.deleteReview).performClick();
		// Deleting asks for confirmation first, and the positive button confirms it.
		pressDialogButton(pager, "confirm_delete_fragment", POSITIVE);
		waitFor("the pager to finish", pager::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pager).getResultCode());
		// One review remains, the seed girl's, so only hers was deleted.
		assertEquals(1, sServer.api().reviews("g3").size());
		assertEquals("seed-girl", sServer.api().reviews("g3").get(0).path("user_id").asText());
	}

	@Test
	public void changeHerReviewFromItsPage() throws Exception {
		call("POST", "/api/4.2/guy/g4/review/", "girl-key-1",
				"{\"relationship\":\"crush\",\"best_qualities\":[\"smart\"],\"humor\":8}");
		final FragmentActivity pager = openReviews("g4");
		pager.findViewById(R.id.reviewHimButton).performClick();
		final GuyReviewPreviewActivity preview = answerReview(nextActivity());
		shadowOf(preview).clickMenuItem(R.id.menu_done);
		waitFor("the preview to finish", preview::isFinishing);

		// Her earlier answers were kept where she did not change them, and the review replaced
		final List<ObjectNode> reviews = sServer.api().reviews("g4");
		assertEquals(1, reviews.size());
		assertEquals("ex", reviews.get(0).path("relationship").asText());
		// Her new pick comes first and her earlier one is kept after it; a second review would
		// show as two entries.
		assertEquals("[\"sweet\",\"smart\"]", reviews.get(0).path("best_qualities").toString());
	}

	/** From the guy's profile, taps the first review of the list. */
	private static FragmentActivity openReviews(String guyId) throws Exception {
		final Activity profile = openProfile(guyId);
		final ViewGroup reviews = (ViewGroup) profile.findViewById(R.id.guy_reviews_container);
		// The list fills after the profile opens, so it is awaited before its first child is
		// tapped.
		waitFor("his reviews", () -> reviews.getChildCount() > 0);
		reviews.getChildAt(0).performClick();
		final Activity pager = nextActivity();
		assertEquals(GuyReviewsPagerActivity.class, pager.getClass());
		// The pager is ready once a review page shows a non-empty creator line.
		waitFor("a review page", () -> pager.findViewById(R.id.reviewCreator) != null
				&& ((TextView) pager.findViewById(R.id.reviewCreator)).length() > 0);
		return (FragmentActivity) pager;
	}
}
