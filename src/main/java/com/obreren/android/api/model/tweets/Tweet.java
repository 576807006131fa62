/*
 * Models one tweet that Jackson and the Google HTTP client's @Key parser both read from JSON, and
 * that Jackson writes back out. Each key string is declared once as a constant and reused on the
 * field, the constructor parameter and the getter, so both parsers and the serializer agree on
 * every name. Instances are built once through the constructor and then only read. The creation
 * date is copied both when stored and when returned. A nested tweet under retweeted_status is held
 * as another instance of this same type.
 */
package com.obreren.android.api.model.tweets;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.github.obreren.droid_utils.json.jackson.JacksonDateUtils;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.image.SimpleImage;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * Unknown JSON keys are skipped instead of failing the parse, so extra fields in a response do not
 * break reading.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public class Tweet extends LuluModel {
	
	private static final String AUTHOR = "author";
	private static final String AUTHOR_NAME = "author_name";
	private static final String AUTHOR_IMAGE = "author_image";
    private static final String CREATED_AT = "created_at";
    private static final String FAVORITE_COUNT = "favorite_count";
    private static final String FAVORITED = "favorited";
    private static final String ID = "id";
    private static final String RETWEET_COUNT = "retweet_count";
    private static final String RETWEETED = "retweeted";
    private static final String RETWEETED_STATUS = "retweeted_status";
    private static final String TEXT = "text";
	
    @Key(AUTHOR) private final String author;
    @Key(AUTHOR_NAME) private final String author_name;
    @Key(AUTHOR_IMAGE) private final SimpleImage author_image;
	@Key(CREATED_AT) private final Date created_at;
	/**
	 * Boxed Integer, Boolean and Long types here and below let an absent key stay null instead of
	 * becoming 0 or false, so callers can tell "missing" apart from a real zero.
	 */
	@Key(FAVORITE_COUNT) private final Integer favorite_count;
	@Key(FAVORITED) private final Boolean favorited;
	@Key(ID) private final Long id;
	@Key(RETWEET_COUNT) private final Integer retweet_count;
	@Key(RETWEETED) private final Boolean retweeted;
	/**
	 * Nested tweet under the retweeted_status key, parsed by the same rules as this one, so it may
	 * carry its own nested status; it is null when the key is absent.
	 */
	@Key(RETWEETED_STATUS) private final Tweet retweeted_status;
	@Key(TEXT) private final String text;
	
	/**
	 * Jackson builds instances only through this constructor, matching each parameter to the JSON
	 * key named in its annotation; any key may be missing, leaving that argument null.
	 */
	@JsonCreator
    public Tweet(
    		@JsonProperty(AUTHOR) String author, 
    		@JsonProperty(AUTHOR_NAME) String author_name, 
    		@JsonProperty(AUTHOR_IMAGE)SimpleImage author_image,
    		@JsonProperty(CREATED_AT) Date created_at, 
    		@JsonProperty(FAVORITE_COUNT) Integer favorite_count, 
    		@JsonProperty(FAVORITED) Boolean favorited,
            @JsonProperty(ID) Long id,
            @JsonProperty(RETWEET_COUNT) Integer retweet_count,
            @JsonProperty(RETWEETED) Boolean retweeted,
            @JsonProperty(RETWEETED_STATUS) Tweet retweeted_status,
            @JsonProperty(TEXT) String text) {
		
		this.author = author;
		this.author_name = author_name;
		this.author_image = author_image;
		// The Date is cloned so a caller that later changes its own Date object cannot change this
		// tweet's creation time.
		this.created_at = created_at != null ? (Date) created_at.clone() : null;
		this.favorite_count = favorite_count;
		this.favorited = favorited;
		this.id = id;
		this.retweet_count = retweet_count;
		this.retweeted = retweeted;
		this.retweeted_status = retweeted_status;
		this.text = text;
    }
    
    @JsonProperty(AUTHOR)
    public String getAuthor() {
        return author;
    }
    
    @JsonProperty(AUTHOR_NAME)
    public String getAuthorName() {
        return author_name;
    }
    
    @JsonProperty(AUTHOR_IMAGE)
    public SimpleImage getAuthorImage() {
        return author_image;
    }
    
    /**
     * Left out of the JSON output when null, and written through the shared date serializer rather
     * than Jackson's default date form.
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(CREATED_AT)
    @JsonSerialize(using = JacksonDateUtils.SimpleDateSerializer.class)
    @CheckForNull
    public Date getCreatedAt() {
        // Returns a fresh copy for the same reason the constructor stores one: changing the
        // returned Date leaves the stored value untouched.
        return created_at != null ? (Date) created_at.clone() : null;
    }
    
    @JsonProperty(FAVORITE_COUNT)
    public Integer getFavoriteCount() {
        return favorite_count;
    }
    
    @JsonProperty(FAVORITED)
    public Boolean getFavorited() {
        return favorited;
    }

    @JsonProperty(ID)
    public Long getId() {
        return id;
    }
    
    @JsonProperty(RETWEET_COUNT)
    public Integer getRetweetCount() {
        return retweet_count;
    }
    
    @JsonProperty(RETWEETED)
    public Boolean getRetweeted() {
        return retweeted;
    }
    
    @JsonProperty(RETWEETED_STATUS)
    public Tweet getRetweetedStatus() {
        // Returned as is, not copied.
        return retweeted_status;
    }
    
    @JsonProperty(TEXT)
    public String getText() {
        return text;
    }
}
