/*
 * Exercises the launcher activity's routing and failure path. Each routing test resets with a
 * first start, saves a key of a given gender with signInAs, then relaunches the splash and checks
 * the next started intent and that the splash finishes. The intro test reads the pager's visible
 * text and compares bullet colours taken from their ColorDrawables. The last test points the hosts
 * property at a closed port to make the config request fail.
 */
package com.obreren.android.access;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.dudes.ui.activities.dashboard.DudesDashboardActivity;
import com.obreren.android.network.HostsSetting;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import static com.obreren.android.access.AppStart.firstStart;
import static com.obreren.android.access.AppStart.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher's routing for a key saved by an earlier sign-in and for a deep link, and
 * the missing config.
 */
public class LaunchTest extends StandInTest {

	@Test
	public void savedGuyKeyOpensDudeDashboard() throws Exception {
		firstStart();
		signInAs(BaseUserProfile.Gender.MALE);
		// Relaunching with a saved key skips the intro; the splash picks the dashboard by the
		// key's gender.
		final Activity splash = AppStart.launch(null);

		final Intent next = nextIntent();
		assertEquals(DudesDashboardActivity.class.getName(), target(next));
		assertTrue(splash.isFinishing());
		// The request log is given as the message so a failure shows what the splash did request.
		assertTrue(sServer.requestLog().toString(), sServer.requestLog().contains("GET /gpi/2.2/me/"));
		// the profile refresh ended the wait, before its 3.5 s limit
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ObrerenSplashActivity")) {
			// A splash log line with this phrase would mean the wait was cut by its time limit
			// rather than ended by the profile refresh.
			assertFalse(item.msg, item.msg.contains("preloading time expired"));
		}
	}

	@Test
	public void deepLinkOpensItsScreenInsteadOfDashboard() throws Exception {
		firstStart();
		signInAs(BaseUserProfile.Gender.FEMALE);
		// The link is set as the launcher intent's data, so the splash routes to the guy profile
		// it names instead of the dashboard.
		final Activity splash = AppStart.launch(Uri.parse("onlulu://guy/g1"));

		final Intent next = nextIntent();
		assertEquals(GuyProfileActivity.class.getName(), target(next));
		assertEquals("g1", next.getStringExtra("com.obreren.android.wikidate.guy_id"));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void introShowsItsPagesAndBulletsAndItsLastPageButton() throws Exception {
		final Activity intro = firstStart();
		assertTrue(visibleText(intro).containsAll(Arrays.asList("See what girls say", "Anonymous and honest", "Ask the guys", "Get real answers")));
		// isShown is false when the container or any of its ancestors is not visible.
		assertFalse("no login or register buttons over the pages", intro.findViewById(R.id.loginContainer).isShown());
		assertEquals(Collections.emptyList(), blankControls(intro));
		// On the first page the two bullets differ in colour; on the third page the first two
		// match and the third differs, so only the current page's bullet is set apart.
		assertNotEquals("the selected bullet stands out", bullet(intro, R.id.bullet1), bullet(intro, R.id.bullet2));

		((ViewPager) intro.findViewById(R.id.intro_viewpager)).setCurrentItem(2);
		assertTrue(visibleText(intro).contains(intro.getString(R.string.get_started)));
		assertEquals(bullet(intro, R.id.bullet1), bullet(intro, R.id.bullet2));
		assertNotEquals(bullet(intro, R.id.bullet2), bullet(intro, R.id.bullet3));
	}

	private static int bullet(Activity intro, int id) {
		// getCurrent gives the drawable for the image's present state, and getColor gives the ARGB
		// int that the tests compare.
		return ((ColorDrawable) ((ImageView) intro.findViewById(id)).getDrawable().getCurrent()).getColor();
	}

	@Test
	public void noConfigShowsErrorAndCloses() throws Exception {
		// The hosts property is saved so finally can put it back for the tests that follow.
		final String stubs = System.getProperty(HostsSetting.PROPERTY);
		// nothing listens on port 1: the config request fails
		System.setProperty(HostsSetting.PROPERTY, "http://127.0.0.1:1");
		try {
			final Activity splash = AppStart.launch(null);
			// The splash closes by itself after the failed request, so the test waits instead of
			// checking at once.
			waitFor("the splash to close", splash::isFinishing);
			assertEquals(splash.getString(R.string.error_connection_unavailable), ShadowToast.getTextOfLatestToast());
			// No next screen was started; the app stops at the error toast.
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		} finally {
			System.setProperty(HostsSetting.PROPERTY, stubs);
		}
	}
}
