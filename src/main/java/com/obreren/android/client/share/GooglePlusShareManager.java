package com.obreren.android.client.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.github.obreren.droid_utils.json.model.JsonModel;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.GooglePlusUtil;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.obreren.android.R;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.ui.activities.LuluActivity;

import java.util.Collection;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * {@link ShareManager} for Google+.
 */
@NotThreadSafe
public class GooglePlusShareManager extends ShareManager {

    private static final String TAG = GooglePlusShareManager.class.getSimpleName();

    /**
     * Both request codes below are what onActivityResult dispatches on. They must differ from each
     * other and from other codes the activity uses.
     */
    private static final ShareItem.TransportType G_PLUS_TRANSPORT = ShareItem.TransportType.GOOGLE_PLUS;

    // Request code for launching the Google+ Share Action
    private static final int REQUEST_CODE_GPLUS_SHARE = 9001;
    // Request code to use when launching the resolution activity
    private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
    // Bundle keys to save state
    private static final String STATE_SHARE_ITEM = "share_item";

    @Nonnull
    private final PlusClient mPlusClient;

    @CheckForNull
    private Dialog mGooglePlusDialog;
    @CheckForNull
    private ShareItem mShareItem;
    private int mGooglePlusStatus;

    /**
     * Google Play services client callbacks.
     */
    private final GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks() {

        @Override
        public void onConnected(Bundle bundle) {
            // Callbacks can arrive after the activity started finishing. UI work is skipped then,
            // but the event is still logged.
            if (!mActivity.isFinishing()) {
                mActivity.hideProgressDialog(true);
                startSharingTask();
            }
            LogUtils.log(Log.INFO, TAG, "Connected to Google+: " + bundle);
        }

        @Override
        public void onDisconnected() {
            LogUtils.log(Log.INFO, TAG, "Disconnected from Google+");
        }
    };

    /**
     * Google Play services connection failure listener.
     */
    private final GooglePlayServicesClient.OnConnectionFailedListener mOnConnectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener() {

        @Override
        public void onConnectionFailed(@Nonnull ConnectionResult result) {

            if (!mActivity.isFinishing()) {

                mActivity.hideProgressDialog(true);

                if (result.hasResolution()) {
                    try {
                        // Try to resolve the error returned by Google Play services
                        result.startResolutionForResult(mActivity, REQUEST_CODE_RESOLVE_ERR);
                    } catch (IntentSender.SendIntentException e) {
                        // There was an error with the old resolution intent. Try again.
                        mPlusClient.connect();
                    }
                } else {
                    // Inform the user about the error
                    showToast(R.string.error_login);
                }
            }
            LogUtils.log(Log.WARN, TAG, "Connection to Google+ failed: " + result);
        }
    };

    public GooglePlusShareManager(@Nonnull LuluActivity activity, @Nullable String contentId,
            @Nonnull ShareItem.ShareKind contentType, @Nonnull LuluTrackingConstants.ShareEntryPoint share) {
        super(activity, contentId, contentType, share);

        // Check availability of Google+ app
        checkGooglePlusAppSuccess();

        mPlusClient = new PlusClient.Builder(
                mActivity,
                mConnectionCallbacks,
                mOnConnectionFailedListener)
                .build();
    }

    public void onCreate(@CheckForNull Bundle savedInstanceState) {

        // Check JSON item in saved instance
        if (savedInstanceState != null) {
            final String item = savedInstanceState.getString(STATE_SHARE_ITEM);
            // Restores the pending item so a share result delivered after the activity was
            // recreated can still be reported.
            mShareItem = JsonModel.parseFromString(item, ShareItem.class);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        switch (requestCode) {
            case REQUEST_CODE_RESOLVE_ERR:
                // Notify the plus client and try connecting again.
                if (resultCode == Activity.RESULT_OK) {
                    mPlusClient.connect();
                }
                break;
            case REQUEST_CODE_GPLUS_SHARE:
                if (resultCode == Activity.RESULT_OK) {
                    // The item may be missing if no state was saved. The event is still tracked
                    // without a put.
                    if (mShareItem != null) {

                        // Report the successful share on Google+
                        execSharePutTask(G_PLUS_TRANSPORT, mShareItem, 0, null, null);
                    }
                    trackEvent(G_PLUS_TRANSPORT, 0);
                }
                break;
        }
    }

    public void onSaveInstanceState(@Nonnull Bundle outState) {

        // Save JSON pending item in bundle
        if (mShareItem != null) {
            // Written as the item's string form, which onCreate parses back with
            // JsonModel.parseFromString.
            outState.putString(STATE_SHARE_ITEM, mShareItem.toString());
        }
    }

    public void onStop() {
        if (mGooglePlusDialog != null) {
            mGooglePlusDialog.dismiss();
        }
        // Rechecks availability, refreshing mGooglePlusStatus, before touching the client.
        if (checkGooglePlusAppSuccess() && mPlusClient.isConnected()) {
            mPlusClient.disconnect();
        }
    }

    @Override
    public void onDestroy() {
        // NOP
    }

    public void startSharing() {
        connect();
    }

    @Override
    public void onShareItemPostSuccess(@Nonnull final ShareItem item,
            @Nonnull final ShareItem.TransportType transport, @Nonnull final Collection<UserModel> selectedUsers) {

        // Stored before launching so onActivityResult and onSaveInstanceState can reach it.
        mShareItem = item;
        final PlusShare.Builder shareBuilder = new PlusShare.Builder(mActivity, mPlusClient);

        // Assure we've got at least the link url
        final String link = item.getLink();
        // Without a link no intent is launched and the user sees nothing, though mShareItem is
        // still set.
        if (link != null) {
            final Uri linkUri = Uri.parse(link);
            final Uri pictureUri;

            // Picture is optional
            final String picture = item.getPicture();
            if (picture != null) {
                pictureUri = Uri.parse(picture);
            } else {
                pictureUri = null;
            }

            // Start Google+ Share Action
            shareBuilder
                    .setText(item.getDescription())
                    .setContentUrl(linkUri)
                    .setContentDeepLinkId(
                            link,
                            item.getTitle(),
                            item.getDescription(),
                            pictureUri);

            // addCallToAction can reject its arguments. The share still goes ahead without the
            // button.
            try {
                // Add READ call-to-action
                final String callToAction = "READ";
                shareBuilder.addCallToAction(callToAction, linkUri, link);
            } catch (IllegalArgumentException e) {
                LogUtils.logException(e);
            }

            final Intent shareIntent = shareBuilder.getIntent();
            mActivity.startActivityForResult(shareIntent, REQUEST_CODE_GPLUS_SHARE);
        }
    }

    /**
     * Starts the share flow for Google+ once the client is connected.
     */
    private void startSharingTask() {
        super.startSharing(G_PLUS_TRANSPORT);
    }

    /**
     * Connect to Google+ and start sharing, or show the install dialog if the app is unavailable.
     */
    private void connect() {

        if (checkGooglePlusAppSuccess()) {
            // The Google+ app is available

            if (!mPlusClient.isConnected() && !mPlusClient.isConnecting()) {
                final String progress = mActivity.getString(R.string.progress_wait_gplus);
                mActivity.setProgressDialog(progress, true);
                mPlusClient.disconnect();
                mPlusClient.connect();
            } else {
                startSharingTask();
            }

        } else {
            // Show the "Install" dialog
            showGooglePlusErrorDialog();
        }
    }

    /**
     * @return true if Google+ is installed on his device.
     */
    private boolean checkGooglePlusAppSuccess() {
        // Side effect: the status is kept for showGooglePlusErrorDialog.
        mGooglePlusStatus = GooglePlusUtil.checkGooglePlusApp(mActivity);
        return mGooglePlusStatus == ConnectionResult.SUCCESS;
    }

    /**
     * Show the dialog containing the Google+ app installation links.
     */
    private void showGooglePlusErrorDialog() {

        // Prevents stacking a second dialog on one already showing.
        if (mGooglePlusDialog == null || !mGooglePlusDialog.isShowing()) {
            mGooglePlusDialog = GooglePlusUtil.getErrorDialog(
                    mGooglePlusStatus, mActivity, REQUEST_CODE_RESOLVE_ERR);
            mGooglePlusDialog.show();
        }
    }

}
