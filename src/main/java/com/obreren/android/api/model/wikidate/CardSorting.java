/*
 * Each constant pairs CardFilterParams keys with string values in an immutable map, and getParams
 * exposes that map to callers. The static block then fixes which constants make up the default
 * list and in what order. It runs after all constants exist, because enum constants are always
 * initialized before the rest of the class's static code.
 */
package com.obreren.android.api.model.wikidate;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Possible Sorting keys for Cards Filter in Mobile App
 */
@Immutable
public enum CardSorting {

    /**
     * DISCOVER and TRENDING hold equal maps. Code that compares only getParams cannot tell them
     * apart; only the enum identity differs.
     */
    DISCOVER(ImmutableMap.of(CardFilterParams.ORDER, "-popularity", CardFilterParams.DISTANCE, "extended")),
    WANTED_FRIENDS(ImmutableMap.of(CardFilterParams.WANTED_FRIENDS, "1")),
    WANTED_NEARBY(ImmutableMap.of(CardFilterParams.WANTED, "1", CardFilterParams.ORDER, "proximity")),
    WANTED(ImmutableMap.of(CardFilterParams.WANTED, "1")),
    DISTANCE_CLOSE(ImmutableMap.of(CardFilterParams.DISTANCE, "close")),
    FAVORITES(ImmutableMap.of(CardFilterParams.FAVORITES, "1", CardFilterParams.ORDER, "-latest_activity_on")),
    REVIEWED(ImmutableMap.of(CardFilterParams.REVIEWS, "1", CardFilterParams.ORDER, "-latest_activity_on")),
    FRIENDS(ImmutableMap.of(CardFilterParams.FRIENDS, "1", CardFilterParams.ORDER, "-latest_activity_on")),
    /**
     * The college id sent is the one held by GuysListParams, not this value.
     */
    COLLEGE(ImmutableMap.of(CardFilterParams.COLLEGE, "")),
    TRENDING(ImmutableMap.of(CardFilterParams.ORDER, "-popularity", CardFilterParams.DISTANCE, "extended")),
    LATEST_CLOSE(ImmutableMap.of(CardFilterParams.ORDER, "-latest_activity_on", CardFilterParams.DISTANCE, "close")),
    HIGH_SCORES_CLOSE(ImmutableMap.of(CardFilterParams.ORDER, "-overall", CardFilterParams.DISTANCE, "close")),
    /**
     * This matches HIGH_SCORES_CLOSE except that the "overall" value has no leading minus.
     */
    LOW_SCORES_CLOSE(ImmutableMap.of(CardFilterParams.ORDER, "overall", CardFilterParams.DISTANCE, "close")),
    FUNNY_CLOSE(ImmutableMap.of(CardFilterParams.ORDER, "-humor", CardFilterParams.DISTANCE, "close")),
    HOT_CLOSE(ImmutableMap.of(CardFilterParams.ORDER, "-appearance", CardFilterParams.DISTANCE, "close")),
    SWEET_CLOSE(ImmutableMap.of(CardFilterParams.ORDER, "-manners", CardFilterParams.DISTANCE, "close")),
    SEX_CLOSE(ImmutableMap.of(CardFilterParams.ORDER, "-sex", CardFilterParams.DISTANCE, "close")),
    KISS_CLOSE(ImmutableMap.of(CardFilterParams.ORDER, "-kiss", CardFilterParams.DISTANCE, "close")),
    SMART_CLOSE(ImmutableMap.of(CardFilterParams.ORDER, "-ambition", CardFilterParams.DISTANCE, "close")),
    LOYAL_CLOSE(ImmutableMap.of(CardFilterParams.ORDER, "-commitment", CardFilterParams.DISTANCE, "close")),
    /**
     * Each age value is two comma-separated numbers. AGE_RANGE_6 leaves the part after the comma
     * empty.
     */
    AGE_RANGE_1(ImmutableMap.of(CardFilterParams.AGE, "17,18")),
    AGE_RANGE_2(ImmutableMap.of(CardFilterParams.AGE, "19,21")),
    AGE_RANGE_3(ImmutableMap.of(CardFilterParams.AGE, "22,24")),
    AGE_RANGE_4(ImmutableMap.of(CardFilterParams.AGE, "25,27")),
    AGE_RANGE_5(ImmutableMap.of(CardFilterParams.AGE, "28,30")),
    AGE_RANGE_6(ImmutableMap.of(CardFilterParams.AGE, "31,"));

    /**
     * ImmutableMap.of keeps entries in insertion order, so DISCOVER yields ORDER before DISTANCE
     * when iterated. Giving the same key twice in one of these maps throws at class load, which
     * breaks the whole enum.
     */
    private final ImmutableMap<CardFilterParams, String> params;

    private CardSorting(@Nonnull final ImmutableMap<CardFilterParams, String> params) {
        this.params = params;
    }

    @Nonnull
    public ImmutableMap<CardFilterParams, String> getParams() {
        // This returns the shared map instance. Callers cannot change it, so no copy is made.
        return params;
    }

    // The default order in which cards are presented in Mobile App
    private static final ImmutableList<CardSorting> DEFAULT_SORTING_VALUES;
    static {
        // The order of the add calls is the presented order. Only 14 of the 26 constants are
        // listed; the WANTED ones, REVIEWED, FRIENDS, COLLEGE, TRENDING and AGE_RANGE_2 to
        // AGE_RANGE_6 are not.
        final List<CardSorting> builder = new ArrayList<CardSorting>();
        builder.add(CardSorting.DISCOVER);
        builder.add(CardSorting.FAVORITES);
        builder.add(CardSorting.DISTANCE_CLOSE);
        builder.add(CardSorting.AGE_RANGE_1);
        builder.add(CardSorting.SEX_CLOSE);
        builder.add(CardSorting.HIGH_SCORES_CLOSE);
        builder.add(CardSorting.LOW_SCORES_CLOSE);
        builder.add(CardSorting.LATEST_CLOSE);
        builder.add(CardSorting.HOT_CLOSE);
        builder.add(CardSorting.FUNNY_CLOSE);
        builder.add(CardSorting.LOYAL_CLOSE);
        builder.add(CardSorting.KISS_CLOSE);
        builder.add(CardSorting.SWEET_CLOSE);
        builder.add(CardSorting.SMART_CLOSE);
        // The copy detaches the list from the local builder. After this, later adds to the builder
        // could not affect it, and callers cannot change the list.
        DEFAULT_SORTING_VALUES = ImmutableList.copyOf(builder);
    }

    /**
     * @return the default order of cards.
     */
    @Nonnull
    public static ImmutableList<CardSorting> getDefaultSortingValues() {
        // Every call returns the same list instance, in the order of the add calls above.
        return DEFAULT_SORTING_VALUES;
    }
}
