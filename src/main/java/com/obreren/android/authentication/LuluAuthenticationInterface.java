package com.obreren.android.authentication;

import javax.annotation.Nonnull;

/**
 *  Callbacks for Authentication results.
 *
 * @see AuthenticationActivityReceiver
 */
public interface LuluAuthenticationInterface {
    /** Request to start the authentication process for the app content */
    public void requestAuthentication();
    /** Notification that the authentication process ended */
    public void postRequestAuthentication();
    /** User logged into the application correctly */
    public void onSuccessfulLogin();
    /**
     * What to do when the user, logged into the Obreren Server,
     * failed to get authenticated correctly on the app content
     * (neither to Obreren, neither other third-party content)
     * Note: the error should have been previously displayed
     * (however appreciated)
     * @param result contains additional error info
     */
    public void onFailedLogin(@Nonnull LuluAuthResult result);
    /** Displays that the authentication process was completed */
    public void onLuluAuthCompleted(@Nonnull LuluAuthResult result);
}
