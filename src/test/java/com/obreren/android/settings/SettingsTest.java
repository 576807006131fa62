package com.obreren.android.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.LuluLocationManager;
import com.obreren.android.client.notifications.LuluNotificationsManager;
import com.obreren.android.client.ui.activities.about.FlatpageActivity;
import com.obreren.android.client.ui.activities.settings.DeactivateAccountActivity;
import com.obreren.android.client.ui.activities.settings.LogoutConfirmationActivity;
import com.obreren.android.routing.NavigationManager;
import com.obreren.android.ui.activities.access.ObrerenSplashActivity;
import com.obreren.android.ui.activities.settings.GirlsSettingsActivity;
import com.obreren.android.ui.activities.wikidate.WikidateDashboardActivity;
import com.urbanairship.push.PushManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Girl settings, flatpages, location and push tags on the dashboard, and the rate-the-app prompt.
 */
public class SettingsTest extends StandInTest {

	@Test
	public void settingsTogglesSavedUnderTheirNotificationKeysAndPushTags() throws Exception {
		final ActivityController<GirlsSettingsActivity> settings = openSettings();
		// Turns off three notification switches by their preference keys.
		for (String key : new String[] {"notifications_favorites", "notifications_deardude", "notifications_chat"}) {
			((CheckBoxPreference) settings.get().findPreference(key)).setChecked(false);
		}
		// Tears the screen down before any check; the test expects the changes to reach the server
		// once the screen is left.
		settings.pause().stop().destroy();

		// Reads with a default of true, so a missing field keeps the wait going until favorites is
		// actually false.
		waitFor("the settings on the server", () -> !sServer.api().user("u1").path("notification_settings").path("favorites").asBoolean(true));
		final JsonNode saved = sServer.api().user("u1").path("notification_settings");
		// The chat switch is stored under the server key "messaging". The switches left alone,
		// friends and truthbombs, stay true.
		assertFalse(saved.path("deardude").asBoolean());
		assertFalse(saved.path("messaging").asBoolean());
		assertTrue(saved.path("friends").asBoolean());
		assertTrue(saved.path("truthbombs").asBoolean());
		// Each setting maps to a "notifications:" push tag. The tag is removed when the setting is
		// off and kept when it is on.
		waitFor("the push tags", () -> !PushManager.shared().getTags().contains("notifications:favorites"));
		final Set<String> tags = PushManager.shared().getTags();
		assertFalse(tags.contains("notifications:deardude"));
		assertTrue(tags.contains("notifications:friends"));
		assertTrue(tags.contains("notifications:truthbombs"));
	}

	@Test
	public void settingsLinksOpenPagesLogoutAndDeactivate() throws Exception {
		final ActivityController<GirlsSettingsActivity> controller = openSettings();
		final GirlsSettingsActivity settings = controller.get();
		// About us opens a flatpage by id and passes the female gender under the literal extra
		// key.
		click(settings, "About us");
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(FlatpageActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("about-us", next.getStringExtra(FlatpageActivity.ID));
		assertEquals(BaseUserProfile.Gender.FEMALE, next.getSerializableExtra("com.obreren.android.client.ui.activities.extra_gender"));

		click(settings, "Open source licenses");
		next = shadowOf(settings).getNextStartedActivity();
		// The licenses entry opens a local asset by URL and sets no id.
		assertEquals("file:///android_asset/licenses.html", next.getStringExtra(FlatpageActivity.URL));
		assertNull(next.getStringExtra(FlatpageActivity.ID));

		click(settings, "Log out");
		assertEquals(LogoutConfirmationActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		// Deactivate is a separate view outside the list footer, so it is clicked by its id.
		settings.findViewById(R.id.settings_deactivate).performClick();
		assertEquals(DeactivateAccountActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		controller.pause().stop().destroy();
	}

	@Test
	public void dashboardSendsLocationAndCopiesNotificationSettingsToPushTags() throws Exception {
		// set on the server (as from another device) before the app loads her profile
		putNotificationSetting("friends", false);
		try {
			signInAsGirl();
			final Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(48.8566);
			here.setLongitude(2.3522);
			here.setTime(System.currentTimeMillis());
			shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
			// The fix must reach LuluLocationManager before the dashboard is built, so the
			// dashboard has a location to send.
			waitFor("the location fix", () -> LuluLocationManager.get().getCurrentLocation() != null);

			final ActivityController<WikidateDashboardActivity> dashboard = Robolectric.buildActivity(WikidateDashboardActivity.class).setup();

			// Both coordinates must appear in the server's location field.
			waitFor("the location on the server", () -> sServer.api().user("u1").path("location").toString().contains("48.8566"));
			assertTrue(sServer.api().user("u1").path("location").toString().contains("2.3522"));
			waitFor("the friends tag removed", () -> !PushManager.shared().getTags().contains("notifications:friends"));
			// Reads with a default of true, so the check passes only if the preference was
			// actually written as false from the server's value.
			assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("notifications_friends", true));
			dashboard.pause().stop().destroy();
		} finally {
			// Restores the default even on failure, because later tests share this server.
			putNotificationSetting("friends", true);
		}
	}

	@Test
	public void ratePushShowsTheRateDialogOnceAndRateOpensTheStore() throws Exception {
		signInAsGirl();
		final ActivityController<WikidateDashboardActivity> dashboard = Robolectric.buildActivity(WikidateDashboardActivity.class).setup();
		// The push must be accepted as handled.
		assertTrue(PushManager.shared().deliverPush(ratePush("r1")));
		// Waits for the latest dialog to be showing with the push's title. An earlier, unrelated
		// dialog does not end the wait.
		waitFor("the rate dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "Rate us".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		final AlertDialog rate = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(LuluNotificationsManager.get().getRateNotificationManager().getRateDialogShown());
		// The positive button is expected to start a store intent, which the next wait looks for.
		rate.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the store page", () -> {
			final Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			return i != null && String.valueOf(i.getData()).startsWith("market://details?id=");
		});

		// A second rate push with a new id arrives after the dialog was already shown once.
		PushManager.shared().deliverPush(ratePush("r2"));
		// Gives the second push time to be handled before the checks run.
		Thread.sleep(300);
		waitFor("the second push handled", () -> true);
		// The latest dialog is still the first one, and it is closed, so no second prompt
		// appeared.
		assertSame(rate, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(rate.isShowing());
		dashboard.pause().stop().destroy();
	}

	// ------------------------------------------------------------------ helpers

	/** The application the girl is signed in on: Robolectric gives each test a new one, with empty preferences. */
	private static Application sSignedIn;

	/** Starts the app as the seed girl as a finished sign-in leaves it (once per test application). */
	private static void signInAsGirl() throws Exception {
		// Running once per application keeps the preferences the first sign-in wrote. A new
		// application has empty preferences, so the sequence runs again.
		if (sSignedIn == RuntimeEnvironment.getApplication()) return;
		// The first splash runs signed out. After signInAs, the second splash must route to the
		// dashboard.
		Robolectric.buildActivity(ObrerenSplashActivity.class).setup();
		nextActivity();
		signInAs(BaseUserProfile.Gender.FEMALE);
		Robolectric.buildActivity(ObrerenSplashActivity.class).setup();
		final Intent next = nextIntent();
		assertEquals(WikidateDashboardActivity.class.getName(), next.getComponent().getClassName());
		// Runs the dashboard through its full lifecycle once, as a finished sign-in leaves it.
		Robolectric.buildActivity(WikidateDashboardActivity.class, next).setup().pause().stop().destroy();
		sSignedIn = RuntimeEnvironment.getApplication();
	}

	/** Opens the settings from the settings button of the dashboard's notifications feed. */
	private static ActivityController<GirlsSettingsActivity> openSettings() throws Exception {
		signInAsGirl();
		// The settings button lives in the notifications tab, so the dashboard is opened with that
		// tab selected.
		final ActivityController<WikidateDashboardActivity> controller = Robolectric.buildActivity(WikidateDashboardActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WikidateDashboardActivity.class)
						.putExtra(WikidateDashboardActivity.EXTRA_SELECTED_TAB, NavigationManager.NavigationTabs.NOTIFICATIONS))
				.setup();
		final Activity dashboard = controller.get();
		waitFor("the settings button", () -> dashboard.findViewById(R.id.settings_btn) != null);
		dashboard.findViewById(R.id.settings_btn).performClick();
		final Intent intent = shadowOf(dashboard).getNextStartedActivity();
		assertEquals(GirlsSettingsActivity.class.getName(), intent.getComponent().getClassName());
		// The dashboard is torn down before the settings are built from the intent it started.
		controller.pause().stop().destroy();
		return Robolectric.buildActivity(GirlsSettingsActivity.class, intent).setup();
	}

	/** Clicks the settings footer entry with the given text. */
	private static void click(GirlsSettingsActivity settings, String text) {
		final ListView list = settings.getListView();
		final ListAdapter adapter = list.getAdapter();
		// The footer is taken to be the last adapter item, and getView builds it anew for
		// searching.
		final View footer = adapter.getView(adapter.getCount() - 1, null, list);
		final ArrayList<View> found = new ArrayList<View>();
		footer.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
		// Exactly one view must carry the text. The text is the failure message, so an ambiguous
		// or missing entry names itself.
		assertEquals(text, 1, found.size());
		found.get(0).performClick();
	}

	private static void putNotificationSetting(String key, boolean value) throws Exception {
		// Writes straight to the girls' API with the seed girl's token, outside the app, as
		// another device would.
		final HttpURLConnection c = (HttpURLConnection) new URL(sServer.url() + "/api/4.2/me/").openConnection();
		c.setRequestMethod("PUT");
		c.setRequestProperty("Authorization", "Token girl-key-1");
		c.setRequestProperty("Content-Type", "application/json");
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			// The body sets a single notification key, and the boolean is written as a bare JSON
			// literal.
			out.write(("{\"notification_settings\":{\"" + key + "\":" + value + "}}").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	/**
	 * Each push gets its own id, so the second push is a separate push rather than a repeat of the
	 * same one.
	 */
	private static Bundle ratePush(String id) {
		final Bundle b = new Bundle();
		b.putString("id", id);
		b.putString("code", "XAHR45");
		b.putString("title", "Rate us");
		b.putString("message", "Do you like the app?");
		return b;
	}
}
