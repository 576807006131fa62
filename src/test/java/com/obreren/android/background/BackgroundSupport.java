package com.obreren.android.background;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.android.common.view.SlidingTabLayout;
import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.routing.NavigationManager;
import com.obreren.android.routing.NavigationManager.NavigationTabs;

import com.urbanairship.push.PushManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the background tests: starting the app signed in, pushes, started screens, dashboard badges,
 * and broadcasts delivered to the receivers the manifest declares, as the system does (Robolectric
 * only dispatches to receivers registered at run time).
 */
final class BackgroundSupport {

	private BackgroundSupport() {
	}

	/**
	 * Starts the app as {@link StandInTest#startAs} does, with the chat sound known to the media player shadow.
	 */
	static Activity startAppForPushes(BaseUserProfile.Gender gender) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
				+ app.getPackageName() + "/" + R.raw.chat_notification)), new ShadowMediaPlayer.MediaInfo());
		return StandInTest.startAs(gender);
	}

	/** A push payload as the push service hands it over. */
	static Bundle push(String id, String code, String uri, String message) {
		final Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("code", code);
		b.putString("uri", uri);
		b.putString("title", "Lulu");
		b.putString("message", message);
		return b;
	}

	/**
	 * Waits for the app to start activities, and returns every intent it started, oldest first.
	 */
	static List<Intent> startedActivities() throws Exception {
		final ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
		final List<Intent> started = new ArrayList<Intent>();
		StandInTest.waitFor("an activity to start", () -> {
			for (Intent i = app.getNextStartedActivity(); i != null; i = app.getNextStartedActivity()) {
				started.add(i);
			}
			return !started.isEmpty();
		});
		return started;
	}

	/** The class name of the screen an intent opens. */
	static String screenOf(Intent intent) {
		return intent.getComponent() != null ? intent.getComponent().getClassName()
				: intent.getAction() + " " + intent.getDataString();
	}

	/**
	 * On the gender's dashboard: the unread activity count shows on the notifications tab, a
	 * push reloads it, and an opened notification marks its item actioned.
	 */
	static void checkActivityBadges(BaseUserProfile.Gender gender) throws Exception {
		final Activity dash = startAppForPushes(gender);
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		StandInTest.waitFor("two unread items", () -> "2".equals(notificationsTabBadge(dash)));

		// an item of her activity, or of his
		final String[] item = gender == BaseUserProfile.Gender.FEMALE
				? new String[] {"a1", "F101", "onlulu://guy/g2", "Carl got a new review"}
				: new String[] {"a3", "M101", "onlulu://truthbomb/tb2", "A truthbomb near you is taking off"};
		final long loads = feedLoads();
		PushManager.shared().deliverPush(push("p1", item[1], item[2], item[3]));
		StandInTest.waitFor("the reload", () -> feedLoads() > loads);

		PushManager.shared().openNotification(push(item[0], item[1], item[2], item[3]));
		StandInTest.waitFor("one unread item", () -> "1".equals(notificationsTabBadge(dash)));
		assertTrue(StandInTest.sServer.requestLog().stream().anyMatch(r -> r.matches("PUT /.*/me/activity/" + item[0] + "/")));
	}

	private static long feedLoads() {
		return StandInTest.sServer.requestLog().stream().filter(r -> r.matches("GET /.*/me/activity/")).count();
	}

	/**
	 * @return the badge text on the notifications tab of a dashboard ("" when none shows)
	 */
	static String notificationsTabBadge(Activity dashboard) {
		final SlidingTabLayout tabs = find(dashboard.getWindow().getDecorView(), SlidingTabLayout.class);
		final int position = NavigationManager.getInstance().getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS);
		final View tab = ((ViewGroup) tabs.getChildAt(0)).getChildAt(position);
		final List<String> texts = new ArrayList<String>();
		collectTexts(tab, texts);
		for (String t : texts) {
			if (t.matches("[0-9]+")) {
				return t;
			}
		}
		return "";
	}

	private static <V extends View> V find(View view, Class<V> type) {
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final V found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/**
	 * Sends the broadcast as the system would. Robolectric hands an explicit broadcast only to a
	 * receiver whose filter matches too, so an explicit one is handed to its component here.
	 * 
	 * @return the number of manifest receivers the intent reached
	 */
	static int deliver(Intent intent) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		if (intent.getComponent() != null) {
			Class.forName(intent.getComponent().getClassName()).asSubclass(BroadcastReceiver.class)
					.getDeclaredConstructor().newInstance().onReceive(app, intent);
			return 1;
		}
		final int reached = shadowOf(app).getReceiversForIntent(intent).size();
		app.sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
		return reached;
	}
}
