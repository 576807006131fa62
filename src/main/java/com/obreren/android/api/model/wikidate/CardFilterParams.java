package com.obreren.android.api.model.wikidate;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Possible Filter params for Cards list view
 *
 */
@Immutable
public enum CardFilterParams {
    ORDER("order"),
    DISTANCE("distance"),
    FAVORITES("favorites"),
    REVIEWS("reviews"),
    COLLEGE("college"),
    WANTED_FRIENDS("wanted_friends"),
    WANTED("wanted"),
    FRIENDS("friends"),
    AGE("age");

    /**
     * These strings are the request parameter names; CardSorting keys its maps on these constants,
     * so changing one string changes every sorting that uses it.
     */
    private final String mParamType;

    private CardFilterParams(@Nonnull final String paramType) {
        mParamType = paramType;
    }

    /**
     * @return name of type. Can be used to prepare params passed to REST requests
     */
    @Nonnull
    public String getParamType() {
        return mParamType;
    }

}
