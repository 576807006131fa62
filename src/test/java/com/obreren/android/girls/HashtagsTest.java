/*
 * Exercises the hashtag picker inside a guy's profile and the summary activity reached from it.
 * pickAndLeave drives the profile through an ActivityController so it can be paused and stopped,
 * which starts the posting service. Robolectric only records started services, so the test builds
 * and runs that service itself before reading the server's state with waitFor.
 */
package com.obreren.android.girls;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.services.PostHashtagsToGuyProfileService;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;
import com.obreren.android.ui.activities.wikidate.GuyReviewActivity;
import com.obreren.android.ui.activities.wikidate.HashtagsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A girl tags a guy with hashtags in his profile's picker, posted when she leaves it; and
 * his hashtag summary.
 */
public class HashtagsTest extends GuyProfileTestBase {

	@Test
	public void picksArePostedOnLeavingTheProfileAndPreselectedNextTime() throws Exception {
		pickAndLeave("g4", "#smart", "1 hashtag selected");
		waitFor("her pick to be stored", () -> sServer.api().guy("g4", "u1").path("best_qualities").has("smart"));

		// Next time it is preselected; unpicking it clears it
		pickAndLeave("g4", "#smart", "0 hashtags selected");
		waitFor("her pick to be cleared", () -> !sServer.api().guy("g4", "u1").path("best_qualities").has("smart"));
	}

	@Test
	public void summaryShowsWhatGirlsSayAndOffersToReviewHim() throws Exception {
		final Activity profile = openProfile("g2");
		profile.findViewById(R.id.guy_profile_hashtags).performClick();
		final Activity hashtags = nextActivity();
		assertEquals(HashtagsActivity.class, hashtags.getClass());
		// Both blocks use the same child id for their text, so each is looked up inside its own
		// block.
		final String best = ((TextView) hashtags.findViewById(R.id.hashtag_best).findViewById(R.id.hashtag_layout_hashtags)).getText().toString();
		final String worst = ((TextView) hashtags.findViewById(R.id.hashtag_worst).findViewById(R.id.hashtag_layout_hashtags)).getText().toString();
		assertTrue(best, best.contains("#sweet"));
		assertTrue(worst, worst.contains("#jealous"));

		// She has not reviewed him: the summary offers it
		waitFor("the review him block", () -> hashtags.findViewById(R.id.hashtag_review_him_block).isShown());
		hashtags.findViewById(R.id.hashtags_review_him_button).performClick();
		final Intent review = shadowOf(hashtags).getNextStartedActivity();
		assertEquals(GuyReviewActivity.class.getName(), review.getComponent().getClassName());
		assertEquals("g2", review.getStringExtra(GuyProfileActivity.GUY_ID));
	}

	/** Opens the profile, taps the hashtag, checks the title, leaves the profile and runs the service it starts. */
	private static void pickAndLeave(String guyId, String hashtag, String title) throws Exception {
		final ActivityController<GuyProfileActivity> controller = openProfileController(guyId);
		final View picker = controller.get().findViewById(R.id.guy_profile_hashtag_picker_fragment);
		waitFor("the hashtags", () -> findText(picker, hashtag) != null);
		findText(picker, hashtag).performClick();
		// The title is read right after the tap, so it must change at once, without any waiting.
		assertEquals(title, ((TextView) picker.findViewById(R.id.hashtag_picker_title)).getText().toString());
		// Leaving the profile is what starts the service that posts the picks, which is then read
		// from the started-services queue.
		controller.pause().stop();
		final Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(PostHashtagsToGuyProfileService.class.getName(), service.getComponent().getClassName());
		// Flags 0 and start id 1 run one command on the recorded intent.
		Robolectric.buildService(PostHashtagsToGuyProfileService.class, service).create().startCommand(0, 1);
	}

	private static TextView findText(View view, String text) {
		// contentEquals compares against the CharSequence, so spanned text still matches. The
		// search is depth first and returns the first match, or null if there is none.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final TextView found = findText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
