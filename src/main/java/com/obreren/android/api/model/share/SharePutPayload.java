/*
 * Body for a share update: a Facebook app request id, a participant count kept as a string, and an
 * optional list of Facebook user ids. Each getter is marked NON_NULL, so any value left null is
 * left out of the JSON. The int-based constructors map a count of 0 to null, so a zero count is
 * never sent.
 */
package com.obreren.android.api.model.share;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.google.common.collect.ImmutableList;
import com.obreren.android.api.model.LuluModel;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class SharePutPayload extends LuluModel {

	private static final String FB_APP_REQUEST_ID = "fb_app_request_id";

	@Key("fb_app_request_id")
	private final String fbAppRequestId;

	@Key("number_of_participants")
	private final String numberOfParticipants;

	@Key("fb_uids")
	private final ImmutableList<String> fbUIDs;

	@JsonCreator
	public SharePutPayload(
			@JsonProperty(FB_APP_REQUEST_ID) final String fbAppRequestId,
			@JsonProperty("number_of_participants") @Nullable final String numberOfParticipants,
			@JsonProperty("fb_uids") final List<String> fbUids) {
		this.fbAppRequestId = fbAppRequestId;
		this.numberOfParticipants = numberOfParticipants;
		// A null list stays null so fb_uids is omitted; otherwise it is copied into an immutable
		// list, and a null element makes copyOf throw.
		this.fbUIDs = fbUids != null ? ImmutableList.copyOf(fbUids) : null;
	}

	public SharePutPayload(@Nullable final String fbAppRequestId,
			@Nonnegative final int numberOfParticipants, @Nullable final List<String> fbUids) {
		// A count of 3 becomes "3", while 0 becomes null and drops number_of_participants from the
		// output.
		this(fbAppRequestId, numberOfParticipants != 0 ? String.valueOf(numberOfParticipants) : null, fbUids);
	}

	public SharePutPayload(@Nullable final String fbAppRequestId,
			@Nonnegative final int numberOfParticipants) {
		// Passes no uid list, so fb_uids stays null and is omitted.
		this(fbAppRequestId, numberOfParticipants, null);
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(FB_APP_REQUEST_ID)
	@CheckForNull
	public String getFbAppRequestId() {
		return fbAppRequestId;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("number_of_participants")
	@CheckForNull
	public String getNumberOfParticipants() {
		return numberOfParticipants;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("fb_uids")
	public ImmutableList<String> getFbUids() {
		return fbUIDs;
	}

}
