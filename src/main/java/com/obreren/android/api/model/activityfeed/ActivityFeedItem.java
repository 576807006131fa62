/*
 * Holds one activity feed entry parsed from JSON. Each key name is kept in one constant that the
 * @Key fields, the @JsonCreator parameters and the getters all use, so the two JSON mappings
 * agree. Every field is set once in the constructor except the actioned flag, which setActioned
 * can change later. The update date is copied both when it comes in and when it goes out.
 */
package com.obreren.android.api.model.activityfeed;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.github.obreren.droid_utils.json.jackson.JacksonDateUtils;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.image.Image;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Object holding the data for an activity feed.
 * 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@ThreadSafe
public class ActivityFeedItem extends LuluModel {
		
	private static final String ID = "id";
	private static final String CODE = "code";
	private static final String URI = "uri";
	private static final String IMAGE = "image";
	private static final String TEXT = "text";
	private static final String TITLE = "title";
	private static final String UPDATED_ON = "updated_on";
	private static final String IS_READ = "is_read";
	private static final String IS_ACTIONED = "is_actioned";
	
	@Key(ID)
	private final String id;
	@Key(CODE)
	private final String code;
	@Key(URI)
	private final String uri;
	@Key(IMAGE)
	private final Image image;
	@Key(TEXT)
	private final String text;
	@Key(UPDATED_ON)
	private final Date updated_on;
	@Key(IS_READ)
	private final boolean is_read;
	/**
	 * The only non-final field, and volatile so that a change made by setActioned on one thread is
	 * seen by isActioned on another without locking.
	 */
	@Key(IS_ACTIONED)
	private volatile boolean is_actioned;
	@Key(TITLE)
	private final String title;
	
	
	/**
	 * Jackson builds instances through this constructor. An absent boolean key arrives as false
	 * and an absent object key arrives as null.
	 */
	@JsonCreator
	public ActivityFeedItem(@JsonProperty(ID) String id,
			@JsonProperty(CODE) String code,
			@JsonProperty(URI) String uri,
			@JsonProperty(IMAGE) Image image,
			@JsonProperty(TEXT) String text,
			@JsonProperty(UPDATED_ON) Date updated_on,
			@JsonProperty(IS_READ) boolean is_read,
			@JsonProperty(IS_ACTIONED) boolean is_actioned,
			@JsonProperty(TITLE) String title) {
		this.id = id;
		this.code = code;
		this.uri = uri;
		this.image = image;
		this.text = text;
		// Date is mutable, so a copy is stored and later changes to the caller's Date do not reach
		// this item; a null date stays null.
		this.updated_on = updated_on != null ? (Date) updated_on.clone() : null;
		this.is_read = is_read;
		this.is_actioned = is_actioned;
		this.title = title;
	}

	@JsonProperty(ID)
	public String getId() {
		return id;
	}

	@JsonProperty(CODE)
	public String getCode() {
		return code;
	}

	@JsonProperty(URI)
	public String getUri() {
		return uri;
	}

	@JsonProperty(IMAGE)
	public Image getImage() {
		return image;
	}

	@JsonProperty(TEXT)
	public String getText() {
		return text;
	}

	/**
	 * Left out of the output when null; otherwise written with
	 * JacksonDateUtils.SimpleDateSerializer in place of Jackson's default date form.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(UPDATED_ON)
	@JsonSerialize(using = JacksonDateUtils.SimpleDateSerializer.class)
	@CheckForNull
	public Date getUpdatedOn() {
		// Returns a fresh copy on each call, so callers cannot alter the stored date.
		return updated_on != null ? (Date) updated_on.clone() : null;
	}

	@JsonProperty(IS_READ)
	public boolean isRead() {
		return is_read;
	}

	@JsonProperty(IS_ACTIONED)
	public boolean isActioned() {
		return is_actioned;
	}

	@JsonIgnore
	public void setActioned(boolean isActioned) {
		this.is_actioned = isActioned;
	}
	
	/**
	 * Left out of the output when the title is null.
	 */
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(TITLE)
	public String getTitle() {
		return title;
	}
	
}
