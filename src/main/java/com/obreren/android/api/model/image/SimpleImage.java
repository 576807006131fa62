package com.obreren.android.api.model.image;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import java.io.Serializable;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.concurrent.Immutable;

/**
 * All fields are final and are either strings or ints, so an instance cannot change after
 * construction.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@Immutable
public class SimpleImage extends LuluModel implements Picture, Serializable {

	/* Class initialization constant */
	private static final long serialVersionUID = 7631584744144724965L;
	
	/* (non-JavaDoc)
	 * Individual Strings with fixed semantic that can be used in
	 * instantiating or accessing the default sizes of an image.
	 * The names can be used as arguments to the class constructor 
	 * in order to improve the readability. 
	 */
	protected static final String ID = "id";
	protected static final String URL = "url";
	protected static final String THUMBNAIL = "thumbnail";
	protected static final String WIDTH = "width";
	protected static final String HEIGHT = "height";
	
	/**
	 * The Image ID.
	 */
	@Key(ID) private final String mId;

	/**
	 * The remote image original URL.
	 */
	@Key(URL) private final String mUrl;

	/**
	 * The remote URL from which the image thumbnail may be fetched.
	 */
	@Key(THUMBNAIL) private final String mThumbnailUrl;
	
	/**
	 * The original image width.
	 */
	private final int mOriginalWidth;
	
	/**
	 * The original image height.
	 */
	private final int mOriginalHeight;
	
	
	/**
	 * Creates an image with all fields initialized to their default value
	 * (null or 0).
	 * <br/>
	 * See also {@link SimpleImage#SimpleImage(String, String, String, int, int)}.
	 */
	@JsonCreator
	/* default */ SimpleImage() {
		// All fields are null or 0, so getOriginalRatio returns 1.
		this(null, null, null, 0, 0);
	}
	
	/**
	 *	Creates a new instance fully initialized.
	 * @param id the unique id of the image. Typically used to fetch
	 * 			remotely generated image sizes or matching the image to a 
	 * 			local cache storage keeping a reference to it.
	 * @param url the url at which the image can be found.
	 * @param thumbnail the thumbnail url of the image.
	 * @param width the original image width
	 * @param height the original image height
	 */
	@JsonCreator
	public SimpleImage(@JsonProperty(ID) final String id,
						@JsonProperty(URL) final String url,
						@JsonProperty(THUMBNAIL) final String thumbnail,
						@JsonProperty(WIDTH) final int width,
						@JsonProperty(HEIGHT) final int height) {
		mId = id;
		mUrl = url;
		mThumbnailUrl = thumbnail;
		// Width and height are stored unchecked; 0 is treated as unknown by getOriginalRatio.
		mOriginalWidth = width;
		mOriginalHeight = height;
	}
	
	/**
	 * When writing JSON, a null id or thumbnail and a width or height of 0 are left out; url is
	 * written even when it is null.
	 */
	@Override
	@JsonProperty(ID)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@CheckForNull
	public String getId() {
		return mId;
	}
	
	@Override
	@JsonProperty(URL)
	@CheckForNull
	public String getUrl() {
		return mUrl;
	}
	
	@JsonProperty(THUMBNAIL)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@CheckForNull
	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}
	
	/**
	 * @return The originally uploaded image width as specified via the static
	 *   		constant {@link #WIDTH} at initialization.
	 */
	@JsonProperty(WIDTH)
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	public int getOriginalWidth() {
		return mOriginalWidth;
	}
	
	/**
	 * @return The originally uploaded image height as specified via the static
	 *   		constant {@link #HEIGHT} at initialization.
	 */
	@JsonProperty(HEIGHT)
	@JsonInclude(JsonInclude.Include.NON_DEFAULT)
	public int getOriginalHeight() {
		return mOriginalHeight;
	}
	
	/**
	 * Utility method that avoids a zero ratio or a division by zero.
	 * @return the originalWidth/originalHeight ratio or 1.0 if any of the original
	 * 			dimension is ('0x?' or '?x0' or '0x0')
	 */
	@JsonIgnore
	@Nonnegative 
	public float getOriginalRatio() {
		// For 640x480 this gives about 1.333; if either side is 0 it gives 1 instead of 0 or a
		// division by zero.
		if(mOriginalWidth != 0 && mOriginalHeight != 0) {
			return (float) mOriginalWidth / (float) mOriginalHeight;
		} else {
			return 1f;
		}
	}
}
