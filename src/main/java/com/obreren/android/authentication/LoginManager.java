package com.obreren.android.authentication;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.LuluError;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Simple class to abstract the login process with the help of
 * {@link AuthenticationService} and without interfering with
 * the lifecycle of the caller activity.
 * <p>
 * Usage: see Javadoc of {@link #LoginManager(Activity, LuluAuthenticationInterface)}
 */
@NotThreadSafe
public final class LoginManager {

    private static final String TAG = LoginManager.class.getSimpleName();

    // FIXME This should exist in a class that has a more central role
    public static final String ACTION_LOGIN = "com.obreren.android."
            + "action.authentication.LOGIN";

    private final Activity mActivity;
    private final LuluAuthenticationInterface mAuthInterface;

    // Indicates that we already have requested an authentication
    private final AtomicBoolean mAuthLocked = new AtomicBoolean(false);
    /**
     * This intent is used for both start and stop; bindService gets an equivalent new intent for
     * the same service.
     */
    private final Intent mAuthServiceIntent;
    private AuthenticationService mAuthService;
    private boolean mAuthServiceBound;
    private AuthenticationActivityReceiver mAuthReceiver;

    private final ServiceConnection mAuthServiceConnection =
            new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtils.log(Log.VERBOSE, TAG, "AuthenticationService connected");
            mAuthServiceBound = true;
            AuthenticationService.AuthenticationServiceBinder binder =
                    (AuthenticationService.AuthenticationServiceBinder) service;
            // The cast assumes the service returns its own binder type, which holds only for a
            // local service.
            mAuthService = binder.getService();
            mAuthService.authenticate(mActivity);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtils.log(Log.WARN, TAG, "AuthenticationService disconnected");
            // mAuthService keeps its old reference here; only the bound flag and the lock are
            // reset.
            mAuthServiceBound = false;
            // Unlock to allow future (re-)connections
            mAuthLocked.set(false);
        }
    };

    /**
     * Create a {@link LoginManager}
     * @param activity
     *            the activity that will use it
     * @param authInterface
     *            to be informed of the authentication events
     */
    public LoginManager(@Nonnull Activity activity,
            @Nonnull LuluAuthenticationInterface authInterface) {
        mActivity = activity;
        mAuthInterface = authInterface;
        mAuthServiceIntent = new Intent(mActivity, AuthenticationService.class);
    }

    /**
     * The receiver gets this manager and the interface, so authentication broadcasts reach the
     * caller. endAuthentication and destroy unregister it.
     */
    public void initAuthentication() {
        // Register as receiver of authentication events
        mAuthReceiver = new AuthenticationActivityReceiver(
                this, mAuthInterface);
        final IntentFilter filter = AuthenticationActivityReceiver.getFilter();
        LocalBroadcastManager.getInstance(mActivity).registerReceiver(
                mAuthReceiver, filter);
    }


    public boolean isAuthLocked() {
        return mAuthLocked.get();
    }

    /** Indicate that an additional caller already authenticated the user */
    public void setAuthLocked(boolean isLocked) {
        mAuthLocked.set(isLocked);
    }

    /**
     * Perform login if possible (if no other login attempts were made before)
     * @return true if all the conditions were ok and it performed the request,
     * false if there is some conflicting login attempt running
     */
    public boolean requestAuthentication() {
        boolean result = false;
        // See if it is possible to perform requests at the moment
        if (mAuthLocked.compareAndSet(false, true)) {
            // Safe to run authentication
            result = true;
            // start the service to terminate its execution after the tasks
            mActivity.startService(mAuthServiceIntent);
            // bind to it to allow (re-)connections from activity life-cycle
            mAuthServiceBound = mActivity.bindService(new Intent(mActivity,
                    AuthenticationService.class), mAuthServiceConnection,
                    Context.BIND_AUTO_CREATE);
        }
        return result;
    }

    /**
     * Release the lock of the authenticator when we are done with login events
     */
    public void endAuthentication() {
        // The receiver is always unregistered, but the service is stopped and unbound only if the
        // lock was held.
        LocalBroadcastManager.getInstance(mActivity)
                .unregisterReceiver(mAuthReceiver);
        if (mAuthLocked.compareAndSet(true, false)) {
            mActivity.stopService(mAuthServiceIntent);
            unbindAuthService();
        }
    }

    /**
     * Unregister the receiver and do not allows any more login actions
     */
    public void destroy() {
        LocalBroadcastManager.getInstance(mActivity)
                .unregisterReceiver(mAuthReceiver);
        // Unlike endAuthentication, this does not stop a started service, and the receiver is
        // destroyed only when the lock was held.
        if (mAuthLocked.compareAndSet(true, false)) {
            unbindAuthService();
            mAuthReceiver.destroy();
        }
    }

    private void unbindAuthService() {
        // unbindService throws IllegalArgumentException for a connection that is not bound, hence
        // this guard.
        if (mAuthServiceBound) {
            mActivity.unbindService(mAuthServiceConnection);
            mAuthServiceBound = false;
        }
    }

    /**
     * Hands a login screen's result to the Facebook session.
     */
    public boolean authorizeFbCallback(int requestCode, int resultCode, Intent data) {
        return AuthenticationManager.get().getFacebookManager().authorizeCallback(
                mActivity, requestCode, resultCode, data);
    }

    /**
     * @return the intent to launch the Facebook login screen
     */
    public static final Intent getLoginActivityIntent() {
        final Intent intent = new Intent(ACTION_LOGIN);
        DroidUtils.setNewTaskFlag(intent);
        return intent;
    }

    /**
     * @return the intent to launch the login standalone screen
     */
    public static final Intent getLoginRegisterActivityIntent() {
        final Intent intent = new Intent(
                "com.obreren.android.action.authentication.LOGIN_REGISTER");
        DroidUtils.setNewTaskFlag(intent);
        return intent;
    }

    /**
     * @return A string that should be displayed in case of failed login
     */
    @Nonnull
    public static String getFailedMessage(@Nonnull Context context,
            @CheckForNull LuluAuthResult result) {
        // The message is chosen in order: the first general error, then the first "token" field
        // error, then the generic login error. For example, errors ["A","B"] yields "A".
        String message = null;
        if (result != null) {
            switch (result.getResultType()) {
                case LULU_ERROR:
                    final LuluError luluError = result.getLuluError();
                    if (luluError != null) {
                        final String[] errors = luluError.getErrors();
                        final Map<String, String[]> fieldErrors = luluError.
                                getFieldErrors();
                        // An empty errors array falls through to the field errors rather than
                        // yielding an empty message.
                        if (errors != null && errors.length > 0) {
                            message = errors[0];
                        } else if (fieldErrors != null) {
                            final String[] tokenErrors = fieldErrors.get(
                                    "token");
                            if (tokenErrors == null || tokenErrors.length < 1) {
                                // No valid info on what happened
                                message = null;
                            } else {
                                message = tokenErrors[0];
                            }
                        }
                    }
                    break;

                // SUCCESS and CANCELLED have no case and fall back to the generic login error
                // below.
                case NO_CONNECTION:
                    message = context.getString(R.string.error_connection_unavailable);
                    break;
            }
        }
        if (message == null) {
            message = context.getString(R.string.error_login);
        }
        return message;
    }
}
