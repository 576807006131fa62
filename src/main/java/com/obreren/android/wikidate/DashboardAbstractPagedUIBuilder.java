package com.obreren.android.wikidate;

import static com.google.common.base.Preconditions.checkNotNull;
import static com.obreren.android.api.model.wikidate.CardSorting.COLLEGE;
import static com.obreren.android.api.model.wikidate.CardSorting.DISCOVER;
import static com.obreren.android.api.model.wikidate.CardSorting.FAVORITES;
import static com.obreren.android.api.model.wikidate.CardSorting.HIGH_SCORES_CLOSE;
import static com.obreren.android.api.model.wikidate.CardSorting.SEX_CLOSE;
import static com.obreren.android.client.content.bitmap.ImageSizesUtils.loadGuyPictureUrl;

import android.content.Context;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.google.common.collect.ImmutableList;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.CardSorting;
import com.obreren.android.client.content.bitmap.ImageSizesUtils.UsersImageSize;
import com.obreren.android.client.users.HashtagUtils;
import com.obreren.android.client.utils.WikidateUtils;
import com.obreren.android.wikidate.DashboardUIElements.BandAction;
import com.obreren.android.wikidate.DashboardUIElements.DashboardBigBand;
import com.obreren.android.wikidate.DashboardUIElements.DashboardBigToLeftRow;
import com.obreren.android.wikidate.DashboardUIElements.DashboardBigToRightRow;
import com.obreren.android.wikidate.DashboardUIElements.DashboardGuyBandUI;
import com.obreren.android.wikidate.DashboardUIElements.DashboardPromoBand;
import com.obreren.android.wikidate.DashboardUIElements.DashboardPromoToLeftRow;
import com.obreren.android.wikidate.DashboardUIElements.DashboardPromoToRightRow;
import com.obreren.android.wikidate.DashboardUIElements.DashboardRow;
import com.obreren.android.wikidate.DashboardUIElements.DashboardSmallBand;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * This class offers methods to build views contents for UI dashboard elements.<br>
 * This class type is used as support for card paged home dashboards.<br>
 * <p>
 * This builder can create and populate new UI dashboard elements sized as
 * "one-half" and "two-halves".
 * <p>
 * {@link #clear()} is <b>synchronized</b>.
 * 
 */
@ThreadSafe
public class DashboardAbstractPagedUIBuilder {

    /** Promo bands shown in rotation on the dashboard. */
    final ImmutableList<PromoBandContent> mPromoBands = ImmutableList.of(
            // Promo band to show "favorites" guys
            new PromoBandContent(BandAction.CARD_VIEW,
                    FAVORITES,
                    WikidateUtils.getSortingExtTitle(FAVORITES),
                    WikidateUtils.getSortingDescription(FAVORITES)),

            // Promo band to search the user's college
            new PromoBandContent(BandAction.COLLEGE_SEARCH,
                    COLLEGE,
                    WikidateUtils.getSortingExtTitle(COLLEGE),
                    WikidateUtils.getSortingDescription(COLLEGE)),

            // Promo band to show "attractive" guys
            new PromoBandContent(BandAction.CARD_VIEW,
                    SEX_CLOSE,
                    WikidateUtils.getSortingExtTitle(SEX_CLOSE),
                    WikidateUtils.getSortingDescription(SEX_CLOSE)),

            // Promo band to show "competent" guys
            new PromoBandContent(BandAction.CARD_VIEW,
                    HIGH_SCORES_CLOSE,
                    WikidateUtils.getSortingExtTitle(HIGH_SCORES_CLOSE),
                    WikidateUtils.getSortingDescription(HIGH_SCORES_CLOSE))
    );

    /** Maximum number of guys per page */
    public static final int MAX_GUYS_PER_PAGE = 19;
    protected final Context mContext;
    /**
     * Map with all the bands already built for every guy profile added to
     * the dashboard.<br>
     * Synchronize with the object's monitor on this object.
     */
    @GuardedBy("this")
    protected final HashMap<String, DashboardGuyBandUI> mAddedGuysMap;

    /**
     * Queue of the promo bands still to be inserted on the dashboard, refilled
     * with all the promo bands once empty.
     */
    @GuardedBy("this")
    private final LinkedList<PromoBandContent> mRandomSortingList;

    /** {@code true} if the last row built had its big band on the left */
    protected volatile boolean mLastBigToLeft;

    /** Number of promotional bands added, it's used just for colors count */
    @GuardedBy("this")
    private final AtomicInteger mPromoBandsCount;

    public DashboardAbstractPagedUIBuilder() {
        // The application context is used, so this builder holds no reference to an activity.
        mContext = LuluApplication.get();
        // Initial capacity is two pages of guys, 19 * 2 = 38 entries. The map still grows beyond
        // that.
        mAddedGuysMap = new HashMap<String, DashboardGuyBandUI>(MAX_GUYS_PER_PAGE * 2);
        mRandomSortingList = new LinkedList<PromoBandContent>();
        mLastBigToLeft = false;
        mPromoBandsCount = new AtomicInteger();
    }

    /**
     * Overrides must call super so that the band map, promo queue, side flag and color counter are
     * all reset together.
     */
    @OverridingMethodsMustInvokeSuper
    public synchronized void clear() {
        mAddedGuysMap.clear();
        mRandomSortingList.clear();
        // After clear the next row again puts its big band on the left, the next promo is pink,
        // and the promo queue restarts from its first entry.
        mLastBigToLeft = false;
        mPromoBandsCount.set(0);
    }

    /**
     * Update the profile data in the cached card view for the guy that matches
     * the id in this profiled object, if exists.
     * 
     * @param guyProfile profile to match with the cached card
     * @return true if a card has been updated, false otherwise
     */
    public boolean updateGuyProfile(@Nonnull GuyProfile guyProfile) {
        // Lookup is by id only. Guys whose id was null when their band was built were never
        // stored, so they always return false.
        final DashboardGuyBandUI cachedBandUI = mAddedGuysMap.get(guyProfile.getId());
        final boolean updated;
        if (cachedBandUI != null) {
            updated = true;
            // The cached band is changed in place, so any row already built that holds this band
            // object sees the new profile data.
            cachedBandUI.guy = guyProfile;
            final UsersImageSize usersImageSize;
            final String subtitle;
            // Image sizes match those chosen by buildBigBand and buildSmallBand for the same band
            // type. Any other type gets MEDIUM and no subtitle.
            switch (cachedBandUI.type) {
                case BIG:
                    usersImageSize = UsersImageSize.MED_LARGE;
                    // TODO add hashtag of the current dashboard base sorting
                    subtitle = guyProfile.getReadableOverall();
                    break;
                case SMALL:
                    usersImageSize = UsersImageSize.MEDIUM;
                    // TODO add hashtag of the current dashboard base sorting
                    subtitle = HashtagUtils.getQualityRandomHashtag(guyProfile);
                    break;
                default:
                    usersImageSize = UsersImageSize.MEDIUM;
                    subtitle = null;
                    break;
            }
            cachedBandUI.subtitle = subtitle;
            cachedBandUI.imageUrl = loadGuyPictureUrl(guyProfile, usersImageSize);
        } else {
            updated = false;
        }
        return updated;
    }

    /**
     * Create new dashboard rows with dashboard bands for guys and promotional
     * elements for columns.<br>
     * Big and small bands alternate sides from one row to the next.
     * 
     * @param cardSorting the current sorting; promotional bands are only added
     *        for {@link CardSorting#DISCOVER}
     * @param guysList Guys list (already de-duplicated in case it is needed).
     *        <b>This queue is emptied by this method.</b>
     * @return new dashboard row objects already created and ready to display
     */
    @Nonnull
    public List<DashboardRow> buildRows(
            CardSorting cardSorting,
            @Nonnull Queue<GuyProfile> guysList) {
        final ArrayList<DashboardRow> newRows = new ArrayList<DashboardRow>();
        DashboardRow newRow;
        GuyProfile firstProfile;
        GuyProfile secondProfile;

        // Two guys are taken per row, and every row, including single-guy and promo rows, flips
        // mLastBigToLeft. Because the flag is a field, sides keep alternating across calls.
        // Example with 5 guys starting from false: BigToLeft(1,2), BigToRight(3,4), then guy 5
        // alone.
        while (!guysList.isEmpty()) {
            firstProfile = guysList.poll();
            secondProfile = guysList.poll();

            if (secondProfile != null) {
                // This is neutral, because with two elements to insert, there
                // could always be at least another row yet to add
                if (!mLastBigToLeft) {
                    // Big guy->small guy
                    final DashboardBigBand leftDashboardBand = buildBigBand(firstProfile);
                    final DashboardSmallBand rightDashboardBand =
                            buildSmallBand(secondProfile);

                    newRow = new DashboardBigToLeftRow(leftDashboardBand,
                            rightDashboardBand);
                } else {
                    // Small guy->big guy
                    final DashboardSmallBand leftDashboardBand = buildSmallBand(firstProfile);
                    final DashboardBigBand rightDashboardBand = buildBigBand(secondProfile);

                    newRow = new DashboardBigToRightRow(leftDashboardBand,
                            rightDashboardBand);
                }
            } else {
                // Only first non-null profile
                if (cardSorting != DISCOVER) {
                    if (!mLastBigToLeft) {
                        // Big guy->empty block
                        final DashboardBigBand leftDashboardBand = buildBigBand(firstProfile);
                        newRow = new DashboardBigToLeftRow(leftDashboardBand, null);
                    } else {
                        // Small guy->empty block
                        final DashboardSmallBand leftDashboardBand = buildSmallBand(firstProfile);
                        newRow = new DashboardBigToRightRow(leftDashboardBand, null);
                    }
                } else {
                    // In DISCOVER, a promo band takes the empty slot, on the side where the big
                    // band would have gone.
                    final DashboardPromoBand dashboardPromoBand =
                            buildPromoBand(getNextPromoBand());

                    if (!mLastBigToLeft) {
                        final DashboardSmallBand rightDashboardBand =
                                buildSmallBand(firstProfile);
                        newRow = new DashboardPromoToLeftRow(dashboardPromoBand,
                                rightDashboardBand);
                    } else {
                        final DashboardSmallBand leftDashboardBand = buildSmallBand(firstProfile);
                        newRow = new DashboardPromoToRightRow(leftDashboardBand,
                                dashboardPromoBand);
                    }
                }
            }

            // After each big band column you have to toggle the last one
            mLastBigToLeft = !mLastBigToLeft;
            newRows.add(newRow);
        }
        return newRows;
    }

    /**
     * Create a new big band for the dashboard and register it for the guy.
     * 
     * @param guyProfile never null
     * @return a view of the new guy's profile card
     */
    @Nonnull
    protected DashboardBigBand buildBigBand(@Nonnull GuyProfile guyProfile) {
        checkNotNull(guyProfile);
        final BandAction actionType = BandAction.VIEW;
        final CacheUrlKey pictureUrl = loadGuyPictureUrl(guyProfile, UsersImageSize.MED_LARGE);
        final CharSequence fullName = guyProfile.getFullName();
        final String subtitle = guyProfile.getReadableOverall();
        // TODO: use new relevancy tags
        final CharSequence title = guyProfile.getRelevancyTag();
        final DashboardBigBand newDashboard = new DashboardBigBand(guyProfile,
                actionType,
                pictureUrl,
                fullName,
                subtitle,
                title);

        // Registered so that updateGuyProfile can find this band. A guy built twice keeps only his
        // latest band in the map.
        matchBandUI(guyProfile, newDashboard);
        return newDashboard;
    }

    /**
     * Create a new small band for the dashboard and register it for the guy.
     * 
     * @param guyProfile never null
     * @return a view of the new guy's profile card
     */
    @Nonnull
    protected DashboardSmallBand buildSmallBand(@Nonnull GuyProfile guyProfile) {
        checkNotNull(guyProfile);
        final BandAction actionType = BandAction.VIEW;
        final CacheUrlKey pictureUrl = loadGuyPictureUrl(guyProfile, UsersImageSize.MEDIUM);
        final String fullName = guyProfile.getFullName();
        final CharSequence title = HashtagUtils.getQualityRandomHashtag(guyProfile);
        final DashboardSmallBand newDashboard = new DashboardSmallBand(guyProfile,
                actionType,
                pictureUrl,
                fullName,
                title);

        matchBandUI(guyProfile, newDashboard);
        return newDashboard;
    }

    /**
     * Stores the band in {@link #mAddedGuysMap} if the guy has an id.
     * 
     * @param guy the guy the band was built for
     * @param newDashboard the band built for the guy
     */
    private void matchBandUI(@Nonnull GuyProfile guy,
            @Nonnull DashboardGuyBandUI newDashboard) {
        final String guyId = guy.getId();
        if (guyId != null) {
            mAddedGuysMap.put(guyId, newDashboard);
        }
    }

    /**
     * This method is <b>not</b> synchronized.
     * 
     * @param promoBandContent never null
     * @return the new promo band, with a background color cycling through
     *         pink, blue and gray
     */
    @Nonnull
    protected DashboardPromoBand buildPromoBand(
            @Nonnull PromoBandContent promoBandContent) {
        checkNotNull(promoBandContent);
        // getAndIncrement returns the value before incrementing, so the first promo after
        // construction or clear gets 0 and is pink, then blue, gray, pink again.
        final int count = mPromoBandsCount.getAndIncrement();
        final DashboardPromoBand.PromoBackgroundColor color;
        switch (count % 3) {
            case 0:
                color = DashboardPromoBand.PromoBackgroundColor.PINK;
                break;
            case 1:
                color = DashboardPromoBand.PromoBackgroundColor.BLUE;
                break;
            case 2:
                color = DashboardPromoBand.PromoBackgroundColor.GRAY;
                break;
            // Reached only for a negative count, since the Java remainder keeps the sign of the
            // dividend.
            default:
                throw new IllegalArgumentException();
        }
        final BandAction action = promoBandContent.action;
        final CardSorting sorting = promoBandContent.sorting;
        String title = null;
        // -1 means no title. Any other value is looked up as a string resource, and getString
        // throws Resources.NotFoundException if it does not exist.
        if (promoBandContent.titleId != -1) {
            title = mContext.getString(promoBandContent.titleId);
        }
        String subtitle = null;
        if (promoBandContent.subtitleId != -1) {
            subtitle = mContext.getString(promoBandContent.subtitleId);
        }

        return new DashboardPromoBand(action, sorting, color, title, subtitle);
    }

    /**
     * This method is <b>not</b> synchronized.
     * 
     * @return the next {@link PromoBandContent}, never {@code null}
     */
    @Nonnull
    protected PromoBandContent getNextPromoBand() {
        // The queue is refilled only when empty, so promos cycle in list order: favorites,
        // college, sex close, high scores, then again. poll cannot return null here because
        // mPromoBands is never empty.
        if (mRandomSortingList.size() == 0) {
            mRandomSortingList.addAll(mPromoBands);
        }

        return mRandomSortingList.poll();
    }

    /**
     * Content associated to a promotional band.
     * <p>
     * This content is <b>immutable</b>.
     * 
     */
    @Immutable
    protected static class PromoBandContent {

        /** Action type of the band and its background "skin" */
        public final BandAction action;
        /** Sorting associated to the promo band */
        public final CardSorting sorting;
        /** Title resource id */
        public final int titleId;
        /** Subtitle resource id */
        public final int subtitleId;

        /**
         * {@link #titleId} and {@link #subtitleId} can be set to {@code -1} in
         * order to be <b>null</b> for the view.
         * 
         * @param action action and type of promo band
         * @param sorting null if no sorting is associated to the band
         * @param titleId title resource id
         * @param subtitleId subtitle resource id
         */
        public PromoBandContent(@Nonnull BandAction action, @Nullable CardSorting sorting,
                int titleId, int subtitleId) {
            this.action = action;
            this.sorting = sorting;
            this.titleId = titleId;
            this.subtitleId = subtitleId;
        }
    }
}
