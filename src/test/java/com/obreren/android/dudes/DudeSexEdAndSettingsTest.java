/*
 * Tests the Sex Ed tab and the dude's settings screen under Robolectric. Each test signs in with
 * startAsDude, moves the dashboard's pager to a tab by asking NavigationManager for its position,
 * and checks the intents started by clicks. The settings test builds the settings screen from its
 * captured intent. It keeps the controller so that pausing and stopping it later triggers the save
 * checked on the server. The private helpers search view trees depth-first for the first ListView
 * or the first TextView with a given text. The footer helper takes the list adapter's last view,
 * where the footer entries live.
 */
package com.obreren.android.dudes;

import android.app.Activity;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.api.model.tweets.Tweet;
import com.obreren.android.client.ui.activities.about.FlatpageActivity;
import com.obreren.android.client.ui.activities.settings.DeactivateAccountActivity;
import com.obreren.android.client.ui.activities.settings.LogoutConfirmationActivity;
import com.obreren.android.dudes.ui.activities.WebviewActivity;
import com.obreren.android.dudes.ui.activities.settings.DudesSettingsActivity;
import com.obreren.android.routing.NavigationManager;
import com.obreren.android.routing.NavigationManager.NavigationTabs;
import com.obreren.android.ui.activities.stories.StoryContentActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static com.obreren.android.dudes.DudeMeTest.startAsDude;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Sex Ed tab's stories and tweets, and the dude's settings.
 */
public class DudeSexEdAndSettingsTest extends StandInTest {

	@Test
	public void sexEdTabOpensStoriesAndTweets() throws Exception {
		// The Sex Ed tab's position comes from NavigationManager, because it depends on which tabs
		// the config turns on.
		final Activity dashboard = startAsDude("guy-key-1");
		((ViewPager) dashboard.findViewById(R.id.pager)).setCurrentItem(
				NavigationManager.getInstance().getPositionForNavigationTab(NavigationTabs.DEAR_DUDE));
		// The stories list sits somewhere inside the container, so it is searched for rather than
		// cast.
		final ListView stories = list(dashboard.findViewById(R.id.sexed_fragment_container));
		// The check requires both an adapter and a Story at position 0, which means the stories
		// have loaded.
		waitFor("the stories", () -> stories.getAdapter() != null && stories.getAdapter().getItem(0) instanceof Story);
		// A null view is passed because the list's click handling only needs the position.
		stories.performItemClick(null, 0, 0);
		final Intent story = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(StoryContentActivity.class.getName(), story.getComponent().getClassName());
		// The story screen gets the clicked story's id as an extra, so the first item's id must
		// match.
		assertEquals(((Story) stories.getAdapter().getItem(0)).getId(),
				story.getStringExtra("com.obreren.android.dudes.ui.activities.sexed.story_id"));

		// The tweets filter swaps the stories container for the tweets one. The hidden stories
		// container confirms the switch.
		dashboard.findViewById(R.id.tweets_filter).performClick();
		assertEquals(View.GONE, dashboard.findViewById(R.id.sexed_fragment_container).getVisibility());
		final ListView tweets = list(dashboard.findViewById(R.id.tweets_fragment_container));
		waitFor("the tweets", () -> tweets.getAdapter() != null && tweets.getAdapter().getItem(0) instanceof Tweet);
		tweets.performItemClick(null, 0, 0);
		final Intent web = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		// A tweet opens the in-app web view with a url extra that points at the tweet, built from
		// the tweet the server returned.
		assertEquals("https://m.twitter.com/appteam/status/5001", web.getStringExtra("url"));
	}

	@Test
	public void settingsToggleIsSavedAndEntriesOpenTheirPages() throws Exception {
		final Activity dashboard = startAsDude("guy-key-1");
		((ViewPager) dashboard.findViewById(R.id.pager)).setCurrentItem(
				NavigationManager.getInstance().getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS));
		// The settings button exists only once the notifications tab's view is built, so the wait
		// is for findViewById to stop returning null.
		waitFor("the settings button", () -> dashboard.findViewById(R.id.settings_btn) != null);
		dashboard.findViewById(R.id.settings_btn).performClick();
		final Intent open = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(DudesSettingsActivity.class.getName(), open.getComponent().getClassName());

		// The screen is built from the captured intent. The controller is kept so the screen can
		// be paused and stopped at the end.
		final ActivityController<DudesSettingsActivity> controller = Robolectric.buildActivity(DudesSettingsActivity.class, open).setup();
		final DudesSettingsActivity settings = controller.get();
		// The state before the click is recorded, so the test works whichever way the server's
		// seed value starts.
		final CheckBoxPreference sexEd = (CheckBoxPreference) settings.findPreference("sexed");
		final boolean was = sexEd.isChecked();
		final ListView list = settings.getListView();
		// The preference's row is found by identity in the list adapter, and clicking that row
		// flips the check box.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (list.getAdapter().getItem(i) == sexEd) list.performItemClick(null, i, i);
		}
		assertEquals(!was, sexEd.isChecked());

		// footer entries
		click(settings, settings.getString(R.string.about_faqs));
		// The FAQs entry opens the flat page screen with the page id "faqs".
		final Intent faqs = shadowOf(settings).getNextStartedActivity();
		assertEquals(FlatpageActivity.class.getName(), faqs.getComponent().getClassName());
		assertEquals("faqs", faqs.getStringExtra("com.obreren.android.flatpages.id"));
		click(settings, settings.getString(R.string.logout));
		assertEquals(LogoutConfirmationActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// The deactivate entry's text is read from its own view in the footer, and that text is
		// used to find the entry and click it.
		click(settings, ((TextView) footer(settings).findViewById(R.id.settings_deactivate)).getText().toString());
		assertEquals(DeactivateAccountActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

		// leaving the screen saves the toggles
		controller.pause().stop();
		// Pausing and stopping the screen saves the toggles. The wait ends when the server's sexed
		// flag is the flipped value.
		waitFor("the settings to be saved", () ->
				sServer.api().user("g1").path("notification_settings").path("sexed").asBoolean() == !was);
		// The saved settings also carry truthbombs, so the save sends the other toggles along with
		// the one that changed.
		assertFalse(sServer.api().user("g1").path("notification_settings").path("truthbombs").isMissingNode());
	}

	/** Clicks the entry with the text in the settings list's footer. */
	private static void click(PreferenceActivity activity, String text) {
		// A missing entry fails with its text rather than a NullPointerException.
		final View found = find(footer(activity), text);
		if (found == null) throw new AssertionError("No " + text);
		found.performClick();
	}

	/**
	 * Footer entries are read from the view the adapter returns for its last position.
	 */
	private static View footer(PreferenceActivity activity) {
		final ListAdapter adapter = activity.getListView().getAdapter();
		return adapter.getView(adapter.getCount() - 1, null, activity.getListView());
	}

	/**
	 * Depth-first search for the first TextView whose text equals the string. contentEquals
	 * compares the characters of any CharSequence, styled text included. Returns null if nothing
	 * matches.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				final View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Returns the container itself if it is a ListView, otherwise the first ListView found
	 * depth-first, or null if there is none.
	 */
	private static ListView list(View container) {
		if (container instanceof ListView) return (ListView) container;
		if (container instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) container).getChildCount(); i++) {
				final ListView found = list(((android.view.ViewGroup) container).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}
}
