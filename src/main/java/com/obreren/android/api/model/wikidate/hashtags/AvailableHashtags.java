package com.obreren.android.api.model.wikidate.hashtags;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Data model for the available hashtags, the hashtags that can be used to
 * describe a date
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class AvailableHashtags extends HashtagsQualities {
	/**
	 * Reads the same best_qualities and worst_qualities keys as HashtagsReviewPayload; only the
	 * type differs.
	 */
	@JsonCreator
	public AvailableHashtags(
			@JsonProperty("best_qualities") List<String> mBestQualities,
			@JsonProperty("worst_qualities") List<String> mWorstQualities) {
		super(mBestQualities, mWorstQualities);
	}
}
