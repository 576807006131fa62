package com.obreren.android.client.tracking;

import com.obreren.android.LuluApplication;

import javax.annotation.concurrent.NotThreadSafe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lulu tracking object representing a single tracking event.
 * Each such event can be put with name and properties (key, value pairs).
 */
@NotThreadSafe
public class LuluTrackingEvent {
    
    private static final String TAG = "LuluTrackingEvent";

    /**
     * The caller's object is held by reference, not copied, so changes made to it elsewhere show
     * up in this event.
     */
    private final JSONObject mProperties;
    private final String mName;

    /**
     * Create a new Lulu tracking event. The given properties object must not
     * be null.
     * 
     * @param name
     *            the name of the event
     * @param properties
     *            the initial properties object (must not be null)
     */
    public LuluTrackingEvent(String name, JSONObject properties) {
        mProperties = properties;
        mName = name;
    }
    
    /**
     * Get the property JSONObject which this event holds.
     * 
     * @return the JSON object with all the properties
     */
    public JSONObject getProperties() {
        // Returns the live object, so changes made through it alter the event itself.
        return mProperties;
    }

    /**
     * Add a new property with its value to this event object.
     * To allow the easy sequential upload of several properties, we return
     * this object (so the calls can be queued like this:
     * <pre>
     *     LuluTrackingEvent event = LuluTrackingEvent.createEvent("");
     *     event.addProperty("a", "va").addProperty("b", 1)
     *         .addProperty("c", 3);
     * </pre>
     * 
     * @param propertyName
     *            the name of the new property
     * @param value
     *            the value of the property
     * @return this object in order to add multiple properties sequentially.
     */
    public LuluTrackingEvent addProperty(String propertyName, Object value) {
        // If put fails, for example on a null name or a non-finite number, the property is dropped
        // and the chain goes on. A null value removes the key.
        try {
            mProperties.put(propertyName, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
    
    /**
     * Prepare this event with the tracking tool without flushing it.
     */
    public void prepare() {
        prepare(false);
    }

    /**
     * Prepare this event with the tracking tool, if tracking and MixPanel are
     * enabled, and optionally flush it.
     * 
     * @param flush
     *            true to flush this event immediately to the server
     */
    public void prepare(boolean flush) {
        // When tracking or MixPanel is off, the event is dropped without notice and no flush
        // happens.
        LuluTrackingTool luluTracking = LuluApplication.get().getLuluTrackingTool();
        // Send data only if tracking is enabled
        if (luluTracking.isTrackingEnabled() && luluTracking.isMixPanelEnabled()) {
            luluTracking.prepareTrackingEvent(this);
            // Flush if requested
            if (flush) {
                // The flush comes after preparing so this event is part of what is sent.
                luluTracking.mixpanelFlush();
            }
        }
    }

    /**
     * Get the name (key) of this event.
     * 
     * @return the name of this event
     */
    public String getName() {
        return mName;
    }
    
    /**
     * Create a new Lulu tracking event with the specified name and an empty set of properties.
     * Properties can be then added with {@link #addProperty(String, Object)} method.
     * 
     * @param name
     *            the name of the event to create
     * @return a new LuluTrackingEvent object without any properties
     */
    public static LuluTrackingEvent createEvent(String name) {
        // Each call gets its own empty JSONObject, so events never share properties.
        return new LuluTrackingEvent(name, new JSONObject());
    }
}
