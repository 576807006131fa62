package com.obreren.android.background;

import android.app.Activity;

import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static com.obreren.android.background.BackgroundSupport.notificationsTabBadge;
import static com.obreren.android.background.BackgroundSupport.push;
import static org.junit.Assert.assertTrue;

/**
 * Job 53 on the guys' dashboard: the unread activity count shows on the notifications tab, a push
 * reloads it, and an opened notification marks its item actioned. (One test: the badges manager
 * keeps the first test's application.)
 */
public class GuyBadgesTest extends StandInTest {

	private static long feedLoads() {
		return sServer.requestLog().stream().filter(r -> r.matches("GET /.*/me/activity/")).count();
	}

	@Test
	public void notificationsTabShowsUnreadActivity() throws Exception {
		final Activity dash = BackgroundSupport.startAppForPushes(BaseUserProfile.Gender.MALE);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		waitFor("two unread items", () -> "2".equals(notificationsTabBadge(dash)));

		final long loads = feedLoads();
		PushManager.shared().deliverPush(push("p1", "F101", "onlulu://guy/g2", "Carl got a new review"));
		waitFor("the reload", () -> feedLoads() > loads);

		PushManager.shared().openNotification(push("a1", "F101", "onlulu://guy/g2", "Carl got a new review"));
		waitFor("one unread item", () -> "1".equals(notificationsTabBadge(dash)));
		assertTrue(sServer.requestLog().stream().anyMatch(r -> r.matches("PUT /.*/me/activity/a1/")));
	}
}
