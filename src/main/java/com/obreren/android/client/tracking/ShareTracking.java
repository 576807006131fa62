/*
 * Records a share action as an analytics event on a LuluTrackingTool. The public method passes its
 * arguments, with the fixed share-sent event name, to a private builder. That builder turns the
 * share kind, transport type and entry point into their tracking names and adds the number of
 * people. The nested enum maps each entry point to a display name used as a property value. It can
 * also resolve a few entry points from short lowercase strings.
 */
package com.obreren.android.client.tracking;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.share.ShareItem;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareTracking extends LuluTracking {

    private static final String TAG = ShareTracking.class.getSimpleName();

    /**
     * These keys are package-private, so only classes in this package can refer to them.
     */
    static final String EVENT_SHARE_SENT                = "Share sent";
    static final String NUM_PEOPLE_SELECTED             = "No. People selected";
    static final String TYPE_OF_SHARE                   = "Type of share";
    static final String ENTRY_POINT                     = "Entry point";

    /**
     * @param numPeople
     *            number of people we shared with
     * @param trackingTool
     * @param shareKind
     *            the type of content that we share
     * @param transportType
     *            the vector of transmission that we use (email, sms, FB, etc)
     * @param entryPoint
     *            A place inside the app you are accessing the share
     *            functionality to. Examples:
     *            {@link ShareEntryPoint#PUSH_NOTIFICATION} for a push
     *            notification about a dear lulu answer,
     *            {@link ShareEntryPoint#DASHBOARD_BUTTON} for chaining to the
     *            share dialog from the dashboard
     */
    public static void trackShareSent(
            final int numPeople,
            @Nonnull final LuluTrackingTool trackingTool,
            @Nonnull final ShareItem.ShareKind shareKind,
            @Nonnull final ShareItem.TransportType transportType,
            @Nonnull final ShareEntryPoint entryPoint) {
        trackShareEvent(numPeople, trackingTool, shareKind,
                transportType, entryPoint, EVENT_SHARE_SENT);
    }

    private static void trackShareEvent(
            final int numPeople,
            @Nonnull final LuluTrackingTool trackingTool,
            @Nonnull final ShareItem.ShareKind shareKind,
            @Nonnull final ShareItem.TransportType transportType,
            @Nonnull final ShareEntryPoint entryPoint,
            final String eventName) {
        // Nothing is built or queued unless tracking and MixPanel are both enabled on the tool.
        if (trackingTool.isTrackingEnabled() && trackingTool.isMixPanelEnabled()) {
            JSONObject properties = new JSONObject();

            try {
                // The people count is stored as given; zero or negative values are not checked.
                properties.put(NUM_PEOPLE_SELECTED, numPeople);
                properties.put(TYPE_OF_SHARE, shareKind.getTrackingName());
                properties.put(DELIVERY_METHOD, transportType.getTrackingName());
                properties.put(ENTRY_POINT, entryPoint.getTrackingName());
            }
            catch (JSONException e) {
                LogUtils.logException(TAG, "JSONException event " + eventName, e);
            }
            // This is outside the try block, so after a JSONException the event is still queued
            // with the properties put before the failure.
            LuluTrackingEvent trackingEvent = new LuluTrackingEvent(eventName, properties);
            trackingTool.prepareTrackingEvent(trackingEvent);
        }
    }

    /**
     * Each constant carries the display string that goes into the entry-point property; the
     * constant names themselves are never sent.
     */
    public enum ShareEntryPoint {
        MENU("Main menu"),
        ABOUT("About"),
        PUSH_NOTIFICATION("Push notification"),
        DASHBOARD_BUTTON("Dashboard button"),
        PROMOTIONAL_CARD("Promotional card"),
        DEAR_DUDE("Share: Dear Dude"),
        SEX_ED("Share: SexEd"),
        TOP_LIST("Share: Toplist"),
        DEAR_LULU("Share: Dear Lulu"),
        DEAR_LULU_POLL("Share: Dear Lulu Poll"),
        GUY_PROFILE("Share: Guy Profile"),
        REVIEW("Share: Review"),
        EXTERNAL("External"),
        FACEBOOK("Facebook"),
        STATS2("Dudes: Stats2"),
        STATS4("Dudes: Stats4"),
        ASK_FOR_THE_DIRT("Share: Ask for the dirt");

        private final String mTrackingName;

        private ShareEntryPoint(String trackingName) {
            this.mTrackingName = trackingName;
        }

        public String getTrackingName() {
            return mTrackingName;
        }

        /**
         * Matching is exact and case-sensitive, and it covers only five entry points. For example,
         * "dearlulu-poll" gives DEAR_LULU_POLL, while "DearDude", any other string, or null gives
         * null. Constants such as MENU cannot be reached through this method.
         */
        public static ShareEntryPoint forValue(String value) {
            ShareEntryPoint entryPoint = null;
            if (value != null) {
                if (value.equals("deardude")) {
                    entryPoint = ShareEntryPoint.DEAR_DUDE;
                } else if (value.equals("sexed")) {
                    entryPoint = ShareEntryPoint.SEX_ED;
                } else if (value.equals("toplist")) {
                    entryPoint = ShareEntryPoint.TOP_LIST;
                } else if (value.equals("dearlulu")) {
                    entryPoint = ShareEntryPoint.DEAR_LULU;
                } else if (value.equals("dearlulu-poll")) {
                    entryPoint = ShareEntryPoint.DEAR_LULU_POLL;
                }
            }

            return entryPoint;
        }
    }
}
