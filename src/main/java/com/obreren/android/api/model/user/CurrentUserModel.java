package com.obreren.android.api.model.user;

import com.obreren.android.api.model.LocationModel;
import com.obreren.android.api.model.image.ImageBearingModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Extends {@link UserModel} for current user informations
 * 
 *
 */
public interface CurrentUserModel extends UserModel, ImageBearingModel {

    /**
     * @return <code>true</code> if the profile is fresh, <code>false</code> otherwise
     */
    boolean isFresh();
    
    /**
     * @return current user email address
     */
    @CheckForNull
    String getEmail();
    
    /**
     * @return the location info, or <code>null</code>
     */
    @CheckForNull
    LocationModel getLocation();
    
    /**
     * Narrows UserModel's gender to non-null, so every current user must report a gender.
     * CurrentGirlUser always returns FEMALE.
     */
    @Nonnull
    @Override
    BaseUserProfile.Gender getGender();
}
