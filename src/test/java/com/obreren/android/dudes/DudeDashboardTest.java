/*
 * Drives the dude's dashboard under Robolectric. Each test signs in through startAsDude from
 * DudeMeTest and then checks the dashboard that opens: its pager tabs, the tab a chat link
 * selects, the upgrade dialog, and the location sent at sign-in. The deep-link test starts the
 * splash screen and collects the intents it fires. It then builds the dashboard itself from the
 * one aimed at it. The upgrade test changes the shared server's minimum version and restores it in
 * a finally block so later tests see the usual value.
 */
package com.obreren.android.dudes;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.client.ui.activities.access.PhoneInputActivity;
import com.obreren.android.dudes.ui.activities.dashboard.DudesDashboardActivity;
import com.obreren.android.dudes.ui.fragments.dashboard.DudeMeFragment;
import com.obreren.android.routing.NavigationManager;
import com.obreren.android.routing.NavigationManager.NavigationTabs;
import com.obreren.android.ui.fragments.SexEdTabFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.obreren.android.dudes.DudeMeTest.startAsDude;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dude dashboard (its tabs, a deep link's tab, the forced upgrade), and the
 * dude's location sent when he signs in.
 */
public class DudeDashboardTest extends StandInTest {

	@Test
	public void dashboardHoldsTheTabsTheConfigTurnsOn() throws Exception {
		// The cast to FragmentActivity is needed for the pager lookup, and the next assert
		// confirms that sign-in landed on the dude dashboard and not some other screen.
		final FragmentActivity dashboard = (FragmentActivity) startAsDude("guy-key-1");
		assertEquals(DudesDashboardActivity.class, dashboard.getClass());
		final ViewPager pager = (ViewPager) dashboard.findViewById(R.id.pager);
		// the seed config shows truthbombs and sex ed: all five tabs
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		// Position 0 is the ME tab. The Sex Ed position is asked of NavigationManager rather than
		// hard-coded, because which tabs exist depends on the config.
		assertTrue(((DudesDashboardActivity.LuluSectionsPagerAdapter) pager.getAdapter()).getItem(0) instanceof DudeMeFragment);
		final int sexEd = NavigationManager.getInstance().getPositionForNavigationTab(NavigationTabs.DEAR_DUDE);
		assertTrue(((DudesDashboardActivity.LuluSectionsPagerAdapter) pager.getAdapter()).getItem(sexEd) instanceof SexEdTabFragment);
		// The share icons appear only after his stats load. The blank-control check waits for this
		// so it does not run against a half-filled screen.
		waitFor("his stats and their share buttons", () -> dashboard.findViewById(R.id.icon_email).isShown());
		assertEquals(Collections.emptyList(), blankControls(dashboard));
	}

	@Test
	public void chatDeepLinkOpensTheDashboardOnTheChatsTab() throws Exception {
		startAsDude("guy-key-1");
		final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("onlulu://chat/room-1"));
		// The link is aimed at the splash screen by class name, as the launcher would aim it.
		link.setClassName(RuntimeEnvironment.getApplication(), "com.obreren.android.ui.activities.access.ObrerenSplashActivity");
		// The class is loaded from the intent's own component, and setup() runs create, start and
		// resume, so the splash handles the link as it would on a device.
		Robolectric.buildActivity(Activity.class.getClassLoader().loadClass(link.getComponent().getClassName())
				.asSubclass(Activity.class), link).setup();
		final List<Intent> started = new ArrayList<Intent>();
		waitFor("the linked screens", () -> {
			// Robolectric only records started activities, so this drains every queued intent on
			// each poll. The splash may start several screens before the dashboard's intent shows
			// up.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) started.add(i);
			return dashboardIntent(started) != null;
		});
		// The dashboard is built from the captured intent, so it receives whatever tab extras the
		// splash put there.
		final Activity dashboard = Robolectric.buildActivity(DudesDashboardActivity.class, dashboardIntent(started)).setup().get();
		final int chats = NavigationManager.getInstance().getPositionForNavigationTab(NavigationTabs.CHATROOMS);
		// A positive position keeps the next assert meaningful, since a pager that ignored the
		// link would also sit on item 0.
		assertTrue(chats > 0);
		assertEquals(chats, ((ViewPager) dashboard.findViewById(R.id.pager)).getCurrentItem());
	}

	/**
	 * Returns the first intent whose explicit component is the dashboard. Implicit intents are
	 * skipped. It returns null while none has been started, which keeps the wait above polling.
	 */
	private static Intent dashboardIntent(List<Intent> intents) {
		for (Intent i : intents) {
			if (i.getComponent() != null && DudesDashboardActivity.class.getName().equals(i.getComponent().getClassName())) return i;
		}
		return null;
	}

	@Test
	public void olderVersionGetsTheForcedUpgradeDialog() throws Exception {
		// With the server's minimum Android version at "2", signing in is expected to bring up the
		// upgrade dialog.
		sServer.api().setMinimumAndroidVersion("2");
		try {
			final FragmentActivity dashboard = (FragmentActivity) startAsDude("guy-key-1");
			waitFor("the upgrade dialog", () ->
					dashboard.getSupportFragmentManager().findFragmentByTag("com.obreren.android.dialog.upgrade") != null);
			final DialogFragment dialog = (DialogFragment) dashboard.getSupportFragmentManager()
					.findFragmentByTag("com.obreren.android.dialog.upgrade");
			// A dialog that cannot be cancelled cannot be dismissed with back, which is what makes
			// the upgrade forced.
			assertTrue(!dialog.isCancelable());
			assertTrue(visibleText(dashboard).toString(), dialog.getDialog().isShowing());
		} finally {
			// The server is shared by the tests, so "1" is put back even when an assert fails.
			sServer.api().setMinimumAndroidVersion("1");
		}
	}

	@Test
	public void signingInSendsTheDudesCurrentLocation() throws Exception {
		// The first launch loads the client config, and its screen is consumed before the location
		// is set.
		launch();
		nextActivity();
		final Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(41.5);
		here.setLongitude(-72.25);
		here.setTime(System.currentTimeMillis());
		// The fix is simulated before sign-in, so it is the location manager's latest one when
		// verification finishes.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);

		// The phone input screen is built directly, and the number is typed into it.
		final Activity input = Robolectric.buildActivity(PhoneInputActivity.class).setup().get();
		((EditText) input.findViewById(R.id.phone_number)).setText("+15555550201");
		input.findViewById(R.id.verify_button).performClick();
		final Activity verify = nextActivity();
		final EditText mask = (EditText) verify.findViewById(R.id.edit_text_mask);
		// The server is asked for the code it issued to that number. The code is appended digit by
		// digit into the masked field, as typing would enter it.
		for (char digit : sServer.verificationCode("+15555550201").toCharArray()) {
			mask.append(String.valueOf(digit));
		}
		// The server stores the location as [latitude, longitude]. Index 0 must reach 41.5, which
		// is exact in binary, so == is enough; the longitude is then compared with a tolerance.
		waitFor("the location update", () -> sServer.api().storedGuy("g1").path("location").path(0).asDouble() == 41.5);
		assertEquals(-72.25, sServer.api().storedGuy("g1").path("location").path(1).asDouble(), 0.0001);
	}
}
