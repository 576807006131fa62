/*
 * Sends the login and onboarding analytics events to Mixpanel through a LuluTrackingTool. Each
 * static method returns at once unless the tool reports that tracking and Mixpanel are both
 * enabled. It then fills a JSONObject with property key/value pairs, wraps it in a
 * LuluTrackingEvent under an event name, and hands the event to prepareTrackingEvent. Only the
 * login and launch events are followed by an immediate mixpanelFlush. The class keeps no state
 * apart from its constants.
 */
package com.obreren.android.client.tracking;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.user.BaseUserProfile;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All Mixpanel analytics for the access flow and 
 * other generic tracking events
 */
public class AccessTracking extends LuluTracking {

    /**
     * Log tag used when putting a property throws a JSONException.
     */
    private static final String TAG = AccessTracking.class.getSimpleName();

    /*
     * Events name
     */
    static final String EVENT_FB_PERMISSIONS = "FB permissions";
    /**
     * Used both as the tracked event name and inside the log message when building its properties
     * fails.
     */
    static final String EVENT_LOGIN = "Login status";

    /*
     * Properties name
     */
    static final String PROPERTY_FIRST_INSTALLATION = "Q: First Installation";
    static final String PROPERTY_GRANTED = "Q: Granted";
    static final String PROPERTY_SCREEN_NUMBER = "Q: Screen Number";
    /**
     * In trackLogin, STATUS always holds SUCCESSFUL or ERROR, while GENDER is only written on the
     * successful path.
     */
    static final String STATUS = "Status";
    static final String GENDER = "Gender";
    
    /*
     * Property values
     */
    static final String PAGE_TYPE_LAUNCH = "Launch";
    static final String ACTION_TYPE_CONNECT_WITH_FB = "Connect with Facebook";
    static final String PAGE_TYPE_INTRO_SCREEN = "Intro Screen";
    static final String PERMISSION_TYPE_FB = "Facebook";
    static final String SUCCESSFUL = "Successful";
    static final String ERROR = "Error";
    static final String MALE = "Male";
    static final String FEMALE = "Female";

    /**
     * Tracks "FB permissions" event
     */
    public static void trackFBPermissions(@Nonnull final LuluTrackingTool tracker) {
        // Sends an event with no properties through the inherited helper. This call passes true as
        // the third argument, whereas the empty events in CommonTracking and DudesTracking pass
        // false.
        trackEmptyEvent(tracker, EVENT_FB_PERMISSIONS, true);
    }

    /**
     * Tracks the "Login status" event
     */
    public static void trackLogin(@Nonnull final LuluTrackingTool tracker, 
            final boolean isError, final BaseUserProfile.Gender userGender) {
        // Both flags must be on; otherwise nothing is built, queued or flushed.
        if (tracker.isTrackingEnabled() && tracker.isMixPanelEnabled()) {
            final JSONObject properties = new JSONObject();
            try {
                // A failed login records only the status and never the gender, even when one is
                // supplied.
                if (isError) {
                    properties.put(STATUS, ERROR);
                } else {
                    properties.put(STATUS, SUCCESSFUL);
                    // A null gender leaves the Gender key out. The switch has no default, so any
                    // Gender value other than MALE or FEMALE also adds nothing. For example, a
                    // success with FEMALE produces {"Status":"Successful","Gender":"Female"}.
                    if (userGender != null) {
                        switch (userGender) {
                        case MALE:
                           properties.put(GENDER, MALE);
                           break;
                        case FEMALE:
                            properties.put(GENDER, FEMALE);
                            break;
                        }
                    }
                }
            }
            catch (JSONException e) {
                // The exception is only logged, so the event below is still sent with whatever
                // keys were put before the failure.
                LogUtils.logException(TAG, "JSONException event "+EVENT_LOGIN, e);
            }
            // Builds new event
            final LuluTrackingEvent trackingEvent = new LuluTrackingEvent(EVENT_LOGIN, properties);
            // Tracks event
            tracker.prepareTrackingEvent(trackingEvent);
            // Flushes right after queuing, so this event is not left waiting in the tracker's
            // queue; trackLogin and trackLaunch are the only methods here that do this.
            tracker.mixpanelFlush();
        }
    }
    
    /**
     * Sends "Page Displayed" with page type Launch and the first-installation flag. The same event
     * name is used for intro screens, so the "Q: Page Type" value is what tells the two apart.
     * Like trackLogin, it flushes after queuing.
     */
    public static void trackLaunch(@Nonnull final LuluTrackingTool tracker, 
            final boolean isFirstInstallation) {
        if (tracker.isTrackingEnabled() && tracker.isMixPanelEnabled()) {
            final JSONObject properties = new JSONObject();
            try {
                properties.put(PROPERTY_FIRST_INSTALLATION, isFirstInstallation);
                properties.put("Q: Page Type", PAGE_TYPE_LAUNCH);
            }
            catch (JSONException e) {
                LogUtils.logException(TAG, "JSONException event Page Displayed", e);
            }
            // Builds new event
            final LuluTrackingEvent trackingEvent = new LuluTrackingEvent("Page Displayed", properties);
            // Tracks event
            tracker.prepareTrackingEvent(trackingEvent);
            tracker.mixpanelFlush();
        }
    }
    
    /**
     * Records the Facebook connect action as a "Page Actioned" event. There is no flush here, so
     * when the event is sent is left to the tracker.
     */
    public static void trackConnectWithFacebook(@Nonnull final LuluTrackingTool tracker) {
        if (tracker.isTrackingEnabled() && tracker.isMixPanelEnabled()) {
            final JSONObject properties = new JSONObject();
            try {
                properties.put("Q: Action Type", ACTION_TYPE_CONNECT_WITH_FB);
            }
            catch (JSONException e) {
                LogUtils.logException(TAG, "JSONException event Page Actioned", e);
            }
            // Builds new event
            final LuluTrackingEvent trackingEvent = new LuluTrackingEvent("Page Actioned", properties);
            // Tracks event
            tracker.prepareTrackingEvent(trackingEvent);
        }
    }
    
    /**
     * Sends "Permissions Displayed" with the permission type fixed to Facebook and the caller's
     * granted flag stored as a boolean.
     */
    public static void trackFBPermissionsDisplayed(@Nonnull final LuluTrackingTool tracker, 
            final boolean isPermissionAccepted) {
        if (tracker.isTrackingEnabled() && tracker.isMixPanelEnabled()) {
            final JSONObject properties = new JSONObject();
            try {
                properties.put("Q: Permission Type", PERMISSION_TYPE_FB);
                properties.put(PROPERTY_GRANTED, isPermissionAccepted);
            }
            catch (JSONException e) {
                LogUtils.logException(TAG, "JSONException event Permissions Displayed", e);
            }
            // Builds new event
            final LuluTrackingEvent trackingEvent = new LuluTrackingEvent("Permissions Displayed", properties);
            // Tracks event
            tracker.prepareTrackingEvent(trackingEvent);
        }
    }
    
    /**
     * Stores the screen number as an int exactly as given; there is no range check, so 0 or a
     * negative number is sent unchanged.
     */
    public static void trackIntroScreenDisplayed(@Nonnull final LuluTrackingTool tracker, 
            final int introScreenNumber) {
        if (tracker.isTrackingEnabled() && tracker.isMixPanelEnabled()) {
            final JSONObject properties = new JSONObject();
            try {
                properties.put("Q: Page Type", PAGE_TYPE_INTRO_SCREEN);
                properties.put(PROPERTY_SCREEN_NUMBER, introScreenNumber);
            }
            catch (JSONException e) {
                LogUtils.logException(TAG, "JSONException event Page Displayed", e);
            }
            // Builds new event
            final LuluTrackingEvent trackingEvent = new LuluTrackingEvent("Page Displayed", properties);
            // Tracks event
            tracker.prepareTrackingEvent(trackingEvent);
        }
        
    }

    /**
     * Passes null rather than an empty JSONObject, so this event carries no property object at
     * all. Everything the event needs must go through LuluTrackingEvent.
     */
    public static void trackRegistrationComplete(
            final @Nonnull LuluTrackingTool tracker) {
        if (tracker.isTrackingEnabled() && tracker.isMixPanelEnabled()) {
            // Builds new event
            final LuluTrackingEvent trackingEvent = new LuluTrackingEvent(
                    "Registration Complete", null);
            // Tracks event
            tracker.prepareTrackingEvent(trackingEvent);
        }
    }

}
