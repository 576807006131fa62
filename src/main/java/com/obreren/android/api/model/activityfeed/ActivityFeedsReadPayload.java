/*
 * Wraps a list of ID strings under a single JSON key, ids, kept as an immutable copy.
 */
package com.obreren.android.api.model.activityfeed;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.google.common.collect.ImmutableList;
import com.obreren.android.api.model.LuluModel;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * Payload object for ActivityFeedItem read.
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class ActivityFeedsReadPayload extends LuluModel {

	private static final String IDS = "ids";
	
	@Key(IDS)
	private final ImmutableList<String> ids;

	/**
	 * Constructor
	 *
	 */
	@JsonCreator
	public ActivityFeedsReadPayload(
			@JsonProperty(IDS) List<String> ids) {
		// Unlike the list models, a null input stays null rather than becoming empty, which is why
		// getIds is @CheckForNull. A non-null list is copied and must not hold null items.
		this.ids = ids != null ? ImmutableList.copyOf(ids) : null;
	}

	@CheckForNull
	@JsonProperty(IDS)
	public List<String> getIds() {
		return ids;
	}

}
