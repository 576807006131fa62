/*
 * Shared base for the tracking helpers: it holds the event names and property keys used across its
 * subclasses. It also has one helper that queues an event with no properties through a
 * LuluTrackingTool and can flush it straight away.
 */
package com.obreren.android.client.tracking;

import javax.annotation.Nonnull;

public abstract class LuluTracking {

    public static final String EVENT_PAGE_DISPLAYED       = "Page Displayed";
    public static final String EVENT_PAGE_ACTIONED      = "Page Actioned";
    public static final String EVENT_REGISTRATION_COMPLETE = "Registration Complete";
    public static final String EVENT_PUSH_NOTIFICATION_ACTIONED = "Push notification actioned";
    public static final String EVENT_PERMISSIONS_DISPLAYED = "Permissions Displayed";
    
    protected static final String PROPERTY_PERMISSION_TYPE = "Q: Permission Type";
    protected static final String PROPERTY_ACTION_TYPE     = "Q: Action Type";
    protected static final String PROPERTY_PAGE_TYPE       = "Q: Page Type";
    public static final String DELIVERY_METHOD         = "Delivery method";
    

    protected static final String UNKNOWN = "Unknown";

    protected static void trackEmptyEvent(
            @Nonnull final LuluTrackingTool trackingTool,
            @Nonnull final String eventName,
            final boolean flush) {
        // Both checks must pass, or nothing is built or queued and the flush is skipped too. The
        // event is created with null properties, so it carries only its name.
        if (trackingTool.isTrackingEnabled() && trackingTool.isMixPanelEnabled()) {
            LuluTrackingEvent trackingEvent = new LuluTrackingEvent(eventName, null);
            trackingTool.prepareTrackingEvent(trackingEvent);
            if (flush) {
                trackingTool.mixpanelFlush();
            }
        }
    }
}
