/*
 * Share manager for the female side of the app: it builds on ShareManager, taking the share entry
 * point from the launching intent, choosing a progress message per transport, and handling a
 * successful post. After the post, SMS and email hand off to a composer, while in-app LULU sharing
 * shows an alert picked by share kind; each path then notifies the listener, if one is set, and
 * tracks the event.
 */
package com.obreren.android.share;

import android.support.v4.app.FragmentManager;

import com.obreren.android.R;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.share.ShareManager;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;

import java.util.Collection;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Class implementing share functionalities for girls.
 */
@NotThreadSafe
public final class GirlsShareManager extends ShareManager {

	@SuppressWarnings("unused")
	private static final String TAG = GirlsShareManager.class.getSimpleName();

	public GirlsShareManager(final @Nonnull LuluActivity activity,
			final @Nullable String contentID, final @Nonnull ShareItem.ShareKind shareKind) {
		// The entry point comes from the launching intent's serializable extra; when that extra is
		// absent, getSerializableExtra returns null and null is passed on.
		super(activity, contentID, shareKind,
				(LuluTrackingConstants.ShareEntryPoint) activity.getIntent().getSerializableExtra("com.obreren.android.share.entryPoint"));
	}

	@Override
	public void startSharing(final ShareItem.TransportType transportType, final Collection<UserModel> selectedUsers) {
		super.startSharing(transportType, selectedUsers);
	}

	@Override
	public void startSharing(final ShareItem.TransportType transportType) {
		super.startSharing(transportType);
	}

	@Override
	protected int getProgressMessage(final @Nonnull ShareItem.TransportType transportType) {
		// In-app LULU shares show a sending message; SMS and email show a generic wait message.
		return transportType == ShareItem.TransportType.LULU
			? R.string.progress_sending
			: R.string.progress_loading_wait;
	}

	@Override
	public void onShareItemPostSuccess(@CheckForNull final ShareItem postedItem, final @Nonnull ShareItem.TransportType transportType,
			final @Nonnull Collection<UserModel> selectedUsers) {
		// Each handled case runs the same order: open the composer or alert, notify the listener,
		// then track the event with the number of selected users. Any other transport type ends in
		// an IllegalArgumentException.
		switch (transportType) {

			case SMS:
				openSMSComposer(postedItem.getMessage(), selectedUsers);
				if (mListener != null)
					mListener.onShareCompleted(transportType);
				trackEvent(transportType, selectedUsers.size());
				break;
			case EMAIL:
				openEmailComposer(postedItem.getSubject(), postedItem.getBody(), selectedUsers);
				if (mListener != null)
					mListener.onShareCompleted(transportType);
				trackEvent(transportType, selectedUsers.size());
				break;
			case LULU:
				showSuccessLuluShareAlert();
				if (mListener != null)
					mListener.onShareCompleted(transportType);
				trackEvent(transportType, selectedUsers.size());
				break;
			default:
				throw new IllegalArgumentException("Unhandled transport type");
		}
	}

	private void showSuccessLuluShareAlert() {

		String title = null;
		String message = null;

		// Title and message stay null for share kinds other than DEAR_DUDE and REVIEW_REQUEST.
		switch (mShareKind) {
			case DEAR_DUDE:
				title = mActivity.getString(R.string.share_deardude_success_lulu_title);
				message = mActivity.getString(R.string.share_deardude_success_lulu_message);
				break;
			case REVIEW_REQUEST:
				title = mActivity.getString(R.string.share_ask_dirt_success_lulu_title);
				message = mActivity.getString(R.string.share_ask_dirt_success_lulu_message);
				break;
			default:
				break;
		}

		final LuluAlertDialogFragment alertDialog =
				LuluAlertDialogFragment.newInstance(title, message, "", null, -1);
		final FragmentManager fragmentManager = mActivity.getSupportFragmentManager();
		// commitAllowingStateLoss lets the dialog be added even after the activity has saved its
		// state, where a plain commit would throw.
		fragmentManager.beginTransaction().add(alertDialog, null).commitAllowingStateLoss();
	}
}
