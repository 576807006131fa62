/*
 * Request body holding the best-qualities and worst-qualities hashtag lists. Both lists go
 * unchanged to HashtagsQualities, and unknown JSON keys are ignored.
 */
package com.obreren.android.api.model.wikidate.hashtags;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class HashtagsReviewPayload extends HashtagsQualities {
	@JsonCreator
	public HashtagsReviewPayload(
			@JsonProperty("best_qualities") List<String> mBestQualities,
			@JsonProperty("worst_qualities") List<String> mWorstQualities) {
		super(mBestQualities, mWorstQualities);
	}
}
