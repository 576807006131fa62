/*
 * Pairs a hashtag type with its list of choice strings, as read from JSON. The array is cloned on
 * input and on each getChoices call, so the object never shares storage with a caller's array. The
 * nested HashtagType enum maps to and from server strings through getValue and forValue.
 */
package com.obreren.android.api.model.dudes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonValue;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Represent a set of choices for hashtags of a given type. 
 * e.g. "Turn ons" or "Turn offs", "Best things about this profile", "Worst things about this profile"
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class HashtagsChoices  extends LuluModel {
	
	private static final String ID = "id";
	protected static final String CHOICES = "choices";
	
	@Key(ID)
	private final HashtagType id;

	@Key(CHOICES)
	private final String[] choices;

	@JsonCreator
	public HashtagsChoices(@JsonProperty(ID) HashtagType id, @JsonProperty(CHOICES) String[] choices) {
		this.id = id;
		if (choices != null) {
			// A null array stays null rather than becoming an empty array, and getChoices then
			// returns null.
			this.choices = choices.clone();
		} else {
			this.choices = null;
		}
	}
	
	@JsonProperty(CHOICES)
	public String[] getChoices() {
		return (this.choices != null) ? this.choices.clone() : null;
	}
	
	@JsonProperty(ID)
	public HashtagType getId() {
		return this.id;
	}
	
	/**
	 * Represents the hashtag type string on server side
	 */
	@JsonIgnoreProperties(ignoreUnknown=true)
	public static enum HashtagType {
		TURN_ONS("turn_ons"), 
		TURN_OFFS("turn_offs"), 
		BEST_THINGS("best_things"), 
		WORST_THINGS("worst_things");
		
		private final String mValue;

		private HashtagType(final String value) {
			this.mValue = value;
		}

		/**
		 * Written as its server string. For example, TURN_ONS is written as "turn_ons".
		 */
		@JsonValue
		public String getValue() { return mValue; }

		@JsonCreator
		@CheckForNull
		public static HashtagType forValue(@Nullable final String type) {
			// Matching is exact and case-sensitive. A null input or any other string, such as
			// "Turn_Ons", yields null rather than an exception.
			HashtagType hashtagType = null;
			if (type != null) {
				if (type.equals("turn_ons")) {
					hashtagType = TURN_ONS;
				} else if (type.equals("turn_offs")) {
					hashtagType = TURN_OFFS;
				} else if (type.equals("best_things")) {
					hashtagType = BEST_THINGS;
				} else if (type.equals("worst_things")) {
					hashtagType = WORST_THINGS;
				}
			}
			return hashtagType;
		}
	}
}
