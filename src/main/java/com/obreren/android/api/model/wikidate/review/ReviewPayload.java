package com.obreren.android.api.model.wikidate.review;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.obreren.android.api.model.LuluModel;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * The view that is sent to the server upon creating a new review
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = false)
public class ReviewPayload extends LuluModel {

	private static final String RELATIONSHIP = "relationship";

	/**
	 * The relationship status of the {@link Guy}
	 */
	@Key(RELATIONSHIP)
	private final String relationship;

	/**
	 * The best qualities of a {@link Guy}, we need
	 * the @JsonInclude(JsonInclude.Include.NON_NULL)
	 */
	@Key("best_qualities")
	private final List<String> best_qualities;

	/**
	 * The optional worst qualities of a {@link Guy}, we need
	 * the @JsonInclude(JsonInclude.Include.NON_NULL)
	 */
	@Key("worst_qualities")
	private final List<String> worst_qualities;

	/**
	 * Here we store the scores as <String for category, Float for the score>
	 * because of the {@link JsonAnyGetter} and {@link JsonAnySetter} annotated
	 * methods
	 */
	private final Map<String, Float> scores;

	/**
	 * Private ctor, force the construction by using the builder
	 * 
	 * @param builder the {@link Builder} object containing the default values
	 */
	private ReviewPayload(Builder builder) {
		// scores is a copy of the builder's map. Scores later put into the builder do not
		// appear in payloads already built from it.
		this.relationship = builder.relationship;
		// ImmutableList.copyOf throws NullPointerException on a null element. A null list stays
		// null and is left out of the JSON by NON_NULL.
		this.best_qualities = builder.best_qualities != null ? ImmutableList
				.copyOf(builder.best_qualities) : null;
		this.worst_qualities = builder.worst_qualities != null ? ImmutableList
				.copyOf(builder.worst_qualities) : null;
		synchronized (builder.scores) {
			this.scores = new HashMap<String, Float>(builder.scores);
		}
	}

	/**
	 * @return The relationship status of the {@link Guy}
	 */
	@JsonProperty(RELATIONSHIP)
	public String getRelationship() {
		return this.relationship;
	}

	/**
	 * @return The list of the best qualities of a {@link Guy}
	 */
	@JsonProperty("best_qualities")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public List<String> getBestQualities() {
		return this.best_qualities;
	}

	/**
	 * @return The list of the worst qualities of a {@link Guy}
	 */
	@JsonProperty("worst_qualities")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	public List<String> getWorstQualities() {
		return this.worst_qualities;
	}

	/**
	 * Convenience method to retrieve the scores without using the JsonPOJOs
	 * methods
	 * 
	 * @param category
	 *            The category of the score to retrieve
	 * @return the review score about that category, or 0 if the score was not
	 *         present in the map
	 */
	@JsonIgnore
	public float getScoreForCategory(ScoreCategory category) {
		// Absent categories read as 0, which GuyScores treats as unrated.
		final Float score = this.scores.get(category.getValue());
		return score != null ? score : 0f;
	}

	/**
	 * Puts the score in the mapping for the specified category
	 * 
	 * @param category
	 * @param score
	 */
	@JsonAnySetter
	void putScore(String category, float score) {
		// As the Jackson any-setter, this receives every other JSON property, and each one must
		// hold a number.
		this.scores.put(category, score);
	}

	/**
	 * Returns the mapping that maps the category of score to the score itself
	 * as {@link String} instead of {@link ScoreCategory}
	 * 
	 * @return a mapping with {@link String} keys and {@link Float} values
	 *         instead of {@link ScoreCategory} keys.
	 */
	@JsonAnyGetter
	Map<String, Float> getScores() {
		// Returns the live map. Jackson writes each entry as a top-level property alongside
		// relationship and the qualities.
		return this.scores;
	}

	/**
	 * A builder class for {@link ReviewPayload}, that prohibits constructing
	 * incompletely. It's thread safe.
	 */
	@ThreadSafe
	public static class Builder implements Serializable {

		/**
		 * Don't modify it, we need to ensure serialization to be identical
		 */
		private static final long serialVersionUID = -1115541250580297242L;

		private String relationship;
		private List<String> best_qualities;
		private List<String> worst_qualities;
		/**
		 * The map is synchronized itself, so getScore, putScore and removeScore do not need to
		 * lock the builder.
		 */
		@GuardedBy("this")
		private final Map<String, Float> scores;

		/**
		 * Construct a {@link ReviewPayload} builder starting from the
		 * mandatory relationship status of the {@link Guy}.
		 * 
		 * @param relationship
		 *            The relationship of the {@link Guy}
		 */
		public Builder(@Nonnull String relationship) {
			// A null relationship throws NullPointerException here rather than later at build().
			Preconditions.checkNotNull(relationship);
			this.relationship = relationship;
			scores = Collections
					.synchronizedMap(new HashMap<String, Float>(ScoreCategory.values().length));
		}

		/**
		 * Basic construction of a review which doesn't have even the
		 * relationship status. This is used for example in the Quiz
		 */
		public Builder() {
			scores = Collections
					.synchronizedMap(new HashMap<String, Float>(ScoreCategory.values().length));
		}

		/**
		 * The relationship of the {@link Guy} as defined by his status
		 * 
		 * @return the relationship status
		 */
		public String getRelationship() {
			return this.relationship;
		}

		/**
		 * Return the list of best qualities
		 * 
		 * @return the best qualities
		 */
		public synchronized List<String> getBestQualities() {
			return this.best_qualities;
		}

		/**
		 * Set the best qualities at once
		 * 
		 * @param best_qualities
		 * @return itself, for method chaining
		 */
		public synchronized Builder setBestQualities(List<String> best_qualities) {
			this.best_qualities = best_qualities;
			return this;
		}

		/**
		 * Return the list of worst qualities
		 * 
		 * @return the worst qualities
		 */
		public synchronized List<String> getWorstQualities() {
			return this.worst_qualities;
		}
		
		/**
		 * Set the worst qualities at once
		 * 
		 * @param worst_qualities
		 * @return itself, for method chaining
		 */
		public synchronized Builder setWorstQualities(List<String> worst_qualities) {
			this.worst_qualities = worst_qualities;
			return this;
		}
		
		/**
		 * Returns the score for that category from the mapping
		 * 
		 * @param category
		 * @return the score, or 0 if not present
		 */
		public float getScore(@Nonnull ScoreCategory category) {
			Float score = this.scores.get(category.getValue());
			return score != null ? score : 0f;
		}

		/**
		 * Puts the score relative to that category in the internal map
		 * 
		 * @param category
		 *            the {@link ScoreCategory} category for that score
		 * @param score
		 *            the score, must be greater than 0
		 * @return itself, for method chaining
		 */
		public Builder putScore(@Nonnull ScoreCategory category, @Nonnegative float score) {
			// Rejects 0, negative values and NaN, since NaN > 0 is false. Values above 10 are
			// accepted.
			Preconditions.checkArgument(score > 0, "Score must be > 0");
			this.scores.put(category.getValue(), score);
			return this;
		}
		
		/**
		 * Removes the score relative to that category from the internal map
		 * 
		 * @param category the {@link ScoreCategory} of the score to remove
		 */
		public void removeScore(@Nonnull ScoreCategory category) {
			this.scores.remove(category.getValue());
		}

		/**
		 * Returns the current number of scores associated with the categories
		 * 
		 * @return the number of added scores
		 */
		public int getAddedScores() {
			return this.scores.size();
		}

		/**
		 * Updates the mandatory relationship field
		 * 
		 * @param relationship
		 */
		public void setRelationship(@Nonnull String relationship) {
			Preconditions.checkNotNull(relationship);
			this.relationship = relationship;
		}

		/**
		 * Constructs the {@link ReviewPayload} object by passing itself the
		 * builder, using the private {@link ReviewPayload} constructor
		 * 
		 * @return a {@link ReviewPayload} object
		 */
		public ReviewPayload build() {
			// A builder made with the no-argument constructor can build a payload whose
			// relationship is null.
			return new ReviewPayload(this);
		}
	}
}
