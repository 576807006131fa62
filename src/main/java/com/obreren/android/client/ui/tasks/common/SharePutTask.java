package com.obreren.android.client.ui.tasks.common;

import com.google.common.collect.ImmutableList;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.api.model.share.SharePutPayload;
import com.obreren.android.api.rest.SharePutRequest;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * This class extends the {@link LuluAsyncTask} and is in charge of performing
 * the request for sending a confirmation back, of a share being sent
 * 
 */
public class SharePutTask extends LuluAsyncTask<Void, ShareItem> {

	/** The id of the {@link ShareItem} sent */
	private final String mShareItemId;
	private final String mFbAppRequestId;
	private final ShareItem.TransportType mTransportType;
	private final int mNumberOfParticipants;
	private final List<String> mFbUIDs;

	/**
	 * Constructs the task to execute a request for posting a send-to feedback,
	 * to the server.
	 */
	public SharePutTask(@Nonnull ShareItem.TransportType transportType,
			@Nonnull String shareItemId, @Nullable String fbAppRequestId) {
		// Without a participant count, 0 is sent.
		this(transportType, shareItemId, fbAppRequestId, 0);
	}

	public SharePutTask(@Nonnull ShareItem.TransportType transportType,
			@Nonnull String shareItemId, @Nullable String fbAppRequestId,
			@Nonnegative int numberOfParticipants) {
		// No recipient UIDs by default; the payload then gets null.
		this(transportType, shareItemId, fbAppRequestId, numberOfParticipants, null);
	}

	/**
	 * Constructs the task to execute a request for posting a send-to feedback,
	 * to the server.
	 * 
	 * @param numberOfParticipants Integer - The total number of Facebook
	 *            participants to whom this Facebook Request was sent.
	 * @param fbUIDs Array of Strings - Optional field representing the
	 *            associated Facebook-assigned unique user identifiers (UIDs) the
	 *            message was sent to.
	 */
	public SharePutTask(@Nonnull ShareItem.TransportType transportType,
			@Nonnull String shareItemId, @Nullable String fbAppRequestId,
			@Nonnegative int numberOfParticipants, @Nullable List<String> fbUIDs) {
		mShareItemId = shareItemId;
		mFbAppRequestId = fbAppRequestId;
		mTransportType = transportType;
		mNumberOfParticipants = numberOfParticipants;
		// Copied so later changes to the caller's list cannot reach the background request. Null
		// stays null, and ImmutableList.copyOf throws on null elements.
		mFbUIDs = fbUIDs != null ? ImmutableList.copyOf(fbUIDs) : null;
	}

	@Override
	protected ShareItem doInBackground(LuluActivity... params) {

		ShareItem share = null;
		// Built outside the try, so only the request and its execution are covered by
		// handleExceptions.
		final SharePutPayload payload = new SharePutPayload(mFbAppRequestId,
				mNumberOfParticipants, mFbUIDs);
		try {
			final SharePutRequest request = new SharePutRequest(mTransportType,
					mShareItemId, payload);
			// The result is read as a ShareItem; any failure here leaves share null for
			// onPostExecute.
			share = LuluApplication.get().getRequestHandler()
					.execRequest(request);
		} catch (Exception e) {
			handleExceptions(e, params[0]);
		}
		return share;
	}

	@Override
	protected void onPostExecute(@CheckForNull ShareItem shareItem) {
		// STUB
	}
}
