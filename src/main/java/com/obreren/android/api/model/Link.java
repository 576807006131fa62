/*
 * An immutable pair of text and URL, built by Jackson through the @JsonCreator constructor and
 * written out through its getters.
 */
package com.obreren.android.api.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;

import java.io.Serializable;

import javax.annotation.CheckForNull;

/**
 * A class representing a link, i.e. a text with an attached url.
 */
public class Link extends LuluModel implements Serializable {

	/**
	 * A fixed serialVersionUID keeps Java-serialized instances readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 360127310738887544L;
	
	private static final String URL = "url";
	private static final String TEXT = "text";
	
	@Key(URL)
	private final String mUrl;
	@Key(TEXT)
	private final String mText;
	
	@JsonCreator
	public Link(
			@JsonProperty(TEXT) String text,
			@JsonProperty(URL) String url) {
		
		mText = text;
		mUrl = url;
	}

	/**
	 * @return The link's text
	 */
	@CheckForNull
	@JsonProperty(TEXT)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getText() {
		// NON_NULL leaves a null text or url out of the written JSON instead of writing null.
		return mText;
	}
	
	/**
	 * @return The link's URL
	 */
	@CheckForNull
	@JsonProperty(URL)
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public String getUrl() {
		return mUrl;
	}
	
}
