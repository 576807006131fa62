/*
 * Request body describing an item to share: its kind, the transport, the participants, and ids for
 * a Q&A entry, a guy or a review. The participants array is cloned on the way in and on the way
 * out, so callers cannot change the stored copy. The id and transport getters are marked NON_NULL
 * and drop unset values, while participants and kind carry no such mark and follow the mapper's
 * default for nulls.
 */
package com.obreren.android.api.model.share;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class ShareablePayload extends LuluModel {

	/**
	 * KIND and DEARDUDE_QA_ID are protected, so subclasses and this package can use them; the
	 * other keys are private.
	 */
	protected static final String KIND = "kind";
	protected static final String DEARDUDE_QA_ID = "deardude_qa_id";
	private static final String GUY_ID = "guy_id";
	private static final String REVIEW_ID = "review_id";
	private static final String PARTICIPANTS = "participants";

	@Key(PARTICIPANTS)
	private final String[] participants;

	@Key(DEARDUDE_QA_ID)
	private final String deardude_qa_id;

	@Key(GUY_ID)
	private final String guy_id;

	@Key(REVIEW_ID)
	private final String review_id;

	@Key(KIND)
	private final Shareable.ShareableKind kind;

	/**
	 * The "transport" key is written inline in three places, this field, the constructor and the
	 * getter, which must all match.
	 */
	@Key("transport")
	private final Shareable.TransportKind transportKind;

	@JsonCreator
	public ShareablePayload(
			@JsonProperty(PARTICIPANTS) final String[] participants,
			@JsonProperty(KIND) final Shareable.ShareableKind kind,
			@JsonProperty(DEARDUDE_QA_ID) final String deardude_qa_id,
			@JsonProperty(GUY_ID) final String guy_id,
			@JsonProperty(REVIEW_ID) final String review_id,
			@JsonProperty("transport") final Shareable.TransportKind transportKind) {
		super();
		// Cloning keeps later changes to the caller's array out of the payload; a null array stays
		// null.
		if (participants != null) {
			this.participants = participants.clone();
		} else {
			this.participants = null;
		}
		this.deardude_qa_id = deardude_qa_id;
		this.guy_id = guy_id;
		this.review_id = review_id;
		this.kind = kind;
		this.transportKind = transportKind;
	}

	@JsonProperty(PARTICIPANTS)
	public String[] getParticipants() {
		// Hands out a clone so the stored array cannot be changed from outside.
		return participants != null ? participants.clone() : null;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(DEARDUDE_QA_ID)
	public String getDeardudeQA_id() {
		return deardude_qa_id;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(GUY_ID)
	public String getGuyId() {
		return guy_id;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty(REVIEW_ID)
	public String getReview_id() {
		return review_id;
	}

	/**
	 * No NON_NULL mark, so a null kind follows the mapper's default inclusion instead of being
	 * dropped.
	 */
	@JsonProperty(KIND)
	public Shareable.ShareableKind getKind() {
		return kind;
	}

	@JsonInclude(JsonInclude.Include.NON_NULL)
	@JsonProperty("transport")
	public Shareable.TransportKind getTransportKind() {
		return transportKind;
	}

}
