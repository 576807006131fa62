/*
 * Builds notification center analytics events from ActivityFeedItem data and queues them on a
 * LuluTrackingTool. The two public per-item methods differ only in the action-type string they
 * pass to one private builder. That builder records the item's id, URI, code, list index, a GMT
 * timestamp and a derived state. The display method summarises a whole list of items as read, new
 * and actioned counts. Each method returns without doing anything unless tracking and MixPanel are
 * both enabled on the tool.
 */
package com.obreren.android.client.tracking;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.activityfeed.ActivityFeedItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationCenterTracking extends LuluTracking {

    private static final String TAG = NotificationCenterTracking.class.getSimpleName();

    public static final String EVENT_NOTIFICATION_CENTER_ITEM_ACTIONED = "Notification Center: Item Actioned";
    public static final String EVENT_NOTIFICATION_CENTER_ITEM_ADDED    = "Notification Center: Item Added";

    public static final String PA_NOTIFICATION_ITEM_ADDED    = "Notification Item Added";
    public static final String PA_NOTIFICATION_ITEM_ACTIONED = "Notification Item Actioned";

    public static final String PT_NOTIFICATION_CENTER = "Notification Center";

    public static final String STATE = "Q: State";
    public static final String ACTIONED = "actioned";
    public static final String READ = "read";
    public static final String NEW = "new";
    public static final String BADGE_COUNT = "Q: Badge count";
    public static final String ITEM_COUNT = "Q: Item count";
    public static final String READ_COUNT = "Q: Read count";
    public static final String ACTIONED_COUNT = "Q: Actioned count";
    public static final String ITEM_ID = "Q: Item ID";
    public static final String URI = "Q: URI";
    public static final String CODE = "Q: Code";
    public static final String INDEX = "Q: Index";
    public static final String TIMESTAMP = "Q: Timestamp";

    /**
     * Tracking of single notification item, when added to notification center
     * 
     * @param trackingTool
     * @param item
     * @param index
     */
    public static void trackNotificationCenterItemAdded(@Nonnull final LuluTrackingTool trackingTool,
            @Nonnull final ActivityFeedItem item,
            final int index) {

        // The item-added case is told apart from the actioned case only by the action-type
        // property; both are sent under the generic page-actioned event name.
        trackActivityFeedItemInformation(trackingTool, item, index, PA_NOTIFICATION_ITEM_ADDED);
    }

    /**
     * Tracking of single notification item, when its view is tapped and the
     * referred item (or the alert message) is opened.
     * 
     * @param trackingTool
     * @param item
     * @param index
     */
    public static void trackNotificationCenterItemActioned(@Nonnull final LuluTrackingTool trackingTool,
            @Nonnull final ActivityFeedItem item,
            final int index) {

        trackActivityFeedItemInformation(trackingTool, item, index, PA_NOTIFICATION_ITEM_ACTIONED);
    }

    /**
     * Tracking of activity feed item, with subtype added or actioned.
     * 
     * @param trackingTool
     * @param item
     * @param index
     * @param actionType
     *            : one of "Notification Item Added" or "Notification Item
     *            Actioned"
     */
    private static void trackActivityFeedItemInformation(@Nonnull final LuluTrackingTool trackingTool,
            @Nonnull final ActivityFeedItem item,
            final int index,
            @Nonnull final String actionType) {

        // Properties are put one by one, so a JSONException leaves those put so far. Because the
        // event is built after the try block, it is still queued with that partial set.
        if (trackingTool.isTrackingEnabled() && trackingTool.isMixPanelEnabled()) {
            JSONObject properties = new JSONObject();

            try {
                properties.put(ITEM_ID, item.getId());
                properties.put(URI, item.getUri());
                properties.put(CODE, item.getCode());
                properties.put(INDEX, index);

                // A new formatter is made on each call and set to GMT, so the timestamp does not
                // depend on the device zone. The pattern gives second precision and has no zone
                // suffix.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                formatter.setTimeZone(TimeZone.getTimeZone("gmt"));
                String time = formatter.format(new Date());
                properties.put(TIMESTAMP, time);

                // Actioned takes precedence over read. An item that is actioned and read reports
                // "actioned", one that is read but not actioned reports "read", and an unread,
                // unactioned item reports "new".
                properties.put(STATE, item.isActioned() ? ACTIONED : item.isRead() ? READ : NEW);

                properties.put(PROPERTY_ACTION_TYPE, actionType);
            }
            catch (JSONException e) {
                LogUtils.logException(TAG, "JSONException event " + EVENT_PAGE_ACTIONED, e);
            }
            LuluTrackingEvent trackingEvent = new LuluTrackingEvent(EVENT_PAGE_ACTIONED, properties);
            trackingTool.prepareTrackingEvent(trackingEvent);
        }
    }

    /**
     * Tracking of notification center displayed
     * 
     * @param trackingTool
     * @param activityFeedItems
     */
    public static void trackNotificationCenterDisplayed(@Nonnull final LuluTrackingTool trackingTool,
            @Nonnull final List<ActivityFeedItem> activityFeedItems) {

        // Unlike the per-item builder, this method builds and queues the event inside the try
        // block, so a JSONException means no event is queued, and only the log entry remains.
        if (trackingTool.isTrackingEnabled() && trackingTool.isMixPanelEnabled()) {
            JSONObject properties = new JSONObject();

            try {
                // Add page tag
                properties.put(PROPERTY_PAGE_TYPE, PT_NOTIFICATION_CENTER);

                // Compute numbers
                int numRead = 0;
                int numActioned = 0;
                int numNew = 0;
                // The actioned count is kept separately from the read/new split, so read plus new
                // always equals the list size. Example with three items (read and actioned, read
                // only, unread): actioned 1, read 2, new 1, item count 3. An empty list gives all
                // zeros.
                for (ActivityFeedItem item : activityFeedItems) {
                    if (item.isActioned()) {
                        numActioned++;
                    }
                    if (item.isRead()) {
                        numRead++;
                    } else {
                        numNew++;
                    }
                }

                properties.put(ITEM_COUNT, activityFeedItems.size());
                // The badge count is the number of unread items, the same value as the new count.
                properties.put(BADGE_COUNT, numNew);
                properties.put(READ_COUNT, numRead);
                properties.put(ACTIONED_COUNT, numActioned);

                LuluTrackingEvent trackingEvent = new LuluTrackingEvent(EVENT_PAGE_DISPLAYED, properties);
                trackingTool.prepareTrackingEvent(trackingEvent);
            }
            catch (JSONException e) {
                LogUtils.logException(TAG, "JSONException event " + EVENT_PAGE_DISPLAYED, e);
            }
        }

    }
}
