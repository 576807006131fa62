package com.obreren.android.client.content.users;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;

import com.github.obreren.droid_utils.cache.DiskCache;
import com.github.obreren.droid_utils.cache.DiskCache.DiskCacheClearMode;
import com.github.obreren.droid_utils.cache.ExpiringFutureTask;
import com.github.obreren.droid_utils.cache.ModelLruCache;
import com.github.obreren.droid_utils.content.AbstractContentProxy;
import com.github.obreren.droid_utils.content.ContentProxy.ActionType;
import com.github.obreren.droid_utils.content.loaders.ContentLoader.RequestHandler;
import com.github.obreren.droid_utils.content.loaders.ModelDiskContentLoader;
import com.github.obreren.droid_utils.lib.network.ConnectionMonitor;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.annotations.VisibleForTesting;
import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.dudes.DudeUserStats;
import com.obreren.android.api.model.dudes.DudeViewsList;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.image.ImagesList;
import com.obreren.android.api.model.user.BaseStats;
import com.obreren.android.api.model.user.BaseUserProfile.Gender;
import com.obreren.android.api.model.user.CurrentGirlUser;
import com.obreren.android.api.model.user.CurrentUserModel;
import com.obreren.android.api.model.user.GirlUserStats;
import com.obreren.android.api.rest.dudes.CurrentDudeImagesListGetRequest;
import com.obreren.android.api.rest.dudes.CurrentDudeUserGetRequest;
import com.obreren.android.api.rest.dudes.DudeProfilePicturePutRequest;
import com.obreren.android.api.rest.dudes.DudeViewsListGetRequest;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.api.rest.girls.CurrentGirlUserRequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.AbstractLuluContentProxy;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Proxies the logged user caching its profile in memory and persisting it in
 * the shared preferences.
 * 
 */
@ThreadSafe
public class MyProfileProxy extends AbstractContentProxy {

    public static final int DEFAULT_PICTURES_PER_PAGE = 20;

    private static final String TAG = MyProfileProxy.class.getSimpleName();

    // Preferences key for current user
    private static final String PREFS_CURRENT_USER = "CurrentUser_PROFILE";
    private static final String PREFS_USER_LOCALITY = "CurrentUser_LOCALITY";
    private static final String PREFS_USER_GENDER = "CurrentUser_GENDER";
    private static final String PREFS_USER_STATS = "CurrentUser_STATS";

    // Shared preferences (to save current user)
    protected final SharedPreferences mPreferences = LuluPreferences.get();

    /**
     * Defaults to FEMALE until the preferences are read. clearCache also resets it to FEMALE.
     */
    @Nonnull
    private volatile Gender mUserGender = Gender.FEMALE; // default female
    /**
     * The cache for the girl gender cases.
     */
    private final ModelLruCache<String, ExpiringFutureTask<CurrentGirlUser>> mGirlUserCache;
    /**
     * A single-entry cache per gender, because there is only ever one current user.
     */
    private final ModelDiskContentLoader<CurrentGirlUser> mGirlUserLoader;
    /**
     * The cache for the dude gender cases.
     */
    private final ModelLruCache<String, ExpiringFutureTask<CurrentDudeUser>> mDudeUserCache;
    private final ModelDiskContentLoader<CurrentDudeUser> mDudeUserLoader;
    /**
     * Proxy to manage images of my profile (when am a dude)
     */
    @Nonnull
    private final CurrentDudeUserImagesProxy mDudeImagesProxy;
    /**
     * Proxy to manage views of my profile (when am a dude)
     */
    @Nonnull
    private final CurrentDudeViewsProxy mDudeViewsProxy;
    @Nonnull
    private final ImageSizes mImageSizes;
    @Nonnull
    private final ImageSizes mFullScreenImageSizes;
    // --------------------------------- information to be saved on sp
    /**
     * The information also saved on preferences.
     */
    @CheckForNull
    private volatile CurrentUserModel mCurrentUser;
    @CheckForNull
    private volatile BaseStats mUserStats;
    @CheckForNull
    private volatile String mCurrentUserLocality;

    /**
     * Creates a new proxy for users/local dude.
     * 
     * @param context
     *            {@link Context} is required for internal use
     */
    public MyProfileProxy(@Nonnull final Context context) {
        final ConnectionMonitor connMonitor = ConnectionMonitor.get();
        final RequestHandler reqHandler = LuluApplication.get().getRequestHandler();
        // Init girl cache
        mGirlUserCache = new ModelLruCache<
                String, ExpiringFutureTask<CurrentGirlUser>>(1);
        // Long.MAX_VALUE is passed as the expiration, where the list proxies pass a time span.
        mGirlUserLoader = new ModelDiskContentLoader<CurrentGirlUser>(
                mGirlUserCache, null, Long.MAX_VALUE, reqHandler, connMonitor);
        // Init dude cache
        mDudeUserCache = new ModelLruCache<
                String, ExpiringFutureTask<CurrentDudeUser>>(1);
        mDudeUserLoader = new ModelDiskContentLoader<CurrentDudeUser>(
                mDudeUserCache, null, Long.MAX_VALUE, reqHandler, connMonitor);

        // pictures proxy for current dude
        mDudeImagesProxy = new CurrentDudeUserImagesProxy(context);
        // view list for current dude

        mDudeViewsProxy = new CurrentDudeViewsProxy(context);

        // optimal pictures sizes
        mImageSizes = ImageSizesUtils.getUsersImageSizes(context.getResources());
        // to load pictures in full screen slider
        mFullScreenImageSizes = ImageSizesUtils.getFullScreenImageSizes();
        // Load information from preferences
        mUserGender = loadCurrentUserGender();
        // Gender must be loaded before the user and the stats, because both loaders pick the class
        // to parse by mUserGender.
        mCurrentUser = loadCurrentUser();
        mUserStats = loadUserStats();
        mCurrentUserLocality = loadCurrentUserLocality();
    }

    // ------------------------------------------------------- Current user
    /**
     * Gets the last value returned by
     * {@link #getMyProfileSync(ActionType, Gender)}
     * stored in the proxy cache.
     * 
     * @return {@link CurrentGirlUser} or {@link CurrentDudeUser} depending on
     *         the specified {@code G} (generic). {@code null} if no
     *         {@link CurrentUserModel} has been previously cached or if
     *         {@code specified G class does not match the current user gender}.
     * @see #getMyProfile(Class)
     */
    @CheckForNull
    public <G extends CurrentUserModel> G getMyProfile() {
        // If the stored user's class disagrees with mUserGender, safeGenderCast clears the whole
        // cache and null comes back.
        if (mUserGender == Gender.FEMALE) {
            return safeGenderCast(mCurrentUser, CurrentGirlUser.class);
        }
        else {
            return safeGenderCast(mCurrentUser, CurrentDudeUser.class);
        }
    }

    /**
     * Specify directly the class to be casted. <br/>
     * Prefer this method to {@link #getMyProfile()} for a better defined flow
     * in your application.<br/>
     * In fact, your application should anyways know which kind of user the
     * requested profile belongs to, also it's safer to do the casting
     * internally to control explicitly the requested profile and to manage the
     * cast errors (e.g. requested Girl but the cached dude gets returned).
     * 
     * @param clz
     *            the class of the user to be casted
     * @return {@link CurrentGirlUser} or {@link CurrentDudeUser} depending on
     *         the specified {@code G} (generic). {@code null} if no
     *         {@link CurrentUserModel} has been previously cached or if
     *         {@code specified G class does not match the current user gender}.
     */
    @CheckForNull
    public <G extends CurrentUserModel> G getMyProfile(@Nonnull Class<G> clz) {
        // The class must match exactly. On a mismatch the entire cached state is wiped, not just
        // this lookup.
        return safeGenderCast(mCurrentUser, clz);
    }

    /**
     * Gets the current user synchronously.
     * 
     * @param action
     *            the action type to determine which kind of request to be
     *            performed
     * @param gender
     *            the profile getter needs to know the gender to retrieve it on
     *            server
     * @return {@link CurrentGirlUser} or {@link CurrentDudeUser} depending on
     *         the specified {@code G} (generic). Can be {@code null}.
     * @throws LuluAuthenticationException
     *             the user is not authenticated, must log in
     * @throws FailedLuluRequestException
     *             if the request failed skipping all the retry-policy
     *             subsequent requests or the error was not recoverable.
     */
    @CheckForNull
    public synchronized <G extends CurrentUserModel> G
            getMyProfileSync(@Nullable final ActionType action,
                    @Nonnull final Gender gender)
                    throws LuluAuthenticationException, FailedLuluRequestException {
        // Stays null when handleRequestException returns without throwing, so the method then
        // returns null.
        CurrentUserModel cachedUser = null;
        try {
            if (gender == Gender.FEMALE) {
                // Prepare girl user request
                final CurrentGirlUserRequest request
                        = new CurrentGirlUserRequest(mImageSizes);
                // The third argument is null for both loaders.
                cachedUser = mGirlUserLoader.load(action, request, null);
            }
            else {
                // Prepare dude user request
                final CurrentDudeUserGetRequest request
                        = new CurrentDudeUserGetRequest(mImageSizes);
                cachedUser = mDudeUserLoader.load(action, request, null);
            }
        }
        catch (Exception e) {
            AbstractLuluContentProxy.handleRequestException(e);
        }
        // Save the current user to prefs
        if (cachedUser != null) {
            // This runs before the gender cast below. saveCurrentUser takes the gender from the
            // user itself, not from the gender argument.
            saveCurrentUser(cachedUser);
        }

        // Return actual gender content requested
        if (gender == Gender.FEMALE) {
            // If the loaded user is of the other class, safeGenderCast clears everything,
            // including the user just saved above.
            return safeGenderCast(cachedUser, CurrentGirlUser.class);
        }
        else {
            return safeGenderCast(cachedUser, CurrentDudeUser.class);
        }
    }

    /**
     * Updates either the girl or dude user to the specified value.
     * 
     * @param user
     *            the new value for the current user.
     * @param gender
     *            specify which {@link CurrentUserModel} is been targeted.
     */
    public synchronized <G extends CurrentUserModel>
            void putMyProfile(@Nonnull final G user,
                    @Nonnull final Gender gender) {
        // The task is completed by set() right away, so its runnable never needs to do any work.
        final Runnable dummy = new Runnable() { // A runnable that does nothing
            @Override
            public void run() {
                // noop
            }
        };
        if (gender == Gender.FEMALE) {
            // Request info
            final String modelKey = "me_girl";
            // This throws ClassCastException if gender and the user's class disagree, before any
            // cache change is made.
            CurrentGirlUser girlUser = (CurrentGirlUser) user;
            // Delete previous task in the cache
            ExpiringFutureTask<CurrentGirlUser> prevTask = mGirlUserCache.remove(modelKey);
            if (prevTask != null) {
                // Discard task
                prevTask.cancel(true);
            }
            // Push a pre-completed task to the cache with the new value of
            // the profile
            final ExpiringFutureTask<CurrentGirlUser> task;
            // Long.MAX_VALUE as the expiration, the same value the loaders use.
            task = new ExpiringFutureTask<CurrentGirlUser>(dummy, girlUser,
                    Long.MAX_VALUE);
            task.set(girlUser); // the task is already completed
            // Replace the value of the cache key using putIfAbsent and return
            // a possibly already fully-initialized task:
            // - if the given key doesn't exist, associate the passed new task
            // with it and return null (as expected)
            // - if the given key already exists, return the task associated
            // with it
            final ExpiringFutureTask<CurrentGirlUser> presentTask = mGirlUserCache
                    .putIfAbsent(modelKey, task);
            // Check if another task has been placed between the removal we
            // performed before
            if (presentTask != null) {
                // the presentTask is a pending task, cancel it and replace
                // it with the task
                LogUtils.log(Log.WARN, TAG, "Profile task cancelling conflict");
                // Another thread put a task in after our remove. It is cancelled and overwritten
                // so the pushed profile wins.
                presentTask.cancel(true);
                mGirlUserCache.put(modelKey, task);
            }
        }
        else {
            // Request info
            final String modelKey = "me_dude";
            // Same removal, completion and replace steps as the girl branch, on the dude cache and
            // key.
            CurrentDudeUser dudeUser = (CurrentDudeUser) user;
            // Delete previous task in the cache
            ExpiringFutureTask<CurrentDudeUser> prevTask = mDudeUserCache.remove(modelKey);
            if (prevTask != null) {
                // Discard task
                prevTask.cancel(true);
            }
            // Push a pre-completed task to the cache with the new value of
            // the profile
            final ExpiringFutureTask<CurrentDudeUser> task;
            task = new ExpiringFutureTask<CurrentDudeUser>(dummy, dudeUser,
                    Long.MAX_VALUE);
            // Marks the task complete with the new profile.
            task.set(dudeUser); // the task is already completed
            // Replace the value of the cache key using putIfAbsent and return
            // a possibly already fully-initialized task:
            // - if the given key doesn't exist, associate the passed new task
            // with it and return null (as expected)
            final ExpiringFutureTask<CurrentDudeUser> presentTask = mDudeUserCache
                    .putIfAbsent(modelKey, task);
            // Check if another task has been placed between the removal we
            // performed before
            if (presentTask != null) {
                // the presentTask is a pending task, cancel it and replace
                // it with the task
                LogUtils.log(Log.WARN, TAG, "Profile task cancelling conflict");
                // Cancel the task that slipped in after our remove, then overwrite it so the
                // pushed profile wins.
                presentTask.cancel(true);
                mDudeUserCache.put(modelKey, task);
            }
        }
        // Save value to sp
        saveCurrentUser(user);
    }

    /**
     * Synchronized on the proxy, so the nested getMyProfileSync call re-enters the same lock.
     */
    @CheckForNull
    public synchronized CurrentDudeUser setDudeDefaultPicture(@Nonnull final String imageId)
            throws LuluAuthenticationException, FailedLuluRequestException {
        try {
            DudeProfilePicturePutRequest request
                    = new DudeProfilePicturePutRequest(imageId, mImageSizes);
            Image setImage = LuluApplication.get().getRequestHandler().execRequest(request);
            // The profile is refreshed only if the server returned an image with an id. Otherwise
            // null is returned and the cache is untouched.
            if (setImage != null && setImage.getId() != null) {
                // Always queried as MALE, since only a dude has a default picture.
                return getMyProfileSync(ActionType.REFRESH, Gender.MALE);
            }
        }
        catch (Exception e) {
            AbstractLuluContentProxy.handleRequestException(e);
        }
        return null;
    }

    public boolean isMe(@CheckForNull String userId) {
        String id = null;
        // Reads the volatile field once, so a concurrent clearCache cannot null it between the
        // check and getId().
        final CurrentUserModel user = mCurrentUser;
        if (user != null) {
            id = user.getId();
        }
        // A missing user, a user without an id, or a null userId all give false.
        if (id != null) {
            return id.equals(userId);
        }
        return false;
    }

    // ------------------------------------------------------- Dude stats
    @CheckForNull
    public BaseStats getUserStats() {
        return mUserStats;
    }

    @CheckForNull
    public <S extends BaseStats> S getUserStats(@Nonnull Class<S> clazz) {
        // A stats class that does not match resets the whole cached state, the same as for the
        // profile.
        return safeGenderCast(mUserStats, clazz);
    }

    public void setUserStats(@CheckForNull final BaseStats statsIn) {
        // Null is ignored. The previous stats stay in memory and in the preferences.
        if (statsIn != null) {
            // Save model to cache and preferences
            saveUserStats(statsIn);
        }
    }

    // ------------------------------------------------------- current
    // locality
    /**
     * Gets the locality of the current user session.
     * 
     * @return the locality, or {@code null} if none has been set
     */
    @CheckForNull
    public String getUserLocality() {
        return mCurrentUserLocality;
    }

    // ------------------------------------------------------- Dude images
    @CheckForNull
    public ImagesList getDudePicturesList(@Nullable final ActionType action,
            @Nonnull final PaginatedGetParameters listParams)
            throws LuluAuthenticationException, FailedLuluRequestException {
        final CurrentDudeImagesListGetRequest request
                = new CurrentDudeImagesListGetRequest(listParams, mFullScreenImageSizes);
        return mDudeImagesProxy.getModel(action, request);
    }

    public void clearDudePicturesList() {
        mDudeImagesProxy.clearMemoryCache();
        mDudeImagesProxy.clearDiskCache(DiskCache.DiskCacheClearMode.ALL);
    }

    // ------------------------------------------------------- Dude views
    @CheckForNull
    public DudeViewsList getDudeViewsList(@Nullable final ActionType action)
            throws LuluAuthenticationException, FailedLuluRequestException {
        // Always the same fixed parameters, so the single-entry views proxy is enough.
        final PaginatedGetParameters params =
                new PaginatedGetParameters(7, 1);
        final DudeViewsListGetRequest viewRequest
                = new DudeViewsListGetRequest(params);
        return mDudeViewsProxy.getModel(action, viewRequest);
    }

    public void prefetchCurrentProfile(final boolean forceExpire) {
        final ActionType action = forceExpire
                ? ActionType.REFRESH : ActionType.PRE_FETCH;
        prefetch(new Runnable() {
            @Override
            public void run() {
                try {
                    // The request doesn't know the gender, pass the current one
                    getMyProfileSync(action, mUserGender);
                }
                catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });
        // Prefetch views only when is a dude (it's a dude's profile right?)
        prefetch(new Runnable() {
            @Override
            public void run() {
                try {
                    // The second task checks the gender on its own. It may run before the profile
                    // task updates it.
                    if (mUserGender == Gender.MALE) {
                        // On REFRESH the views are cleared from memory and disk before the reload,
                        // so a failed reload leaves nothing stale.
                        if (action == ActionType.REFRESH)
                            clearDudeViewsList();
                        getDudeViewsList(action);
                    }
                }
                catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        });

        LogUtils.log(Log.VERBOSE, TAG, "Prefetching currently logged user profile");
    }

    public void clearDudeViewsList() {
        mDudeViewsProxy.clearMemoryCache();
        mDudeViewsProxy.clearDiskCache(DiskCache.DiskCacheClearMode.ALL);
    }

    // ----------------------------------------------- STATE MANAGEMENT
    /**
     * Sets the locality of the current user session
     * 
     * @param myProfileLocality
     *            the locality to save
     */
    public void setUserLocality(@Nonnull String myProfileLocality) {
        // Save locality in preferences (and caches it in the class)
        saveCurrentUserLocality(myProfileLocality);
    }

    /**
     * Package-private and annotated for testing. The unchecked cast to T relies on the caller's
     * Class matching T.
     */
    @CheckForNull
    @VisibleForTesting
    /*pkg*/ <T, T2> T safeGenderCast(final @Nullable T2 toBeCast, final @Nonnull Class<?> specifiedCast) {
        if (toBeCast != null) {
            // Exact class equality, so subclasses of specifiedCast are rejected as well.
            if (specifiedCast.equals(toBeCast.getClass())) {
                return (T) specifiedCast.cast(toBeCast);
            }
            else {
                // Reset the cached state and log the error
                clearCache();
                LogUtils.log(Log.ERROR, TAG, "Class cast not allowed for " + specifiedCast);
                return null;
            }
        }
        return null;
    }

    // ------------------------------------------------- preferences
    private CurrentUserModel loadCurrentUser() {
        String serialized =
                mPreferences.getString(PREFS_CURRENT_USER, null);
        // Picks the class from the already loaded mUserGender, because the stored string does not
        // say which class to use.
        return (mUserGender == Gender.FEMALE)
                ? LuluModel.parseFromString(serialized, CurrentGirlUser.class)
                : LuluModel.parseFromString(serialized, CurrentDudeUser.class);
    }

    /**
     * The in-memory fields change even if commit fails. The return value reports only the commit
     * of the user string.
     */
    private boolean saveCurrentUser(@Nonnull final CurrentUserModel currentUser) {
        // Cache model
        this.mCurrentUser = currentUser;
        // Cache gender
        saveCurrentUserGender(currentUser.getGender());
        // Save serialized user in preferences
        LogUtils.log(Log.VERBOSE, TAG, "Setting current user: " + currentUser.getId());
        // commit() writes synchronously and returns whether the write succeeded.
        return mPreferences
                .edit()
                .putString(PREFS_CURRENT_USER, currentUser.toString())
                .commit();
    }

    /**
     * A missing key reads as "female", and an unrecognised value also falls back to FEMALE, so
     * this never returns null.
     */
    @Nonnull
    private Gender loadCurrentUserGender() {
        // Default is girls
        String serialized =
                mPreferences.getString(PREFS_USER_GENDER, "female");
        // Parse gender from read string
        Gender gender = Gender.forValue(serialized);
        return gender != null ? gender : Gender.FEMALE; // check anyways if null
    }

    private boolean saveCurrentUserGender(@Nonnull Gender gender) {
        mUserGender = gender;
        // Save serialized gender in preferences
        return mPreferences
                .edit()
                .putString(PREFS_USER_GENDER, gender.getValue())
                .commit();
    }

    @CheckForNull
    private BaseStats loadUserStats() {
        String serialized =
                mPreferences.getString(PREFS_USER_STATS, null);
        // This depends on mUserGender being loaded first, as in the constructor.
        return (mUserGender == Gender.FEMALE)
                ? LuluModel.parseFromString(serialized, GirlUserStats.class)
                : LuluModel.parseFromString(serialized, DudeUserStats.class);
    }

    /**
     * The memory field is set even if commit fails.
     */
    private boolean saveUserStats(@Nonnull final BaseStats statsIn) {
        // Cache stats
        this.mUserStats = statsIn;
        // Save serialized stats in preferences
        return mPreferences
                .edit()
                .putString(PREFS_USER_STATS, statsIn.toString())
                .commit();
    }

    @CheckForNull
    private String loadCurrentUserLocality() {
        return mPreferences.getString(PREFS_USER_LOCALITY, null);
    }

    /**
     * Stored in its own key. clearCache and scheduleClearDiskCache leave it in place, so the
     * locality survives a reset.
     */
    private boolean saveCurrentUserLocality(@Nonnull String locality) {
        // Save current locality in cache
        this.mCurrentUserLocality = locality;
        // Save current locality in preferences
        return mPreferences.edit().putString(PREFS_USER_LOCALITY, locality).commit();
    }

    // ---------------------- Cache management
    /**
     * Resets the current user state and dumps both the memory cache and the
     * disk cache.
     */
    @Override
    @OverridingMethodsMustInvokeSuper
    public void clearCache() {
        // The gender is reset first, so concurrent readers fall back to the female path while the
        // rest is cleared.
        mUserGender = Gender.FEMALE;

        this.mCurrentUser = null;
        this.mUserStats = null;

        // clearMemoryCache and scheduleClearDiskCache are overridable. A subclass that overrides
        // them changes what is reset here.
        clearMemoryCache();
        scheduleClearDiskCache();
    }

    @Override
    public void clearMemoryCache() {
        // Empties both single-entry profile caches, including tasks pushed by putMyProfile.
        mGirlUserCache.clear();
        mDudeUserCache.clear();

        mDudeImagesProxy.clearMemoryCache();
        mDudeViewsProxy.clearMemoryCache();
    }

    /**
     * Removes the saved profile, gender and stats from the preferences and
     * schedules the clearing of the dude images and views disk caches.
     */
    @Override
    public void scheduleClearDiskCache() {
        // Remove the saved user data from the preferences
        mPreferences.edit().remove(PREFS_CURRENT_USER).remove(PREFS_USER_GENDER).remove(PREFS_USER_STATS).commit();

        // Despite the name, the preference keys above are removed right away. Only the nested
        // proxies' disk caches are scheduled.
        mDudeImagesProxy.scheduleClearDiskCache();
        mDudeViewsProxy.scheduleClearDiskCache();
    }

    @Override
    public void clearDiskCache(@Nonnull final DiskCacheClearMode mode) {
        // Touches only the nested proxies. The profile, gender and stats stay in the preferences.
        mDudeImagesProxy.clearDiskCache(mode);
        mDudeViewsProxy.clearDiskCache(mode);
    }

    /**
     * Small proxy caching the lists of the current dude's pictures.
     */
    private static class CurrentDudeUserImagesProxy extends AbstractLuluContentProxy<ImagesList> {

        // Tiny proxy
        private static final int LISTS_IN_CACHE = 5;
        /**
         * One hour, that is 3,600,000 ms, for the current dude's picture lists.
         */
        private static final long EXPIRATION = 1 * DateUtils.HOUR_IN_MILLIS;

        public CurrentDudeUserImagesProxy(
                @Nonnull Context context) {
            super(context, ImagesList.class,
                    LISTS_IN_CACHE, "usrimlst", EXPIRATION,
                    LuluApplication.get().getRequestHandler());
        }
    }

    /**
     * Small proxy caching the list of the current dude's profile views.
     */
    private static class CurrentDudeViewsProxy extends AbstractLuluContentProxy<DudeViewsList> {

        // Tiny proxy
        private static final long EXPIRATION = 1 * DateUtils.HOUR_IN_MILLIS;

        public CurrentDudeViewsProxy(
                @Nonnull Context context) {
            // A capacity of one list, passed where the images proxy passes LISTS_IN_CACHE, which
            // matches the single fixed request in getDudeViewsList.
            super(context, DudeViewsList.class,
                    1, "usrvwslst", EXPIRATION,
                    LuluApplication.get().getRequestHandler());
        }
    }
}
