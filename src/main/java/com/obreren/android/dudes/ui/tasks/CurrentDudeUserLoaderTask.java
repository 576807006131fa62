/*
 * Configures the shared current-user loader for male profiles and decides at construction whether
 * picture sizes are requested along with the profile. The no-argument constructor turns preloading
 * off. The flag picks either the medium, medium-large and large list or an empty immutable list,
 * so the parent always receives a non-null list.
 */
package com.obreren.android.dudes.ui.tasks;

import com.google.common.collect.ImmutableList;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.tasks.common.CurrentUserLoaderTask;

/**
 * Concrete implementation of {@link CurrentUserLoaderTask} for retrieving current logged user
 * profile for Dudes users, optionally preloading the profile pictures.
 */
public class CurrentDudeUserLoaderTask extends
		CurrentUserLoaderTask<CurrentDudeUser> {

    public static final ImmutableList<ImageSizesUtils.UsersImageSize> DUDE_IMG_SIZES =
            ImmutableList.of(ImageSizesUtils.UsersImageSize.MEDIUM,
                             ImageSizesUtils.UsersImageSize.MED_LARGE,
                             ImageSizesUtils.UsersImageSize.LARGE);

    private static final ImmutableList<ImageSizesUtils.UsersImageSize> EMPTY_SIZES = ImmutableList.of();

    public CurrentDudeUserLoaderTask() {
        this(false);
    }
    
    public CurrentDudeUserLoaderTask(boolean preloadImages) {
        super(BaseUserProfile.Gender.MALE,
                    preloadImages ? DUDE_IMG_SIZES : EMPTY_SIZES);
    }
}
