package com.obreren.android.api.model.image;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableMap;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.Immutable;

/**
 * Data model class representing a generic Image entity.
 * Extends the simple version by adding image statuses and 
 * a freely customizable list of unnamed image sizes.
 * Designed to be thread-safe.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown=false)
@Immutable
public class Image extends SimpleImage implements Serializable {

	/** Class initialization constant  */
	private static final long serialVersionUID = 2357806133009295374L;
	
	/**
	 * Only the initial capacity of the custom size map; more sizes than this are still stored.
	 */
	private static final int MAX_CUSTOM_URLS = 4;
	
	/* (non-JavaDoc)
	 * Individual strings with fixed semantic that can be used in
	 * instantiating or accessing the custom sizes of an image
	 */
	protected static final String IS_PROFILE_IMAGE = "is_profile_image";
	protected static final String IS_PLACEHOLDER_IMAGE = "is_placeholder_image";
	protected static final String IS_CREATOR = "is_creator";
	
	/**
	 * True if this is a Guy's DP.
	 */
	private final boolean is_profile_image;
	
	/**
	 * A special place holder.
	 */
	private final boolean is_placeholder_image;
	
	/**
	 * True if this image has been created by the guy.
	 */
	private final boolean is_creator;
	
	/**
	 * A map of custom image sizes, keyed by size id. Unknown JSON
	 * properties are stored here through the any-setter.
	 */
	@GuardedBy("this")
	private final Map<String, String> customSizeUrls;
	
	/**
	 * Set by getGuyImageUrl to the URL it last returned.
	 */
	String customUrl;
	
	/**
	 * Creates an image with all fields initialized to their default value.
	 * <p>
	 * Example:
	 * <ul>
	 * 	<li>id = null</li>
	 * 	<li>url = null</li>
	 * 	<li>thumbnail = null</li>
	 * 	<li>width = 0</li>
	 * 	<li>height = 0</li>
	 * 	<li>is_profile_image = false</li>
	 * 	<li>is_placeholder_image = false</li>
	 * 	<li>is_creator = false</li>
	 * </ul>
	 */
	@JsonCreator
	/* default */ Image() {
		// Delegates so that the custom size map is always created and never left null.
		this(null, null, null, 0, 0, false, false, false);
	}
	
	/**
	 * Basic constructor that initialize an empty list of unnamed images size.
	 * 
	 * @see SimpleImage#SimpleImage(String, String, String, int, int)
	 */
	@JsonCreator
	public Image(	@JsonProperty(ID) final String id,
					@JsonProperty(URL) final String url,
					@JsonProperty(THUMBNAIL) final String thumbnail,
					@JsonProperty(WIDTH) final int width,
					@JsonProperty(HEIGHT) final int height,
					@JsonProperty(IS_PROFILE_IMAGE) final boolean is_profile_image,
					@JsonProperty(IS_PLACEHOLDER_IMAGE) final boolean is_placeholder_image,
					@JsonProperty(IS_CREATOR) final boolean is_creator) {
		super(id, url, thumbnail, width, height);
		this.is_profile_image = is_profile_image;
		this.is_placeholder_image = is_placeholder_image;
		this.is_creator = is_creator;
		// Synchronized so the any-setter and readers can use the map from different threads.
		// Unknown properties are not ignored for this class, so JSON keys with no named field land
		// here.
		this.customSizeUrls = Collections.synchronizedMap(new HashMap<String, String>(
				MAX_CUSTOM_URLS));
	}
	
	/**
	 * Creates a new instance fully initialized with an unmodifiable copy of the 
	 * given unnamedSizeUrls map.
	 * 
	 * @param id the image unique ID.
	 * @param url - The original image URL.
	 * @param thumbnailUrl - The thumbnail URL.
	 * @param width - the original image width
	 * @param height
	 * @param is_profile_image
	 * @param is_placeholder_image
	 * @param is_creator
	 * @param unnamedSizeUrls a map of additional size urls.
	 * 
	 * @see SimpleImage#SimpleImage(String, String, String, int, int)
	 */
	@JsonIgnore
	@VisibleForTesting
	/* default */ Image(	final String id,
					final String url,
					final String thumbnailUrl,
					final int width,
					final int height,
					final boolean is_profile_image,
					final boolean is_placeholder_image,
					final boolean is_creator,
					final Map<String, String> unnamedSizeUrls) {
		super(id, url, thumbnailUrl, width, height);
		this.is_profile_image = is_profile_image;
		this.is_placeholder_image = is_placeholder_image;
		this.is_creator = is_creator;
		// Guava's ImmutableMap rejects a null map, key or value, and its put throws, so instances
		// built here refuse setCustomUrl.
		this.customSizeUrls = ImmutableMap.copyOf(unnamedSizeUrls);
	}
	
	/**
	 * @return True if is a guy profile image. False otherwise.
	 */
	@JsonProperty(IS_PROFILE_IMAGE)
	public boolean isProfileImage() {
		return this.is_profile_image;
		
	}
	
	/**
	 * @return True if this is a special place holder image 
	 */
	@JsonProperty(IS_PLACEHOLDER_IMAGE)
	public boolean isPlaceholderImage() {
		return this.is_placeholder_image;
	}
	
	/**
	 * @return True if this Image has been created by the guy
	 */
	@JsonProperty(IS_CREATOR)
	public boolean isCreator() {
		return this.is_creator;
	}

	
	/**
	 * @param sizeId the string identifying the custom size
	 * @return the url of the image in the given custom size, or null if not available
	 */
	@JsonIgnore
	@CheckForNull
	public String getCustomSizeUrl(@Nonnull final String sizeId) {
		return this.customSizeUrls.get(sizeId);
	}
	
	@JsonAnySetter
	/* default */ void setCustomUrl(@Nonnull final String sizeId, @Nonnull final String url) {
		// Called by Jackson for each unlisted property; a key such as "320" with its URL is later
		// read by getCustomSizeUrl("320").
		this.customSizeUrls.put(sizeId, url);
	}
	
	@JsonAnyGetter
	/* default */ Map<String, String> getCustomUrls() {
		// Returns the map itself, not a copy, so Jackson writes the custom sizes back out as
		// top-level properties.
		return this.customSizeUrls;
	}

	
	/**
	 * Uses the original URL when the image is narrower than imageSize; otherwise it uses the
	 * custom size keyed by the decimal form of imageSize, e.g. 320 gives "320", and that lookup
	 * may return null.
	 */
	public String getGuyImageUrl(final int imageSize) {
		final String url;
		if (this.getOriginalWidth() < imageSize) {
			url = super.getUrl();
		} else {
			url = this.getCustomSizeUrl(String.valueOf(imageSize));
		}
		this.customUrl = url;
		return url;
	}

}
