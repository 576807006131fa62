package com.obreren.android.client.content.users;

import android.content.Context;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.friend.FriendsList;
import com.obreren.android.api.model.user.FriendProfile;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.InvalidFacebookTokenException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.api.rest.girls.FriendProfileRequest;
import com.obreren.android.api.rest.girls.FriendsListRequest;
import com.obreren.android.api.rest.girls.GirlProfileRequest;
import com.obreren.android.api.rest.params.FriendsListParams;
import com.obreren.android.client.content.AbstractLuluListableContentProxy;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Content Proxy for Friends
 */
public class FriendsProxy extends AbstractLuluListableContentProxy<FriendProfile, FriendsList> {

    private static final String TAG = FriendsProxy.class.getSimpleName();

    public static final int FRIENDS_PER_PAGE = 20;
    /**
     * 20 * 20 = 400 profiles. That covers every profile in PAGES_IN_CACHE (20) lists of
     * FRIENDS_PER_PAGE (20) each. The literals don't follow those constants, so change all three
     * together.
     */
    private static final int FRIENDS_IN_CACHE = 20 * 20;
    private static final int PAGES_IN_CACHE = 20;
    /**
     * 15 * 60 * 1000 = 900,000 ms, fifteen minutes. The L suffix makes the product a long.
     */
    private static final long EXPIRATION = 15 * 60 * 1000L;

    /**
     * @param context
     */
    public FriendsProxy(@Nonnull final Context context) {
        super(context, FriendProfile.class, FRIENDS_IN_CACHE, FriendsList.class,
                PAGES_IN_CACHE, "frnds", EXPIRATION);
    }

    @Override
    protected String generateModelKey(@Nonnull FriendProfile model) {
        // Profiles are cached by server id, so the same friend fetched two ways ends up in one
        // entry.
        return model.getId();
    }

    /**
     * request a friend profile from Lulu server
     * 
     * @throws InvalidFacebookTokenException
     * @throws FailedLuluRequestException
     */
    @CheckForNull
    public FriendProfile getFriend(@Nullable ContentProxy.ActionType actionType, @Nonnull String friendId)
            throws InvalidFacebookTokenException, LuluAuthenticationException,
            FailedLuluRequestException {
        FriendProfileRequest request = new FriendProfileRequest(friendId, null);

        return getModel(actionType, request);
    }

    /**
     * Get friend profile from the given Facebook id
     * 
     * @param actionType
     *            {@link com.github.obreren.droid_utils.content.ContentProxy.ActionType} for this
     *            request
     * 
     * @throws InvalidFacebookTokenException
     * @throws LuluAuthenticationException
     * @throws FailedLuluRequestException
     */
    @CheckForNull
    public FriendProfile getFriendFromFb(@Nullable ContentProxy.ActionType actionType, @Nonnull String fbUid)
            throws InvalidFacebookTokenException, LuluAuthenticationException,
            FailedLuluRequestException {
        GirlProfileRequest request = new GirlProfileRequest(fbUid);
        FriendProfile friend = getModel(actionType, request);
        if (friend != null) {
            // The request is keyed by Facebook uid. Storing the result again puts it under its
            // profile id (see generateModelKey), so lookups by that id can find it.
            putModel(friend, false);
        }
        return friend;
    }

    /**
     * Cache the friend profile.
     * 
     * @param friendId
     *            friend's id
     * @param refresh
     *            to be precached for later refresh
     */
    public void prefetchFriend(@Nonnull final String friendId, boolean refresh) {
        // REFRESH when asked to refresh, NORMAL otherwise; the same mapping is used for lists
        // below.
        final ContentProxy.ActionType action = (refresh ? ContentProxy.ActionType.REFRESH
                : ContentProxy.ActionType.NORMAL);

        // The result is discarded; the point is to fill the cache. Failures are only logged.
        prefetch(new Runnable() {
            @Override
            public void run() {
                try {
                    getFriend(action, friendId);
                } catch (FailedLuluRequestException e) {
                    // Runnable.run cannot rethrow checked exceptions, so a new checked exception
                    // added to getFriend would need handling here too.
                    LogUtils.logException(e);
                }
            }
        });
    }

    /**
     * get a list of friends
     * 
     * @param friendListParams
     *            params of the request
     * @return a list of {@link FriendProfile} if all is ok, null otherwise
     * @throws InvalidFacebookTokenException
     * @throws FailedLuluRequestException
     */
    @CheckForNull
    public FriendsList getFriendsList(@Nullable ContentProxy.ActionType actionType,
            @Nonnull FriendsListParams friendListParams) throws InvalidFacebookTokenException,
            LuluAuthenticationException, FailedLuluRequestException {
        FriendsListRequest request = new FriendsListRequest(friendListParams);
        return getModelList(actionType, request);
    }

    /**
     * Cache friends list.
     * 
     * @param refresh
     *            to be precached for later refresh
     * @param fbSortOpt
     *            optional friends filter
     */
    public void prefetchFriendsList(boolean refresh, @Nullable final FriendsListParams.FriendsFilter fbSortOpt) {
        final ContentProxy.ActionType action = (refresh ? ContentProxy.ActionType.REFRESH
                : ContentProxy.ActionType.NORMAL);

        // Built once, outside the runnable: always the first page of FRIENDS_PER_PAGE friends,
        // with the given filter or none.
        final FriendsListParams par = new FriendsListParams(FRIENDS_PER_PAGE, 1, null, null,
                fbSortOpt);
        prefetch(new Runnable() {
            @Override
            public void run() {
                try {
                    getFriendsList(action, par);
                } catch (FailedLuluRequestException e) {
                    LogUtils.logException(e);
                }
            }
        });
    }

    /**
     * Cache friends list.
     * 
     * @param refresh
     *            to be precached for later refresh
     */
    public void prefetchFriendsList(boolean refresh) {
        // A null filter means no filter.
        prefetchFriendsList(refresh, null);
    }

}
