package com.obreren.android.background;

import android.content.Intent;
import android.net.Uri;

import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.routing.AbstractTaskStackBuilderManager;
import com.obreren.android.dudes.ui.activities.dashboard.DudesDashboardActivity;
import com.obreren.android.routing.NavigationManager.NavigationTabs;
import com.obreren.android.ui.activities.access.ObrerenSplashActivity;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static com.obreren.android.background.BackgroundSupport.push;
import static com.obreren.android.background.BackgroundSupport.screenOf;
import static com.obreren.android.background.BackgroundSupport.startedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * For a guy: an onlulu:// link opened from outside the app starts at the splash screen and
 * lands on its screen; a girls-only route is refused. (One test: the routers keep the first test's
 * application.)
 */
public class GuyRoutingTest extends StandInTest {

	@Test
	public void deepLinkOpensGuyScreenAndGirlRoutesAreRefused() throws Exception {
		StandInTest.signInAs(BaseUserProfile.Gender.MALE);
		final Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("onlulu://stats/score"));
		link.addCategory(Intent.CATEGORY_BROWSABLE);
		final String splash = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0)
				.activityInfo.name;
		assertEquals(ObrerenSplashActivity.class.getName(), splash);
		final ActivityController<ObrerenSplashActivity> splashScreen =
				Robolectric.buildActivity(ObrerenSplashActivity.class, link).setup();

		List<Intent> stack = startedActivities();
		assertEquals(DudesDashboardActivity.class.getName(), screenOf(stack.get(0)));
		assertEquals(NavigationTabs.ME, stack.get(0).getSerializableExtra("com.obreren.android.wikidate.selected_tab"));
		assertTrue(splashScreen.get().isFinishing());

		// The truthbomb route, opened from a notification while the app is in the background,
		// lands on his truthbomb tab.
		splashScreen.pause().stop().destroy();
		PushManager.shared().openNotification(push("n2", "N1", "onlulu://truthbomb", "Open me"));
		stack = startedActivities();
		assertEquals(DudesDashboardActivity.class.getName(), screenOf(stack.get(0)));
		assertEquals(NavigationTabs.TRUTHBOMB, stack.get(0).getSerializableExtra("com.obreren.android.wikidate.selected_tab"));

		// A girls-only route opened from a notification.
		PushManager.shared().openNotification(push("n1", "N1", "onlulu://guy/g2", "Open me"));
		stack = startedActivities();
		assertEquals(1, stack.size());
		assertEquals(AbstractTaskStackBuilderManager.ACTION_SPLASH_SCREEN, stack.get(0).getAction());
	}
}
