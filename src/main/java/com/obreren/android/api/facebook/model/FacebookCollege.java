/*
 * Represents a college page: the page ID goes to FacebookPage, which owns it along with equality
 * and hashing. This class adds only the name, bound from "name" by Jackson or by the @Key mapping.
 */
package com.obreren.android.api.facebook.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;

import javax.annotation.concurrent.Immutable;

/**
 * A {@link FacebookPage} representing a college
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class FacebookCollege extends FacebookPage {
	
	private static final String NAME = "name";
	@Key(NAME)
	private final String name;
	
	public FacebookCollege(
			@JsonProperty(PAGE_ID) String collegeId,
			@JsonProperty(NAME) String name) {
		super(collegeId);
		this.name = name;
	}
	
	/**
	 * Gets the college name
	 * 
	 * @return the college's name
	 */
	@JsonProperty(NAME)
	public String getName() {
		return name;
	}

}
