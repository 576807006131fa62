/*
 * Contract for a loader that starts fetching users from one of three UsersDataSet sources and
 * reports pages, completion or failure to an OnUserListsLoaderListener. startLoading returns the
 * async tasks it launched so the caller can track them. That set may be empty but never null, and
 * a failure may carry a null error.
 */
package com.obreren.android.client.users;

import com.google.common.collect.ImmutableList;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import java.util.Set;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public interface UserListsLoaderInterface {

    /**
     * Starts the loading of users.
     * @return the async tasks launched to load data.
     */
    @Nonnull
    public Set<LuluAsyncTask<?, ?>> startLoading();

    public enum UsersDataSet {
        MOBILE_CONTACTS, EMAIL_CONTACTS, ALL_CONTACTS;
    }

    public interface OnUserListsLoaderListener {

        public void onUsersPageLoaded(@Nonnull ImmutableList<? extends UserModel> usersList);

        public void onUsersLoadingCompleted(@Nonnull ImmutableList<? extends UserModel> usersList);

        public void onUsersLoadingFailed(@CheckForNull final Exception error);

    }

}
