/*
 * Holds a review's summary text as an immutable value that Jackson builds through the annotated
 * constructor and writes back under the "summary" key, leaving the key out when the text is null.
 */
package com.obreren.android.api.model.wikidate.review;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.concurrent.Immutable;

/**
 * The summary of a review
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public final class ReviewSummary extends LuluModel{

	private static final String SUMMARY = "summary";
	
	/**
	 * The summary text
	 */
	@Key(SUMMARY)
	private final String summary;
	
	@JsonCreator
	public ReviewSummary(
				@JsonProperty(SUMMARY) String summary
			) {
		// Stored as given with no check, so it may be null and getSummary then returns null.
		this.summary = summary;
	}

	
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(SUMMARY)
	public String getSummary() {
		return summary;
	}
	
}
