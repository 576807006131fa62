/*
 * Starts the app through its launcher intent as the signed-in girl and checks the dashboard it
 * lands on. The test checks five tab titles, the seeded guys in the grid, that no control is
 * blank, and the unread count on the last tab. The tabs helper reads titles from the dashboard
 * pager and is shared with the upgrade test, which expects fewer of them.
 */
package com.obreren.android.girls;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.obreren.droid_utils.content.ContentProxy.ActionType;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.ui.activities.wikidate.WikidateDashboardActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The girl dashboard from the app's start: its tabs by the client config, its guys grid and the
 * notifications badge.
 */
public class GirlDashboardTest extends GuysDashboardBase {

	@Test
	public void launcherOpensTheDashboardWithItsTabsGuysAndBadge() throws Exception {
		((ClientConfigProxy) LuluApplication.get().getContent(ContentManager.Content.CONFIG)).getClientConfig(ActionType.NORMAL);
		// The client config has already been fetched on the line above, so the tab set below is
		// built from it.
		signInAs(BaseUserProfile.Gender.FEMALE);
		// The launcher activity is resolved through the package manager rather than named, so the
		// test follows whichever activity the manifest marks as launcher.
		final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// setup drives the launcher through create, start and resume; the dashboard it starts is
		// then read through nextActivity.
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();

		final Activity dashboard = nextActivity();
		assertEquals(WikidateDashboardActivity.class, dashboard.getClass());
		// Five titles in this order; the upgrade test, which switches two features off, expects
		// only three of them.
		assertEquals(Arrays.asList("Guys", "Truthbombs", "Chats", "Dear Dude", "Notifications"), tabs(dashboard));
		settle("the guys", () -> visibleText(dashboard).containsAll(Arrays.asList("Ben Jones", "Carl Brown", "Dan Miller", "Eli Davis")));
		assertEquals(Collections.emptyList(), blankControls(dashboard));
		// The tab strip is the first child of sliding_tabs, and its child at index 4 is the fifth
		// tab, Notifications, matching the title order asserted above.
		final ViewGroup strip = (ViewGroup) ((ViewGroup) dashboard.findViewById(R.id.sliding_tabs)).getChildAt(0);
		settle("the badge of the two unread notifications", () ->
				"2".equals(((TextView) strip.getChildAt(4).findViewById(R.id.tab_text)).getText().toString()));
	}

	/**
	 * Collects each page title the pager's adapter reports, in index order. A null title would
	 * throw on toString.
	 */
	static List<String> tabs(Activity dashboard) {
		final ViewPager pager = (ViewPager) dashboard.findViewById(R.id.dashboard_viewpager);
		final List<String> titles = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) titles.add(pager.getAdapter().getPageTitle(i).toString());
		return titles;
	}
}
