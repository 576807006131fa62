package com.obreren.android.background;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.android.common.view.SlidingTabLayout;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.routing.NavigationManager;
import com.obreren.android.routing.NavigationManager.NavigationTabs;
import com.urbanairship.push.PushManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * Test support for jobs 47-58: starting the app signed in, pushes, started screens, dashboard badges,
 * and broadcasts delivered to the receivers the manifest declares, as the system does (Robolectric
 * only dispatches to receivers registered at run time).
 */
final class BackgroundSupport {

	private BackgroundSupport() {
	}

	/**
	 * Loads the client config as the splash screen does before anything else, then signs in.
	 */
	static void signInAfterConfig(BaseUserProfile.Gender gender) throws Exception {
		((ClientConfigProxy) LuluApplication.get().getContent(ContentManager.Content.CONFIG))
				.getClientConfig(ContentProxy.ActionType.NORMAL);
		StandInTest.signInAs(gender);
	}

	/**
	 * Starts the app from the manifest's launcher signed in as the gender's seed user, and returns
	 * the screen the splash leads to (the dashboard).
	 */
	static Activity startApp(BaseUserProfile.Gender gender) throws Exception {
		signInAfterConfig(gender);
		final Application app = RuntimeEnvironment.getApplication();
		final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
				launch).setup();
		return StandInTest.nextActivity();
	}

	/**
	 * Starts the app as {@link #startApp} does, with the push receiver registered as the manifest
	 * declares it (Robolectric dispatches only to receivers registered at run time) and the chat
	 * sound known to the media player shadow.
	 */
	static Activity startAppForPushes(BaseUserProfile.Gender gender) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final IntentFilter filter = new IntentFilter(PushManager.ACTION_PUSH_RECEIVED);
		filter.addAction(PushManager.ACTION_NOTIFICATION_OPENED);
		app.registerReceiver(new LuluApplication.PushReceiver(), filter);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse("android.resource://"
				+ app.getPackageName() + "/" + R.raw.chat_notification)), new ShadowMediaPlayer.MediaInfo());
		return startApp(gender);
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
	 * @return the number of manifest receivers the intent reached (an explicit intent reaches its
	 *         component whatever its filters say)
	 */
	static int deliver(Intent intent) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final List<String> names = new ArrayList<String>();
		if (intent.getComponent() != null) {
			names.add(intent.getComponent().getClassName());
		} else {
			for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
				names.add(info.activityInfo.name);
			}
		}
		for (String name : names) {
			final BroadcastReceiver receiver = Class.forName(name).asSubclass(BroadcastReceiver.class)
					.getDeclaredConstructor().newInstance();
			receiver.onReceive(app, intent);
		}
		return names.size();
	}
}
