package com.obreren.android.background;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.notifications.LuluNotificationsManager;
import com.obreren.android.client.notifications.RateNotificationManager;
import com.obreren.android.events.UpdateChatBadgeEvent;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import static com.obreren.android.background.BackgroundSupport.push;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Pushes handed to the app by the push service while a girl is on her dashboard show as
 * in-app notifications, each code doing its own work first. (One test: the notifications manager
 * keeps the first test's application.)
 */
public class PushNotificationsTest extends StandInTest {

	@Test
	public void pushesShowOnTheDashboardByCode() throws Exception {
		final Activity dash = BackgroundSupport.startAppForPushes(BaseUserProfile.Gender.FEMALE);
		// deliverPush drops the push, and answers false, unless the splash enabled push.
		assertTrue("the splash enables push",
				PushManager.shared().deliverPush(push("p1", "N100", "onlulu://guy/g2", "Ben has a new review")));
		waitFor("the in-app notification", () -> visibleText(dash).contains("Ben has a new review"));
		assertTrue("the session's stats note it", LuluApplication.get().getLuluTrackingTool().getSessionStats().hasReceivedPushNotification());

		// A new chat room: its channel gets push, then the notification.
		PushManager.shared().deliverPush(push("p2", "M301", "onlulu://chat/room-new", "A chat was opened"));
		final String gcmId = LuluPreferences.get().getString("GCM_REGISTRATION_ID", null);
		waitFor("the push channel", () -> sServer.pubnub().pushChannels(gcmId).contains("room-new"));
		// The notification comes two seconds later on the main thread (the looper's clock only
		// moves when told).
		waitFor("the chat notification", () -> {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			return visibleText(dash).contains("A chat was opened");
		});

		// A chat message raises the chat badge.
		EventBus.getDefault().removeStickyEvent(UpdateChatBadgeEvent.class);
		PushManager.shared().deliverPush(push("p3", "F302", "onlulu://chat/room-1/message/m-1", "New message"));
		waitFor("the message notification", () -> visibleText(dash).contains("New message"));
		assertTrue(EventBus.getDefault().getStickyEvent(UpdateChatBadgeEvent.class).getBadgeNum() > 0);

		// The rate code asks for the rating dialog, once.
		final RateNotificationManager rating = LuluNotificationsManager.get().getRateNotificationManager();
		rating.setRateDialogShown(false);
		PushManager.shared().deliverPush(push("p4", "XAHR45", "market://details?id=com.obreren.android", "Rate us"));
		waitFor("the rating dialog", rating::getRateDialogShown);
		assertNotNull(((FragmentActivity) dash).getSupportFragmentManager().getFragments().stream()
				.filter(f -> f instanceof RateNotificationManager.RatingAlertDialogFragment).findFirst().orElse(null));
	}
}
