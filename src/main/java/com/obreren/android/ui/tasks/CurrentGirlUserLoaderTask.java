package com.obreren.android.ui.tasks;

import com.google.common.collect.ImmutableList;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.CurrentGirlUser;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.tasks.common.CurrentUserLoaderTask;

/**
 * Same as {@link CurrentUserLoaderTask}, but loads data for the current girl user.
 *
 */
public class CurrentGirlUserLoaderTask extends CurrentUserLoaderTask<CurrentGirlUser> {

    /**
     * Creates an async task for retrieving current user
     * 
     */
    public CurrentGirlUserLoaderTask() {
        // Loads the current user as FEMALE and requests one user image size, MEDIUM. The list is a
        // Guava ImmutableList, so it cannot be extended afterwards.
        super(BaseUserProfile.Gender.FEMALE, ImmutableList.of(ImageSizesUtils.UsersImageSize.MEDIUM));
    }
}
