package com.obreren.android.api.model.wikidate.review;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

/**
 * The scores for which a user can review a {@link Guy}.
 * 
 * Note that the scores order is: appearance, humor, kiss, manners,
 * ambition, sex, commitment
 */
public enum ScoreCategory {
	
	/**
	 * Declaration order sets the loop order in GuyScores, and so the order of categories in the
	 * above- and below-average lists.
	 */
	appearance("appearance"), 
	humor("humor"), 
	kiss("kiss"), 
	manners("manners"), 
	ambition("ambition"), 
	sex("sex"), 
	commitment("commitment");

	/** The underlying value string for that score item */
	private final String mValue;

	private ScoreCategory(String value) {
		this.mValue = value;
	}

	/**
	 * Return the mapped value of this {@code ScoreCategory}.
	 * 
	 * @return the mapped value string.
	 */
    @JsonValue
	public String getValue() {
		// This string is both the JSON form of the category and the key in the GuyScores and
		// ReviewPayload score maps.
		return this.mValue;
	}

	/**
	 * Returns the score category name ready for user tracking.
	 * @return the tracking name of the category
	 */
	public String getTrackingName() {
		// Tracking names differ from getValue. A new constant added without a case here gets
		// "Unknown".
		switch (this) {
		case appearance:
			return "Look & Style";
		case humor:
			return "Humor";
		case kiss:
			return "First Kiss";
		case manners:
			return "Manners";
		case ambition:
			return "Ambition";
		case sex:
			return "Sex";
		case commitment:
			return "Commitment";
		default:
			return "Unknown";
		}
	}

	/**
	 * Loops through all the possible values of {@code ScoreCategory} to find
	 * one that matches the string representation specified.
	 * 
	 * @param v
	 *            the string representation of the category
	 * @return the {@code ScoreCategory} corresponding to the string
	 *         representation specified, or null if not found
	 */
	@JsonCreator
	public static ScoreCategory forString(String v) {
		// Matching is exact and case-sensitive. An unknown or null string gives null, which
		// Jackson then uses as the category. The branch order differs from the declaration order,
		// which has no effect because all values are distinct.
		ScoreCategory result = null;
		if (ScoreCategory.appearance.getValue().equals(v)) {
			result = ScoreCategory.appearance;
		} else if (ScoreCategory.humor.getValue().equals(v)) {
			result = ScoreCategory.humor;
		} else if (ScoreCategory.commitment.getValue().equals(v)) {
			result = ScoreCategory.commitment;
		} else if (ScoreCategory.kiss.getValue().equals(v)) {
			result = ScoreCategory.kiss;
		} else if (ScoreCategory.manners.getValue().equals(v)) {
			result = ScoreCategory.manners;
		} else if (ScoreCategory.ambition.getValue().equals(v)) {
			result = ScoreCategory.ambition;
		} else if (ScoreCategory.sex.getValue().equals(v)) {
			result = ScoreCategory.sex;
		}
		return result;
	}

}
