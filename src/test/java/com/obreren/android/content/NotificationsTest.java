/*
 * Drives the dashboard's notifications feed under Robolectric against the shared test server
 * sServer. Each test starts the app as a girl or a guy, moves the dashboard pager to the
 * notifications tab, and waits for the feed's items. It then taps or long-presses rows and checks
 * both the screens that open and the request strings in the server's log. The @Before step runs
 * ahead of every test, and feed, notificationsTab and titles find the feed fragment, its list and
 * its item titles. Loading and the PUT and DELETE calls finish asynchronously, so every check on
 * them goes through waitFor.
 */
package com.obreren.android.content;

import com.obreren.android.StandInTest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.ActionMode;
import android.widget.ListView;

import com.obreren.android.R;
import com.obreren.android.api.model.activityfeed.ActivityFeedItem;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.ui.activities.truthbombs.TruthbombDetailsActivity;
import com.obreren.android.client.ui.fragments.activityfeed.AbstractActivityFeedListFragment;
import com.obreren.android.dudes.ui.activities.dashboard.DudesDashboardActivity;
import com.obreren.android.dudes.ui.activities.settings.DudesSettingsActivity;
import com.obreren.android.routing.NavigationManager;
import com.obreren.android.routing.NavigationManager.NavigationTabs;
import com.obreren.android.routing.TaskStackBuilderManager;
import com.obreren.android.ui.activities.settings.GirlsSettingsActivity;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notifications tab, from the app's start as the seed girl.
 */
public class NotificationsTest extends StandInTest {

	/** The app's link router keeps the application it was first made with: one per process in the app, one per test here. */
	@Before
	public void routerOfThisApplication() throws Exception {
		// Setting the static INSTANCE field to null through reflection leaves no router from an
		// earlier test's application in it; this has to happen before startAs, and renaming the
		// field breaks every test here at runtime, not at compile time.
		final Field instance = TaskStackBuilderManager.class.getDeclaredField("INSTANCE");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void tabMarksItemsReadAndOpensAnItemsLink() throws Exception {
		final FragmentActivity dashboard = (FragmentActivity) startAs(BaseUserProfile.Gender.FEMALE);
		final ListView list = notificationsTab(dashboard);
		// The two titles are compared as an exact ordered list, so an extra item or a reordering
		// fails the wait, not just a missing one.
		waitFor("the notifications", () -> titles(list).equals(Arrays.asList("New review", "Dear Dude")));
		// Opening the tab is enough for the mark-read PUT on the collection path; the log holds
		// whole "METHOD path" strings, so contains needs an exact match.
		waitFor("the items marked read", () -> sServer.requestLog().contains("PUT /api/4.2/me/activity/"));

		// Position 0 is the first row, "New review", whose item has id a1, as the wait for the
		// actioned PUT below shows.
		list.performItemClick(list.getChildAt(0), 0, 0);
		final Activity opened = nextActivity();
		assertEquals(GuyProfileActivity.class, opened.getClass());
		assertTrue(visibleText(opened).contains("Carl Brown"));
		// The actioned PUT is awaited after the profile is already open, so it may arrive later
		// than the screen.
		waitFor("the item marked actioned", () -> sServer.requestLog().contains("PUT /api/4.2/me/activity/a1/"));
	}

	@Test
	public void selectedItemIsDeletedAndSettingsIconOpensSettings() throws Exception {
		final FragmentActivity dashboard = (FragmentActivity) startAs(BaseUserProfile.Gender.FEMALE);
		final ListView list = notificationsTab(dashboard);
		waitFor("the notifications", () -> titles(list).size() == 2);
		// Once the feed has loaded, blankControls must find nothing on the dashboard.
		assertEquals(Collections.emptyList(), blankControls(dashboard));

		// A long press selects the item; the selection's discard action deletes it
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(1), 1, 1);
		// mMode is private, so reflection reaches the ActionMode that the long press started and
		// fires its discard item directly; renaming that field breaks this test at runtime.
		final Field mode = AbstractActivityFeedListFragment.class.getDeclaredField("mMode");
		mode.setAccessible(true);
		((ActionMode) mode.get(feed(dashboard))).getMenu().performIdentifierAction(R.id.menu_discard, 0);
		// The long press was on position 1, the second row, so the DELETE must name its id a2.
		waitFor("the item deleted", () -> sServer.requestLog().contains("DELETE /api/4.2/me/activity/a2/"));
		waitFor("the list without it", () -> titles(list).equals(Arrays.asList("New review")));

		feed(dashboard).getView().findViewById(R.id.settings_btn).performClick();
		// getNextStartedActivity takes the next recorded intent from the shadow application
		// without building the activity, so only its class name is checked.
		final Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GirlsSettingsActivity.class.getName(), settings.getComponent().getClassName());
	}

	@Test
	public void guysTabMarksItemsReadAndOpensAnItemsLink() throws Exception {
		// The server's log can already hold requests from earlier tests, so the size taken here
		// lets the later waits look only at subList(before, size), the requests made after it.
		final int before = sServer.requestLog().size();
		final FragmentActivity dashboard = (FragmentActivity) startAs(BaseUserProfile.Gender.MALE);
		// A guy's start gives a different dashboard whose pager has the id pager rather than
		// dashboard_viewpager, so notificationsTab can't be used and the tab is chosen by hand.
		assertEquals(DudesDashboardActivity.class, dashboard.getClass());
		((ViewPager) dashboard.findViewById(R.id.pager)).setCurrentItem(
				NavigationManager.getInstance().getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS));
		final ListView list = (ListView) feed(dashboard).getView().findViewById(R.id.list);
		waitFor("the notifications", () -> titles(list).equals(Arrays.asList("Hot truthbomb", "New score")));
		waitFor("the items marked read", () -> sServer.requestLog().subList(before, sServer.requestLog().size()).contains("PUT /api/4.2/me/activity/"));

		list.performItemClick(list.getChildAt(0), 0, 0);
		final Activity opened = nextActivity();
		assertEquals(TruthbombDetailsActivity.class, opened.getClass());
		waitFor("the truthbomb", () -> visibleText(opened).contains("Texting back fast is not needy."));
		waitFor("the item marked actioned", () -> sServer.requestLog().subList(before, sServer.requestLog().size()).contains("PUT /api/4.2/me/activity/a3/"));

		feed(dashboard).getView().findViewById(R.id.settings_btn).performClick();
		final Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(DudesSettingsActivity.class.getName(), settings.getComponent().getClassName());
	}

	/**
	 * Gives the first fragment that is an AbstractActivityFeedListFragment and fails with an
	 * AssertionError instead of returning null, so a missing tab reads as a test failure.
	 */
	private static Fragment feed(FragmentActivity dashboard) {
		for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
			if (f instanceof AbstractActivityFeedListFragment) {
				return f;
			}
		}
		throw new AssertionError("no notifications tab");
	}

	/**
	 * Works only for the girls' dashboard id, and it reads getView right after setCurrentItem, so
	 * the pager must already have made the fragment's view.
	 */
	private static ListView notificationsTab(FragmentActivity dashboard) {
		((ViewPager) dashboard.findViewById(R.id.dashboard_viewpager)).setCurrentItem(
				NavigationManager.getInstance().getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS));
		return (ListView) feed(dashboard).getView().findViewById(R.id.list);
	}

	/**
	 * Rows that are not ActivityFeedItem are skipped, so the result lists titles only and its
	 * indexes need not match list positions.
	 */
	private static List<String> titles(ListView list) {
		final List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			final Object item = list.getItemAtPosition(i);
			if (item instanceof ActivityFeedItem) {
				titles.add(((ActivityFeedItem) item).getTitle());
			}
		}
		return titles;
	}
}
