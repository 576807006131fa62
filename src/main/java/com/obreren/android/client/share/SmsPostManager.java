/*
 * Shares content by SMS. startSharing posts the share with the SMS transport and no selected
 * users. On success, the returned item's message opens an SMS composer addressed to the phone
 * numbers of contact recipients, then the listener is notified and the share is tracked.
 */
package com.obreren.android.client.share;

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
public class SmsPostManager extends ShareManager {
	
	//---------------------------------------------------------
	// SmsPostManager implementation
	//---------------------------------------------------------
	
	public SmsPostManager(
			@Nonnull final LuluActivity luluActivity,
			@Nullable final String contentID,
			final @Nonnull ShareItem.ShareKind shareKind,
			@Nonnull final LuluTrackingConstants.ShareEntryPoint entryPoint) {
		
		// The content ID may be null; the base class stores it for the post task.
		super(luluActivity, contentID, shareKind, entryPoint);
	}
	
	//---------------------------------------------------------
	// ShareManager implementation
	//---------------------------------------------------------
	
	public void startSharing() {
		// With no users passed, the base class posts its empty list after showing the default
		// loading dialog.
		super.startSharing(ShareItem.TransportType.SMS);
	}
	
	@Override
	public void onShareItemPostSuccess(final @Nonnull ShareItem item,
			@Nonnull final ShareItem.TransportType transport,
			@Nonnull final Collection<UserModel> selectedUsers) {
		
		// Only ContactModel recipients give phone numbers; others are skipped, and the message may
		// be null.
		openSMSComposer(item.getMessage(), selectedUsers);
		
		// Completion is reported once the composer opens, not when the SMS is actually sent.
		if (mListener != null) {
			mListener.onShareCompleted(transport);
		}
		trackEvent(transport, selectedUsers.size());
	}
	
}
