package com.obreren.android.client.share;

import com.github.obreren.droid_utils.lib.DroidUtils;
import com.google.common.collect.ImmutableList;
import com.obreren.android.R;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.common.SharePostTask;
import com.obreren.android.client.ui.tasks.common.SharePutTask;
import com.obreren.android.client.users.ContactModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Class to handle a share action inside the Activity that is calling it.
 * To receive callbacks, assign a listener to it.
 */
@NotThreadSafe
public abstract class ShareManager
	implements SharePostTask.ShareItemPostListener
	{
	
	//---------------------------------------------------------
	// Constants
	//---------------------------------------------------------
	
	/** 
	 * Extra key for the transport type which shall be selected.
	 * The value of this extra is a {@link ShareItem.TransportType} enum.
	 */
	public static final String TRANSPORT_TYPE = "com.obreren.android.share.transportType";
	
	/**
	 * Extra key for the share kind of the object which shall be shared.
	 * The value of this extra is a {@link ShareItem.ShareKind} enum.
	 */
	public static final String SHARE_KIND = "com.obreren.android.share.shareKind";
	
	/**
	 * Extra key for the current entry point.
	 * The value of this extra is a {@link LuluTrackingConstants.ShareEntryPoint} enum.
	 */
	public static final String ENTRY_POINT = "com.obreren.android.share.entryPoint";
	
	/** LogCat tag name. */
	private static final String TAG = ShareManager.class.getSimpleName();
	/**
	 * A shared immutable empty list used by the no-user startSharing overload. Nothing may be
	 * added to it.
	 */
	protected static final ImmutableList<UserModel> EMPTY_USER_LIST = ImmutableList.of();
	
	//---------------------------------------------------------
	// Implementation objects
	//---------------------------------------------------------
	
	/** 
	 * Listener for events linked to this Activity.
	 * This object must have the same lifecycle of the Activity or less.
	 * For this reason use {@link #setShareActionsListener(ShareActionsListener)}.
	 */
	@CheckForNull
	protected ShareActionsListener mListener;
	
	/** 
	 * The Activity handled by this manager.
	 */
	@Nonnull
	protected final LuluActivity mActivity;
	
	/** 
	 * The content ID of the outgoing share
	 */
	@CheckForNull
	protected final String mContentID;
	
	/**
	 * The kind is sent to the post task and reported as the "Type of share" tracking property.
	 */
	@Nonnull
	protected final ShareItem.ShareKind mShareKind;
	
	/**
	 * Only read when tracking a sent share.
	 */
	@Nonnull
	protected final LuluTrackingConstants.ShareEntryPoint mEntryPoint;
	
	//---------------------------------------------------------
	// ShareManager implementation
	//---------------------------------------------------------
	
	/**
	 * Creates a new share manager associated with the given Activity.
	 * @param luluActivity the Activity handled by this manager
	 * @param contentID an optional ID of the content which shall be shared
	 * @param shareKind the kind of the content being shared
	 * @param entryPoint the place in which the user started the share action
	 */
	public ShareManager(final @Nonnull LuluActivity luluActivity,
			final @Nullable String contentID,
			final @Nonnull ShareItem.ShareKind shareKind,
			final @Nonnull LuluTrackingConstants.ShareEntryPoint entryPoint) {
		
		mActivity = luluActivity;
		mContentID = contentID;
		mShareKind = shareKind;
		mEntryPoint = entryPoint;
	}
	
	/**
	 * Creates a new share manager associated with the given Activity,
	 * with no content ID.
	 * @param luluActivity the Activity handled by this manager
	 * @param shareKind the kind of the content being shared
	 * @param entryPoint the place in which the user started the share action
	 */
	public ShareManager(final @Nonnull LuluActivity luluActivity,
			final @Nonnull ShareItem.ShareKind shareKind,
			final @Nonnull LuluTrackingConstants.ShareEntryPoint entryPoint) {
		
		// The task then receives a null content ID.
		this(luluActivity, null, shareKind, entryPoint);
	}
	
	/**
	 * Sets a new listener for this objects. This object must have the same
	 * lifecycle of the Activity or less, but not longer.
	 * 
	 * @param listener or <code>null</code> to clear the listener
	 */
	public void setShareActionsListener(@Nullable final ShareActionsListener listener) {
		// Replaces any previous listener. Every callback checks for null, so clearing it just
		// silences the callbacks.
		this.mListener = listener;
	}
	
	/**
	 * Starts sharing the Item in the original Activity.
	 * @param transport the transport type which has been selected as destination of this share
	 * @param userModels the selected users to which this share shall be sent
	 */
	protected void startSharing(final @Nonnull ShareItem.TransportType transport, final @Nonnull Collection<UserModel> userModels) {
		// A value of -1 skips the progress dialog. The default implementation always supplies a
		// message.
		final int messageId = getProgressMessage(transport);
		if (messageId != -1) {
			mActivity.setProgressDialog(mActivity.getString(messageId), true);
		}
		
		// The participant count is the size of the user collection: 3 for three selected contacts,
		// 0 for EMPTY_USER_LIST. This manager is the task's listener, so the post result comes
		// back to the subclass.
		final SharePostTask postShareTask = new ManagerSharePostTask(
				userModels.size(),
				userModels,
				mContentID,
				mShareKind,
				transport,
				this);
		
		mActivity.getTasksManager().addAndExecute(postShareTask, mActivity);
	}
	
	/**
	 * Starts sharing the Item in the original Activity with no selected users,
	 * see {@link #startSharing(ShareItem.TransportType, Collection)}.
	 * @param transport the transport type which has been selected as destination of this share
	 */
	protected void startSharing(final @Nonnull ShareItem.TransportType transport) {
		startSharing(transport, EMPTY_USER_LIST);
	}
	
	/**
	 * Confirms to the server that the given share was sent through the transport.
	 */
	protected void execSharePutTask(final @Nonnull ShareItem.TransportType transport,
			final @Nonnull ShareItem item, final @Nonnegative int numberOfParticipants,
			final @Nullable String fbAppRequestId, final @Nullable List<String> fbUIDs) {
		final SharePutTask putTask = new SharePutTask(transport, item.getId(), fbAppRequestId,
				numberOfParticipants, fbUIDs);
		mActivity.getTasksManager().addAndExecute(putTask, mActivity);
	}
	
	/**
	 * Called in the {@link android.app.Activity#onDestroy()} of the corresponding Activity
	 */
	public void onDestroy() {
	}
	
	//---------------------------------------------------------
	// Transport-based methods, to be overridden
	//---------------------------------------------------------
	
	/**
	 * Gets the text message to show in the progress dialog during the
	 * {@link SharePostTask} execution.
	 * This method provides a generic message, but it may override this to
	 * change it for a specific transport type.
	 * @param transport the selected {@link ShareItem.TransportType}
	 * @return the message to show in the progress dialog, or <code>-1</code>
	 * for no message to show
	 */
	protected int getProgressMessage(final @Nonnull ShareItem.TransportType transport) {
		// Subclasses may return -1 for a transport that needs no dialog.
		return R.string.progress_loading;
	}
	
	//---------------------------------------------------------
	// ShareItemPostListener implementation
	//---------------------------------------------------------
	
	@Override
	public void onShareItemPostFailure(final @Nonnull ShareItem.TransportType transport) {
		
		// The toast comes first, so onShareError fires after the message is shown, as the listener
		// contract states.
		showToast(R.string.connection_error_dialog_subtitle);
		if (mListener != null) {
			mListener.onShareError(transport);
		}
		
	}
	
	//---------------------------------------------------------
	// Send methods
	//---------------------------------------------------------
	
	/**
	 * Opens an email composer addressed to the contacts among the recipients.
	 * @param subject the email subject, or <code>null</code> if no subject 
	 * @param message the email body, or <code>null</code> if no body 
	 * @param recipients the collection of the reviewed recipients
	 */
	protected void openEmailComposer(@Nullable final String subject,
			@Nullable final String message,
			@Nonnull final Collection<UserModel> recipients) {
		
		// Only ContactModel recipients give an address; other users are skipped. Three recipients
		// of which two are contacts give a two-element array. An empty collection gives an empty
		// array, which is still passed to the composer.
		List<String> emailsList = new ArrayList<>();
		for (UserModel userModel : recipients) {
			if (userModel instanceof ContactModel) {
				emailsList.add(((ContactModel) userModel).getEmail());
			}
		}
		final String[] emails = emailsList.toArray(new String[emailsList.size()]);
		
		DroidUtils.sendEmail(
				mActivity, mActivity.getString(R.string.send_email_in), emails, subject, message);
	}
	
	/**
	 * Opens an SMS composer addressed to the contacts among the recipients.
	 * @param message the SMS text, or <code>null</code> if no text
	 * @param recipients the collection of the reviewed recipients
	 */
	protected void openSMSComposer(@Nullable String message,
			@Nonnull final Collection<UserModel> recipients) {
		
		// Only ContactModel recipients give a number; other users are skipped. An empty collection
		// still opens the composer with no numbers.
		List<String> mobileList = new ArrayList<>();
		for (UserModel userModel : recipients) {
			if (userModel instanceof ContactModel) {
				mobileList.add(((ContactModel) userModel).getPhoneNumber());
			}
		}
		final String[] mobiles = mobileList.toArray(new String[mobileList.size()]);
		
		DroidUtils.sendSmsToMany(mActivity, mobiles, message);
	}
	
	//---------------------------------------------------------
	// Other utils
	//---------------------------------------------------------
	
	/**
	 * Tracks a "Share sent" event
	 * @param transport the transport type used for the share
	 * @param selectionCount the amount of users to which the share was sent
	 */
	protected void trackEvent(final @Nonnull ShareItem.TransportType transport, final @Nonnegative int selectionCount) {
		// Track this share action
		LuluTrackingEvent.createEvent("Share sent")
			.addProperty("No. People selected", selectionCount)
			.addProperty("Type of share", mShareKind.getTrackingName())
			.addProperty("Delivery method", transport.getTrackingName())
			.addProperty(ENTRY_POINT, mEntryPoint.getTrackingName())
			.prepare();
	}
	
	protected final void showToast(final @Nonnegative int stringId) {
		mActivity.showToast(stringId);
	}
	
	//---------------------------------------------------------
	// Inner classes
	//---------------------------------------------------------
	
	/** 
	 * Custom {@link SharePostTask} implementation used to make
	 * some specific checks before the progress dialog is dismissed inside
	 * this Activity.
	 */
	private class ManagerSharePostTask extends SharePostTask {
		
		public ManagerSharePostTask(final int numberOfParticipants,
				final Collection<UserModel> selectedUsers,
				final String contentId,
				final ShareItem.ShareKind shareKind,
				final ShareItem.TransportType transport,
				final SharePostTask.ShareItemPostListener sharePostTaskListener) {
			
			super(numberOfParticipants, selectedUsers, contentId,
					shareKind, transport, sharePostTaskListener);
		}
		
		@Override
		protected void onPostExecute(final ShareItem shareItem) {
			// If the Activity is finishing, the dialog stays up and the base onPostExecute is
			// skipped entirely. Whatever it does with the result never runs against a closing
			// Activity.
			if (!ShareManager.this.mActivity.isFinishing()) {
				ShareManager.this.mActivity.hideProgressDialog(true);
				super.onPostExecute(shareItem);
			}
		}
		
	}
	
	/**
	 * Interface for a listener used to listen for {@link ShareManager} actions.
	 */
	public static interface ShareActionsListener {
		
		/**
		 * Fired when share has been completed and the user is ready to go back
		 * to the calling Activity.
		 * @param transport the transport type which was selected during the process
		 */
		public void onShareCompleted(final @Nonnull ShareItem.TransportType transport);
		
		/**
		 * Fired when a share error has been encountered and the error message
		 * has already been showed.
		 * @param transport the transport type which was selected during the process
		 */
		public void onShareError(final @Nonnull ShareItem.TransportType transport);
		
	}
	
}
