/*
 * Loads the current user's profile through the my-profile proxy for the given gender, then warms
 * the user-picture cache for each requested image size. Subclasses fix G to the concrete profile
 * model. The one-argument constructor requests no sizes, so it only loads the profile. Failures go
 * to handleExceptions with the first activity and leave the result as it stood.
 */
package com.obreren.android.client.ui.tasks.common;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.content.ContentManagerInterface;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.google.common.collect.ImmutableList;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.CurrentUserModel;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.bitmap.UserBitmapProxy;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * Task that loads the current user's profile
 * 
 * @param <G> the type of the current user model
 */
public abstract class CurrentUserLoaderTask<G extends CurrentUserModel> extends LuluAsyncTask<Void, G> {

    private final static String TAG = CurrentUserLoaderTask.class.getSimpleName();

    @Nonnull
    protected final MyProfileProxy mProfileProxy;

    @Nonnull
    protected final UserBitmapProxy mUserBitmapProxy;

    @Nonnull
    protected final BaseUserProfile.Gender mGender;

    @Nonnull
    private final ImmutableList<ImageSizesUtils.UsersImageSize> mImageSizes;

    public CurrentUserLoaderTask(@Nonnull BaseUserProfile.Gender gender) {
        this(gender, new ArrayList<ImageSizesUtils.UsersImageSize>());
    }

    public CurrentUserLoaderTask(@Nonnull BaseUserProfile.Gender gender,
            @Nonnull List<ImageSizesUtils.UsersImageSize> images) {
        // Get proxy classes
        ContentManagerInterface<ContentManager.Content> cm = LuluApplication.get().getContentManager();
        mProfileProxy = (MyProfileProxy) cm.getContent(ContentManager.Content.MY_PROFILE);
        mUserBitmapProxy = (UserBitmapProxy) cm.getContent(ContentManager.Content.USER_PICTURES);

        mGender = gender;
        // The copy keeps later changes to the caller's list from altering which sizes are fetched,
        // and Guava rejects null elements here with a NullPointerException.
        mImageSizes = ImmutableList.copyOf(images);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected G doInBackground(final LuluActivity... params) {
        G profile = null;
        try {
            // The cast to G is unchecked and erased, so a profile of another model type fails only
            // where the caller uses it as G, not at this line.
            profile = (G) mProfileProxy.getMyProfileSync(getAction(), mGender);
            if (profile != null) {
                // Pre-fetch the user's pictures
                for (ImageSizesUtils.UsersImageSize size : mImageSizes) {
                    CacheUrlKey key = ImageSizesUtils.loadUserPictureUrl(profile, size);
                    // A size for which no picture URL is found yields a null key and is skipped.
                    if (key != null) {
                        mUserBitmapProxy.getUsersBitmap(key, ContentProxy.ActionType.PRE_FETCH, null);
                    }
                }
            }

        } catch (Exception e) {
            // If a pre-fetch throws, profile is already set, so the loaded profile is still
            // returned after the exception is handled.
            handleExceptions(e, params[0]);
        }

        return profile;
    }
}
