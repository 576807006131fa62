/*
 * Base for the main screens. On a fresh start it copies the notification flags from the own
 * profile, got through the MY_PROFILE content proxy, into default shared preferences. On each
 * resume it asks the rate-notification manager whether to show the rate dialog. The static
 * getMainActivityIntent builds an intent for the dashboard class that clears activities stacked
 * above it.
 */
package com.obreren.android.dudes.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.obreren.android.UrbanAirshipUtils;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.dudes.DudeNotifications;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.notifications.LuluNotificationsManager;
import com.obreren.android.client.notifications.RateNotificationManager;
import com.obreren.android.dudes.ui.activities.dashboard.DudesDashboardActivity;
import com.obreren.android.dudes.ui.activities.profile.DudeProfileActivity;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Abstract superclass for LuluDudes main activities.
 * Start point for obtaining the main activity intent. 
 *
 */
public abstract class LuluDudeMainActivity extends LuluDudeActivity {

	public final static Class<?> LULUDUDE_MAIN_ACTIVITY_FIRST = DudeProfileActivity.class;
	public final static Class<?> LULUDUDE_MAIN_ACTIVITY = DudesDashboardActivity.class;

	private RateNotificationManager mRateNotificationManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyProfileProxy proxy = (MyProfileProxy) getContent(ContentManager.Content.MY_PROFILE);

		CurrentDudeUser profile = proxy.getMyProfile(CurrentDudeUser.class);
		// Runs only on a fresh creation, so a configuration change or state restore does not write
		// the profile's flags over the preferences again.
		if (savedInstanceState == null) {
			setPreferencesValues(profile);
		}

		mActionBar.setDisplayHomeAsUpEnabled(false);
		// Fetched in onCreate because onResume, which always follows onCreate, reads it.
		mRateNotificationManager = LuluNotificationsManager.get().getRateNotificationManager();
	}

	@Override
	protected void onResume() {
		// Checked on every resume, not only on creation, so coming back to this screen can also
		// bring up the dialog.
		if (mRateNotificationManager.showRateDialog()) {
			showRateDialog();
		}
		super.onResume();
	}

	/**
	 * When the profile or its notifications block is null, nothing is written and existing
	 * preference values stay as they were.
	 */
	private void setPreferencesValues(@CheckForNull CurrentDudeUser profile) {
		if (profile != null) {
			final DudeNotifications notifications = profile.getNotifications();
			if (notifications != null) {
				final SharedPreferences.Editor preferences = PreferenceManager.getDefaultSharedPreferences(this).edit();

				preferences.putBoolean("on_reviews", notifications.getReviewsByGirls());
				preferences.putBoolean("sexed", notifications.getSexedUpdates());
				preferences.putBoolean("updates_on_stats", notifications.getUpdatesOnStats());
				preferences.putBoolean("truthbombs", notifications.getTruthbombs());
				preferences.putBoolean("notifications_chat_dudes", notifications.getChat());

				// commit() writes synchronously and finishes before the same flags are handed to
				// updateNotificationTags.
				preferences.commit();

				UrbanAirshipUtils.updateNotificationTags(notifications);
			}
		}
	}
	
	/**
	 * CLEAR_TOP finishes every activity above an existing dashboard instance; with singleTop true
	 * that instance gets the intent through onNewIntent instead of being recreated.
	 */
	public final static Intent getMainActivityIntent(@Nonnull Context context, boolean singleTop) {
		final Intent intent = new Intent(context, LULUDUDE_MAIN_ACTIVITY);
		
		// FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET is deprecated from API 21, so it is added only below
		// that level.
		if(Build.VERSION.SDK_INT < 21) {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		if(singleTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		
		return intent;
	}

}
