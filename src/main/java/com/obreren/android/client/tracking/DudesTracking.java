/*
 * Sends the analytics events for the guy-user side of the app: account lifecycle, profile editing,
 * profile summary actions, Sex Ed stories, the score page and notification settings. Lifecycle
 * events go through the inherited empty-event helper. The other methods check that tracking and
 * Mixpanel are enabled, fill a JSONObject and queue a "Page Displayed" or "Page Actioned"
 * LuluTrackingEvent through prepareTrackingEvent, with no flush. Sex Ed events first turn the
 * story's type into a category string.
 */
package com.obreren.android.client.tracking;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.dudes.DudeNotifications;
import com.obreren.android.api.model.stories.Story;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

public class DudesTracking extends LuluTracking {
    
    /**
     * Log tag for the JSONException messages logged by the methods below.
     */
    private static final String TAG = DudesTracking.class.getSimpleName();

    /**
     * Guy specific events representation
     */
    static final String EVENT_GUYS_FIRST_TIME = "Guys: First Time";
    static final String EVENT_GUYS_SELF_REACTIVATION = "Guys: Self reactivation";
    static final String EVENT_GUYS_DEACTIVATION = "Guys: Deactivation";
    static final String ACTION_PROFILE_SUMMARY_PAGE = "Action on Profile Summary Page";
    static final String EVENT_GUYS_PROFILE_SUMMARY = "Guys: Profile Summary";
    static final String E_POINT_PROFILE = "Entry point to Profile";
    static final String NUM_SEX_ED_POLLS_READ = "No. Sex Ed polls read";
    
    /*
     * Pages types
     */
    public static final String PAGE_TYPE_EDIT_PROFILE = "Edit Profile";
    public static final String PAGE_TYPE_SEX_ED = "Sex Ed";
    public static final String PAGE_TYPE_SCORE_EXPLAINED = "Score Explained";

    /**
     * Action types
     */
    public static final String TURN_ONS = "Turn-ons?";
    public static final String TURN_OFFS = "Turn-offs?";
    public static final String ABOUT_ME = "About Me";
    public static final String ADD_PICTURE = "Add photo";
    public static final String PROFILE_PICTURE = "Change Profile Pic";
    public static final String RELATIONSHIP_STATUS = "Lulu Status";
    public static final String ACTION_TYPE_NOTIFICATION_SETTINGS = "Notification Settings";
    
    /*
     * Category: [DL, Checklist, Top Ten, DD Poll Playback]
     */
    public static final String CATEGORY = "Q: Category";
    /**
     * These category values are chosen by trackSexed from the story type.
     */
    public static final String CATEGORY_SEXED_DL = "DL";
    public static final String CATEGORY_SEXED_CHECKLIST = "Checklist";
    public static final String CATEGORY_SEXED_TOP_TEN = "Top Ten";
    public static final String CATEGORY_SEXED_DD_POLL_PB = "DD Poll Playback";

    /*
     * Entry Point
     */
    public static final String ENTRY_POINT = "Q: Entry Point";
    /**
     * These are candidate values for the optional entryPoint argument; the methods store whatever
     * string is passed and don't check it against this list.
     */
    public static final String EP_MAIN_MENU = "Main Menu";
    public static final String EP_PROFILE_STRENGTH = "Profile Strength";
    public static final String EP_HASHCLOUD = "Stats HashCloud viewed";
    


    public static final String EP_SEXED_SEXED = "Sex Ed";
    public static final String EP_SEXED_EXTRENAL_LINK = "External Link";
    public static final String EP_SEXED_DASHBOARD = "Dashboard";
    public static final String EP_SEXED_IN_APP_PUSH = "In App Push Notification";
    public static final String EP_SEXED_NOTIFICATION_CENTER = "Notification Center";

    public static final String MENU = "Menu";
    
    /****** Notification Settings ******/
    public static final String NOTIFICATIONS_SETTINGS_REVIEWS = "Q: New reviews by girls";
    /**
     * Each of these four keys is filled in trackNotificationSettings from one DudeNotifications
     * getter; for example, this key takes getUpdatesOnStats().
     */
    public static final String NOTIFICATIONS_SETTINGS_STATS = "Q: Stats updates";
    public static final String NOTIFICATIONS_SETTINGS_SEXED = "Q: Sex Ed updates";
    public static final String NOTIFICATIONS_SETTINGS_TRUTH_BOMB = "Q: Truth Bomb updates";

    /**
     * Tracks "Guys: Deactivation" event
     */
    public static void trackGuyDeactivation(
            final @Nonnull LuluTrackingTool tracker) {
        // This lifecycle event, and the reactivation and first-time events below, carry no
        // properties and pass false as the helper's third argument.
        trackEmptyEvent(tracker, EVENT_GUYS_DEACTIVATION, false);
    }
    
    /**
     * Tracks "page displayed event for Edit Profile page"
     * 
     * @param tracker
     *            the tracking instance
     * @param entryPoint
     *            optional entry point (dashboard, more, etc.)
     */
    public static void trackGuyEditProfile(
            final @Nonnull LuluTrackingTool tracker,
            final @Nullable String entryPoint) {
        if (tracker.isTrackingEnabled() && tracker.isMixPanelEnabled()) {
            final JSONObject properties = new JSONObject();
            try {
                properties.put("Q: Page Type", PAGE_TYPE_EDIT_PROFILE);
                // org.json's put removes the key when the value is null, so a missing entry point
                // leaves "Q: Entry Point" out of the event rather than sending null.
                properties.put(DudesTracking.ENTRY_POINT, entryPoint);
            }
            catch (JSONException e) {
                LogUtils.logException(TAG, "JSONException event Page Displayed", e);
            }
            // Builds new event
            final LuluTrackingEvent trackingEvent = new LuluTrackingEvent(
                    "Page Displayed", properties);
            // Tracks event
            tracker.prepareTrackingEvent(trackingEvent);
        }
    }
    
    /**
     * Tracks "Guys: Self reactivation" event
     */
    public static void trackGuyReactivation(
            final @Nonnull LuluTrackingTool tracker) {
        trackEmptyEvent(tracker, EVENT_GUYS_SELF_REACTIVATION, false);
    }
    
    
    /**
     * Tracks "Page Actioned" event for the profile summary
     */
    public static void trackGuyProfileSummary(
            final @Nonnull LuluTrackingTool tracker,
            final @Nonnull String actionType) {
        if (tracker.isTrackingEnabled() && tracker.isMixPanelEnabled()) {
            final JSONObject properties = new JSONObject();
            try {
                // The action type is written exactly as given, with no check against the action
                // constants above.
                properties.put("Q: Action Type", actionType);
            }
            catch (JSONException e) {
                LogUtils.logException(TAG, "JSONException event Page Actioned", e);
            }
            // Builds new event
            final LuluTrackingEvent trackingEvent = new LuluTrackingEvent(
                    "Page Actioned", properties);
            // Tracks event
            tracker.prepareTrackingEvent(trackingEvent);
        }
    }
    
    
    /**
     * Tracks "Guys: First Time" event
     */
    public static void trackGuyFirstTime(
            final @Nonnull LuluTrackingTool tracker) {
        trackEmptyEvent(tracker, EVENT_GUYS_FIRST_TIME, false);
    }

    public static void trackSexed(
            final @Nonnull LuluTrackingTool tracker, 
            final @Nonnull Story story, 
            final @Nullable String entryPoint) {
        
        // The category is worked out before the enabled check, so the story's type is read even
        // when tracking is off.
        final Story.StoryType type = story.getStoryType();
        final String category;
        switch(type) {
        case DEAR_LULU:
            category = CATEGORY_SEXED_DL;
            break;
        case TOP_LIST:
            // A top list is reported as "Checklist" when its items are bullets, and as "Top Ten"
            // otherwise.
            category = story.areItemBullets() ?
                    CATEGORY_SEXED_CHECKLIST : CATEGORY_SEXED_TOP_TEN;
            break;
        case SEX_ED:
            category = CATEGORY_SEXED_DD_POLL_PB;
            break;
        // Any other story type gets a null category, which leaves "Q: Category" out of the
        // properties.
        default:
            category = null;
        }
        if (tracker.isTrackingEnabled() && tracker.isMixPanelEnabled()) {
            final JSONObject properties = new JSONObject();
            try {
                properties.put("Q: Page Type", PAGE_TYPE_SEX_ED);
                properties.put(CATEGORY, category);
                // A null entry point likewise drops the key, so a DEAR_LULU story with no entry
                // point sends only the page type and "Q: Category": "DL".
                properties.put(ENTRY_POINT, entryPoint);
            }
            catch (JSONException e) {
                LogUtils.logException(TAG, "JSONException event Page Displayed", e);
            }
            // Builds new event
            final LuluTrackingEvent trackingEvent = new LuluTrackingEvent(
                    "Page Displayed", properties);
            // Tracks event
            tracker.prepareTrackingEvent(trackingEvent);
        }
    }

    /**
     * Tracks "page displayed" event for score explained page
     * 
     * @param tracker
     *            the tracking instance
     */
    public static void trackScoreExplained(
            final @Nonnull LuluTrackingTool tracker) {
        if (tracker.isTrackingEnabled() && tracker.isMixPanelEnabled()) {
            final JSONObject properties = new JSONObject();
            try {
                // The page type is the only property this event carries.
                properties.put("Q: Page Type", PAGE_TYPE_SCORE_EXPLAINED);
            }
            catch (JSONException e) {
                LogUtils.logException(TAG, "JSONException event Page Displayed", e);
            }
            // Builds new event
            final LuluTrackingEvent trackingEvent = new LuluTrackingEvent(
                    "Page Displayed", properties);
            // Tracks event
            tracker.prepareTrackingEvent(trackingEvent);
        }
    }

    /**
     * Tracks {@link #ACTION_TYPE_NOTIFICATION_SETTINGS} event
     */
    public static void trackNotificationSettings(
            @Nonnull final LuluTrackingTool tracker,
            @Nonnull final DudeNotifications notifications) {
        if (tracker.isTrackingEnabled() && tracker.isMixPanelEnabled()) {
            final JSONObject properties = new JSONObject();
            try {
                properties.put("Q: Action Type", ACTION_TYPE_NOTIFICATION_SETTINGS);
                // Each getter's value is stored as returned; if a getter returns null, the put
                // leaves that key out.
                properties.put(NOTIFICATIONS_SETTINGS_REVIEWS, notifications.getReviewsByGirls());
                properties.put(NOTIFICATIONS_SETTINGS_STATS, notifications.getUpdatesOnStats());
                properties.put(NOTIFICATIONS_SETTINGS_SEXED, notifications.getSexedUpdates());
                properties.put(NOTIFICATIONS_SETTINGS_TRUTH_BOMB, notifications.getTruthbombs());
                // Builds new event
                final LuluTrackingEvent trackingEvent = new LuluTrackingEvent(
                        "Page Actioned", properties);
                // Tracks event
                tracker.prepareTrackingEvent(trackingEvent);
            }
            catch (JSONException e) {
                // The event is built inside the try block, so a failed put means no settings event
                // is queued at all.
                LogUtils.logException(TAG, "JSONException for Page Actioned", e);
            }
        }
    }
}
