package com.obreren.android.routing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.annotations.VisibleForTesting;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.api.model.user.BaseUserProfile.Gender;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.content.ContentPreloader;
import com.obreren.android.client.routing.AbstractTaskStackBuilderManager;
import com.obreren.android.client.routing.AuthRouterCallback;
import com.obreren.android.client.ui.activities.truthbombs.TruthbombDetailsActivity;
import com.obreren.android.dudes.ui.activities.LuluDudeMainActivity;
import com.obreren.android.dudes.ui.activities.dashboard.DudesDashboardActivity;
import com.obreren.android.routing.NavigationManager.NavigationTabs;
import com.obreren.android.ui.activities.LuluGirlMainActivity;
import com.obreren.android.ui.activities.chat.ChatActivity;
import com.obreren.android.ui.activities.stories.StoryContentActivity;
import com.obreren.android.ui.activities.wikidate.GuyFullPictureActivity;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;
import com.obreren.android.ui.activities.wikidate.GuyReviewActivity;
import com.obreren.android.ui.activities.wikidate.GuyReviewsPagerActivity;
import com.obreren.android.ui.activities.wikidate.HashtagsActivity;
import com.obreren.android.ui.activities.wikidate.WikidateDashboardActivity;
import com.usepropeller.routable.Router;
import com.usepropeller.routable.Router.RouteNotFoundException;
import com.usepropeller.routable.Router.RouterCallback;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Extends {@link AbstractTaskStackBuilderManager} adding the logic to handle "onlulu://" API
 * links.
 */
@ThreadSafe
public class TaskStackBuilderManager extends AbstractTaskStackBuilderManager {

    /**
     * Log tag for the WARN entry written when validateActivityFeed's router lookup throws.
     */
    private static final String TAG = TaskStackBuilderManager.class.getSimpleName();

    /**
     * Fixed codes passed to sendPendingIntent by the list, feed, dashboard and main-screen
     * callbacks, whose links carry no id. Callbacks whose links carry an id pass that id's
     * hashCode in the same argument instead, so each distinct id gets its own value; for example,
     * the id "abc" gives 97*961 + 98*31 + 99 = 96354.
     */
    private static final int ACTIVITY_FEED_REQUEST_CODE = 136;
    private static final int DEAR_DUDE_LIST_REQUEST_CODE = 133;
    private static final int MAIN_SCREEN_REQUEST_CODE = 130;
    private static final int SEX_ED_REQUEST_CODE = 135;
    private static final int DUDES_DASHBOARD_REQUEST_CODE = 137;
    private static final int TRUTHBOMB_LIST_REQUEST_CODE = 138;

    /**
     * Only get() writes this, and get() is synchronized; volatile makes the assigned reference
     * visible to other threads.
     */
    private static volatile TaskStackBuilderManager INSTANCE;

    /**
     * @return the singleton instance.
     */
    @Nonnull
    public synchronized static TaskStackBuilderManager get() {
        // Construction and initialize() both run under the class lock, and INSTANCE is read only
        // inside this method, so no caller receives an instance whose routers have not been filled
        // yet.
        if (INSTANCE == null) {
            INSTANCE = new TaskStackBuilderManager(LuluApplication.get());
            INSTANCE.initialize();
        }

        return INSTANCE;
    }

    // the preloader for route callbacks.
    private final ContentPreloader mContentPreloader;
    // a router to handle preloading events
    private final Router mPreloaderRouter;
    // a router to handle intents from activity feed or other non-unlimited deepLinks
    private final Router mActivityFeedRouter;

    // ---------------------------------------------------------------------------------------------
    // Logic methods
    // ---------------------------------------------------------------------------------------------

    @VisibleForTesting
    TaskStackBuilderManager(@Nonnull LuluApplication application) {
        // The two extra routers start empty and get their context and routes only in initialize(),
        // which get() calls right after construction; a test that builds this directly has to call
        // initialize() itself before routing.
        super(application);
        mContentPreloader = new ContentPreloader(application.getContentManager());
        mPreloaderRouter = new Router();
        mActivityFeedRouter = new Router();

    }

    /**
     * Registers every onlulu route after super.initialize() has run. Most routes get a live
     * callback and a twin built with isPreloader true, and mapCallbacks decides which of the three
     * routers receive each path. Routes with no activity class, such as "/", "me/activity" or
     * "guy/:…/tags", are unknown to the activity-feed router.
     */
    @Override
    protected void initialize() {
        super.initialize();
        mPreloaderRouter.setContext(mAppContext);
        // The activity-feed router starts its mapped activities through this context, so it must
        // be set before any open().
        mActivityFeedRouter.setContext(mAppContext);

        // create main callback to preload current user profile
        MainActivityCallback mainActivityCallback = new MainActivityCallback(false);
        // The same pair serves "/", "dashboard" and "guy", so all three links open the user's main
        // screen; only "dashboard" also gets the "dashboard/:querystring" twin.
        MainActivityCallback preloadCallback = new MainActivityCallback(true);

        // Dashboard callbacks
        mapCallbacks("/", mainActivityCallback, preloadCallback, false);
        mapCallbacks("dashboard", mainActivityCallback, preloadCallback, true);
        mapCallbacks("guy", mainActivityCallback, preloadCallback, false);

        // Guy Pos callbacks
        // Guy Profile
        GuysCallback guysGlobalCallback;
        GuysCallback guysPreloadCallback;

        // One GuysCallback pair is shared by the profile, review-list and image-list links. All
        // three build the same profile stack from guy_id, while the activity-feed router opens
        // GuyProfileActivity with entry point "Notification Center" for each.
        guysGlobalCallback = new GuysCallback(false);
        guysPreloadCallback = new GuysCallback(true);

        Map<String, Object> guyProfileIntentExtras = new HashMap<String, Object>();
        guyProfileIntentExtras.put("com.obreren.android.wikidate.entry_point", "Notification Center");

        mapCallbacks("guy/:com.obreren.android.wikidate.guy_id", guysGlobalCallback, guysPreloadCallback,
                GuyProfileActivity.class, guyProfileIntentExtras, false);

        mapCallbacks("guy/:com.obreren.android.wikidate.guy_id/review", guysGlobalCallback,
                guysPreloadCallback, GuyProfileActivity.class, guyProfileIntentExtras, false);

        mapCallbacks("guy/:com.obreren.android.wikidate.guy_id/image", guysGlobalCallback,
                guysPreloadCallback, GuyProfileActivity.class, guyProfileIntentExtras, false);

        // Guy Review
        GuyReviewsCallback reviewsCallback = new GuyReviewsCallback(false);
        GuyReviewsCallback reviewsPreloadCallback = new GuyReviewsCallback(true);

        // Only this guy route takes a querystring twin. The review_pos_id segment reaches
        // GuyReviewsCallback as a param: for example, guy/42/review/7 builds the main screen,
        // profile 42, then the reviews pager at 7.
        mapCallbacks("guy/:com.obreren.android.wikidate.guy_id/review/:com.obreren.android.wikidate.review_pos_id",
                reviewsCallback, reviewsPreloadCallback, GuyProfileActivity.class,
                guyProfileIntentExtras, true);

        // Guy Hashtags
        GuysCallback tagsCallback = new GuysCallback(false);
        // The tags link uses GuysCallback rather than GuyHashtagsCallback, so its live route
        // builds the plain profile stack with no HashtagsActivity on top.
        GuysCallback tagsPreloadCallback = new GuysCallback(true);
        mapCallbacks("guy/:com.obreren.android.wikidate.guy_id/tags", tagsCallback, tagsPreloadCallback,
                false);

        // Activity Feed callback
        ActivityFeedCallback activityFeedCallback = new ActivityFeedCallback(false);
        ActivityFeedCallback activityFeedPreloadCallback = new ActivityFeedCallback(true);
        // The feed link is given no activity class, so only the global and preloader routers learn
        // "me/activity"; its live callback opens the girl main screen on the NOTIFICATIONS tab.
        mapCallbacks("me/activity", activityFeedCallback, activityFeedPreloadCallback, false);

        // Guy Image
        GuyImagesCallback guyImagesCallback = new GuyImagesCallback(false);
        GuyImagesCallback guyImagesPreloadCallback = new GuyImagesCallback(true);
        // The redirect_images default holds the name of the image-id parameter, not an image id;
        // the activity-feed router supplies it to GuyProfileActivity together with the values
        // taken from the path.
        Map<String, Object> imagesIntentExtras = new HashMap<String, Object>();
        // Setup redirection param for images screen
        imagesIntentExtras.put("com.obreren.android.wikidate.guy_profile.redirect_images",
                "com.obreren.android.ui.activities.wikidate.initial_id");

        mapCallbacks("guy/:com.obreren.android.wikidate.guy_id/image/:com.obreren.android.ui.activities.wikidate.initial_id",
                guyImagesCallback, guyImagesPreloadCallback, GuyProfileActivity.class,
                imagesIntentExtras, true);

        // ----- Setup new dudes feed intent callbacks ----- //

        // Dear Dude callbacks
        DearDudeListCallback dearDudeListCallback = new DearDudeListCallback(false);
        DearDudeListCallback dearDudeListPreloadCallback = new DearDudeListCallback(true);
        // Dear Dude list links reach WikidateDashboardActivity on the DEAR_DUDE tab through the
        // activity-feed router, while the live callback builds the girl main-screen stack on the
        // same tab.
        Map<String, Object> dashboardIntentExtras = new HashMap<String, Object>();
        dashboardIntentExtras.put("com.obreren.android.wikidate.selected_tab",
                NavigationTabs.DEAR_DUDE);
        mapCallbacks("deardude", dearDudeListCallback, dearDudeListPreloadCallback,
                WikidateDashboardActivity.class, dashboardIntentExtras, false);

        DearDudeCallback dearDudeCallback = new DearDudeCallback(false);
        DearDudeCallback dearDudePreloadCallback = new DearDudeCallback(true);
        // Story links from the activity-feed router carry entry point "Notification Center"; the
        // stack built by the live callback marks "External Link" instead.
        Map<String, Object> ddIntentExtras = new HashMap<String, Object>();
        ddIntentExtras.put("com.obreren.android.dudes.ui.activities.sexed.entry_point", "Notification Center");
        mapCallbacks("deardude/:com.obreren.android.dudes.ui.activities.sexed.story_id", dearDudeCallback,
                dearDudePreloadCallback, StoryContentActivity.class, ddIntentExtras, true);

        // TruthBomb callbacks
        TruthBombListCallback truthBombListCallback = new TruthBombListCallback(false);
        // Truthbomb routes pass a null preload callback, so they are never mapped in the preloader
        // router, and validateAndPreload ends in RouteNotFoundException and false for them.
        Map<String, Object> truthBombsIntentExtras = new HashMap<String, Object>();
        truthBombsIntentExtras.put("com.obreren.android.wikidate.selected_tab",
                NavigationTabs.TRUTHBOMB);
        mapCallbacks("truthbomb", truthBombListCallback, null, WikidateDashboardActivity.class,
                truthBombsIntentExtras, false);

        TruthBombCallback truthBombCallback = new TruthBombCallback(false);
        Map<String, Object> tbIntentExtras = new HashMap<String, Object>();
        tbIntentExtras.put("scroll_comments", true);
        mapCallbacks("truthbomb/:truthbomb_id", truthBombCallback, null,
                TruthbombDetailsActivity.class,
                tbIntentExtras, true);

        // Chat callbacks
        ChatDetailsCallback chatDetailsCallback = new ChatDetailsCallback(false);
        Map<String, Object> chatIntentExtras = new HashMap<String, Object>();
        // Both chat routes use the same callback type, and it reads only chatroom_id, so
        // message_id does not change the built stack; the empty maps give the activity-feed routes
        // no default extras.
        mapCallbacks("chat/:chatroom_id/message/:message_id",
                chatDetailsCallback, null, ChatActivity.class, chatIntentExtras, true);

        ChatDetailsCallback chatRoomDetailsCallback = new ChatDetailsCallback(false);
        Map<String, Object> chatRoomIntentExtras = new HashMap<String, Object>();
        mapCallbacks("chat/:chatroom_id", chatRoomDetailsCallback, null,
                ChatActivity.class, chatRoomIntentExtras, true);

        // DudesDashboardAction callbacks
        DudesDashboardCallback dudesDashboardCallback = new DudesDashboardCallback(false,
                NavigationTabs.ME);

        // Every stats route opens the ME tab, whatever the path says, because the tab is fixed in
        // these two callbacks; preload mode fetches the current user profile.
        DudesDashboardCallback preloaderDashboardCallback = new DudesDashboardCallback(true,
                NavigationTabs.ME);

        // Bare "stats" gets null default extras on its activity-feed route, unlike the three
        // subpaths below, which add the ME tab and clear_task.
        mapCallbacks("stats", dudesDashboardCallback, preloaderDashboardCallback,
                DudesDashboardActivity.class, null, false);

        Map<String, Object> dashboardDefaultIntentExtras = new HashMap<String, Object>();
        dashboardDefaultIntentExtras.put("com.obreren.android.wikidate.selected_tab",
                NavigationTabs.ME);
        // true+"" stores the String "true", not a Boolean, under the router's clear_task key.
        dashboardDefaultIntentExtras.put("com.usepropeller.routable.clear_task", true+"");
        mapCallbacks("stats/score", dudesDashboardCallback, preloaderDashboardCallback,
                DudesDashboardActivity.class, dashboardDefaultIntentExtras, false);
        mapCallbacks("stats/skills", dudesDashboardCallback, preloaderDashboardCallback,
                DudesDashboardActivity.class, dashboardDefaultIntentExtras, false);
        mapCallbacks("stats/hashcloud", dudesDashboardCallback, preloaderDashboardCallback,
                DudesDashboardActivity.class, dashboardDefaultIntentExtras, false);

        // SexEdCallback callbacks
        Map<String, Object> sexEdExtras = new HashMap<String, Object>();
        sexEdExtras.put("com.obreren.android.dudes.ui.activities.sexed.entry_point", "Notification Center");
        // Bare "sexed" has no story_id segment, so its callback reads a null id and passes a null
        // kind. The three story routes below differ only in StoryType, whose value goes both into
        // the activity-feed story_kind default and into the callback.
        mapCallbacks("sexed", new SexEdCallback(false, null),
                new SexEdCallback(true, null),
                StoryContentActivity.class, sexEdExtras, false);

        Map<String, Object> sexEdExtras2 = new HashMap<String, Object>();
        sexEdExtras2.put("com.obreren.android.dudes.ui.activities.sexed.entry_point", "Notification Center");
        sexEdExtras2.put("com.obreren.android.dudes.ui.activities.sexed.story_kind",
                Story.StoryType.SEX_ED.getValue());
        mapCallbacks("sexed/:com.obreren.android.dudes.ui.activities.sexed.story_id",
                new SexEdCallback(false, Story.StoryType.SEX_ED),
                new SexEdCallback(true, Story.StoryType.SEX_ED),
                StoryContentActivity.class, sexEdExtras2, true);

        Map<String, Object> sexEdExtras3 = new HashMap<String, Object>();
        sexEdExtras3.put("com.obreren.android.dudes.ui.activities.sexed.entry_point", "Notification Center");
        sexEdExtras3.put("com.obreren.android.dudes.ui.activities.sexed.story_kind",
                Story.StoryType.TOP_LIST.getValue());
        mapCallbacks("toplist/:com.obreren.android.dudes.ui.activities.sexed.story_id",
                new SexEdCallback(false, Story.StoryType.TOP_LIST),
                new SexEdCallback(true, Story.StoryType.TOP_LIST),
                StoryContentActivity.class, sexEdExtras3, true);

        Map<String, Object> sexEdExtras4 = new HashMap<String, Object>();
        sexEdExtras4.put("com.obreren.android.dudes.ui.activities.sexed.entry_point", "Notification Center");
        sexEdExtras4.put("com.obreren.android.dudes.ui.activities.sexed.story_kind",
                Story.StoryType.DEAR_LULU.getValue());
        mapCallbacks("dearlulu/:com.obreren.android.dudes.ui.activities.sexed.story_id",
                new SexEdCallback(false, Story.StoryType.DEAR_LULU),
                new SexEdCallback(true, Story.StoryType.DEAR_LULU),
                StoryContentActivity.class, sexEdExtras4, true);
    }

    @Override
    public boolean validateAndPreload(@Nonnull String uri) {
        boolean success = false;
        //try to perform attribute validation.
        if (validate(uri, false)) {
            if (uri.startsWith("onlulu://")) {
                //if is a lulu://-relative address we try to preload the content:
                try {
                    mPreloaderRouter.open(cleanLuluUri(uri));
                    success = true;
                } catch (RouteNotFoundException rnfe) {
                    //if no route was found we cannot preload the resource.
                }
            }
        }
        return success;
    }

    /**
     * Preloading is attempted first and its result is ignored, so a link can start fetching
     * content even when opening then fails. Validated non-onlulu links go out as an open-URI stack
     * with the uri's hashCode and no extras; onlulu links go through the activity-feed router,
     * which starts the mapped activity with the route defaults and path values. Returns false when
     * validation fails or no activity route matches.
     */
    @Override
    public boolean validateAndOpenActivityFeed(@Nonnull String uri,
                                               @CheckForNull Bundle intentExtras,
                                               boolean allowExternal, boolean isAction) {
        //preloading contents immediately.
        validateAndPreload(uri);
        // Validating the uri
        if (validateActivityFeed(uri, allowExternal)) {
            if (!uri.startsWith("onlulu://")) {
                // Fire intent to open Uri
                TaskStackBuilder stackBuilder = buildOpenUriAction(uri);
                return sendPendingIntent(stackBuilder, uri.hashCode(), null);
            } else {
                // When the caller supplies a Bundle, that same object receives redirect_enabled =
                // isAction before the router uses it, so the flag stays set on the caller's Bundle
                // afterwards.
                try {
                    // Get extras for the handler
                    final Bundle extras = intentExtras == null ? new Bundle() : intentExtras;
                    // Set the "forceRedirect" flag as a boolean
                    extras.putBoolean("com.obreren.android.wikidate.guy_profile.redirect_enabled", isAction);
                    // Open route
                    mActivityFeedRouter.open(cleanLuluUri(uri), extras);
                    return true;
                } catch (RouteNotFoundException rnfe) {
                    // something bad happen.
                    LogUtils.logException(rnfe);
                }
            }
        }
        return false;
    }

    /**
     * validateUri decides first; external addresses pass on that check alone. For onlulu links the
     * cleaned path is checked against the activity-feed router, and a RouteNotFoundException is
     * logged at WARN and yields false.
     */
    public boolean validateActivityFeed(@Nonnull String url, boolean allowExternalAddresses) {
        boolean success = false;
        if (validateUri(url, allowExternalAddresses)) {
            if (!url.startsWith("onlulu://")) {
                //if is an external url regex is enough.
                return true;
            } else {
                //validate an activity feed remapped route.
                String luluUrl = cleanLuluUri(url);
                try {
                    //use the router to validate that a given route can be performed.
                    if (mActivityFeedRouter.isCallbackUrl(luluUrl) ||
                            (mActivityFeedRouter.getClass() != null)) {
                        return true;
                    }
                } catch (RouteNotFoundException rnfe) {
                    //when no route has been found, return false.
                    LogUtils.log(Log.WARN, TAG, "Exception: " + rnfe.getMessage());
                }
            }
        }
        return success;
    }

    /**
     * Passes no activity class, so the path reaches only the global router and, when a preload
     * callback is given, the preloader router.
     */
    @OverridingMethodsMustInvokeSuper
    protected void mapCallbacks(@Nonnull String path, @Nonnull RouterCallback callback,
                                @Nullable RouterCallback preloadCallback, boolean allowQuerystring) {
        mapCallbacks(path, callback, preloadCallback, null, null, allowQuerystring);
    }

    /**
     * Maps one path into up to three routers: always the global router with callback, the
     * activity-feed router when classToBeRedirected is set (with intentExtras as default params),
     * and the preloader router when preloadCallback is set. allowQuerystring adds a twin ending in
     * /:querystring to each router used, so "truthbomb/:truthbomb_id" also matches
     * "truthbomb/5/x".
     */
    @OverridingMethodsMustInvokeSuper
    protected void mapCallbacks(@Nonnull String path, @Nonnull RouterCallback callback,
                                @Nullable RouterCallback preloadCallback,
                                @Nullable Class<? extends Activity> classToBeRedirected,
                                @Nullable Map<String, Object> intentExtras,
                                boolean allowQuerystring) {
        mGlobalRouter.map(path, callback);
        if (allowQuerystring) {
            mGlobalRouter.map(path + "/:querystring", callback);
        }
        if (classToBeRedirected != null) {
            Router.RouterOptions options = new Router.RouterOptions();
            // One options object backs both activity-feed mappings of this path, so the plain and
            // querystring forms get identical defaults.
            options.setDefaultParams(intentExtras);

            mActivityFeedRouter.map(path, classToBeRedirected, options);
            if (allowQuerystring) {
                mActivityFeedRouter.map(path + "/:querystring", classToBeRedirected, options);
            }
        }
        if (preloadCallback != null) {
            mPreloaderRouter.map(path, preloadCallback);
            if (allowQuerystring) {
                mPreloaderRouter.map(path + "/:querystring", preloadCallback);
            }
        }
    }

    /**
     * Builds the base girl stack: the parent chain of LULU_MAIN_ACTIVITY, then the main intent
     * carrying refresh_dashboard and the selected tab. Detail builders append their screens after
     * this, so Back from a detail ends on that tab.
     */
    @Nonnull
    protected TaskStackBuilder newGirlTaskStackBuilder(@Nonnull Context context,
                                                       boolean refreshDashboard, NavigationTabs tabType) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // first add the parent stack.
        stackBuilder.addParentStack(LuluGirlMainActivity.LULU_MAIN_ACTIVITY);
        // then add the Next Intent with extra parameters.
        Intent dashboardIntent = LuluGirlMainActivity.getMainActivityIntent(context, true);
        // add refresh extra in intent
        dashboardIntent.putExtra("com.obreren.android.wikidate.refresh_dashboard",
                refreshDashboard);
        // add the selected tab type
        dashboardIntent.putExtra("com.obreren.android.wikidate.selected_tab",
                tabType);
        stackBuilder.addNextIntent(dashboardIntent);
        return stackBuilder;
    }

    /**
     * Shorthand that keeps refresh_dashboard false, as every link callback here expects.
     */
    @Nonnull
    protected TaskStackBuilder newGirlTaskStackBuilder(@Nonnull Context context,
                                                       NavigationTabs tabType) {
        return newGirlTaskStackBuilder(context, false, tabType);
    }

    /**
     * The list link adds no detail screen, only the girl main screen on the DEAR_DUDE tab.
     */
    @Nonnull
    protected TaskStackBuilder buildDearDudeListAction() {
        return newGirlTaskStackBuilder(mAppContext, NavigationTabs.DEAR_DUDE);
    }
    
    /**
     * Main screen on the DEAR_DUDE tab, then StoryContentActivity for the id; no story_kind extra
     * is set, unlike buildSexEdAction.
     */
    @Nonnull
    protected TaskStackBuilder buildDearDudeAction(@Nonnull String deardudeQAId) {
        // Create the default stack for wikidate
        TaskStackBuilder builder = newGirlTaskStackBuilder(mAppContext, NavigationTabs.DEAR_DUDE);
        // Start the dear dude details screen
        Intent dearDudeIntent = new Intent(mAppContext, StoryContentActivity.class);
        dearDudeIntent.putExtra("com.obreren.android.dudes.ui.activities.sexed.entry_point", "External Link");
        dearDudeIntent.putExtra("com.obreren.android.dudes.ui.activities.sexed.story_id", deardudeQAId);
        builder.addNextIntent(dearDudeIntent);
        return builder;
    }

    /**
     * Girl variant: the detail sits over the main screen opened on the TRUTHBOMB tab; both
     * truthbomb builders set scroll_comments true.
     */
    @Nonnull
    protected TaskStackBuilder buildGirlTruthBombAction(@Nonnull String truthBombId) {
        // Create the default stack for wikidate
        TaskStackBuilder builder = newGirlTaskStackBuilder(mAppContext, NavigationTabs.TRUTHBOMB);
        // Start the truthbomb details screen
        Intent truthBombIntent = new Intent(mAppContext, TruthbombDetailsActivity.class);
        truthBombIntent.putExtra("truthbomb_id", truthBombId);
        truthBombIntent.putExtra("scroll_comments", true);
        // creating the stack
        builder.addNextIntent(truthBombIntent);
        return builder;
    }

    /**
     * Same detail intent as the girl variant, but over the one-argument dude stack, so the main
     * intent gets no selected_tab extra.
     */
    @Nonnull
    protected TaskStackBuilder buildDudeTruthBombAction(@Nonnull String truthBombId) {
        // Create the default stack for wikidate
        TaskStackBuilder builder = newDudeTaskStackBuilder(mAppContext);
        // Start the truthbomb details screen
        Intent truthBombIntent = new Intent(mAppContext, TruthbombDetailsActivity.class);
        truthBombIntent.putExtra("truthbomb_id", truthBombId);
        truthBombIntent.putExtra("scroll_comments", true);
        // creating the stack
        builder.addNextIntent(truthBombIntent);
        return builder;
    }

    /**
     * Both chat builders set only chatroom_id and differ in the base stack, girl or dude, each
     * opened on the CHATROOMS tab.
     */
    @Nonnull
    protected TaskStackBuilder buildGirlChatAction(@Nonnull String chatId) {
        // Create the default stack for wikidate
        TaskStackBuilder builder = newGirlTaskStackBuilder(mAppContext, NavigationTabs.CHATROOMS);
        // Start the chat screen
        Intent chatIntent = new Intent(mAppContext, ChatActivity.class);
        chatIntent.putExtra("chatroom_id", chatId);
        // creating the stack
        builder.addNextIntent(chatIntent);
        return builder;
    }

    @Nonnull
    protected TaskStackBuilder buildDudeChatAction(@Nonnull String chatId) {
        // Create the default stack for the dude app
        TaskStackBuilder builder = newDudeTaskStackBuilder(mAppContext, NavigationTabs.CHATROOMS);
        // Start the chat screen
        Intent chatIntent = new Intent(mAppContext, ChatActivity.class);
        chatIntent.putExtra("chatroom_id", chatId);
        // creating the stack
        builder.addNextIntent(chatIntent);
        return builder;
    }
    
    /**
     * Profile over the girl GUYS tab; GuysCallback passes "External Link" as entryPoint and false
     * for refreshDashboard.
     */
    @Nonnull
    protected TaskStackBuilder buildGuyProfileAction(@Nonnull String guyId,
                                                     boolean refreshDashboard,
                                                     @Nonnull String entryPoint) {
        // Create the default stack for wikidate
        TaskStackBuilder builder = newGirlTaskStackBuilder(mAppContext, refreshDashboard , NavigationTabs.GUYS);
        // Start the profile screen
        Intent guyProfileIntent = new Intent(mAppContext, GuyProfileActivity.class);
        guyProfileIntent.putExtra("com.obreren.android.wikidate.guy_id", guyId);
        guyProfileIntent.putExtra("com.obreren.android.wikidate.entry_point", entryPoint);
        // creating the stack
        builder.addNextIntent(guyProfileIntent);
        return builder;
    }

    /**
     * Three screens deep: main screen (GUYS tab), the guy's profile, then GuyReviewActivity for
     * the same guyId; the profile intent here gets no entry point extra.
     */
    @Nonnull
    protected TaskStackBuilder buildCreateReviewAction(@Nonnull String guyId, boolean refreshDashboard) {
        // Create the default stack for wikidate
        TaskStackBuilder builder = newGirlTaskStackBuilder(mAppContext, refreshDashboard , NavigationTabs.GUYS);
        // Start the profile screen
        Intent guyProfileIntent = new Intent(mAppContext, GuyProfileActivity.class);
        guyProfileIntent.putExtra("com.obreren.android.wikidate.guy_id", guyId);
        // creating the stack
        builder.addNextIntent(guyProfileIntent);
        // Start the review creation screen
        Intent createReviewIntent = new Intent(mAppContext, GuyReviewActivity.class);
        createReviewIntent.putExtra("com.obreren.android.wikidate.guy_id", guyId);
        // creating the stack
        builder.addNextIntent(createReviewIntent);
        return builder;
    }
    
    /**
     * Public and given an explicit Context, unlike the builders that use mAppContext. The profile
     * sits below the reviews pager, so Back from the pager lands on that guy's profile; a null
     * reviewId is stored as a null extra.
     */
    @Nonnull
    public TaskStackBuilder buildGuyReviewAction(@Nonnull Context context,
                                                 @Nonnull String guyId,
                                                 @Nullable String reviewId,
                                                 boolean refreshDashboard,
                                                 @Nonnull String entryPoint) {
        // Create the default stack for wikidate
        TaskStackBuilder builder = newGirlTaskStackBuilder(context, refreshDashboard , NavigationTabs.GUYS);
        // Start the profile screen
        Intent guyProfileIntent = new Intent(context, GuyProfileActivity.class);
        guyProfileIntent.putExtra("com.obreren.android.wikidate.guy_id", guyId);
        guyProfileIntent.putExtra("com.obreren.android.wikidate.entry_point", entryPoint);
        // creating the stack
        builder.addNextIntent(guyProfileIntent);
        // Start the Reviews screen
        Intent reviewIntent = new Intent(context, GuyReviewsPagerActivity.class);
        reviewIntent.putExtra("com.obreren.android.wikidate.guy_id", guyId);
        reviewIntent.putExtra("com.obreren.android.wikidate.review_pos_id", reviewId);
        // creating the stack
        builder.addNextIntent(reviewIntent);
        return builder;
    }

    /**
     * Same three-level shape as buildGuyReviewAction, ending in HashtagsActivity, which receives
     * only guy_id.
     */
    @Nonnull
    public TaskStackBuilder buildGuyHashtagsAction(@Nonnull Context context,
                                                 @Nonnull String guyId,
                                                 boolean refreshDashboard,
                                                 @Nonnull String entryPoint) {
        // Create the default stack for wikidate
        TaskStackBuilder builder = newGirlTaskStackBuilder(context, refreshDashboard , NavigationTabs.GUYS);
        // Start the profile screen
        Intent guyProfileIntent = new Intent(context, GuyProfileActivity.class);
        guyProfileIntent.putExtra("com.obreren.android.wikidate.guy_id", guyId);
        guyProfileIntent.putExtra("com.obreren.android.wikidate.entry_point", entryPoint);
        // creating the stack
        builder.addNextIntent(guyProfileIntent);
        // Start the hashtags screen
        Intent hashtagsIntent = new Intent(context, HashtagsActivity.class);
        hashtagsIntent.putExtra("com.obreren.android.wikidate.guy_id", guyId);
        // creating the stack
        builder.addNextIntent(hashtagsIntent);
        return builder;
    }
    
    /**
     * Dude base stack: the parent chain of LULUDUDE_MAIN_ACTIVITY, then its main intent built with
     * false and no tab extra.
     */
    @Nonnull
    protected TaskStackBuilder newDudeTaskStackBuilder(@Nonnull Context context) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // first add the parent stack.
        stackBuilder.addParentStack(LuluDudeMainActivity.LULUDUDE_MAIN_ACTIVITY);
        // then add the Next Intent with extra parameters.
        Intent intent = LuluDudeMainActivity.getMainActivityIntent(context, false);
        stackBuilder.addNextIntent(intent);
        return stackBuilder;
    }

    /**
     * Same as the one-argument form plus the selected_tab extra, used where a dude link must land
     * on a given tab.
     */
    @Nonnull
    protected TaskStackBuilder newDudeTaskStackBuilder(@Nonnull Context context,
                                                       NavigationTabs tabType) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        // first add the parent stack.
        stackBuilder.addParentStack(LuluDudeMainActivity.LULUDUDE_MAIN_ACTIVITY);
        // then add the Next Intent with extra parameters.
        Intent dashboardIntent = LuluDudeMainActivity.getMainActivityIntent(context, false);
        // add the selected tab type
        dashboardIntent.putExtra("com.obreren.android.wikidate.selected_tab", tabType);
        stackBuilder.addNextIntent(dashboardIntent);
        return stackBuilder;
    }

    /**
     * Unlike the other builders in this class, it adds no parent chain or main screen. The stack
     * holds only DudesDashboardActivity, flagged CLEAR_TOP and NEW_TASK, so an existing dashboard
     * instance in the task is brought forward and the activities above it are cleared.
     */
    @Nonnull
    protected TaskStackBuilder buildDudesDashboardAction(NavigationTabs tabType) {
        TaskStackBuilder builder = TaskStackBuilder.create(mAppContext);

        // ignore creation of Parent stack.

        // Start the dashboard details screen
        Intent dudesDashboardIntent = new Intent(mAppContext, DudesDashboardActivity.class);
        dudesDashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        dudesDashboardIntent.putExtra("com.obreren.android.wikidate.selected_tab", tabType);

        // creating the stack
        builder.addNextIntent(dudesDashboardIntent);

        return builder;
    }

    /**
     * The feed link adds no detail screen; it relies on the NOTIFICATIONS tab of the girl main
     * screen.
     */
    @Nonnull
    protected TaskStackBuilder buildActivityFeedAction() {
        return newGirlTaskStackBuilder(mAppContext, NavigationTabs.NOTIFICATIONS);
    }

    /**
     * Profile, then GuyFullPictureActivity with imageId as initial_id; imageId may be null, and it
     * is then stored as a null extra.
     */
    public TaskStackBuilder buildGuyImageAction(@Nonnull Context context, @Nonnull String guyId,
                                                @Nullable String imageId,
                                                boolean refreshDashboard,
                                                @Nonnull String entryPoint) {
        // Create the default stack for wikidate
        TaskStackBuilder builder = newGirlTaskStackBuilder(context, refreshDashboard , NavigationTabs.GUYS);
        // Start the profile screen
        Intent guyProfileIntent = new Intent(context, GuyProfileActivity.class);
        guyProfileIntent.putExtra("com.obreren.android.wikidate.guy_id", guyId);
        guyProfileIntent.putExtra("com.obreren.android.wikidate.entry_point", entryPoint);
        // creating the stack
        builder.addNextIntent(guyProfileIntent);
        // Start the Images screen
        Intent imageIntent = new Intent(context, GuyFullPictureActivity.class);
        imageIntent.putExtra("com.obreren.android.wikidate.guy_id", guyId);
        imageIntent.putExtra("com.obreren.android.ui.activities.wikidate.initial_id", imageId);
        // creating the stack
        builder.addNextIntent(imageIntent);
        return builder;
    }

    /**
     * Dude main screen, then StoryContentActivity. storyKind is the StoryType value or null for
     * the bare sexed link, and the entry point is "External Link", while the activity-feed routes
     * use "Notification Center".
     */
    @Nonnull
    protected TaskStackBuilder buildSexEdAction(@Nullable String storyId, @Nullable String storyKind) {
        // Create the default stack for the dude app
        TaskStackBuilder builder = newDudeTaskStackBuilder(mAppContext);
        // Start the sexed details screen
        Intent sexEdIntent = new Intent(mAppContext, StoryContentActivity.class);
        sexEdIntent.putExtra("com.obreren.android.dudes.ui.activities.sexed.story_id", storyId);
        sexEdIntent.putExtra("com.obreren.android.dudes.ui.activities.sexed.story_kind", storyKind);
        sexEdIntent.putExtra("com.obreren.android.dudes.ui.activities.sexed.entry_point", "External Link");
        // creating the stack
        builder.addNextIntent(sexEdIntent);
        return builder;
    }

    // checks the saved user gender against the callback auth type
    protected boolean autorizeCallback(@Nonnull AuthRouterCallback callback) {
        // The saved gender is read on every call, so a change of login between two links affects
        // the next callback.
        Gender gender = AuthenticationManager.get().getSavedApiKeyGender();
        return callback.getType().isAllowed(gender);
    }

    // shows the splash screen when the app is in background
    protected boolean handleUnauthorizedCallback() {
        // In the foreground nothing happens and false is returned, so a denied link is dropped; no
        // callback in this class reads the returned value.
        if (!LuluApplication.get().isApplicationOnForeground()) {
            mAppContext.startActivity(getSplashScreenIntent());
            return true;
        }
        return false;
    }

    // CALLBACKS
    // --------------------------------------------------------------------------------------------
    private class SexEdCallback extends AuthRouterCallback {

        /**
         * Null for the bare sexed route; otherwise its value is sent as story_kind by the live
         * path.
         */
        @Nullable
        private final Story.StoryType mStoryType;

        public SexEdCallback(boolean isPreloader, @Nullable Story.StoryType storyType) {
            super(isPreloader, CallbackAuthType.LULUDUDE);
            mStoryType = storyType;
        }

        /**
         * Preload ignores the story id and kind and loads the first stories page, so every story
         * route warms the same list. As in every callback here, a denied live call goes to
         * handleUnauthorizedCallback, while a denied preload does nothing.
         */
        @Override
        public void run(Map<String, String> params, @CheckForNull Bundle extras) {
            // retrieve story id
            final String storyId = params.get("com.obreren.android.dudes.ui.activities.sexed.story_id");
            // retrieve story kind
            final String storyKind = mStoryType != null ? mStoryType.getValue() : null;
            if (autorizeCallback(this)) {
                if (!isPreloader()) {
                    final TaskStackBuilder builder =
                            buildSexEdAction(storyId, storyKind);
                    sendPendingIntent(builder, SEX_ED_REQUEST_CODE, extras);
                } else {
                    mContentPreloader.preloadStoriesPage(1, true, true);
                }
            } else if (!isPreloader()) {
                handleUnauthorizedCallback();
            }
        }
    }

    /**
     * All four stats routes share this pair, so the tab comes from the constructor, not the link;
     * the live path ignores params and uses the fixed code DUDES_DASHBOARD_REQUEST_CODE.
     */
    private class DudesDashboardCallback extends AuthRouterCallback {

        private final NavigationTabs mTabType;

        public DudesDashboardCallback(boolean isPreloader, NavigationTabs tabType) {
            super(isPreloader, CallbackAuthType.LULUDUDE);
            mTabType = tabType;
        }

        @Override
        public void run(Map<String, String> params, @CheckForNull Bundle extras) {
            if (autorizeCallback(this)) {
                if (!isPreloader()) {
                    final TaskStackBuilder builder = buildDudesDashboardAction(mTabType);
                    sendPendingIntent(builder, DUDES_DASHBOARD_REQUEST_CODE, extras);
                } else {
                    mContentPreloader.preloadCurrentUserProfile(true);
                }
            } else if (!isPreloader()) {
                handleUnauthorizedCallback();
            }
        }

    }

    /**
     * Requires a guy_id. Live mode builds the main, profile and hashtags screens with the id's
     * hashCode as code; preload fetches the guy profile with both flags true.
     */
    private class GuyHashtagsCallback extends AuthRouterCallback {

        public GuyHashtagsCallback(boolean isPreloader) {
            super(isPreloader, CallbackAuthType.LULU);
        }

        @Override
        public void run(Map<String, String> params, @CheckForNull Bundle extras) {
            final String guyId = params.get("com.obreren.android.wikidate.guy_id");
            if (autorizeCallback(this) && guyId != null) {
                if (!isPreloader()) {
                    final TaskStackBuilder taskStackBuilder = buildGuyHashtagsAction(mAppContext,
                            guyId, false, "External Link");
                    sendPendingIntent(taskStackBuilder, guyId.hashCode(), extras);
                } else {
                    mContentPreloader.preloadGuyProfile(guyId, true, true);
                }
            } else if (!isPreloader()) {
                handleUnauthorizedCallback();
            }
        }

    }

    /**
     * A missing guy_id falls into the same else branch as a failed auth check, so in live mode it
     * triggers handleUnauthorizedCallback. Preload fetches only the profile, not the image.
     */
    private class GuyImagesCallback extends AuthRouterCallback {

        public GuyImagesCallback(boolean isPreloader) {
            super(isPreloader, CallbackAuthType.LULU);
        }

        @Override
        public void run(Map<String, String> params, @CheckForNull Bundle extras) {
            final String guyId = params.get("com.obreren.android.wikidate.guy_id");
            final String imageId = params.get("com.obreren.android.ui.activities.wikidate.initial_id");
            if (autorizeCallback(this) && guyId != null) {
                if (!isPreloader()) {
                    final TaskStackBuilder taskStackBuilder = buildGuyImageAction(mAppContext,
                            guyId, imageId, false, "External Link");
                    sendPendingIntent(taskStackBuilder, guyId.hashCode(), extras);
                } else {
                    mContentPreloader.preloadGuyProfile(guyId, true, true);
                }
            } else if (!isPreloader()) {
                handleUnauthorizedCallback();
            }
        }

    }

    /**
     * Preload fetches page 1 of the activity feed; live mode opens the NOTIFICATIONS tab with the
     * fixed code ACTIVITY_FEED_REQUEST_CODE.
     */
    private class ActivityFeedCallback extends AuthRouterCallback {

        public ActivityFeedCallback(boolean isPreloader) {
            super(isPreloader, CallbackAuthType.LULU);
        }

        @Override
        public void run(Map<String, String> params, @CheckForNull Bundle extras) {
            if (autorizeCallback(this)) {
                if (!isPreloader()) {
                    final TaskStackBuilder taskStackBuilder = buildActivityFeedAction();
                    sendPendingIntent(taskStackBuilder, ACTIVITY_FEED_REQUEST_CODE, extras);
                } else {
                    // attempts to perform a preload procedure for this route.
                    mContentPreloader.preloadActivityFeed(1, true, true);
                }
            } else if (!isPreloader()) {
                handleUnauthorizedCallback();
            }
        }

    }

    /**
     * The code comes from guyId's hashCode, so guy/42/review/1 and guy/42/review/2 share a code
     * even though their review ids differ. Preload fetches both the profile and the reviews list.
     */
    private class GuyReviewsCallback extends AuthRouterCallback {

        public GuyReviewsCallback(boolean isPreloader) {
            super(isPreloader, CallbackAuthType.LULU);
        }

        @Override
        public void run(Map<String, String> params, @CheckForNull Bundle extras) {
            final String guyId = params.get("com.obreren.android.wikidate.guy_id");
            final String reviewId = params.get("com.obreren.android.wikidate.review_pos_id");
            if (autorizeCallback(this) && guyId != null) {
                if (!isPreloader()) {
                    final TaskStackBuilder taskStackBuilder = buildGuyReviewAction(mAppContext,
                            guyId, reviewId, false, "External Link");
                    sendPendingIntent(taskStackBuilder, guyId.hashCode(), extras);
                } else {
                    mContentPreloader.preloadGuyProfile(guyId, true, true);
                    mContentPreloader.preloadGuyReviewsList(guyId, true);
                }
            } else if (!isPreloader()) {
                handleUnauthorizedCallback();
            }
        }

    }

    /**
     * Preload differs from the image and hashtag callbacks: the profile is fetched with its third
     * flag false, plus the reviews list.
     */
    private class GuysCallback extends AuthRouterCallback {

        public GuysCallback(boolean isPreloader) {
            super(isPreloader, CallbackAuthType.LULU);
        }

        @Override
        public void run(Map<String, String> params, @CheckForNull Bundle extras) {
            final String guyId = params.get("com.obreren.android.wikidate.guy_id");
            if (autorizeCallback(this) && guyId != null) {
                if (!isPreloader()) {
                    final TaskStackBuilder taskStackBuilder = buildGuyProfileAction(guyId, false,
                            "External Link");
                    sendPendingIntent(taskStackBuilder, guyId.hashCode(), extras);
                } else {
                    mContentPreloader.preloadGuyProfile(guyId, true, false);
                    mContentPreloader.preloadGuyReviewsList(guyId, true);
                }
            } else if (!isPreloader()) {
                handleUnauthorizedCallback();
            }
        }

    }

    /**
     * The story id is required, and its hashCode is the code; preload fetches that single Q&A
     * rather than the list.
     */
    private class DearDudeCallback extends AuthRouterCallback {

        public DearDudeCallback(boolean isPreloader) {
            super(isPreloader, CallbackAuthType.LULU);
        }

        @Override
        public void run(Map<String, String> params, @CheckForNull Bundle extras) {
            // Retrieve Q&A Id extra
            final String deardudeQaId = params.get("com.obreren.android.dudes.ui.activities.sexed.story_id");
            if (autorizeCallback(this) && deardudeQaId != null) {
                if (!isPreloader()) {
                    final TaskStackBuilder taskStackBuilder = buildDearDudeAction(deardudeQaId);
                    sendPendingIntent(taskStackBuilder, deardudeQaId.hashCode(), extras);
                } else {
                    mContentPreloader.preloadDearDudeQA(deardudeQaId, true, true);
                }
            } else if (!isPreloader()) {
                handleUnauthorizedCallback();
            }
        }

    }

    /**
     * Preload fetches page 1 of the Dear Dude Q&As; live mode uses the fixed code
     * DEAR_DUDE_LIST_REQUEST_CODE.
     */
    private class DearDudeListCallback extends AuthRouterCallback {

        public DearDudeListCallback(boolean isPreloader) {
            super(isPreloader, CallbackAuthType.LULU);
        }

        @Override
        public void run(Map<String, String> params, @CheckForNull Bundle extras) {
            if (autorizeCallback(this)) {
                if (!isPreloader()) {
                    final TaskStackBuilder taskStackBuilder = buildDearDudeListAction();
                    sendPendingIntent(taskStackBuilder, DEAR_DUDE_LIST_REQUEST_CODE, extras);
                } else {
                    mContentPreloader.preloadDearDudeQAList(1, true, true);
                }
            } else if (!isPreloader()) {
                handleUnauthorizedCallback();
            }
        }

    }

    /**
     * SHARED auth type, so the gender chooses the stack: FEMALE gets the girl chat stack and other
     * genders get the dude one. Preload mode does nothing, matching the null preload callback
     * registered for chat routes.
     */
    private class ChatDetailsCallback extends AuthRouterCallback {

        public ChatDetailsCallback(boolean isPreloader) {
            super(isPreloader, CallbackAuthType.SHARED);
        }

        @Override
        public void run(Map<String, String> params, @CheckForNull Bundle extras) {
            final String chatId = params.get("chatroom_id");
            final Gender gender = AuthenticationManager.get().getSavedApiKeyGender();
            if (autorizeCallback(this) && chatId != null) {
                if (!isPreloader()) {
                    final TaskStackBuilder taskStackBuilder;
                    switch (gender) {
                        case FEMALE:
                            taskStackBuilder = buildGirlChatAction(chatId);
                            break;
                        default:
                            taskStackBuilder = buildDudeChatAction(chatId);
                            break;
                    }
                    sendPendingIntent(taskStackBuilder, chatId.hashCode(), extras);
                }
            } else if (!isPreloader()) {
                handleUnauthorizedCallback();
            }
        }

    }

    /**
     * Same gender split as chat, with the truthbomb_id hashCode as code; both variants open the
     * detail with scroll_comments true.
     */
    private class TruthBombCallback extends AuthRouterCallback {

        public TruthBombCallback(boolean isPreloader) {
            super(isPreloader, CallbackAuthType.SHARED);
        }

        @Override
        public void run(Map<String, String> params, @CheckForNull Bundle extras) {
            final String truthBombId = params.get("truthbomb_id");
            final Gender gender = AuthenticationManager.get().getSavedApiKeyGender();
            if (autorizeCallback(this) && truthBombId != null) {
                if (!isPreloader()) {
                    final TaskStackBuilder taskStackBuilder;
                    switch (gender) {
                        case FEMALE:
                            taskStackBuilder = buildGirlTruthBombAction(truthBombId);
                            break;
                        default:
                            taskStackBuilder = buildDudeTruthBombAction(truthBombId);
                            break;
                    }
                    sendPendingIntent(taskStackBuilder, truthBombId.hashCode(), extras);
                }
            } else if (!isPreloader()) {
                handleUnauthorizedCallback();
            }
        }

    }

    /**
     * Opens the TRUTHBOMB tab on the girl or dude main screen, with the fixed code
     * TRUTHBOMB_LIST_REQUEST_CODE for both.
     */
    private class TruthBombListCallback extends AuthRouterCallback {

        public TruthBombListCallback(boolean isPreloader) {
            super(isPreloader, CallbackAuthType.SHARED);
        }

        @Override
        public void run(Map<String, String> params, @CheckForNull Bundle extras) {
            final Gender gender = AuthenticationManager.get().getSavedApiKeyGender();
            if (autorizeCallback(this)) {
                if (!isPreloader()) {
                    final TaskStackBuilder taskStackBuilder;
                    switch (gender) {
                        case FEMALE:
                            taskStackBuilder = newGirlTaskStackBuilder(mAppContext, NavigationTabs.TRUTHBOMB);
                            break;
                        default:
                            // The dude variant opens the main dude screen on its truthbomb tab.
                            taskStackBuilder = newDudeTaskStackBuilder(mAppContext, NavigationTabs.TRUTHBOMB);
                            break;
                    }
                    sendPendingIntent(taskStackBuilder, TRUTHBOMB_LIST_REQUEST_CODE, extras);
                }
            } else if (!isPreloader()) {
                handleUnauthorizedCallback();
            }
        }

    }

    /**
     * Unlike the other callbacks, it skips autorizeCallback and only requires a saved gender.
     * FEMALE opens the GUYS tab, MALE opens the dude main screen with no tab, and any other Gender
     * value throws IllegalArgumentException. In preload mode only a MALE user triggers a profile
     * preload.
     */
    private class MainActivityCallback extends AuthRouterCallback {

        public MainActivityCallback(boolean isPreloader) {
            super(isPreloader, CallbackAuthType.SHARED);
        }

        @Override
        public void run(Map<String, String> parameters, @CheckForNull Bundle extras) {
            final Gender gender = AuthenticationManager.get().getSavedApiKeyGender();
            if (gender != null) {
                if (!isPreloader()) {
                    TaskStackBuilder taskStackBuilder = null;
                    switch (gender) {
                        case FEMALE:
                            taskStackBuilder =
                                    newGirlTaskStackBuilder(mAppContext, NavigationTabs.GUYS);
                            break;
                        case MALE:
                            taskStackBuilder = newDudeTaskStackBuilder(mAppContext);
                            break;
                        default:
                            throw new IllegalArgumentException();
                    }
                    sendPendingIntent(taskStackBuilder, MAIN_SCREEN_REQUEST_CODE, extras);
                } else {
                    // Preload dashboard info
                    if (gender == Gender.MALE) {
                        mContentPreloader.preloadCurrentUserProfile(true);
                    }
                }
            } else {
                if (!isPreloader()) {
                    handleUnauthorizedCallback();
                }
            }
        }

    }

}
