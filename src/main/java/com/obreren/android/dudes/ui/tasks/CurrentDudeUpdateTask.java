/*
 * Sends the given profile payload to the server as a PUT request on a background thread and stores
 * the returned user in the profile cache as a male profile. It then copies the cached user's
 * notification flags into the default shared preferences. That preference sync runs even when the
 * request fails, so the preferences follow whatever profile is cached rather than the unsent
 * payload. onPostExecute, on the main thread, updates the notification tags and records a tracking
 * event only when the server returned a user with notification settings.
 */
package com.obreren.android.dudes.ui.tasks;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.github.obreren.droid_utils.content.ContentManagerInterface;
import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.obreren.android.LuluApplication;
import com.obreren.android.UrbanAirshipUtils;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.dudes.CurrentDudeUserPayload;
import com.obreren.android.api.model.dudes.DudeNotifications;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.rest.dudes.CurrentDudeUserPutRequest;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.Nonnull;

/**
 * Concrete implementation of {@link LuluAsyncTask} to update current logged dude personal
 * information in background.
 */
public class CurrentDudeUpdateTask extends LuluAsyncTask <Void, CurrentDudeUser> {

	protected final MyProfileProxy mProfileProxy;
	private final CurrentDudeUserPayload mCurrentDudeUserPayload;
	private final ImageSizes mImageSizes;
    private final ContentLoader.RequestHandler mRequestHandler;

	/**
	 * The proxy, the image sizes and the request handler are all taken from the application
	 * singleton, so the task must be created once the application object exists; only the payload
	 * comes from the caller.
	 */
	public CurrentDudeUpdateTask(@Nonnull CurrentDudeUserPayload currentDudeUserPayload) {
        
	    final LuluApplication luluApplication = LuluApplication.get();
        final ContentManagerInterface<ContentManager.Content> contentManager = luluApplication.getContentManager();
        this.mProfileProxy = (MyProfileProxy) contentManager.getContent(ContentManager.Content.MY_PROFILE);
        this.mCurrentDudeUserPayload = currentDudeUserPayload;
        // These sizes are resolved once from the application resources and passed to the request
        // alongside the payload.
        this.mImageSizes = ImageSizesUtils.getUsersImageSizes(luluApplication.getResources());
        this.mRequestHandler = luluApplication.getRequestHandler();
	}

	@Override
	protected CurrentDudeUser doInBackground(LuluActivity... activities) {
		CurrentDudeUser user = null;
		// The try block covers building the request, executing it and caching the result, so a
		// failure at any of those steps leaves user null.
		try {
			// retrieve remote api send object
			final CurrentDudeUserPutRequest req = new CurrentDudeUserPutRequest(
					mCurrentDudeUserPayload, mImageSizes);
			// execute the request (may throw local or remote exception)
            user = mRequestHandler.execRequest(req);

            // save a local copy if received value is not null
            if (user != null) {
                // Caching is skipped on a null response so an earlier stored profile is not
                // replaced with nothing.
                mProfileProxy.putMyProfile(user, BaseUserProfile.Gender.MALE);
            }
        } catch (Exception e) {
            // The error is handled but not rethrown; execution falls through to the preference
            // sync with user still null.
            handleExceptions(e, activities[0]);
        }
        // retrieve the current user from cache and rebuild the preferences
        final CurrentDudeUser cachedUser = mProfileProxy.getMyProfile(CurrentDudeUser.class);
        // After a failed request this reads whatever profile was cached before, so the preferences
        // are rewritten from the last known state.
        if (cachedUser != null) {
            final DudeNotifications existingNotifications = cachedUser.getNotifications();
            if (existingNotifications != null) {
                // write the changes over preferences settings for notifications
                final SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(
                        LuluApplication.get()).edit();
                preferencesEditor.putBoolean("on_reviews", existingNotifications.getReviewsByGirls());
                preferencesEditor.putBoolean("sexed", existingNotifications.getSexedUpdates());
                preferencesEditor.putBoolean("updates_on_stats", existingNotifications.getUpdatesOnStats());
                preferencesEditor.putBoolean("truthbombs", existingNotifications.getTruthbombs());
                preferencesEditor.putBoolean("notifications_chat_dudes", existingNotifications.getChat());
                // synchronously commit the changes
                preferencesEditor.commit();
            }
        }
        // Returns the server response, not the cached copy, so onPostExecute skips tags and
        // tracking for a failed update.
        return user;
	}

	@Override
	protected void onPostExecute(CurrentDudeUser user) {
	    // Urban Airship tags and tracking run only when the request returned a user with
	    // notification settings. A failed update leaves both untouched.
	    if (user != null && user.getNotifications() != null) {
    	    final DudeNotifications notification = user.getNotifications();
    	    // update notifications tags on Urban Airship
    	    UrbanAirshipUtils.updateNotificationTags(notification);
            // track notifications changes
            LuluTrackingEvent.createEvent("Page Actioned")
                .addProperty("Q: Action Type", "Notification Settings")
                .addProperty("Q: New reviews by girls", notification.getReviewsByGirls())
                .addProperty("Q: Stats updates", notification.getUpdatesOnStats())
                .addProperty("Q: Sex Ed updates", notification.getSexedUpdates())
                .addProperty("Q: Truth Bomb updates", notification.getTruthbombs())
                .prepare();
	    }
	}
}
