/*
 * Holds one optional avatar Image for a user profile and derives the ImageBearingModel URLs from
 * it. The Jackson creator passes the id, names, active flag and "mh" hash to BaseUserProfile and
 * keeps only the image here. getImage writes the image under "image" only when it is non-null,
 * while the URL getters are left out of JSON and return null when there is no image. setImage
 * replaces the image after construction, so later URL calls use the new one.
 */
package com.obreren.android.api.model.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.ImageBearingModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Base class for user profiles with an avatar picture image
 *
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class SingleImageUserProfile extends BaseUserProfile 
                                          implements ImageBearingModel {

    /**
     * Protected so that subclasses such as UserProfile can bind the same JSON name in their own
     * creators.
     */
    protected static final String IMAGE = "image";

    /**
     * Null when the JSON has no image; every accessor below checks for that before delegating.
     */
    @CheckForNull
    @Key(IMAGE)
    private Image mImage;

    @JsonCreator
    public SingleImageUserProfile(
            @JsonProperty("id") String id,
            @JsonProperty("first_name") String firstName,
            @JsonProperty("last_name") String lastName,
            @JsonProperty(IMAGE) Image image,
            @JsonProperty("is_active") boolean active,
            @JsonProperty("mh") String mobileHash) {
        super(id, firstName, lastName,
              active, mobileHash);
        mImage = image;
    }

    /**
     * @see ImageBearingModel#getImage()
     */
    @Override
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(IMAGE)
    @CheckForNull
    public Image getImage() {
        return mImage;
    }

    /**
     * @see ImageBearingModel#getImageUrl()
     */
    @Override
    @JsonIgnore
    @CheckForNull
    public String getImageUrl() {
        // With no image this returns null instead of throwing; for example, a profile built with
        // image null gives null from all three URL getters.
        return mImage != null ? mImage.getUrl() : null;
    }

    /**
     * @see ImageBearingModel#getImageThumbnailUrl()
     */
    @Override
    @JsonIgnore
    @CheckForNull
    public String getImageThumbnailUrl() {
        return mImage != null ? mImage.getThumbnailUrl() : null;
    }

    /**
     * @see ImageBearingModel#getCustomSizeImageUrl(String)
     */
    @Override
    @JsonIgnore
    public String getCustomSizeImageUrl(@Nonnull final String sizeId) {
        // sizeId is passed unchanged to Image.getCustomSizeUrl; as in the other URL getters, null
        // comes back when no image is set.
        return mImage != null ? mImage.getCustomSizeUrl(sizeId) : null;
    }

    /**
     * Used to update the image of this profile
     */
    public void setImage(Image image) {
        // Accepts null, after which getImage and all URL getters return null.
        mImage = image;

    }
}
