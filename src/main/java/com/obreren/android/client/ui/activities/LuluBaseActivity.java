package com.obreren.android.client.ui.activities;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.content.loaders.ContentLoader;
import com.github.obreren.droid_utils.lib.network.NetworkReceiver;
import com.github.obreren.droid_utils.lib.network.NetworkUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.chat.ConnectivityStatusChangedEvent;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.LogoutReceiver;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.notifications.InAppNotificationReceiver;
import com.obreren.android.client.notifications.LuluNotificationsManager;
import com.obreren.android.client.notifications.NotificationAction;
import com.obreren.android.client.notifications.NotificationActionsManager;
import com.obreren.android.client.tracking.LuluTrackingTool;
import com.obreren.android.client.ui.fragments.NoNetworkAvailableFragment;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.client.ui.fragments.dialogs.LuluProgressDialogFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;
import com.urbanairship.UAirship;

import de.greenrobot.event.EventBus;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;

import org.apache.commons.lang3.StringUtils;

/**
 * Each activity should extend this class
 * This class takes care of global app configuration elements: configuration
 * file, etc..
 * Extends {@link FragmentActivity} for supporting fragments on low-devices
 * 
 */
public abstract class LuluBaseActivity extends FragmentActivity
		implements LuluActivityUtilsWrapper,
		LuluNotificationsManager.NotificationReceiver,
		LuluAlertDialogFragment.AlertFragmentActionsListener {
    /**
     * Logging tag for the inner notification receiver; the lifecycle logs use
     * getLoggingClassName() instead.
     */
    private static final String TAG = LuluBaseActivity.class.getSimpleName();

    private static final String PROGRESS_TAG = "lulu_activity_progress_dialog";

    protected ActionBar mActionBar;

    protected FragmentManager mFragmentManager;

    private LogoutReceiver mLogoutReceiver;

    private InAppNotificationReceiver mNotificationReceiver;

    private boolean mIsInstanceStateSaved;

    /**
     * Count of outstanding setIndeterminateProgress(true) calls. Only setIndeterminateProgress and
     * the two reset methods change it.
     */
    private int mProgressStack;

    private NoNetworkAvailableFragment mNoNetworkFragment;

    private boolean mIsSafeToUpdateUI;

    /**
     * Posts sticky events, so an activity that subscribes later still gets the latest connectivity
     * state on registration.
     */
    private final NetworkReceiver mNetReceiver = new NetworkReceiver() {

	@Override
	public void onConnectionActive(int networkType) {
	    EventBus.getDefault().postSticky(
		    new ConnectivityStatusChangedEvent(true));
	}

	@Override
	public void onConnectionGone() {
	    EventBus.getDefault().postSticky(
		    new ConnectivityStatusChangedEvent(false));
	}
    };

    private final String mLoggingClassName = getClass()
	    .getSimpleName();

    /**
     * This object is immediately created and initialized here, so
     * you can always assume it's not null in child classes (it's allowed to
     * call tasks.execute() whenever you like)
     */
    @Nonnull
    protected final LuluAsyncTasksManager mTasksManager = 
	    new LuluAsyncTasksManager();

    /**
     * Must be called before inflating content in case activities have no action
     * bar but they need a custom theme!
     */
    protected final void setNoActionBar() {
	this.setTheme(R.style.Theme_Lulu_NoActionBar);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	ClientConfigProxy.checkCachedConfig(this);

	mActionBar = getActionBar();
	// Must be assigned before the notification receiver is built, because its constructor passes
	// mFragmentManager to the superclass.
	mFragmentManager = getSupportFragmentManager();

	// Set up in-app notification custom receiver
	mNotificationReceiver = new BaseInAppNotificationReceiver();

	// Register on "logout finished" broadcast messages
	mLogoutReceiver = new LogoutReceiver(this);
	// Registered here and unregistered in onDestroy, so logout broadcasts reach the activity even
	// while it is stopped.
	IntentFilter filter = new IntentFilter();
	filter.addAction("com.obreren.android.action.ACTION_LOGOUT_FINISH");
	LocalBroadcastManager.getInstance(this).registerReceiver(
		mLogoutReceiver, filter);

	LogUtils.log(Log.WARN, getLoggingClassName(), "onCreate()");
    }

    /**
     * Called on Activity reuse.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
	super.onRestoreInstanceState(savedInstanceState);
	LogUtils.log(Log.INFO, getLoggingClassName(), "onRestoreInstanceState()");
    }

    @Override
    @OverridingMethodsMustInvokeSuper
    protected void onActivityResult(int requestCode, int resultCode, Intent
	    data) {
	super.onActivityResult(requestCode, resultCode, data);
	LogUtils.log(Log.DEBUG, getLoggingClassName(),
		"onActivityResult() " + requestCode + " " + resultCode);
    }

    @Override
    protected void onRestart() {
	super.onRestart();
	// The flag is cleared only here. It stays true from onSaveInstanceState until the activity is
	// restarted.
	mIsInstanceStateSaved = false;
	LogUtils.log(Log.INFO, getLoggingClassName(), "onRestart()");
    }

    @Override
    protected void onStart() {
	super.onStart();
	UAirship.shared().getAnalytics().activityStarted(this);

	// Posts the current state before registerSticky, so the subscription below delivers it at once
	// and the no-network fragment reflects the state at start.
	checkConnectivity();

	// Register for sticky events (e.g. connection status changed)
	EventBus.getDefault().registerSticky(this);

	// Register for connectivity changes
	LocalBroadcastManager.getInstance(this)
		.registerReceiver(mNetReceiver, NetworkReceiver.getFilter());

	LogUtils.log(Log.INFO, getLoggingClassName(), "onStart()");
    }

    private void checkConnectivity() {
	// Check connection availability
	if (NetworkUtils.isConnectionEnabled(this)) {
	    EventBus.getDefault().postSticky(
		    new ConnectivityStatusChangedEvent(true));
	} else {
	    EventBus.getDefault().postSticky(
		    new ConnectivityStatusChangedEvent(false));
	}
    }

    @Override
    protected void onNewIntent(Intent intent) {
	super.onNewIntent(intent);
	setIntent(intent);

	LogUtils.log(Log.WARN, getLoggingClassName(), "onNewIntent()");
    }

    /**
     * Balances decrementVisibleActivitiesStack in onPause. The two calls must stay paired, or the
     * application-wide count drifts.
     */
    @Override
    protected void onResume() {
	// Registers this activity as visible
	LuluApplication.get().incrementVisibleActivitiesStack();

	// Re-attach notification receiver
	IntentFilter filter = InAppNotificationReceiver.getFilter();
	LocalBroadcastManager.getInstance(this).registerReceiver(
		mNotificationReceiver, filter);

	super.onResume();

	// True only between onResume and onPause. It is cleared before super.onPause() so no UI update
	// starts during the pause.
	mIsSafeToUpdateUI = true;

	LogUtils.log(Log.DEBUG, getLoggingClassName(), "onResume()");
    }

    @Override
    protected void onPause() {
	// Detach notification receiver
	LocalBroadcastManager.getInstance(this).unregisterReceiver(
		mNotificationReceiver);

	// Registers this activity as no longer visible
	LuluApplication.get().decrementVisibleActivitiesStack();

	mIsSafeToUpdateUI = false;
	super.onPause();

	LogUtils.log(Log.DEBUG, getLoggingClassName(), "onPause()");
    }

    @Override
    protected void onStop() {
	// Undoes the EventBus and network receiver registrations made in onStart, keeping both paired
	// across start/stop cycles.
	super.onStop();
	UAirship.shared().getAnalytics().activityStopped(this);

	// Unregister events bus subscription
	EventBus.getDefault().unregister(this);

	// Unregister connectivity changes notifier
	LocalBroadcastManager.getInstance(this)
		.unregisterReceiver(mNetReceiver);

	LogUtils.log(Log.INFO, getLoggingClassName(), "onStop()");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	// Indicates that the instance wa properly saved: executing any
	// FragmentManager.commit() here wouldn't result in an exception
	mIsInstanceStateSaved = true;

	super.onSaveInstanceState(outState);
	LogUtils.log(Log.INFO, getLoggingClassName(), "onSaveInstanceState()");
    }

    @Override
    protected void onDestroy() {
	// Balances the registration in onCreate. The receiver is then destroyed, so it must not be
	// reused afterwards.
	LocalBroadcastManager.getInstance(this).unregisterReceiver(
		mLogoutReceiver);
	mLogoutReceiver.destroy();
	super.onDestroy();
	LogUtils.log(Log.WARN, getLoggingClassName(), "onDestroy()");
    }

    /**
     * Invoked each time the user connectivity changes.
     */
    public void onEventMainThread(ConnectivityStatusChangedEvent event) {
	if (event.isConnected()) {
	    showNoNetworkFragment(false);
	} else {
	    showNoNetworkFragment(true);
	}
    }

    private void showNoNetworkFragment(boolean show) {
	if (show) {
	    if (mNoNetworkFragment == null) {
		mNoNetworkFragment = NoNetworkAvailableFragment
			.getInstance();
	    }
	    // Replaces whatever occupies the content container. The same cached instance is reused on
	    // each disconnect.
	    getSupportFragmentManager().beginTransaction()
		    .replace(android.R.id.content, mNoNetworkFragment).commit();
	} else {
	    // Removal happens only if the fragment was created and is still added; otherwise a
	    // connected event does nothing.
	    if (mNoNetworkFragment != null && mNoNetworkFragment.isAdded()) {
		getSupportFragmentManager().beginTransaction()
			.remove(mNoNetworkFragment).commit();
	    }
	}
    }

    /**
     * This is called when the overall system is running low on memory. The
     * default implementation only logs the event.
     */
    @Override
    public void onLowMemory() {
	super.onLowMemory();
	LogUtils.log(Log.ERROR, getLoggingClassName(), "onLowMemory()");
    }

    /**
     * Should provide a way for Fragments and activities to get informed of
     * notification start enqueuing but does not provide a way to mark them as
     * clicked. Useful to notify new events to the user with toasts, etc..
     */
    @Override
    public boolean onNotificationReceived(NotificationAction action) {
	// Do nothing by default
	return false;
    }

    @Override
    public void onNotificationClicked(NotificationAction notificationAction) {

	// StringUtils.equals accepts null. A null code matches none of the three, so the notification
	// is still reported as opened.
	if (!StringUtils.equals(notificationAction.getNotificationCode(),
		"M301") && !StringUtils.equals(
		notificationAction.getNotificationCode(), "M302")
		&& !StringUtils.equals(notificationAction.getNotificationCode(),
			"F302")) {
	    // M302 - Lulu nearby: by distance
	    // only needs  pending intent, no click/opened calls.
	    // M301 - Photo like
	    // only needs  pending intent, no click/opened calls.
	    // F302 - Friend joined Obreren
	    // only needs  pending intent, no click/opened calls.

	    NotificationActionsManager.get().onNotificationOpened(
		    notificationAction.getId());
	}

	// The pending intent is sent for every code. A cancelled intent is logged and ignored.
	try {
	    notificationAction.getPendingIntent().send();
	} catch (PendingIntent.CanceledException e) {
	    LogUtils.log(Log.ERROR, getLoggingClassName(),
		    "Trying to send canceled PendingIntent");
	}
    }

    /**
     * Convenience method for hiding soft input
     * 
     * @param view
     *            view whose window token is used
     */
    public void forceSoftInputHide(@Nonnull final View view) {
	forceSoftInputHide(view.getWindowToken());
    }

    /**
     * Convenience method for hiding soft input
     * 
     * @param windowToken
     *            token of the window to hide the soft input from
     */
    public void forceSoftInputHide(@Nonnull final IBinder windowToken) {
	((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
		.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * Convenience method for hiding soft input. This method tries to find a
     * focused view and temporarily hide keyboard on it, waiting after a small
     * delay to avoid race conditions. WARNING: use this method only for hiding
     * soft input on views that will be destroyed and/or recreated immediately
     * after (e.g. when collapsing an action view)
     */
    public void forceSoftInputHide() {
	// With no focused view, nothing is hidden.
	final View currentFocus = getCurrentFocus();
	if (currentFocus != null) {
	    // After 150 ms the token is read from the view again, so the hide targets its window at
	    // that moment rather than at posting time.
	    currentFocus.postDelayed(new Runnable() {
		@Override
		public void run() {
		    forceSoftInputHide(currentFocus.getWindowToken());
		}
	    }, 150);
	}
    }

    /**
     * Convenience method for showing soft input
     * 
     * @param view
     *            view that will receive the soft input
     */
    public void forceSoftInputShow(@Nonnull final View view) {
	((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
		.showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Convenience method for instantiating and showing a toast with
     * {@link Toast}.LENGTH_LONG duration
     * 
     * @param text
     */
    public void showToast(@Nonnull final CharSequence text) {
	Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Convenience method for instantiating and showing a toast with
     * {@link Toast}.LENGTH_LONG duration
     * 
     * @param textResId
     * 
     */
    public void showToast(@Nonnegative final int textResId) {
	Toast.makeText(this, textResId, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows a progress dialog with a custom layout for visualizing a message.
     * The message can be null. This method can be safely called either after
     * and before onResume()
     * 
     * @param message
     *            to visualize below the progress spinner
     * @param cancelable
     *            true if you want to allow cancellation, otherwise false. Note:
     *            when cancelable = true, hide the dialog ALWAYS by hand. Hiding
     *            the dialog by tapping on it can lead to unexpected results
     */
    @Nonnull
    public LuluProgressDialogFragment setProgressDialog(
	    @Nullable final String message, final boolean cancelable) {
	// Dismisses any earlier dialog under PROGRESS_TAG, so at most one progress dialog is tracked
	// by that tag.
	hideProgressDialog(true);

	final LuluProgressDialogFragment progress = LuluProgressDialogFragment
		.newInstance(message);
	progress.setCancelable(cancelable);

	try {
	    progress.show(mFragmentManager, PROGRESS_TAG);
	    // Runs the show transaction now, so a later hideProgressDialog finds the fragment by tag.
	    mFragmentManager.executePendingTransactions();
	} catch (IllegalStateException e) {
	    // This IllegalStateException. The previous call to hideAll
	    // dialogs does not consume the backstack, so the call executes
	    // async. show() then throws the exception.
	    LogUtils.logException(e);
	}

	// Returned even when show() threw, in which case the dialog may not be displayed.
	return progress;
    }

    /**
     * Hides all previously showed dialogs
     * 
     * @param allowStateLoss
     *            true if it's acceptable to loose the current instance state
     * 
     */
    public void hideProgressDialog(final boolean allowStateLoss) {
	// Only the dialog under PROGRESS_TAG is dismissed; when none exists this does nothing.
	final DialogFragment progress = (DialogFragment) mFragmentManager
		.findFragmentByTag(PROGRESS_TAG);

	if (progress != null) {
	    if (allowStateLoss) {
		progress.dismissAllowingStateLoss();
	    } else {
		progress.dismiss();
	    }
	}
    }

    @Nullable
    public BaseUserProfile.Gender getCurrentUserGender() {
	// The default returns null, so showRateDialog passes null unless a subclass overrides this
	// method.
	return null;
    }

    public final boolean isInstanceStateSaved() {
	return mIsInstanceStateSaved;
    }

    /**
     * This is a utility method to increment or decrement progress bar
     * visibility using a counter. Utility Objects send this command when they
     * execute a background operation. ONLY ONE STACK FOR EACH ACTIVITY
     * IS MANAGED, because only one progress bar view can be displayed.
     * 
     * @param visibility
     *            whether the activity should be moved up by one in the progress
     *            stack or moved down
     */
    public void setIndeterminateProgress(final boolean visibility) {
	if (visibility) {
	    // Example: two true calls take the counter to 2; one false call leaves 1 and the bar
	    // visible; the second false brings it to 0 and hides it.
	    if (++mProgressStack >= 1) {
		setProgressBarIndeterminateVisibility(true);
	    }
	} else {
	    if (--mProgressStack <= 0) {
		setProgressBarIndeterminateVisibility(false);
	    }
	}
    }

    /**
     * See {@link #setIndeterminateProgress(boolean)}. Only use this if you know
     * for sure no other progress bar is running in this activity
     */
    public void resetIndeterminateProgress() {
        // Only the counter is zeroed. The bar keeps its current visibility until the next
        // setIndeterminateProgress or forceHideIndeterminateProgress call.
        mProgressStack = 0;
    }

    /**
     * Invoked when you don't know how many progress bar operations are
     * running. Simply hides them. See also
     * {@link #setIndeterminateProgress(boolean)}
     */
    public void forceHideIndeterminateProgress() {
        mProgressStack = 0;
	setProgressBarIndeterminateVisibility(false);
    }

    /**
     * You should always check before updating the UI for executing code after
     * an asynchronous call. An asynchronous call may return when the activity
     * is paused or destroyed!
     */
    public boolean isSafeToUpdateUI() {
	return mIsSafeToUpdateUI;
    }

    @Override
    @Nonnull
    public LuluTrackingTool getTrackingTool() {
	return LuluApplication.get().getLuluTrackingTool();
    }

    @Override
    @Nonnull
    public ContentProxy getContent(@Nonnull ContentManager.Content contentType) {
	return LuluApplication.get().getContent(contentType);
    }

    @Override
    @Nonnull
    public final ContentLoader.RequestHandler getRequestHandler() {
	return LuluApplication.get().getRequestHandler();
    }

    @Override
    @Nonnull
    public LuluNotificationsManager getNotificationsManager() {
	return LuluApplication.get().getNotificationsManager();
    }

    @Override
    @Nonnull
    public final LuluAsyncTasksManager getTasksManager() {
	return mTasksManager;
    }

    public final String getLoggingClassName() {
	return mLoggingClassName;
    }

    /**
     * Custom receiver for in-app notifications coming from the application
     * status bar. Must be instantiated after executing the super.onCreate()
     * command in the parent's class onCreate().
     * Extend this method for implementing other activities' notifications or
     * override {@link #onNotificationClicked(NotificationAction)}
     */
    private class BaseInAppNotificationReceiver extends
	    InAppNotificationReceiver {

	public BaseInAppNotificationReceiver() {
	    super(mFragmentManager);
	}

	@Override
	public void onReceive(Context context, Intent data) {
	    LogUtils
		    .log(Log.VERBOSE, TAG,
			    "In-app notification received by "
				    + getLoggingClassName());

	    final String action = data.getAction();
	    // The rating action is handled before extras are read, so a rating broadcast never reaches
	    // the other branches.
	    if ("com.obreren.android.action.notifications.RATING_NOTIFICATION".equals(action)) {
		// Show rate dialog
		showRateDialog(context, LuluBaseActivity.this
			.getCurrentUserGender());
	    } else if (data.getExtras() != null) {

		// Retrieve notification action and display the notification
		// if needed
		final NotificationAction notification = 
			data.getExtras().getParcelable(
			"com.obreren.android.notification_action");
		// Broadcasts without extras, or without a parcelable under this key, are dropped without
		// any display.
		if (notification != null) {

		    switch (notification.getNotificationType()) {
		    // DIALOG notifications always get the URL dialog and never reach
		    // onNotificationReceived.
		    case DIALOG:
			showViewUrlNotificationDialog(notification);
			break;

		    default:
			// Subclasses claim a notification by returning true; only unclaimed ones fall back to
			// the default display.
			if (!onNotificationReceived(notification)) {
			    // No one received this notification, display it
			    super.onReceive(context, data);
			}
			break;
		    }
		}
	    }
	}
    }

    // TODO ABSTRACT DIALOG TO AVOID ANDROID PREFIX
    @Override
    public void onDialogDismiss(String tag) {}

    @Override
    public void onDialogCancel(String tag) {}

    @Override
    public void onPositiveClick(LuluAlertDialogFragment dialogFragment) {}

    @Override
    public void onNegativeClick(LuluAlertDialogFragment dialogFragment) {
	// Negative is the only button with a default action; the other callbacks do nothing unless
	// overridden.
	dialogFragment.dismiss();
    }

    @Override
    public void onNeutralClick(LuluAlertDialogFragment dialogFragment) {}

    /**
     * Show the rate dialog
     * 
     */
    protected void showRateDialog() {
	mNotificationReceiver.showRateDialog(this, getCurrentUserGender());
    }

    /**
     * Gets the screen width in pixel.
     * 
     * @return the screen width in pixels.
     */
    @SuppressLint("NewApi")
    public int getScreenWidthInPixels() {
	Display display = getWindowManager().getDefaultDisplay();
	int width;
	// getSize exists from HONEYCOMB_MR2 onward; older versions fall back to getWidth.
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
	    Point displaySize = new Point();
	    display.getSize(displaySize);
	    width = displaySize.x;
	} else {
	    width = display.getWidth(); // (Deprecated)
	}

	return width;
    }
}
