/*
 * Sends generic analytics events that don't belong to one user flow: the main menu, the dashboard
 * page view and push-notification taps. Each method checks that tracking and Mixpanel are enabled
 * on the given LuluTrackingTool. It then builds JSON properties and queues a LuluTrackingEvent
 * through prepareTrackingEvent, without flushing.
 */
package com.obreren.android.client.tracking;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonTracking extends LuluTracking {
    
    private static final String TAG = CommonTracking.class.getSimpleName();
    
    /**
     * These values are public, so other classes can build events with the same keys and values.
     */
    public static final String PAGE_TYPE_DASHBOARD = "Dashboard";
    
    static final String EVENT_MAIN_MENU_DISPLAYED = "Main Menu Displayed";
    
    public static final String PROPERTY_EXISTING_USER = "Q: Existing User";
    
    public static final String PROPERTY_CODE = "Code";

    public static final String PROPERTY_IN_APP = "In App";

    /**
     * Tracks {@link #EVENT_MAIN_MENU_DISPLAYED} event
     */
    public static void trackMainMenuDisplayed(@Nonnull final LuluTrackingTool tracker) {
        // Sends an event with no properties, passing false as the helper's third argument.
        trackEmptyEvent(tracker, EVENT_MAIN_MENU_DISPLAYED, false);
    }

    /**
     * Tracks "Page Displayed" event for Dashboard view
     */
    public static void trackDashboard(@Nonnull final LuluTrackingTool tracker,
            final boolean isFirstLogin) {
        if (tracker.isTrackingEnabled() && tracker.isMixPanelEnabled()) {
            final JSONObject properties = new JSONObject();
            try {
                properties.put("Q: Page Type", PAGE_TYPE_DASHBOARD);
                // The flag is inverted: a first login (true) is reported as "Q: Existing User":
                // false.
                properties.put(PROPERTY_EXISTING_USER, !isFirstLogin);
            }
            catch (JSONException e) {
                // Only logged; the dashboard event is still queued with any properties put before
                // the failure.
                LogUtils.logException(TAG, "JSONException event Page Displayed", e);
            }
            // Builds new event
            final LuluTrackingEvent trackingEvent = new LuluTrackingEvent("Page Displayed", properties);
            // Tracks event
            tracker.prepareTrackingEvent(trackingEvent);
        }
    }

    /**
     * Tracks the "Push notification actioned" event
     * 
     * @param tracker
     *      the tracking instance
     * @param code
     *      the notification code
     * @param isInApp
     *      whether the notification was shown in app
     */
    public static void trackPushNotificationActioned(
            final @Nonnull LuluTrackingTool tracker,
            final @Nonnull String code,
            final boolean isInApp) {
        // The event is built and queued inside the try block. If either put throws, nothing is
        // sent, unlike trackDashboard, which still sends partial properties.
        if (tracker.isTrackingEnabled() && tracker.isMixPanelEnabled()) {
            final JSONObject properties = new JSONObject();
            try {
                properties.put(PROPERTY_CODE, code);
                properties.put(PROPERTY_IN_APP, isInApp);
                // Builds new event
                final LuluTrackingEvent trackingEvent = new LuluTrackingEvent(
                        "Push notification actioned", properties);
                // Tracks event
                tracker.prepareTrackingEvent(trackingEvent);
                // Writes every queued push event to the Android debug log under the "TRACKING"
                // tag, in addition to queuing it.
                Log.d("TRACKING", trackingEvent.toString());
            }
            catch (JSONException e) {
                LogUtils.logException(TAG, "JSONException for Push notification actioned", e);
            }
        }
    }

}
