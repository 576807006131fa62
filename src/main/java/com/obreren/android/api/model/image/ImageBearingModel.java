package com.obreren.android.api.model.image;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Implemented by models that carry an Image; each accessor may return null, e.g. when there is no
 * image or no such size.
 */
public interface ImageBearingModel {
	
	/**
	 * Get the relative url of a custom resized image 
	 * given a custom size id.
	 * <p>
	 * To get the list of available sizes the image should be
	 * explicitly involved in a GET operation passing in an  
	 * {@link ImageSizes} GET parameter.
	 * </p>
	 * 
	 * @param sizeId the string identifying the size
	 * @return the url of the custom sized image
	 * 
	 * @see ImageSizes
	 */
	@CheckForNull
	public String getCustomSizeImageUrl(@Nonnull final String sizeId);

	/**
	 * @return the remote url of the default size for this image
	 * @see SimpleImage#getUrl()
	 */
	@CheckForNull
	public String getImageUrl();
	
	/**
	 * @return the remote url of the thumbnail for this image
	 * @see SimpleImage#getThumbnailUrl()
	 */
	@CheckForNull
	public String getImageThumbnailUrl();
	
	/**
	 * Null when the model holds no image.
	 */
	@CheckForNull
	public Image getImage();

}
