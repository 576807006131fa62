package com.obreren.android.api.model.image;

import com.google.common.base.Joiner;
import com.google.common.base.Preconditions;
import com.obreren.android.api.rest.params.GetParameters;

import javax.annotation.concurrent.Immutable;

/**
 * <p>
 * Allow for specifying the desired <strong>additional</strong> rectangular 
 * sizes to be generated <strong>on</strong> the fly by the static
 * content server. 
 * 
 * <br>
 * <br>
 * <strong>Note</strong> that by convention:
 * <ul>
 * <li>Width is the <strong>first</strong> component of the String</li>
 * <li>Height is the <strong>second</strong> component of the String</li>
 * </ul> 
 * 
 * @see Image
 * @see SimpleImage
 */
@Immutable
public class ImageSizes implements GetParameters {
	
	private static final String QUERY_PARAM = "image_dimensions=";
	
	private final String[] mSizes;
	
	/**
	 * Zero or more than four sizes throw IllegalArgumentException; a null array fails when its
	 * length is read.
	 */
	public ImageSizes(final String... sizes) {
		// Ensure that we have between one and four sizes
		Preconditions.checkArgument(sizes.length > 0 
				&& sizes.length <= 4);
		mSizes = sizes;
	}
	
	public String[] getSizes() {
		return mSizes.clone();
	}
	
	public String getFirstSize() {
		return mSizes[0];
	}

	@Override
	public String toString() {
		return this.toQueryString();
	}

	@Override
	public String toQueryString() {
		// Sizes "100x100" and "200x300" give "image_dimensions=100x100,200x300"; null entries are
		// left out.
		final StringBuilder builder = new StringBuilder(QUERY_PARAM);
		final Joiner joiner = Joiner.on(",").skipNulls();
		joiner.appendTo(builder, mSizes);
		return builder.toString();	
	}
}
