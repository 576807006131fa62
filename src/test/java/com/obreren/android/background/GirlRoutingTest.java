package com.obreren.android.background;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.routing.AbstractTaskStackBuilderManager;
import com.obreren.android.client.routing.RoutingActivity;
import com.obreren.android.routing.NavigationManager.NavigationTabs;
import com.obreren.android.ui.activities.LuluGirlMainActivity;
import com.obreren.android.ui.activities.chat.ChatActivity;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.obreren.android.background.BackgroundSupport.push;
import static com.obreren.android.background.BackgroundSupport.screenOf;
import static com.obreren.android.background.BackgroundSupport.startedActivities;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Notifications a girl opens while the app is in the background, routed to their screen
 * stacks. (One test: the routers keep the first test's application.)
 */
public class GirlRoutingTest extends StandInTest {

	private static List<Intent> open(String code, String uri) throws Exception {
		PushManager.shared().openNotification(push("n-" + uri.hashCode(), code, uri, "Open me"));
		return startedActivities();
	}

	private static List<String> screens(List<Intent> stack) {
		final List<String> screens = new ArrayList<String>();
		for (Intent i : stack) {
			screens.add(screenOf(i));
		}
		return screens;
	}

	@Test
	public void openedNotificationsRouteByUriAndGender() throws Exception {
		StandInTest.signInAs(BaseUserProfile.Gender.FEMALE);

		// Robolectric records the intents of a started stack top first.
		List<Intent> stack = open("N1", "onlulu://guy/g2");
		assertEquals(Arrays.asList(GuyProfileActivity.class.getName(), LuluGirlMainActivity.LULU_MAIN_ACTIVITY.getName()),
				screens(stack));
		assertEquals("g2", stack.get(0).getStringExtra("com.obreren.android.wikidate.guy_id"));
		assertEquals(NavigationTabs.GUYS, stack.get(1).getSerializableExtra("com.obreren.android.wikidate.selected_tab"));

		stack = open("N1", "onlulu://chat/room-5");
		assertEquals(ChatActivity.class.getName(), screenOf(stack.get(0)));

		stack = open("N1", "onlulu://deardude");
		assertEquals(LuluGirlMainActivity.LULU_MAIN_ACTIVITY.getName(), screenOf(stack.get(0)));
		assertEquals(NavigationTabs.DEAR_DUDE, stack.get(0).getSerializableExtra("com.obreren.android.wikidate.selected_tab"));

		// A guys-only route: refused, and the app opens at its splash screen.
		stack = open("N1", "onlulu://stats/score");
		assertEquals(1, stack.size());
		assertEquals(AbstractTaskStackBuilderManager.ACTION_SPLASH_SCREEN, stack.get(0).getAction());

		// An unknown route also falls back to the splash screen.
		stack = open("N1", "onlulu://nowhere/at/all");
		assertEquals(AbstractTaskStackBuilderManager.ACTION_SPLASH_SCREEN, stack.get(0).getAction());

		// Links off the app go to the browser.
		stack = open("N1", "https://example.org/tips");
		assertEquals(Intent.ACTION_VIEW, stack.get(0).getAction());
		assertEquals("https://example.org/tips", stack.get(0).getDataString());

		// The dialog code goes through the routing screen with a dialog first.
		stack = open("XAHU46", "onlulu://guy/g2");
		assertEquals(RoutingActivity.class.getName(), screenOf(stack.get(0)));
		assertEquals(true, stack.get(0).getBooleanExtra("com.obreren.android.routing.show_dialog", false));

		// The routing screen asks first; agreeing opens the route.
		final RoutingActivity routing = Robolectric.buildActivity(RoutingActivity.class, stack.get(0)).setup().get();
		final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Open me", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		stack = startedActivities();
		assertEquals(GuyProfileActivity.class.getName(), screenOf(stack.get(0)));
		assertTrue(routing.isFinishing());
	}
}
