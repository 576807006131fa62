/*
 * Builds the app-wide services when the process starts and hands them out through getters on the
 * single instance. onCreate() first publishes the instance and a main-thread Handler through
 * static fields, then starts the services in a fixed order, ending with the chat client. Some
 * getters return objects created here; the rest delegate to singletons. A counter of visible
 * activities, moved up and down by callers, tells whether the app is in the foreground.
 */
package com.obreren.android;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.github.obreren.droid_utils.content.ContentManagerInterface;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.github.obreren.droid_utils.lib.network.ConnectionMonitor;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.facebook.rest.FacebookRequestFactory;
import com.obreren.android.authentication.ApiKeyRequestHandler;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.LuluLocationManager;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.notifications.LuluNotificationsManager;
import com.obreren.android.client.notifications.NotificationActionsManager;
import com.obreren.android.client.routing.AbstractTaskStackBuilderManager;
import com.obreren.android.client.tracking.InstallTrackingUtil;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.tracking.SessionStats;
import com.obreren.android.client.users.ContactsManager;
import com.obreren.android.network.HostsSetting;
import com.obreren.android.routing.TaskStackBuilderManager;
import com.pubnub.api.Pubnub;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's start: set up what nothing else starts, and hand out the app-wide services.
 * ACRA has no report destination set, so crash reports are kept on the device only.
 */
@ReportsCrashes(formKey = "")
public class LuluApplication extends Application {

	private static final String TAG = LuluApplication.class.getSimpleName();

	private static final String PUBNUB_PUBLISH_KEY = "pub-obreren";
	private static final String PUBNUB_SUBSCRIBE_KEY = "sub-obreren";

	private static final String DEVICE_PREFS = "device";
	private static final String DEVICE_ID = "DEVICE_UNIQUE_ID";

	/**
	 * Stays null until onCreate() assigns it. Both get() and LuluPreferences.get() depend on it.
	 */
	private static LuluApplication sInstance;
	/**
	 * Bound to the main looper, so work posted from any thread runs on the UI thread.
	 */
	private static Handler sUiThreadHandler;

	/**
	 * Atomic, so concurrent increments and decrements lose no count. For example, two visible
	 * activities give 2; when one leaves, the count is 1 and the app still counts as foreground.
	 */
	private final AtomicInteger mVisibleActivities = new AtomicInteger();
	private LuluTrackingTool mTrackingTool;
	private ContactsManager mContactsManager;
	/**
	 * volatile, so a client replaced by initPubnub() on one thread is seen by readers on other
	 * threads, with its auth key already set.
	 */
	private volatile Pubnub mPubnub;

	public static LuluApplication get() {
		return sInstance;
	}

	public static Handler getUiThreadHandler() {
		return sUiThreadHandler;
	}

	/**
	 * A random id made once per install, kept apart from the preferences that logout clears.
	 */
	public static synchronized String getDeviceUniqueLuluId(Context context) {
		// The method is synchronized on the class, so two first calls can't each create and save a
		// different id. commit() writes the id to disk before it is returned.
		final SharedPreferences prefs = context.getSharedPreferences(DEVICE_PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(DEVICE_ID, null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			prefs.edit().putString(DEVICE_ID, id).commit();
		}
		return id;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else because initPubnub() reads LuluPreferences, whose get() goes
		// through this instance and would fail while it is still null.
		sInstance = this;
		sUiThreadHandler = new Handler(Looper.getMainLooper());
		HostsSetting.apply();
		ACRA.init(this);
		ConnectionMonitor.get().register(this);
		mTrackingTool = new LuluTrackingTool(this);
		ContentManager.get().initialize(this);
		LuluLocationManager.get().initialize(this);
		mContactsManager = new ContactsManager(this);
		mContactsManager.initialize();
		InstallTrackingUtil.initialize();
		// Urban Airship must take off before PushManager.shared() is used. After that, received
		// pushes and opened notifications are sent to PushReceiver.
		UAirship.takeOff(this);
		PushManager.shared().setIntentReceiver(PushReceiver.class);
		initPubnub();
	}

	public ContentLoader.RequestHandler getRequestHandler() {
		return ApiKeyRequestHandler.getHandler();
	}

	public ContentManagerInterface<ContentManager.Content> getContentManager() {
		return ContentManager.get();
	}

	public ContentProxy getContent(ContentManager.Content content) {
		return getContentManager().getContent(content);
	}

	public LuluTrackingTool getLuluTrackingTool() {
		return mTrackingTool;
	}

	public LuluNotificationsManager getNotificationsManager() {
		return LuluNotificationsManager.get();
	}

	public ContactsManager getContactsManager() {
		return mContactsManager;
	}

	public AbstractTaskStackBuilderManager getTaskStackManager() {
		return TaskStackBuilderManager.get();
	}

	public FacebookRequestFactory getFacebookRequestFactory() {
		return AuthenticationManager.get().getFacebookManager();
	}

	public Pubnub getPubnubInstance() {
		return mPubnub;
	}

	/**
	 * (Re)creates the chat client, with the saved chat auth token if there is one.
	 */
	public void initPubnub() {
		// The client is built and given its auth key in a local variable, then published in one
		// assignment, so no reader sees it without its key. The token comes from LuluPreferences,
		// so once that file is cleared on logout a newly built client has no auth key.
		final Pubnub pubnub = new Pubnub(PUBNUB_PUBLISH_KEY, PUBNUB_SUBSCRIBE_KEY);
		final String authToken = LuluPreferences.get().getString("PUBNUB_AUTH_TOKEN", null);
		if (authToken != null) {
			pubnub.setAuthKey(authToken);
		}
		mPubnub = pubnub;
	}

	public String getAppVersion() {
		// On NameNotFoundException the error is logged and a blank version is returned instead of
		// throwing.
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.logException(TAG, "Own package not found", e);
			return "";
		}
	}

	public DisplayMetrics getDisplayMetrics() {
		return getResources().getDisplayMetrics();
	}

	public int getMemoryClass() {
		// The per-app heap limit in megabytes, as ActivityManager reports it.
		return ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).getMemoryClass();
	}

	public int incrementVisibleActivitiesStack() {
		return mVisibleActivities.incrementAndGet();
	}

	public int decrementVisibleActivitiesStack() {
		return mVisibleActivities.decrementAndGet();
	}

	/**
	 * True while at least one increment has not yet been matched by a decrement.
	 */
	public boolean isApplicationOnForeground() {
		return mVisibleActivities.get() > 0;
	}

	/**
	 * Hands the pushes that arrive, and the notifications opened, to the notifications manager.
	 */
	public static class PushReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (PushManager.ACTION_PUSH_RECEIVED.equals(intent.getAction())) {
				// Session stats may not exist yet, so the push flag is set only when they do.
				final SessionStats stats = get().getLuluTrackingTool().getSessionStats();
				if (stats != null) {
					stats.setReceivedPushNotification();
				}
				LuluNotificationsManager.get().onNotificationReceived(intent);
				NotificationActionsManager.get().onNotificationReceived();
			} else if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				// Only these two push actions are handled; any other action is ignored.
				LuluNotificationsManager.get().onAndroidPushNotificationActioned(intent);
			}
		}
	}
}
