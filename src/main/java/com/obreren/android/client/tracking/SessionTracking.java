/*
 * Builds the end-of-session analytics event from the SessionStats held by a LuluTrackingTool, in
 * two variants for the two user kinds. Each variant computes the session duration and formatted
 * opening and closing times, adds the push-notification flag, and then adds counters or flags from
 * the matching stats subclass. Each variant then queues the event and forces a flush right away.
 * Neither checks the tool's enabled flags, so an event is queued and flushed whenever one is
 * called.
 */
package com.obreren.android.client.tracking;

import com.github.obreren.droid_utils.logging.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionTracking extends LuluTracking {

    protected static final String TAG = SessionTracking.class.getSimpleName();

    protected static final String EVENT_USER_SESSION              = "User Session";
    protected static final String SESSION_CLOSING_TIME_STAMP      = "Closing Time Stamp";
    protected static final String SESSION_OPENING_TIME_STAMP      = "Opening Time Stamp";
    protected static final String SESSION_DURATION                = "Duration";
    protected static final String SESSION_NUM_DEAR_DUDE_POLLS_COMPLETED = "No. Dear Dude Polls completed";
    protected static final String SESSION_NUM_GUYS_REVIEWED       = "No. Guys Reviewed";
    protected static final String SESSION_NUM_GUYS_FAVOURITED     = "No. Guys Favourited";
    protected static final String SESSION_NUM_GUY_PROFILES_VIEWED = "No. Profiles viewed";
    protected static final String SESSION_NUM_REVIEWS_VIEWED      = "No. Reviews viewed";
    protected static final String SESSION_NUM_DEAR_DUDE_ANSWERS_READ = "No. Dear Dude Answers read";
    protected static final String NOTIFICATION_CODE               = "Notification Code";
    protected static final String FAVOURITE_A_PROFILE             = "Favourite a Profile";
    protected static final String PUSH_NOTIFICATION               = "Push Notification";
    protected static final String FILTER_BUTTON_CLICKED           = "Filter Button Clicked";

    /**
     * When the tool has no session stats, the event is still queued and flushed, but with an empty
     * property set.
     */
    public static void trackGirlUserSessionEvent(@Nonnull final LuluTrackingTool trackingTool) {
        SessionStats sessionStats = trackingTool.getSessionStats();

        JSONObject properties = new JSONObject();

        if (sessionStats != null) {
            try {
                Date now = new Date();
                long closingTimeStamp = now.getTime();
                // Both timestamps are in milliseconds, and integer division truncates the result
                // to whole seconds. For example, a 90,500 ms gap gives 90. An opening time later
                // than now gives a negative duration.
                long duration = (closingTimeStamp - sessionStats.getOpeningTimeStamp()) / 1000;
                properties.put(SESSION_DURATION, duration);
                // No time zone is set on this formatter, so both times are written in the device's
                // default zone. This differs from the GMT timestamps used for notification items.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK);
                String openingTimeStamp = formatter.format(new Date(sessionStats.getOpeningTimeStamp()));
                String closingTimeStampString = formatter.format(new Date(closingTimeStamp));
                properties.put(SESSION_OPENING_TIME_STAMP, openingTimeStamp);
                properties.put(SESSION_CLOSING_TIME_STAMP, closingTimeStampString);
                properties.put(PUSH_NOTIFICATION, sessionStats.hasReceivedPushNotification());
                // In this variant the notification code is always the fixed unknown marker. The
                // other variant leaves this key out.
                properties.put(NOTIFICATION_CODE, UNKNOWN);

                // If the stats object is a different subclass, only the common properties above
                // are sent.
                if (sessionStats instanceof GirlSessionStats) {

                    properties.put(SESSION_NUM_GUYS_FAVOURITED, ((GirlSessionStats) sessionStats).getNumGuysFavorited());
                    // The flag is derived from the favourite count: 0 gives false, and any
                    // positive count such as 2 gives true.
                    properties.put(FAVOURITE_A_PROFILE, ((GirlSessionStats) sessionStats).getNumGuysFavorited() > 0);
                    properties.put(SESSION_NUM_DEAR_DUDE_ANSWERS_READ, ((GirlSessionStats) sessionStats).getNumDearDudeAnswersRead());
                    properties.put(SESSION_NUM_GUYS_REVIEWED, ((GirlSessionStats) sessionStats).getNumGuysReviewed());
                    properties.put(SESSION_NUM_GUY_PROFILES_VIEWED, ((GirlSessionStats) sessionStats).getNumGuyProfilesViewed());
                    properties.put(SESSION_NUM_REVIEWS_VIEWED, ((GirlSessionStats) sessionStats).getNumSingleReviewPagesViewed());
                    properties.put(SESSION_NUM_DEAR_DUDE_POLLS_COMPLETED, ((GirlSessionStats) sessionStats).getNumDearDudePollsCompleted());
                    properties.put(FILTER_BUTTON_CLICKED, ((GirlSessionStats) sessionStats).getHasClickedFilterButton());
                }
            }
            catch (JSONException e) {
                LogUtils.logException(TAG, "JSONException event " + EVENT_USER_SESSION, e);
            }
        }
        // This is outside the try block, so after a JSONException the properties put before the
        // failure are still queued.
        LuluTrackingEvent trackingEvent = new LuluTrackingEvent(EVENT_USER_SESSION, properties);
        trackingTool.prepareTrackingEvent(trackingEvent);
        // The flush follows straight after queueing, so the session event is pushed out at once
        // and does not wait for a later batch.
        trackingTool.mixpanelFlush();
    }

    /**
     * Same flow as the other variant, but without the notification code key, and with flags taken
     * from DudeSessionStats.
     */
    public static void trackDudeUserSessionEvent(@Nonnull final LuluTrackingTool trackingTool) {
        SessionStats sessionStats = trackingTool.getSessionStats();

        JSONObject properties = new JSONObject();

        if (sessionStats != null) {
            try {
                Date now = new Date();
                long closingTimeStamp = now.getTime();
                long duration = (closingTimeStamp - sessionStats.getOpeningTimeStamp()) / 1000;
                properties.put(SESSION_DURATION, duration);
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.UK);
                String openingTimeStamp = formatter.format(new Date(sessionStats.getOpeningTimeStamp()));
                String closingTimeStampString = formatter.format(new Date(closingTimeStamp));
                properties.put(SESSION_OPENING_TIME_STAMP, openingTimeStamp);
                properties.put(SESSION_CLOSING_TIME_STAMP, closingTimeStampString);
                properties.put(PUSH_NOTIFICATION, sessionStats.hasReceivedPushNotification());

                // These four keys are written as string literals rather than class constants.
                if (sessionStats instanceof DudeSessionStats) {

                    properties.put("Q: Stats Score Viewed", ((DudeSessionStats) sessionStats).hasScoreViewed());
                    properties.put("Q: Stats Skills Viewed", ((DudeSessionStats) sessionStats).hasSkillsViewed());
                    properties.put("Q: Stats Hashcloud Viewed", ((DudeSessionStats) sessionStats).hasHashCloudViewed());
                    properties.put("Q: Tweets Scrolled", ((DudeSessionStats) sessionStats).hasScrolledTweets());
                }
            }
            catch (JSONException e) {
                LogUtils.logException(TAG, "JSONException event " + EVENT_USER_SESSION, e);
            }
        }
        LuluTrackingEvent trackingEvent = new LuluTrackingEvent(EVENT_USER_SESSION, properties);
        trackingTool.prepareTrackingEvent(trackingEvent);
        trackingTool.mixpanelFlush();
    }
}
