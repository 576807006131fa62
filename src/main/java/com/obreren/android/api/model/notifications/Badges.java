/*
 * Keeps badge counts for the dashboard and deardude sections plus a total, read from and written
 * to JSON under the keys total, dashboard and deardude. setBadgeCount changes one section and
 * moves total by the same amount, so total is adjusted rather than recomputed from the sections.
 * The getters and that update all synchronize on the instance, so none of them runs while another
 * is partway through.
 */
package com.obreren.android.api.model.notifications;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.google.common.base.Preconditions;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Represents Badges
 * Mutable. Thread safety is guaranteed using class synchronization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@ThreadSafe
public class Badges extends LuluModel {

    /**
     * Selects which count setBadgeCount changes; each badge name equals the JSON key of that
     * count.
     */
    public enum BadgeType {
        DASHBOARD ("dashboard"),
        DEAR_DUDE ("deardude");

        private final String mBadgeName;

        private BadgeType (String badge) { mBadgeName = badge; }

        public String getBadgeName() { return mBadgeName; }
    }

    private static final String TOTAL = "total";
    private static final String DASHBOARD = "dashboard";
    private static final String DEAR_DUDE = "deardude";


    @Key(TOTAL)
    private volatile int total;

    @Key(DASHBOARD)
    private volatile int dashboard;

    @Key(DEAR_DUDE)
    private volatile int deardude;

    /**
     * Jackson matches arguments by JSON key, so the order total, deardude, dashboard only matters
     * to direct callers.
     */
    public Badges(@JsonProperty(TOTAL) int total,
            @JsonProperty(DEAR_DUDE) int deardudeQNA, 
            @JsonProperty(DASHBOARD) int dashboard) {
        this.total = total;
        this.deardude = deardudeQNA;
        this.dashboard = dashboard;
    }

    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(TOTAL)
    @Deprecated
    public synchronized int getTotal() {
        return total; 
    }
    
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(DASHBOARD)
    public synchronized int getDashboard() { 
        return dashboard; 
    }
    
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(DEAR_DUDE)
    public synchronized int getDearDude() { 
        return deardude; 
    }
    
    @JsonIgnore
    public synchronized void setBadgeCount(BadgeType badgeType, int newCount) {
        // A negative count throws IllegalArgumentException before any field changes, leaving all
        // three counts as they were.
        Preconditions.checkArgument(newCount >= 0);
        int diff = 0;
        
        switch (badgeType) {
            case DEAR_DUDE:
                diff = newCount - deardude;
                deardude = (newCount < 0) ? 0 : newCount;
                break;
            case DASHBOARD:
                diff = newCount - dashboard;
                dashboard = (newCount < 0) ? 0 : newCount;
                break;
            default: break;
        }
        // Example: with total 5 and dashboard 2, setting dashboard to 4 gives diff 2 and total 7;
        // with total 1 and dashboard 3, setting it to 0 gives diff -3, and total clamps to 0
        // instead of -2.
        total = (total + diff < 0) ? 0 : total + diff;
    }

}
