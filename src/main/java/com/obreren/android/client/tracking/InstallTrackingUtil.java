package com.obreren.android.client.tracking;

import com.appsflyer.AppsFlyerLib;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.user.CurrentUserModel;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.MyProfileProxy;

/**
 * A util class that handles all calls related to tracking the app installation
 * and purchases done for marketing traffic control (with an external service
 * called Appsflyer).
 */
public class InstallTrackingUtil {

    /**
     * Only static methods are offered, so the constructor is private to stop instances.
     */
    private InstallTrackingUtil() {
    }

    /**
     * Initialize the tracking tool: set keys and IDs.
     */
    public static void initialize() {
        // Add here the app's API Key
        AppsFlyerLib.setAppsFlyerKey("YOUR_APPSFLYER_KEY");
        // Override the currency code to USD
        AppsFlyerLib.setCurrencyCode("USD");
        // Use HTTP as fall back
        AppsFlyerLib.setUseHTTPFalback(true);

        // Get the current user and update the AppsFlyer user ID (if possible)
        MyProfileProxy myProfileProxy = (MyProfileProxy) LuluApplication.get()
                .getContent(ContentManager.Content.MY_PROFILE);
        // Get the current user ID and send it as the user ID of the client
        CurrentUserModel currentUser = myProfileProxy.getMyProfile();
        // With no loaded profile the user ID stays unset here until trackRegistration or
        // trackLogin sets it.
        if (currentUser != null) {
            String currentUserId = currentUser.getId();
            AppsFlyerLib.setAppUserId(currentUserId);
        }
    }

    /**
     * Report that the application was installed using
     * {@link AppsFlyerLib#sendTracking}.
     */
    public static void trackInstall() {
        // The application object is passed as the context for the call.
        AppsFlyerLib.sendTracking(LuluApplication.get());
    }

    /**
     * Report that the user has registered successfully.
     * 
     * @param userId
     *            the APPsFlyer ID of the user to set
     */
    public static void trackRegistration(String userId) {
        // The ID is set first so it is already in place when the registration event is sent.
        AppsFlyerLib.setAppUserId(userId);
        AppsFlyerLib
                .sendTrackingWithEvent(LuluApplication.get(), "registration",
                        "");
    }

    /**
     * Report that the user has logged in successfully.
     * 
     * @param userId
     *            the APPsFlyer ID of the user to set
     */
    public static void trackLogin(String userId) {
        // Same order as trackRegistration: the ID is set before the login event goes out.
        AppsFlyerLib.setAppUserId(userId);
        AppsFlyerLib.sendTrackingWithEvent(LuluApplication.get(), "login", "");
    }

    /**
     * Report that the user has bought something.
     * 
     * @param price
     *            the price of the item bought
     */
    public static void trackPurchase(String price) {
        // The price string is sent unchanged as the event value, in the currency set in
        // initialize.
        AppsFlyerLib.sendTrackingWithEvent(LuluApplication.get(), "purchase",
                price);
    }
}
