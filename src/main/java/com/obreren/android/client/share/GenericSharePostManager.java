/*
 * Shares content through the system chooser. startSharing posts the share with the SMS transport
 * type and no selected users. On success it builds a plain-text send intent with a fixed subject
 * and the item's message, and shows it in a chooser. The listener is then notified, and the share
 * is tracked under the GENERIC transport type.
 */
package com.obreren.android.client.share;

import android.content.Intent;
import android.text.Html;

import com.obreren.android.R;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.ui.activities.LuluActivity;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Class to handle a share action inside the Activity that is calling it.
 * To receive callbacks, assign a listener to it.
 */
@NotThreadSafe
public class GenericSharePostManager extends ShareManager {
	
	//---------------------------------------------------------
	// GenericSharePostManager implementation
	//---------------------------------------------------------
	
	public GenericSharePostManager(
			@Nonnull final LuluActivity luluActivity,
			@Nullable final String contentID,
			final @Nonnull ShareItem.ShareKind shareKind,
			@Nonnull final LuluTrackingConstants.ShareEntryPoint entryPoint) {
		
		super(luluActivity, contentID, shareKind, entryPoint);
	}
	
	//---------------------------------------------------------
	// ShareManager implementation
	//---------------------------------------------------------
	
	public void startSharing() {
		// This is the transport posted to the server; tracking below reports GENERIC instead.
		super.startSharing(ShareItem.TransportType.SMS);
	}
	
	@Override
	public void onShareItemPostSuccess(final @Nonnull ShareItem item,
			@Nonnull final ShareItem.TransportType transport,
			@Nonnull final Collection<UserModel> selectedUsers) {
		
		// ACTION_SEND with no component is resolved by the system, so any app handling it can
		// receive the share.
		final Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		// The chooser offers only apps that accept plain text.
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,
				mActivity.getString(R.string.share_generic_subject));
		// Html.fromHtml turns the message markup into styled text, so tags are not shown
		// literally.
		sharingIntent.putExtra(Intent.EXTRA_TEXT,
				Html.fromHtml(item.getMessage()));
		
		// createChooser shows the titled picker each time instead of going straight to a default
		// app.
		mActivity.startActivity(Intent.createChooser(sharingIntent,
				mActivity.getString(R.string.share_generic_dialog_title)));
		
		// Completion is reported as soon as the chooser opens, not after the user picks a target.
		if (mListener != null) {
			mListener.onShareCompleted(transport);
		}
		trackEvent(ShareItem.TransportType.GENERIC, selectedUsers.size());
	}
	
}
