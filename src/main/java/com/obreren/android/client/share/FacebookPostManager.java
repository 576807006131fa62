/*
 * Shares an item to the user's Facebook feed. startSharing passes the FB_FEED transport to the
 * ShareManager base. The override of onShareItemPostSuccess then builds and shows a feed-post
 * WebDialog for the item. The dialog's completion listener either tracks the share and reports it
 * through execSharePutTask, or shows an error toast. The dialog is kept in a field so that
 * onDestroy can dismiss it if it is still on screen.
 */
package com.obreren.android.client.share;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.authentication.FacebookAuthManager;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.ui.activities.LuluActivity;

import java.util.Collection;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * {@link ShareManager} for Facebook feed post
 * 
 */
@NotThreadSafe
public class FacebookPostManager extends ShareManager {

    private static final String TAG = FacebookPostManager.class.getSimpleName();

    /**
     * Null until showFacebookFeedPostRequest first builds a dialog, and replaced by each later
     * build.
     */
    @CheckForNull
    private WebDialog mFbFeedPostDialog;

    public FacebookPostManager(@Nonnull LuluActivity activity, @Nullable String contentId,
            @Nonnull ShareItem.ShareKind contentType, @Nonnull LuluTrackingConstants.ShareEntryPoint share) {
        super(activity, contentId, contentType, share);
    }

    public void startSharing() {
        startSharing(ShareItem.TransportType.FB_FEED);
    }

    @Override
    public void onDestroy() {
        // A null field means no dialog was ever built, and a hidden dialog needs no dismissal.
        if (mFbFeedPostDialog != null && mFbFeedPostDialog.isShowing()) {
            mFbFeedPostDialog.dismiss();
        }
    }

    /**
     * Create and show a {@link WebDialog} used to post a feed post on Facebook.
     */
    public void showFacebookFeedPostRequest(@Nonnull final ShareItem item) {
        final FacebookAuthManager authManager = AuthenticationManager.get().getFacebookManager();

        // Our callback when the request completes
        final WebDialog.OnCompleteListener listener = new WebDialog.OnCompleteListener() {
            @Override
            public void onComplete(Bundle values, FacebookException error) {

                // A cancel by the user is silent, while any other error logs and shows a
                // connection toast. Success needs a non-empty values bundle, so an empty bundle
                // with no error does nothing.
                if (error != null) {

                    // Simply ignore if user just cancelled the dialog
                    if (!(error instanceof FacebookOperationCanceledException)) {
                        if (error != null) {
                            LogUtils.log(Log.WARN, TAG, "FB post feed error: " + error.getMessage());
                        }
                        mActivity.showToast(R.string.connection_error_dialog_subtitle);
                    }

                } else if (!values.isEmpty()) {

                    // Complete successfully: increase "share" metric
                    trackEvent(ShareItem.TransportType.FB_FEED, 0);
                    // Reports the feed share with a count of 0 and no extra arguments, after the
                    // tracking event and before the confirmation toast.
                    execSharePutTask(ShareItem.TransportType.FB_FEED, item, 0, null, null);
                    mActivity.showToast(R.string.done_exclamation);
                }
            }
        };

        try {
            // If building the dialog throws FacebookAuthorizationException, nothing is shown and
            // the field keeps its previous dialog. The activity is asked to authenticate instead.
            mFbFeedPostDialog = authManager.buildFeedPostWebDialog(
                    mActivity, listener, item);
            mFbFeedPostDialog.show();
        } catch (FacebookAuthorizationException e) {
            mActivity.requestAuthentication();
        }
    }

    @Override
    public void onShareItemPostSuccess(ShareItem item, ShareItem.TransportType transport,
            Collection<UserModel> selectedUsers) {
        // Only the item is used here, and the transport and selected users are ignored.
        showFacebookFeedPostRequest(item);
    }

}
