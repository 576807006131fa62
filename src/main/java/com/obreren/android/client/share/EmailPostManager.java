/*
 * Shares content by email. startSharing has the base class post the share to the server with the
 * EMAIL transport and no selected users. When the post succeeds, the returned item's subject and
 * body open an email composer addressed to any contact recipients, then the listener is notified
 * and the share is tracked.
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
public class EmailPostManager extends ShareManager {
	
	//---------------------------------------------------------
	// EmailPostManager implementation
	//---------------------------------------------------------
	
	public EmailPostManager(@Nonnull final LuluActivity luluActivity,
			@Nullable final String contentID,
			final @Nonnull ShareItem.ShareKind shareKind,
			@Nonnull final LuluTrackingConstants.ShareEntryPoint entryPoint) {
		
		// The content ID may be null; the base class stores it and hands it to the post task.
		super(luluActivity, contentID, shareKind, entryPoint);
	}
	
	//---------------------------------------------------------
	// ShareManager implementation
	//---------------------------------------------------------
	
	public void startSharing() {
		// With no users passed, the base class posts its empty user list and first shows the
		// default loading progress dialog.
		super.startSharing(ShareItem.TransportType.EMAIL);
	}
	
	/**
	 * ManagerSharePostTask hides the progress dialog and passes the result on only while the
	 * activity is not finishing.
	 */
	@Override
	public void onShareItemPostSuccess(@Nonnull final ShareItem item,
			@Nonnull final ShareItem.TransportType transport,
			@Nonnull final Collection<UserModel> selectedUsers) {
		
		// Only ContactModel recipients give addresses; other user models are skipped.
		openEmailComposer(item.getSubject(), item.getBody(), selectedUsers);
		
		// The listener is optional and may have been cleared, while tracking runs either way.
		if (mListener != null) {
			mListener.onShareCompleted(transport);
		}
		trackEvent(transport, selectedUsers.size());
	}
	
}
