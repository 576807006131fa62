package com.obreren.android.client.routing;

import android.annotation.SuppressLint;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.client.notifications.GCMNotificationModel;
import com.usepropeller.routable.Router;

import java.net.URI;
import java.net.URISyntaxException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public abstract class AbstractTaskStackBuilderManager {
    private static final String TAG = AbstractTaskStackBuilderManager.class.getSimpleName();

    public static final String ONLULU_SCHEME = "onlulu";
    public static final String ONLULU_URI_PREFIX = ONLULU_SCHEME + "://";
    public static final int INTENT_FLAGS_TOP = Intent.FLAG_ACTIVITY_CLEAR_TOP |
            Intent.FLAG_ACTIVITY_SINGLE_TOP;
    public static final String ACTION_SPLASH_SCREEN = "com.obreren.android.action.SPLASH_SCREEN";

    protected final Application mAppContext;
    protected final Router mGlobalRouter;

    protected AbstractTaskStackBuilderManager(@Nonnull Application context) {
        mAppContext = context;
        // The shared router is process-wide, so routes registered by any subclass and the context
        // set in initialize() apply to all users of it.
        mGlobalRouter = Router.sharedRouter();
    }

    /**
     * Initializes the router configuration
     * Concrete classes should override this method to register their routes as well
     */
    @OverridingMethodsMustInvokeSuper
    protected void initialize() {
        //setup the routing with application context
        mGlobalRouter.setContext(mAppContext);
    }

    @Nonnull
    public Router getSharedRouter() {
        return mGlobalRouter;
    }

    /**
     * Builds a TaskStackBuilder to open an action through the Routing Activity
     * @param uri         Uri of the action to be opened
     * @param notification the GCMNotification to be executed
     * @param showDialog    boolean to show an alert dialog before routing
     * @return  TaskStackBuilder with the Routing Activity intent
     */
    @Nonnull
    public TaskStackBuilder newRoutingTaskStackBuilder(@Nullable String uri,
                                                    @Nullable GCMNotificationModel notification,
                                                    boolean showDialog) {
        final TaskStackBuilder builder = TaskStackBuilder.create(mAppContext);
        final Intent intent = RoutingActivity.getRoutingActivityIntent(
                mAppContext, uri, notification, showDialog);
        // The task is started from the application context, which needs the new-task flag.
        DroidUtils.setNewTaskFlag(intent);
        builder.addNextIntent(intent);
        return builder;
    }

    /**
     * Builds an intent to open the Splash Screen
     * @return Intent used to open an action
     */
    @SuppressLint("InlinedApi")
    @Nonnull
    public Intent getSplashScreenIntent() {
        Intent intent = new Intent(ACTION_SPLASH_SCREEN);
        // Clear-top plus single-top reuses an existing splash activity instead of stacking a
        // second one.
        intent.addFlags(INTENT_FLAGS_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        DroidUtils.setNewTaskFlag(intent);
        return intent;
    }

    /**
     * Builds a TaskStackBuilder with an intent to open a Web Uri
     * @param linkUrl   web url to be opened
     */
    @Nonnull
    public TaskStackBuilder buildOpenUriAction(@Nonnull String linkUrl) {
        final TaskStackBuilder builder = TaskStackBuilder.create(mAppContext);
        final Intent webIntent = DroidUtils.getViewUrlIntent(linkUrl);
        builder.addNextIntent(webIntent);
        return builder;
    }

    /**
     * Return true if the Uri can be handled
     * @param uri
     * @param allowExternal         boolean to allow external Uri like 'http://' or 'mailto:'
     */
    public boolean validate(@Nonnull String uri, boolean allowExternal) {
        if (!validateUri(uri, allowExternal)) {
            return false;
        }

        // Uris without the Lulu prefix are valid as they are
        if (!uri.startsWith(ONLULU_URI_PREFIX)) {
            return true;
        }

        final String cleanUri = cleanLuluUri(uri);
        try {
            // Only a path the router resolves counts as valid. A RouteNotFoundException is logged
            // and gives false.
            // Throws RouteNotFoundException unless the path is mapped, whether as callback or activity.
            mGlobalRouter.isCallbackUrl(cleanUri);
            return true;
        } catch (Router.RouteNotFoundException ignored) {
            LogUtils.log(Log.WARN, TAG, "Exception: " + ignored.getMessage());
        }
        return false;
    }

    /**
     * Return true if the Uri is valid and has been opened
     * @param uri
     * @param extras
     * @param allowExternal
     */
    public boolean validateAndOpen(@Nonnull String uri, @CheckForNull Bundle extras,
                                   boolean allowExternal) {
        if (!validate(uri, allowExternal)) {
            return false;
        }

        // If the Url has no Lulu supported scheme we just open the link
        if (!uri.startsWith(ONLULU_SCHEME)) {
            final TaskStackBuilder taskBuilder = buildOpenUriAction(uri);
            // The URI hash is the request code, so with FLAG_CANCEL_CURRENT a pending intent for
            // the same URI is replaced.
            return sendPendingIntent(taskBuilder, uri.hashCode(), null);
        }

        // This should be: the uri is a valid route and starts with onlulu
        if (uri.startsWith(ONLULU_URI_PREFIX)) {
            try {
                final String cleanUri = cleanLuluUri(uri);
                mGlobalRouter.open(cleanUri, extras);
                return true;
            } catch (Router.RouteNotFoundException e) {
                LogUtils.logException(e);
            }
        }

        return false;
    }

    /**
     * Return true if the Uri is valid and has been opened
     * @param uri
     * @param allowExternals
     */
    public boolean validateAndOpen(@Nonnull String uri, boolean allowExternals) {
        return validateAndOpen(uri, null, allowExternals);
    }

    /**
     * Return true if the Uri can be parsed
     * @param uri
     * @param allowExternal boolean to allow external Uri like 'http://' or 'mailto:'
     */
    protected static final boolean validateUri(@Nonnull String uri, boolean allowExternal) {
        //check if the uri is valid
        if (uri.equals(ONLULU_URI_PREFIX)) {
            return true;
        }
        URI url = null;
        try {
            url = new URI(uri);
        } catch (URISyntaxException e) {
            LogUtils.logExceptionMessage(TAG,
                    "Failed to parse URI: " + uri, e);
        }
        if (url == null) return false;
        final String scheme = url.getScheme();
        if (scheme == null) return false;
        return allowExternal || scheme.equals(ONLULU_SCHEME);
    }

    @Nonnull
    protected static final String cleanLuluUri(@Nonnull String uri) {
        String cleanUri = uri.replace(ONLULU_URI_PREFIX, "");
        if (cleanUri.equals("")) {
            //if the path is empty, we are opening to HomeScreen which is "/"
            cleanUri = "/";
        } else {
            //handle query portion of the url
            int q = cleanUri.indexOf("?");
            if (q != -1) {
                cleanUri = cleanUri.substring(0, q);
            }
        }
        return cleanUri;
    }

    /* Sends the stack as a PendingIntent, adding the extras to its last intent
     */
    protected final boolean sendPendingIntent(@Nonnull TaskStackBuilder taskBuilder, int requestCode,
                                              @CheckForNull Bundle extras) {
        try {
            if (extras != null) {
                // Add extras to the last activity to be opened (the one we fire from a notification
                int lastActivityIndex = taskBuilder.getIntentCount() - 1;
                final Intent lastIntent = taskBuilder.editIntentAt(lastActivityIndex);
                lastIntent.putExtras(extras);
            }
            final PendingIntent pi = taskBuilder.getPendingIntent(
                    requestCode,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            pi.send();
            return true;
        } catch (PendingIntent.CanceledException e) {
            LogUtils.logException(TAG, "Trying to send canceled PendingIntent", e);
            return false;
        }
    }

    public abstract boolean validateAndOpenActivityFeed(
            @Nonnull String uri,
            @CheckForNull Bundle extras,
            boolean allowExternals,
            boolean isFromNotification);

    public abstract boolean validateAndPreload(@Nonnull String uri);
}
