/*
 * Exercises the Dear Dude tab and the story screen, starting as the girl. openStory and
 * storiesList open the tab, tap a story by its question text and give back the screen that opens.
 * The tests check the answer and the poll, the follow link, SMS and email sharing, and a story
 * whose kind the app does not know. questions maps each list row to its question, or to null, so
 * that its indexes line up with list positions.
 */
package com.obreren.android.content;

import com.obreren.android.StandInTest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.obreren.android.R;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.dudes.ui.activities.WebviewActivity;
import com.obreren.android.routing.NavigationManager;
import com.obreren.android.routing.NavigationManager.NavigationTabs;
import com.obreren.android.ui.activities.stories.StoryContentActivity;
import com.obreren.android.ui.fragments.stories.StoriesListFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Dear Dude tab and a story, from the app's start as the seed girl.
 */
public class StoriesTest extends StandInTest {

	@Test
	public void storyShowsItsAnswerAndTakesAPollVote() throws Exception {
		final Activity story = openStory("Why doesn't he text back?");
		assertEquals(StoryContentActivity.class, story.getClass());
		waitFor("the answer", () -> visibleText(story).toString().contains("He is busy, or shy."));
		// Once the answer shows, blankControls must find nothing on the story screen.
		assertEquals(Collections.emptyList(), blankControls(story));

		final RadioGroup answers = (RadioGroup) story.findViewById(R.id.pollVoteContainer);
		// The poll must render exactly five answers before one is tapped; child 2 is the third
		// answer.
		waitFor("the poll", () -> answers.getChildCount() == 5);
		((TextView) answers.getChildAt(2)).performClick();
		// After the vote, the wait needs both the percentages container shown and the text 100%
		// somewhere on screen.
		waitFor("the vote's result", () -> story.findViewById(R.id.percentageAnswersContainer).getVisibility() == View.VISIBLE
				&& visibleText(story).contains("100%"));
	}

	@Test
	public void storyLinkOpensInTheWebview() throws Exception {
		final Activity story = openStory("Where can I read the answers to every question?");
		waitFor("the link", () -> visibleText(story).contains("Read the FAQs"));
		story.findViewById(R.id.header_follow_link).performClick();
		final Intent link = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), link.getComponent().getClassName());
		// The url extra is compared with a fixed address, not with sServer.url().
		assertEquals("https://api.app-backend.example/api/4.2/flatpage/faqs/", link.getStringExtra("url"));
	}

	@Test
	public void storyIsSharedBySmsAndByEmail() throws Exception {
		// a phone: the story offers SMS sharing
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
		// The telephony flag is set before the story opens, so the screen sees it while it is
		// being built.
		final FragmentActivity story = (FragmentActivity) openStory("Why doesn't he text back?");
		waitFor("the answer", () -> visibleText(story).toString().contains("He is busy, or shy."));
		// The story screen can hold several fragments, so the page is found by its question text,
		// and the last match wins; if none matches, page stays null and the click below throws.
		View page = null;
		for (Fragment f : story.getSupportFragmentManager().getFragments()) {
			final View q = f.getView() == null ? null : f.getView().findViewById(R.id.questionText);
			if (q instanceof TextView && ((TextView) q).getText().toString().contains("Why doesn't he text back?")) {
				page = f.getView();
			}
		}
		page.findViewById(R.id.icon_sms).performClick();
		final Intent sms = nextIntent();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sServer.requestLog().contains("POST /api/4.2/share/sms/"));
		// The SMS body must carry a short link under the server's /s/ path, and the POST to
		// share/sms/ must have been logged.
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains(sServer.url() + "/s/"));

		// by email: the story's title and its text with the link
		page.findViewById(R.id.icon_email).performClick();
		// The started intent carries the mail intent under EXTRA_INTENT, as a chooser does, so the
		// subject and text are read from that inner intent.
		final Intent email = nextIntent().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Dear Dude", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(email.getDataString(), email.getStringExtra(Intent.EXTRA_TEXT).startsWith("Why doesn't he text back? " + sServer.url() + "/s/"));
	}

	@Test
	public void storyOfAKindTheAppDoesNotKnowShowsInTheList() throws Exception {
		// a kind newer than the app; taken out again after, as the story screen opens the known kinds only
		sServer.api().addStory(new ObjectMapper().createObjectNode().put("id", "s-new").put("kind", "newkind")
				.put("title", "Something new").put("question", "Is this new?"));
		// The story is added to the server's own data, so the finally removes it even when a wait
		// fails, and later tests don't get a story kind they can't open.
		try {
			final FragmentActivity dashboard = (FragmentActivity) startAs(BaseUserProfile.Gender.FEMALE);
			final ListView list = storiesList(dashboard);
			waitFor("the new story", () -> questions(list).contains("Is this new?"));
			// setSelection scrolls the list to the new story's position before its title is looked
			// for among the visible text.
			list.setSelection(questions(list).indexOf("Is this new?"));
			waitFor("its row", () -> visibleText(dashboard).contains("Something new"));
		} finally {
			sServer.api().removeStory("s-new");
		}
	}

	/**
	 * Taps the story of that question in the seed girl's Dear Dude tab, and gives the story screen.
	 */
	private static Activity openStory(String question) throws Exception {
		// A position is only found once the question shows, and getChildAt(position) only hits the
		// right row while the list still shows from its first row.
		final ListView list = storiesList((FragmentActivity) startAs(BaseUserProfile.Gender.FEMALE));
		waitFor("the stories", () -> questions(list).contains(question));
		final int position = questions(list).indexOf(question);
		list.performItemClick(list.getChildAt(position), position, position);
		return nextActivity();
	}

	/** Opens the dashboard's Dear Dude tab, and gives its list of stories. */
	private static ListView storiesList(FragmentActivity dashboard) {
		((ViewPager) dashboard.findViewById(R.id.dashboard_viewpager)).setCurrentItem(
				NavigationManager.getInstance().getPositionForNavigationTab(NavigationTabs.DEAR_DUDE));
		// The last StoriesListFragment found wins; if there is none, tab stays null and
		// getListView throws.
		StoriesListFragment tab = null;
		for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
			if (f instanceof StoriesListFragment) {
				tab = (StoriesListFragment) f;
			}
		}
		return tab.getListView();
	}

	private static List<String> questions(ListView list) {
		final List<String> questions = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			final Object item = list.getItemAtPosition(i);
			// Rows that aren't a Story add null instead of being skipped, so indexOf on the result
			// gives the list position that performItemClick and setSelection need.
			questions.add(item instanceof Story ? ((Story) item).getQuestion() : null);
		}
		return questions;
	}
}
