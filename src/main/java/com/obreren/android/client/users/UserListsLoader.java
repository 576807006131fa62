/*
 * Loads a contact list on the calling thread, choosing the contacts filter from the configured
 * UsersDataSet, and reports the outcome to the listener before startLoading returns. The contacts
 * manager comes from the application object when the loader is built. No async task is started, so
 * startLoading returns an empty set in every case that does not throw.
 */
package com.obreren.android.client.users;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.obreren.android.LuluApplication;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class UserListsLoader implements UserListsLoaderInterface {

    private final UsersDataSet mUserDataSet;
    private final OnUserListsLoaderListener mListener;
    private final ContactsManager mContactsManager;

    public UserListsLoader(@Nonnull UsersDataSet usersDataSet,
            @Nonnull OnUserListsLoaderListener listener) {

        this.mUserDataSet = usersDataSet;
        this.mListener = listener;
        // The manager is looked up once here, so the application object must already be set up
        // when a loader is constructed.
        mContactsManager = LuluApplication.get().getContactsManager();
    }

    @Override
    public ImmutableSet<LuluAsyncTask<?, ?>> startLoading() {

        // Nothing is ever added to this builder; it exists only so the method returns an empty set
        // rather than null.
        final ImmutableSet.Builder<LuluAsyncTask<?, ?>> asyncTasksSet = ImmutableSet.builder();

        switch (mUserDataSet) {
        case ALL_CONTACTS:

            ImmutableList<ContactModel> allContacts = mContactsManager
                    .getContacts(AbstractContactsManager.ContactsFilter.ALL);

            // A null list from the contacts manager counts as failure, and onUsersLoadingFailed
            // gets a null error because no exception is available. onUsersPageLoaded is never
            // called by this loader.
            if (allContacts != null) {
                mListener.onUsersLoadingCompleted(allContacts);
            } else {
                mListener.onUsersLoadingFailed(null);
            }
            break;
        case EMAIL_CONTACTS:
            ImmutableList<ContactModel> emailContacts = mContactsManager
                    .getContacts(AbstractContactsManager.ContactsFilter.EMAIL);
            if (emailContacts != null) {
                mListener.onUsersLoadingCompleted(emailContacts);
            } else {
                mListener.onUsersLoadingFailed(null);
            }
            break;

        // MOBILE_CONTACTS maps to the PHONE filter.
        case MOBILE_CONTACTS:
            ImmutableList<ContactModel> mobileContacts = mContactsManager
                    .getContacts(AbstractContactsManager.ContactsFilter.PHONE);
            if (mobileContacts != null) {
                mListener.onUsersLoadingCompleted(mobileContacts);
            } else {
                mListener.onUsersLoadingFailed(null);
            }
            break;
        // Reached only for a UsersDataSet constant that has no case above. All three current
        // constants are handled. A null data set fails earlier with a NullPointerException at the
        // switch.
        default:
            throw new IllegalArgumentException("User data set not handled");
        }

        return asyncTasksSet.build();
    }

}
