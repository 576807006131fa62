/*
 * Walks a review from a guy's profile through the quiz activity and its preview, answered by
 * answerReview, then checks what the test server stored. Results are handed back by hand, from the
 * preview to the quiz and from the quiz to the profile, because Robolectric does not deliver
 * activity results between activities on its own. The second test sets up a blocked chat through
 * direct API calls before reviewing, so the upload is refused.
 */
package com.obreren.android.girls;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obreren.android.R;
import com.obreren.android.ui.activities.wikidate.GuyReviewPreviewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A girl reviews a guy from his profile, through the quiz pages and the preview; and the
 * "he blocked you" path of the upload.
 */
public class ReviewGuyTest extends GuyProfileTestBase {

	@Test
	public void reviewFromProfileIsPostedAndTheProfileShowsHisNewScore() throws Exception {
		final Activity profile = openProfile("g4");
		// There is no review yet, so the score starts blank.
		assertEquals("", ((TextView) profile.findViewById(R.id.guy_profile_average_score_number)).getText().toString());
		profile.findViewById(R.id.review_from_profile).performClick();
		// The intent is peeked rather than taken, so the same intent can be passed back to the
		// profile with the quiz's result later.
		final Intent reviewIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		final Activity review = nextActivity();
		final GuyReviewPreviewActivity preview = answerReview(review);
		assertTrue(visibleText(preview).contains("Eli Davis"));

		shadowOf(preview).clickMenuItem(R.id.menu_done);
		waitFor("the preview to finish", preview::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(preview).getResultCode());
		final List<ObjectNode> reviews = sServer.api().reviews("g4");
		assertEquals(1, reviews.size());
		assertEquals("u1", reviews.get(0).path("user_id").asText());
		assertEquals("ex", reviews.get(0).path("relationship").asText());
		assertEquals("[\"sweet\"]", reviews.get(0).path("best_qualities").toString());
		assertEquals(7, reviews.get(0).path("scores").size());

		// The results go back as the system would hand them on: the quiz, then the profile
		shadowOf(review).receiveResult(shadowOf(review).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(review.isFinishing());
		shadowOf(profile).receiveResult(reviewIntent, shadowOf(review).getResultCode(), null);
		// The expected score comes from the server's computed overall for g4, so the test does not
		// fix the number.
		final String expected = sServer.api().guy("g4", "u1").path("overall").asText();
		waitFor("the profile to show his score", () -> expected.equals(
				((TextView) profile.findViewById(R.id.guy_profile_average_score_number)).getText().toString()));
	}

	@Test
	public void reviewOfAGuyWhoBlockedHerShowsTheDialogThenRefreshesTheDashboard() throws Exception {
		// She chats with Ben (g1), a member, and he blocks the chat
		final JsonNode name = new ObjectMapper().readTree(call("GET", "/api/4.2/guy/g1/username/", "girl-key-1", null)).get(0);
		final String room = call("POST", "/api/4.2/chat/", "girl-key-1", "{\"subject_kind\":\"guy\",\"subject_id\":\"g1\",\"username\":\""
				+ name.path("username").asText() + "\",\"signature\":\"" + name.path("signature").asText() + "\"}");
		final String roomId = new ObjectMapper().readTree(room).path("id").asText();
		// The guy's side blocks the room with his own key and API path.
		call("DELETE", "/gpi/2.2/chat/" + roomId + "/block/", "guy-key-1", null);

		openProfile("g1").findViewById(R.id.review_from_profile).performClick();
		final GuyReviewPreviewActivity preview = answerReview(nextActivity());
		shadowOf(preview).clickMenuItem(R.id.menu_done);
		waitFor("the blocked dialog", () -> preview.getSupportFragmentManager()
				.findFragmentByTag("blacklisted_guy_error_fragment") != null);
		// The dialog is checked before any tap, and no review may have reached the server by then.
		assertTrue(sServer.api().reviews("g1").isEmpty());
		pressDialogButton(preview, "blacklisted_guy_error_fragment", POSITIVE);
		waitFor("the dashboard to start", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		final Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The dashboard is started with the refresh flag, and the preview closes.
		assertTrue(next.getBooleanExtra("com.obreren.android.wikidate.refresh_dashboard", false));
		assertTrue(preview.isFinishing());
	}
}
