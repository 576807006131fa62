/*
 * Keeps the push library's device registration in step with the app user: enabling push sets
 * baseline gender, country and language tags plus the user ID as alias, and the notification
 * updaters switch per-feature tags on top of that. Every step reads or writes tags on the shared
 * PushManager. Call enableUAPush before the update methods, because its baseline step writes a
 * fresh set holding only its own tags. The nested receiver rewrites the country and language tags
 * when the system locale changes.
 */
package com.obreren.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.dudes.DudeNotifications;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.GirlNotifications;
import com.urbanairship.push.PushManager;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nullable;

public class UrbanAirshipUtils {

	// UA tag prefixed for standard tags (known app tags)
	private static final String NOTIFICATIONS = "notifications:";
	
	/**
	 * NTF_TRUTHBOMB is switched by both updateNotificationTags overloads, so the girl and dude
	 * settings share this one tag.
	 */
	protected static final String NTF_FAVORITES = NOTIFICATIONS + "favorites";
	protected static final String NTF_FRIENDS = NOTIFICATIONS + "friends";
	protected static final String NTF_DEARDUDE = NOTIFICATIONS + "deardude";
	protected static final String NTF_TRUTHBOMB = NOTIFICATIONS + "truthbombs";
	
	/**
	 * These three tags are switched only by the DudeNotifications overload.
	 */
	protected static final String NTF_REVIEWS_BY_GIRLS = NOTIFICATIONS + "reviews_by_girls";
	protected static final String NTF_SEXED_UPDATES = NOTIFICATIONS + "sexed";
	protected static final String NTF_STATS_UPDATES = NOTIFICATIONS + "stats_updates";
	
	// UA tag prefixed for automatic device tags
	private static final String GENDER_MALE = "gender:male";
	private static final String GENDER_FEMALE = "gender:female";
	private static final String COUNTRY = "country:";
	private static final String LANGUAGE = "language:";

	/**
	 * Utility method
	 */
	public static void enableUAPush(@Nullable BaseUserProfile.Gender gender,
			String userId) {

		// setDefaultUATags writes a set with no notification tags in it, so after this call an
		// updateNotificationTags overload must run again to bring them back.
		PushManager.enablePush();
		
		setDefaultUATags(gender);
		setUAAlias(userId);
	}

	/**
	 * Utility method
	 */
	public static void disableUAPush() {
		PushManager.disablePush();
	}

	/**
	 * Updates the notification tags <strong>For Girls</strong>
	 */
	public static void updateNotificationTags(GirlNotifications notifications) {

		// notifications must be non-null because its getters are called with no check. Starting
		// from getTags() keeps unrelated tags, such as gender, country, language and the other
		// overload's tags, in the set written back.
		PushManager pm = PushManager.shared();
		Set<String> tags = pm.getTags();

		// Clear the tags to reset
		tags.remove(NTF_FAVORITES);
		tags.remove(NTF_FRIENDS);
		tags.remove(NTF_DEARDUDE);
		tags.remove(NTF_TRUTHBOMB);

		// Set the notification tags (or not)
		if (notifications.getNotificationOnFavorites()) {
			tags.add(NTF_FAVORITES);
		}
		if (notifications.getNotificationOnFriends()) {
			tags.add(NTF_FRIENDS);
		}
		if (notifications.getNotificationNewDearDude()) {
			tags.add(NTF_DEARDUDE);
		}
		if (notifications.getNotificationOnTruthbomb()) {
			tags.add(NTF_TRUTHBOMB);
		}

		pm.setTags(tags);
	}
	
	/**
	 * Updates the notification tags <strong>For Dudes</strong>
	 */
	public static void updateNotificationTags(@Nullable DudeNotifications notifications) {
		
		// A null preference object leaves the tags untouched.
		if (notifications == null) {
			return;
		}

		// Removing all four tags and then adding back only the enabled ones makes the result
		// depend only on the current flags. For example, if only getTruthbombs() is true,
		// NTF_TRUTHBOMB is the only one of the four left in the set.
		PushManager pm = PushManager.shared();
		Set<String> tags = pm.getTags();

		// Clear the tags to reset
		tags.remove(NTF_REVIEWS_BY_GIRLS);
		tags.remove(NTF_SEXED_UPDATES);
		tags.remove(NTF_STATS_UPDATES);
		tags.remove(NTF_TRUTHBOMB);

		// Set the notification tags (or not)
		if (notifications.getReviewsByGirls()) {
			tags.add(NTF_REVIEWS_BY_GIRLS);
		}
		if (notifications.getSexedUpdates()) {
			tags.add(NTF_SEXED_UPDATES);
		}
		if (notifications.getUpdatesOnStats()) {
			tags.add(NTF_STATS_UPDATES);
		}
		if (notifications.getTruthbombs()) {
			tags.add(NTF_TRUTHBOMB);
		}

		pm.setTags(tags);
	}
	
	/**
	 * Sets the country, language and gender tag.
	 */
	private static void setDefaultUATags(@Nullable BaseUserProfile.Gender gender) {

		Set<String> tags = new HashSet<String>();

		// Gender
		if (gender != null) {
			// Any gender other than FEMALE maps to the male tag.
			tags.add(gender == BaseUserProfile.Gender.FEMALE ? GENDER_FEMALE
					: GENDER_MALE);
		}

		// Country and language
		Locale locale = Locale.getDefault();
		if (locale != null) {
			tags.add(COUNTRY + locale.getCountry());
			tags.add(LANGUAGE + locale.getLanguage());
		}

		// This passes a new set holding only these tags, rather than adding them to getTags().
		PushManager.shared().setTags(tags);
	}
	
	/**
	 * Sets the user's ID as a UA alias for one-to-one messages
	 */
	private static void setUAAlias(@Nullable String alias) {

		// A null user ID skips the setAlias call.
		if (alias != null) {
			PushManager.shared().setAlias(alias);
		}
	}

	/**
	 * Receiver for handling locale (language and country) changes
	 * so this can be reflected in the UA tags.
	 */
	public static class LuluLocaleChangedReceiver extends BroadcastReceiver {

		private static final String TAG = LuluLocaleChangedReceiver.class.getSimpleName();
		
		@Override
		public void onReceive(Context context, Intent intent) {

			String intentAction = intent.getAction();
			LogUtils.log(Log.WARN, TAG, "onReceive(), action: " + intentAction);
			
			Locale locale = Locale.getDefault();
			
			// Broadcasts with any other action are logged but change no tags.
			if (Intent.ACTION_LOCALE_CHANGED.equals(intentAction)) {
				
				PushManager pm = PushManager.shared();
				Set<String> tags = pm.getTags();
				
				Set<String> newTags = new HashSet<String>();
				
				for (String tag : tags) {
					
					// Only tags that already carry the country or language prefix are rewritten.
					// For example, "country:US" becomes "country:DE" after a switch to
					// Locale.GERMANY. If neither prefix is present, no locale tag is added, and
					// all other tags are copied unchanged.
					if (tag.startsWith(COUNTRY)) {
						tag = COUNTRY + locale.getCountry();
						
					} else if (tag.startsWith(LANGUAGE)) {
						tag = LANGUAGE + locale.getLanguage();
					}
					
					newTags.add(tag);
				}
				
				pm.setTags(newTags);
			}
			
		}
		
	}

}
