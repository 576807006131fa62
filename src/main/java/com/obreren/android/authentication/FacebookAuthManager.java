package com.obreren.android.authentication;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookRequestError.Category;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.Session.NewPermissionsRequest;
import com.facebook.Session.OpenRequest;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;
import com.facebook.widget.WebDialog;
import com.facebook.widget.WebDialog.FeedDialogBuilder;
import com.facebook.widget.WebDialog.OnCompleteListener;
import com.facebook.widget.WebDialog.RequestsDialogBuilder;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.base.Joiner;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.obreren.android.api.facebook.rest.FacebookRequestFactory;
import com.obreren.android.api.model.auth.FacebookScope;
import com.obreren.android.api.model.auth.FacebookToken;
import com.obreren.android.api.model.share.ShareItem;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An authentication handler that works specifically for Facebook
 * authentication, so it can supply Requests and callbacks.
 * 
 * It makes use of a SharedPreferencesTokenCachingStrategy so sessions can
 * persist across application starts.
 * 
 */
@ThreadSafe public final class FacebookAuthManager implements
        FacebookRequestFactory {
    
    private static final String TAG = FacebookAuthManager.class.getSimpleName();
    
    private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
    
    /**
     * Shared by open and new-permission requests so both try SSO before falling back.
     */
    static final SessionLoginBehavior LOGIN_BEHAVIOR =
                                        SessionLoginBehavior.SSO_WITH_FALLBACK;

    private final Application mAppContext;
    
    private final TokenCachingStrategy mTokenCachingStrategy;
    
    /**
     * Set once from the token passed to the constructor and never changed afterwards.
     */
    private volatile String mLegacyToken;
    
    /**
     * Binds to whatever session is active when called; after logout that is null.
     */
    @Override
    @Nonnull public Request buildRequest() {
        Session activeSession = Session.getActiveSession();
        Request request = new Request();
        request.setSession(activeSession);
        return request;
    }

    @Override
    @Nonnull public Request buildRequest(@Nonnull String graphPath,
            @Nullable Bundle parameters, @Nonnull HttpMethod httpMethod,
            @Nullable Request.Callback callback) {
        Session activeSession = Session.getActiveSession();
        return new Request(activeSession, graphPath, parameters, httpMethod,
                                                                    callback);
    }
    
    @CheckForNull synchronized String getTokenString() {
        String tokenString = null;
        Session activeSession = Session.getActiveSession();
        if (activeSession != null) {
            tokenString = activeSession.getAccessToken();
        }
        return tokenString;
    }
    
    /**
     * Gets the Facebook auth token expire date, as milliseconds since epoch.
     * 
     * @return Epoch time value of auth token expiration, as a nonnegative
     * number of milliseconds. If no expire date has been set, returns 0;
     */
    @Nonnegative synchronized long getTokenExpires() {
        Session activeSession = Session.getActiveSession();
        long tokenExpires = 0;
        if (activeSession != null) {
            Date expDate = activeSession.getExpirationDate();
            if (expDate != null) {
                tokenExpires = expDate.getTime();
            }
        }
        return tokenExpires;
    }
    
    synchronized boolean isSessionValid() {
        
        boolean isSessionValid = false;
        Session activeSession = Session.getActiveSession();
        if (activeSession != null) {
            isSessionValid = activeSession.isOpened();
        }
        
        return isSessionValid;
    }
    
    synchronized @CheckForNull SessionState getSessionState() {
        SessionState sessionState = null;
        Session activeSession = Session.getActiveSession();
        if (activeSession != null) {
            sessionState = activeSession.getState();
        }
        return sessionState;
    }
    
    /**
     * With no active session this returns a token with a null string and an expiry of 0.
     */
    synchronized @Nonnull FacebookToken getToken() {
        Session activeSession = Session.getActiveSession();
        return (activeSession != null ? getTokenFromSession(activeSession) :
                new FacebookToken(null, 0));
    }
    
    /**
     * Creates and returns a Facebook {@link AccessToken} object containing the
     * current token information.
     */
    synchronized @Nonnull AccessToken getAccessToken() {
        Session activeSession = Session.getActiveSession();
        AccessToken accessToken = (activeSession != null ? 
                AccessToken.createFromExistingAccessToken(
                    activeSession.getAccessToken(),
                    activeSession.getExpirationDate(), null, null,
                    activeSession.getPermissions())
                :
                AccessToken.createFromExistingAccessToken(null, null, null, null, null));
        return accessToken;
    }

    
    /**
     * Synchronously checks for an authorized Facebook session.
     * <ul>
     * <li>If there is a session loaded from a cached token, try to open it
     * without showing the UI and return true.</li>
     * <li>If the session is opened or opening, return true.</li>
     * <li>Otherwise (no session, closed session or other states), return
     * false.</li>
     * </ul>
     * 
     * @return true if an opened session token exists, or false if not
     */
    boolean authorizeSync() {
        
        // Starts as true, so only the listed states and the null cases turn it false.
        boolean authorized = true;
        Session session = Session.getActiveSession();
        try {
            if (session != null) {
                SessionState sessionState = session.getState();
                LogUtils.log(Log.DEBUG, TAG, "FB auth sync, session state: "
                        + sessionState);
                if (sessionState != null) {
                    switch (sessionState) {
                    
                    // Still counts as authorized even though opening runs asynchronously and may
                    // not have finished.
                    case CREATED_TOKEN_LOADED:
                        // Session has been re-created, try to open it. No login UI will be shown!
                        session.openForRead(null);
                        break;
                        
                    case OPENED:
                    case OPENING:
                    case OPENED_TOKEN_UPDATED:
                        // Session is opened or still opening, let's give it a chance
                        break;
                        
                    // Logging out also clears the active session, so the next authorize opens a
                    // fresh one.
                    case CLOSED:
                    case CLOSED_LOGIN_FAILED:
                        // Session closed, purge Session and token info
                        logout();
                        authorized = false;
                        break;
                    default:
                        authorized = false;
                        break;
                    }
                } else {
                    authorized = false;
                }
            } else {
                authorized = false;
            }
        } catch (UnsupportedOperationException e) {
            // This should be a coding error!
            LogUtils.logException(TAG, "authorizeSync(): session already open or closed", e);
            authorized = false;
        }
        
        return authorized;
    }

    /**
     * Authorizes the Facebook session for the given scope, opening a session
     * or requesting new permissions when needed. The result of the login is
     * delivered to the passed callback.
     * 
     * @return a {@link FacebookToken} object if the session is already opened
     * with all the requested permissions, or null otherwise or in case of error.
     */
    synchronized @CheckForNull FacebookToken authorize(
                                        @Nonnull Activity activity,
                                        @Nonnull FacebookScope scope,
                                        @Nonnull StatusCallback callback) {
        
        // Stays null on every branch except an open session that already has all the permissions;
        // all other outcomes arrive through the callback.
        FacebookToken fbToken = null;
        List<String> permissions = scope.getPermissionsList();
        
        // Get the current session if available, if not then open a new one
        Session activeSession = Session.getActiveSession();
        try {
            if (activeSession != null) {
                SessionState state = activeSession.getState();
                if (state != null) {
                    switch (state) {
                    
                    case OPENED:
                    case OPENED_TOKEN_UPDATED:
                        // Session is already open, check for new permissions
                        if (hasNewPermissions(activeSession, permissions)) {
                            NewPermissionsRequest permRequest = buildNewPermissionsRequest(
                                    activity, permissions, callback);
                            activeSession.requestNewReadPermissions(permRequest);
                        } else {
                            // All good
                            fbToken = getTokenFromSession(activeSession);
                        }
                        break;
                        
                    // Opens the existing session in place, keeping any cached token it loaded.
                    case CREATED:
                    case CREATED_TOKEN_LOADED:
                        // Session has been re-created (new or from cached token)
                        // so let's use it
                        OpenRequest openRequest = buildOpenRequest(activity, permissions, callback);
                        activeSession.openForRead(openRequest);
                        break;
                        
                    // No new request is made; the caller is only told when the pending open
                    // completes.
                    case OPENING:
                        // Session is opening, let's give it a chance
                        activeSession.addCallback(callback);
                        break;
                        
                    // Logout must come first so the cached token is cleared before a new session
                    // replaces the closed one.
                    case CLOSED:
                    case CLOSED_LOGIN_FAILED:
                        // Session closed, purge session and token infos
                        logout();
                        openNewSession(activity, permissions, callback);
                        break;
                    
                    default:
                        // Not caught below, so it reaches the caller instead of returning null.
                        throw new IllegalArgumentException("Unrecognizable session state!");
                    }
                } else {
                    openNewSession(activity, permissions, callback);
                }
            } else {
                
                openNewSession(activity, permissions, callback);
            }
            
        } catch (UnsupportedOperationException e) {
            // This should be a coding error!
            LogUtils.logException(TAG, "authorize(): session already open or closed", e);
        } catch (FacebookException e) {
            // Error opening session, exit with error
            LogUtils.logException(TAG, "Unexpected exception while opening session", e);
        }
        
        return fbToken;
    }
    
    
    /**
     * Creates and initializes the Facebook Authentication manager, building a
     * new Facebook {@link Session} and setting it as the active one. If the
     * supplied {@link FacebookToken} holds a token, it is used to open the
     * Session.
     */
    FacebookAuthManager(@Nonnull Application appContext,
                        @Nonnull FacebookToken legacyToken) {
        
        // Save the application context
        mAppContext = appContext;
        // Initialize a token caching strategy
        mTokenCachingStrategy = new SharedPreferencesTokenCachingStrategy(
                                                                mAppContext);
        // The token string may be null; then the session is only created and left unopened.
        mLegacyToken = legacyToken.getToken();
        // Both Settings calls change global SDK state for the whole process, not just this
        // session.
        Settings.setShouldAutoPublishInstall(true);
        Settings.clearLoggingBehaviors();
        
        Session activeSession = buildNewSession();
        // Prepare the new session as the active session
        Session.setActiveSession(activeSession);
        if (mLegacyToken != null) {
            // Manually open the session without showing any UI
            AccessToken accessToken = AccessToken.createFromExistingAccessToken(
                    mLegacyToken, null, null, null, null);
            activeSession.open(accessToken, null);
        }

    }
    
    
    synchronized boolean authorizeCallback(@Nonnull Activity activity, int requestCode,
                        int resultCode, Intent data) {
        boolean callbackSuccess = false;
        Session activeSession = Session.getActiveSession();
        if (activeSession != null) {
            // Returns false without a session, so the result is then not handled here.
            callbackSuccess = activeSession.onActivityResult(activity,
                                requestCode, resultCode, data);
        }
        return callbackSuccess;
    }
    
    
    public synchronized boolean handleRequestError(
            @Nullable LuluAuthenticationInterface authInterface,
            @Nonnull Response response) {
        
        boolean requestFailedWithAuthentication = false;
        
        FacebookRequestError fbError = response.getError();
        if (fbError != null) {
            
            int errorCode = fbError.getErrorCode();
            Category errorCategory = fbError.getCategory();

            LogUtils.log(Log.WARN, TAG, "handleRequestError(): code "
                                    + errorCode + ", cat " + errorCategory);
            
            // Recommended error management actions:
            switch (errorCategory) {

                // Both authentication categories are handled like PERMISSION: clear everything and
                // ask the user to log in again.
                case AUTHENTICATION_RETRY:
                    // fall through
                case AUTHENTICATION_REOPEN_SESSION: {
                    /**
                     * Session is invalid and STILL was not able to re-acquire a valid token.
                     * Closing the the session and clearing the token is the
                     * only available action: this will require the user to
                     * re-insert his credentials when UI will be shown.
                     */
                    logout();
                    if (authInterface != null) {
                        // Re-login with the appropriate interface
                        authInterface.postRequestAuthentication();
                    }
                    // Only these categories return true; every other error returns false, even
                    // when it prompts re-authentication.
                    requestFailedWithAuthentication = true;
                    break;
                }

                case PERMISSION: {
                    /**
                     * User has denied the permission request.
                     * 
                     * The only handling option possible is to close the
                     * current session: this will create a new one, prompting
                     * the user to add all the necessary permissions when UI
                     * will be shown again.
                     */
                    logout();
                    if (authInterface != null) {
                        // Re-login with the appropriate interface
                        authInterface.postRequestAuthentication();
                    }
                    requestFailedWithAuthentication = true;
                    break;
                }

                default: {
                    // Here the session is not closed, unlike the categories above; only a new
                    // login is requested.
                    if (errorCode == 190) {
                        // Request failed because of an expired token, try
                        // reopening the session, which should automatically
                        // issue a new request.
                        if (authInterface != null) {
                            // Reopen the session using SSO
                            authInterface.postRequestAuthentication();
                        }
                    }
                    break;
                }

            }
        }
        
        return requestFailedWithAuthentication;
    }
    
    public @Nonnull WebDialog buildRequestWebDialog(@Nonnull Context context,
            @Nonnull OnCompleteListener onCompleteListener,
            @Nullable String title, @Nullable String message,
            @Nullable List<String> friendsFbIds, @Nullable String optData) 
            throws FacebookAuthorizationException {


        // authorizeSync can open a cached-token session or log out a closed one, and it also
        // accepts a session that is still opening.
        if (!authorizeSync()) {
            throw new FacebookAuthorizationException("Session null or not opened");
        }
        
        // Get the current session
        Session session = Session.getActiveSession();
        
        Bundle bundle = new Bundle();
        RequestsDialogBuilder builder = new RequestsDialogBuilder(context, session, bundle);
        // The dialog receives empty strings rather than nulls for a missing title or message.
        builder.setTitle(title == null ?  "" : title);
        builder.setMessage(message == null ? "" : message);
        builder.setOnCompleteListener(onCompleteListener);
        if (friendsFbIds != null) {
            // Null IDs are skipped: ["1", null, "2"] becomes "1,2".
            builder.setTo(Joiner.on(",").skipNulls().join(friendsFbIds));
        }
        if (optData != null) {
            // Sent as a JSON object under "data", for example {"uri": optData}.
            bundle.putString("data", getJsonObjectFor("uri", optData).toString());
        }
        
        return builder.build();
    }
    
    public @Nonnull WebDialog buildFeedPostWebDialog(@Nonnull Context context,
            @Nonnull OnCompleteListener onCompleteListener, @Nullable String name,
            @Nullable String message, @Nullable String link, @Nullable String pictureSrc) 
            throws FacebookAuthorizationException {

        if (!authorizeSync()) {
            throw new FacebookAuthorizationException("Session null or not opened");
        }

        // Get the current session
        Session session = Session.getActiveSession();

        FeedDialogBuilder builder = new FeedDialogBuilder(context, session);
        builder.setOnCompleteListener(onCompleteListener);
        builder.setName(name).setDescription(message).setLink(link).setPicture(pictureSrc);
        
        return builder.build();
    }
    
    public @Nonnull WebDialog buildFeedPostWebDialog(@Nonnull Context context,
            @Nonnull OnCompleteListener onCompleteListener,
            @Nonnull ShareItem shareItem) 
            throws FacebookAuthorizationException {

        if (!authorizeSync()) {
            throw new FacebookAuthorizationException("Session null or not opened");
        }
        
        Bundle bundle = new Bundle();
        // Hyphens in the ref become underscores: "a-b" is sent as "a_b".
        bundle.putString("ref", shareItem.getRef().replace("-", "_"));
        bundle.putString("actions", shareItem.getActionsString());
        bundle.putString("properties", shareItem.getPropertiesString());

        // Get the current session
        Session session = Session.getActiveSession();
        
        // The extra parameters go in through the bundle; the named fields below are set through
        // the builder.
        FeedDialogBuilder builder = new FeedDialogBuilder(context, session, bundle);
        builder.setOnCompleteListener(onCompleteListener);
        builder.setName(shareItem.getName());
        builder.setLink(shareItem.getLink());
        builder.setPicture(shareItem.getPicture());
        builder.setSource(shareItem.getSource());
        builder.setCaption(shareItem.getCaption());
        builder.setDescription(shareItem.getDescription());
        
        return builder.build();
    }

    
    /**
     * Returns false both when there is no session and when closing throws; in the second case the
     * active session stays set.
     */
    public synchronized boolean logout() {
        boolean logoutSuccess = false;
        Session activeSession = Session.getActiveSession();
        if (activeSession != null) {
            try {
                // This also wipes the cached token, so the session is not restored on the next
                // start.
                activeSession.closeAndClearTokenInformation();
                // Remove active session
                Session.setActiveSession(null);
                LogUtils.log(Log.INFO, TAG, "Logout: successful FB logout");
                logoutSuccess = true;
                
            } catch (Exception e) {
                LogUtils.logException(TAG, "Logout: exception while executing", e);
            }
        } else {
            LogUtils.log(Log.INFO, TAG, "Logout: no active Facebook session");
        }
        
        return logoutSuccess;
    }

    
    private Session openNewSession(Activity activity, List<String> permissions,
            StatusCallback callback) throws UnsupportedOperationException,
                                                            FacebookException {
        // If openForRead throws, the session is never made active and the exception reaches
        // authorize's handlers.
        Session newSession = buildNewSession();
        OpenRequest openRequest = buildOpenRequest(activity, permissions, callback);
        newSession.openForRead(openRequest);
        Session.setActiveSession(newSession);
        return newSession;
    }
    
    private @Nonnull Session buildNewSession() {
        // Build a new session with the app context
        Session.Builder sessionBuilder = new Session.Builder(mAppContext);
        sessionBuilder.setApplicationId(FACEBOOK_APP_ID);
        // Every session shares one caching strategy, so a token saved by one is loaded by the
        // next.
        sessionBuilder.setTokenCachingStrategy(mTokenCachingStrategy);
        return sessionBuilder.build();
    }
    
    private @Nonnull OpenRequest buildOpenRequest(@Nonnull Activity activity,
            @Nonnull List<String> permissions, @Nonnull StatusCallback callback) {
        OpenRequest openRequest = new OpenRequest(activity);
        openRequest.setPermissions(permissions);
        openRequest.setCallback(callback); // Save login callback
        openRequest.setLoginBehavior(LOGIN_BEHAVIOR); // Use SSO if possible
        return openRequest;
    }
    
    private @Nonnull NewPermissionsRequest buildNewPermissionsRequest(
            @Nonnull Activity activity,
            @Nonnull List<String> permissions, @Nonnull StatusCallback callback) {
        NewPermissionsRequest permRequest = new NewPermissionsRequest(activity,
                                                                  permissions);
        permRequest.setCallback(callback); // Save the new login callback
        // Request new permissions using SSO if possible
        permRequest.setLoginBehavior(LOGIN_BEHAVIOR);
        return permRequest;
    }

    
    /**
     * Extracts the recipients' Facebook IDs from the dialog response bundle
     * 
     * @param responseBundle The bundle as received upon dialog completion
     * @return the list of FB IDs, as a nonnull but possibly empty immutable
     * list.
     */
    public static @Nonnull ImmutableList<String> getRecipientsFromResponse(
                                @Nonnull Bundle responseBundle) {
        // Extract FB IDs from response
        int counter = 0;
        // Reads "to[0]", "to[1]" and onward until the first missing index, so a gap ends the list.
        String fbUid;
        ImmutableList.Builder<String> fbIdsBuilder = new ImmutableList.Builder<String>();
        // Locale.US keeps the index digits ASCII whatever the device locale is.
        while ((fbUid = responseBundle.getString(String.format(Locale.US,
                "to[%d]", counter++))) != null) {
            fbIdsBuilder.add(fbUid);
        }
        
        return fbIdsBuilder.build();
    }
    
    /**
     * Checks whether a session has all the requested permissions.
     * If the session has null permissions, this method returns true as long
     * as new permissions are requested.
     * It is up to the caller to ensure that when opening a session for the
     * first time some default permissions are requested (usually the basic
     * ones) in order not to make requests with a null session.
     * 
     * @param session The session whose permissions have to be checked.
     * It should be opened.
     * @param newPermissions The list of requested permissions.
     * @return True if new permissions are needed, i.e. NOT all of the
     * requested permissions are already in the session, or if old permissions
     * are null or empty while new ones are not. False otherwise.
     */
    private static boolean hasNewPermissions(@Nonnull Session session,
            @CheckForNull List<String> newPermissions) {
        List<String> oldPermissions = session.getPermissions();
        // A null request needs nothing new; an old list that is null but a new list that is not
        // counts as new.
        boolean hasNewPermissions = (newPermissions != null);
        
        if (oldPermissions != null && hasNewPermissions) {
            // No NEED for multiple values of the same permission, so a set is
            // a better choice than a list
            ImmutableSet<String> oldPermsSet = ImmutableSet.copyOf(oldPermissions);
            ImmutableSet<String> newPermsSet = ImmutableSet.copyOf(newPermissions);
            // Duplicates are ignored, and an empty request gives false because an empty set is
            // always contained.
            hasNewPermissions = !oldPermsSet.containsAll(newPermsSet);
        }
        
        return hasNewPermissions;
    }

    @Nonnull static FacebookToken getTokenFromSession(@Nonnull Session session) {
        // Stays 0 when the session has no expiration date, matching getTokenExpires.
        long tokenExpires = 0;
        Date expDate = session.getExpirationDate();
        if (expDate != null) {
            tokenExpires = expDate.getTime();
        }
        return new FacebookToken(session.getAccessToken(), tokenExpires);
    }

    /**
     * Builds a JSON object, of the form:
     * <code>{"key": "value"}</code>.
     * 
     * @param key The JSON object's internal field name, or the key of the field
     * having the input value.
     * @param value The value of the JSON object's field having the input key.
     * @return A JSON object, with only one field whose name is the input key
     * and whose value is the input value.
     */
    static @Nonnull JSONObject getJsonObjectFor(@Nonnull String key,
            @Nullable String value) {
        JSONObject jsonValue = new JSONObject();
        try {
            // With org.json a null value stores nothing, so the object stays empty.
            jsonValue.put(key, value);
        } catch (JSONException e) {
            // The error is only logged; the caller still receives an object, possibly empty.
            LogUtils.logException(e);
        }
        return jsonValue;
    }
    
}
