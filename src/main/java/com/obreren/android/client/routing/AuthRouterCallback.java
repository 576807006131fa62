package com.obreren.android.client.routing;

import com.google.common.collect.ImmutableSet;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.usepropeller.routable.Router;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Tags a route with the genders allowed to open it and whether it only preloads.
 */
public abstract class AuthRouterCallback extends Router.RouterCallback {

    private final boolean mIsPreloader;
    private final CallbackAuthType mCallbackType;

    /**
     * Set the callback type. This can be:
     * LULU: strictly for female users
     * LULUDUDE: strictly for male users
     * SHARED: both male and female use it
     * @param isPreloader
     * @param type
     */
    public AuthRouterCallback(boolean isPreloader, @Nonnull CallbackAuthType type) {
        mIsPreloader = isPreloader;
        mCallbackType = type;
    }

    public final boolean isPreloader() {
        return mIsPreloader;
    }

    @Nonnull
    public final CallbackAuthType getType() {
        return mCallbackType;
    }

    /**
     * Enum used to define the scope of a {@link Router.RouterCallback}
     */
    public enum CallbackAuthType {
        LULU(ImmutableSet.of(BaseUserProfile.Gender.FEMALE)),
        LULUDUDE(ImmutableSet.of(BaseUserProfile.Gender.MALE)),
        SHARED(ImmutableSet.of(BaseUserProfile.Gender.FEMALE, BaseUserProfile.Gender.MALE));

        private final ImmutableSet<BaseUserProfile.Gender> mAllowedGenders;

        CallbackAuthType(@Nonnull ImmutableSet<BaseUserProfile.Gender> genders) {
            mAllowedGenders = genders;
        }

        /**
         * A null gender matches no type, because ImmutableSet.contains(null) returns false.
         */
        public boolean isAllowed(@Nullable BaseUserProfile.Gender gender) {
            return mAllowedGenders.contains(gender);
        }
    }
}
