/*
 * Turns an intent built by getRoutingActivityIntent into navigation. onCreate reads the URI, the
 * notification (sent as a string and parsed back with JsonModel) and the dialog flag. If a dialog
 * is requested it shows an alert built from the notification and waits for the user; otherwise it
 * routes at once through the shared task stack manager, allowing external URIs. With no URI, or a
 * URI that fails to open, it falls back to the splash screen and finishes.
 */
package com.obreren.android.client.routing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.github.obreren.droid_utils.json.model.JsonModel;
import com.obreren.android.LuluApplication;
import com.obreren.android.client.notifications.GCMNotificationModel;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.client.ui.fragments.dialogs.LuluDialogFragment;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class RoutingActivity extends FragmentActivity implements
        LuluAlertDialogFragment.AlertFragmentActionsListener {

    /**
     * Private keys, so only getRoutingActivityIntent can fill these extras for onCreate to read
     * back.
     */
    private static final String EXTRA_URI = "com.obreren.android.routing.uri";
    private static final String EXTRA_NOTIFICATION = "com.obreren.android.routing.notification";
    private static final String EXTRA_SHOW_DIALOG = "com.obreren.android.routing.show_dialog";
    private static final String TAG_ACTION_DIALOG = "action_dialog";

    private String mUri;

    private AbstractTaskStackBuilderManager mStackManager;

    @CheckForNull
    private LuluDialogFragment mActionDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mStackManager = LuluApplication.get().getTaskStackManager();

        final Intent intent = getIntent();
        final Bundle extras = intent.getExtras();

        mUri = intent.getStringExtra(EXTRA_URI);
        final GCMNotificationModel notification = JsonModel.parseFromString(
                intent.getStringExtra(EXTRA_NOTIFICATION), GCMNotificationModel.class);
        // The dialog needs a parsed notification as well as the flag, so a true flag without a
        // notification routes directly.
        final boolean shouldShowDialog = notification != null &&
                intent.getBooleanExtra(EXTRA_SHOW_DIALOG, false);

        // A null URI skips routing entirely and goes straight to the splash fallback.
        if (mUri != null) {
            // The whole incoming extras bundle, routing keys included, is what validateAndOpen
            // receives when no dialog is shown.
            if (shouldShowDialog) {
                // Show Action Dialog before routing
                mActionDialog = showActionDialog(mUri, notification);
                // Returns without finish so the activity stays alive under the dialog; the
                // listener callbacks finish it later.
                return;
            } else if (mStackManager.validateAndOpen(mUri, extras, true)) {
                // Route to the uri decoded
                finish();
                return;
            }
        }

        openSplashScreenAndFinish();
    }

    private void openSplashScreenAndFinish() {
        // Splash starts only when the app is in the background, so a running app is not sent back
        // to it; the activity finishes either way.
        if (!LuluApplication.get().isApplicationOnForeground()) {
            // We just start the Splash Screen when the App is not in foreground
            final Intent splashIntent = mStackManager.getSplashScreenIntent();
            startActivity(splashIntent);
        }
        finish();
    }

    @Nonnull
    private LuluDialogFragment showActionDialog(@Nonnull String uri,
                                @Nonnull GCMNotificationModel notification) {
        // Missing button labels become empty strings before the dialog is built.
        final String ok = notification.ok != null ? notification.ok : "";
        final String cancel = notification.cancel != null ? notification.cancel : "";
        final LuluAlertDialogFragment dialog =
                LuluAlertDialogFragment.newInstance(
                        notification.title, notification.message, ok, cancel, -1);
        dialog.show(getSupportFragmentManager(), TAG_ACTION_DIALOG);
        return dialog;
    }

    @Override
    public void onDialogDismiss(String associatedTag) {
        finish();
    }

    @Override
    public void onDialogCancel(String associatedTag) {
        finish();
    }

    /**
     * Routes the stored URI without the original extras, falling back to the splash screen if it
     * cannot be opened.
     */
    @Override
    public void onPositiveClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
        // Route to the desired location
        if (mStackManager.validateAndOpen(mUri, null, true)) {
            finish();
        } else {
            openSplashScreenAndFinish();
        }
    }

    @Override
    public void onNegativeClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
        // Negative and neutral clicks only dismiss the dialog; they do not route.
        dialogFragment.dismiss();
    }

    @Override
    public void onNeutralClick(@Nonnull LuluAlertDialogFragment dialogFragment) {
        dialogFragment.dismiss();
    }

    @Nonnull
    public static Intent getRoutingActivityIntent(@Nonnull Context context, @Nullable String uri,
            @Nullable GCMNotificationModel notification, boolean showDialog) {
        final Intent dialogIntent = new Intent(context, RoutingActivity.class);
        dialogIntent.putExtra(EXTRA_URI, uri);
        dialogIntent.putExtra(EXTRA_SHOW_DIALOG, showDialog);

        // The notification extra is left out when there is no notification.
        if (notification != null) {
            dialogIntent.putExtra(EXTRA_NOTIFICATION, notification.toString());
        }

        return dialogIntent;
    }
}
