package com.obreren.android.client.ui.tasks.common;

import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.api.model.share.ShareItemBuilder;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.api.rest.SharePostRequest;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import java.util.ArrayList;
import java.util.Collection;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Shares an existing story or an external link
 */
public class SharePostTask extends LuluAsyncTask<Void, ShareItem> {

    /**
     * Interface definition for a callback to be invoked when a share was
     * posted.
     */
    public interface ShareItemPostListener {

        /**
         * Called when the share was posted with success on the server.
         * 
         * @param responseShareItem the {@link ShareItem} received from the
         *            server
         * @param transport identifies the transport
         * @param userSet the set of {@link UserModel} to which the
         *            {@link ShareItem} was sent
         */
        public void onShareItemPostSuccess(@Nonnull ShareItem responseShareItem,
                @Nonnull ShareItem.TransportType transport, @Nonnull Collection<UserModel> userSet);

        /**
         * Called when the share was NOT posted with success on the server. See
         * also {@link LuluAsyncTask#handleExceptions(Exception, LuluActivity)}
         * 
         * @param transport identifies the transport
         */
        public void onShareItemPostFailure(@Nonnull ShareItem.TransportType transport);
    }

    /**
     * Only the count, content id, kind and transport go into the request.
     */
    private final int mNumberOfParticipants;
    /**
     * mSelectedUsers is never sent to the server; it is only handed back to the success callback.
     */
    private final Collection<UserModel> mSelectedUsers;
    private final ShareItemPostListener mListener;
    protected final String mContentId;
    protected final ShareItem.ShareKind mShareKind;
    protected final ShareItem.TransportType mTransport;

    /**
     * Effectively shares an object on the server
     * 
     * @param numberOfParticipants The total number of people that should see
     *            the item. This field makes sense for multiple share types
     * @param selectedUsers the {@link UserModel}s who received the share
     * @param contentId the id identifying the object to be shared
     * @param shareKind the type of content id and content url to send to the
     *            server
     * @param transport the transport used for sharing
     * @param sharePostTaskListener optional listener to be invoked on
     *            success/failure, when the task has completed
     */
    public SharePostTask(
            @Nonnegative final int numberOfParticipants,
            @Nonnull final Collection<UserModel> selectedUsers,
            @CheckForNull final String contentId,
            @Nonnull final ShareItem.ShareKind shareKind,
            @Nonnull final ShareItem.TransportType transport,
            @Nullable final ShareItemPostListener sharePostTaskListener) {
        super();
        mNumberOfParticipants = numberOfParticipants;
        // The collection is stored by reference, so changes the caller makes before completion
        // show up in the success callback.
        mSelectedUsers = selectedUsers;
        mContentId = contentId;
        mShareKind = shareKind;
        mTransport = transport;
        mListener = sharePostTaskListener;
    }

    /**
     * Effectively shares an object on the server
     * 
     * @param numberOfParticipants The total number of people that should see
     *            the item. This field makes sense for multiple share types
     * @param contentId the id identifying the object to be shared
     * @param shareKind the type of content id and content url to send to the
     *            server
     * @param transport the transport used for share
     */
    public SharePostTask(@Nonnegative final int numberOfParticipants, @CheckForNull final String contentId,
            @Nonnull final ShareItem.ShareKind shareKind, @Nonnull final ShareItem.TransportType transport) {
        // This form passes an empty user list and no listener, so neither callback runs and the
        // outcome is only the returned item.
        this(numberOfParticipants, new ArrayList<UserModel>(), contentId, shareKind, transport, null);
    }

    @Override
    protected ShareItem doInBackground(final LuluActivity... params) {
        ShareItem responseShareItem = null;
        ShareItemBuilder builder = new ShareItemBuilder(mShareKind);
        builder.numberOfParticipants(mNumberOfParticipants);
        // The object id is set only when one is given; a null content id sends the item without
        // it.
        if (mContentId != null) {
            builder.objectId(mContentId);
        }

        // The item is built outside the try, so builder exceptions escape doInBackground instead
        // of reaching handleExceptions.
        final ShareItem shareItem = builder.build();

        try {
            final SharePostRequest sharePostRequest = new SharePostRequest(shareItem, mTransport);
            // The response is read as a ShareItem; a response of another type fails and is
            // treated like any other failed request.
            responseShareItem = LuluApplication.get().getRequestHandler()
                    .execRequest(sharePostRequest);

        } catch (Exception e) {
            // At least one activity must be passed, or this line itself throws.
            handleExceptions(e, params[0]);
        }

        return responseShareItem;
    }

    @Override
    @OverridingMethodsMustInvokeSuper
    protected void onPostExecute(@CheckForNull ShareItem responseShareItem) {
        // A null result counts as failure. So both a thrown exception, already given to
        // handleExceptions, and a null response reach onShareItemPostFailure.
        if (mListener != null) {
            if (responseShareItem != null) {
                mListener.onShareItemPostSuccess(responseShareItem, mTransport, mSelectedUsers);
            } else {
                mListener.onShareItemPostFailure(mTransport);
            }
        }
    }

}
