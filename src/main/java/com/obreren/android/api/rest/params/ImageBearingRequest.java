package com.obreren.android.api.rest.params;

import com.obreren.android.api.model.image.ImageSizes;

/**
 * Implemented by requests whose responses carry images, to pick the requested sizes.
 */
public interface ImageBearingRequest {
	
	/**
	 * Get the sizes of the image to ask to the server (for images bearing requests).
	 * Wikidate support quite a lots of sizes, so we will need to properly choose them
	 */
	public ImageSizes getImageSizes();

}
