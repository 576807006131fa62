package com.obreren.android.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.common.base.Preconditions;
import com.obreren.android.UrbanAirshipUtils;
import com.obreren.android.api.model.LocationModel;
import com.obreren.android.api.model.user.CurrentGirlUser;
import com.obreren.android.api.model.user.CurrentGirlUserUpdate;
import com.obreren.android.api.model.user.GirlNotifications;
import com.obreren.android.client.LuluLocationManager;
import com.obreren.android.client.content.AbstractLuluContentProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.notifications.LuluNotificationsManager;
import com.obreren.android.client.notifications.RateNotificationManager;
import com.obreren.android.ui.activities.wikidate.WikidateDashboardActivity;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Class used by all main activities for Girls
 * 
 */
public abstract class LuluGirlMainActivity extends LuluGirlActivity {

	/**
	 * The activity to start to return to the "main page" of Lulu
	 */
	public static final Class<?> LULU_MAIN_ACTIVITY = WikidateDashboardActivity.class;

	private RateNotificationManager mRateNotificationManager;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// No return button
		mActionBar.setDisplayHomeAsUpEnabled(false);
		// This overrides the up setting from LuluGirlActivity, so home taps no longer reach its
		// back-press handling.
		mActionBar.setHomeButtonEnabled(false);

		final MyProfileProxy uModelProxy = (MyProfileProxy) getContent(ContentManager.Content.MY_PROFILE);
		// The profile may be null. Both helpers below check for that.
		final CurrentGirlUser currentUser = uModelProxy.getMyProfile(CurrentGirlUser.class);
		// Preferences are copied only on a fresh start. A recreated activity does not overwrite
		// them again with the profile values.
		if (savedInstanceState == null) {
			setPreferencesValues(currentUser);
		}

		// Update the current location of the user, if known
		final LocationModel location = LuluLocationManager.get().getCurrentLocationModel();
		// Unlike the preferences, the location is sent on every onCreate, including recreations.
		if (location != null) {
			updateUserLocation(currentUser, location);
		}

		// This must be set here, because onResume dereferences it and always runs after onCreate.
		mRateNotificationManager = LuluNotificationsManager.get().getRateNotificationManager();
	}

	@Override
	protected void onResume() {
		// Show the "rate Lulu" dialog if needed
		if (mRateNotificationManager.showRateDialog()) {
			showRateDialog();
		}
		super.onResume();
	}

	/**
	 * Set some values in the default preferences.
	 */
	private void setPreferencesValues(@CheckForNull final CurrentGirlUser currentUser) {
		if (currentUser != null) {
			final GirlNotifications notifications = currentUser.getNotifications();
			if (notifications != null) {
				final SharedPreferences.Editor spEditor =
						PreferenceManager.getDefaultSharedPreferences(this).edit();

				spEditor.putBoolean("notifications_favorites",
						notifications.getNotificationOnFavorites());
				spEditor.putBoolean("notifications_friends",
						notifications.getNotificationOnFriends());
				spEditor.putBoolean("notifications_deardude",
						notifications.getNotificationNewDearDude());
				spEditor.putBoolean("notifications_truthbombs",
						notifications.getNotificationOnTruthbomb());
				spEditor.putBoolean("notifications_chat",
						notifications.getNotificationOnChat());

				// commit() writes synchronously before the push tags are updated from the same
				// values.
				spEditor.commit();

				// Now update the tags for the current push notifications device
				UrbanAirshipUtils.updateNotificationTags(notifications);
			}
		}
	}

	private void updateUserLocation(final CurrentGirlUser currentUser, final LocationModel currentLocation) {
		// Always send the location of the user to the server
		if (currentUser != null) {
			final CurrentGirlUserUpdate user = new CurrentGirlUserUpdate(null, currentLocation, null);
			AbstractLuluContentProxy.updateCurrentGirlUser(user);
		}
	}

	/**
	 * Get an Intent for launching the Main Activity of the application.
	 * 
	 * @param singleTop
	 *            <code>true</code> if the {@link Intent#FLAG_ACTIVITY_SINGLE_TOP} flag must be set,
	 *            <code>false</code> otherwise.
	 * @return the {@link Intent} to start the Main Activity.
	 */
	public final static Intent getMainActivityIntent(final @Nonnull Context context, final boolean singleTop) {
		// Fails fast with a NullPointerException instead of building an intent without a context.
		Preconditions.checkNotNull(context);
		final Intent intent = new Intent(context, LULU_MAIN_ACTIVITY);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// CLEAR_TOP finishes any activities above an existing main activity. With singleTop, that
		// instance is reused instead of being recreated.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		if (singleTop) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		return intent;
	}

}
