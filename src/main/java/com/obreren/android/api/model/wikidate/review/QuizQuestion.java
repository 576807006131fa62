package com.obreren.android.api.model.wikidate.review;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.concurrent.Immutable;

/**
 * A question for the quiz
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public final class QuizQuestion extends LuluModel{

	private static final String CATEGORY = "category";
	private static final String TEXT = "text";
	private static final String ANSWERS = "answers";
	private static final String CATEGORY_NAME = "category_name";
	private static final String[] EMPTY_STRING = new String[0];

	/**
	 * The {@link ScoreCategory} of reference
	 */
	@Key(CATEGORY)
	private final ScoreCategory category;

	/**
	 * The category name
	 */
	@Key(CATEGORY_NAME)
	private final String category_name;

	/**
	 * The text of the question to ask
	 */
	@Key(TEXT)
	private final String text;

	/**
	 * The correspondent list of {@link String}s answers
	 */
	@Key(ANSWERS)
	private final String[] answers;
	
	@JsonCreator
	public QuizQuestion(
				@JsonProperty(CATEGORY) ScoreCategory category,
				@JsonProperty(CATEGORY_NAME) String category_name,
				@JsonProperty(TEXT) String text,
				@JsonProperty(ANSWERS) String[] answers
			) {
		this.category = category;
		this.category_name = category_name;
		this.text = text;
		// Null answers become an empty array. Answers are cloned both in and out, so callers
		// cannot change this object's array.
		this.answers = answers != null ? answers.clone() : EMPTY_STRING;
	}

	
	@JsonProperty(CATEGORY)
	public ScoreCategory getCategory() {
		return category;
	}
	
	@JsonProperty(CATEGORY_NAME)
	public String getCategoryName() {
		return category_name;
	}
	
	@JsonProperty(TEXT)
	public String getText() {
		return text;
	}
	
	@JsonProperty(ANSWERS)
	public String[] getAnswers() {
		return answers.clone();
	}

	/**
	 * Returns the index of the answer with closer score to the provided one.
	 * Note that the score doesn't retrieve the answer at the same position,
	 * since the given score is the value of the answer, while here we want the
	 * position.
	 * 
	 * @param score The score (value) of the answer to retrieve
	 * @return the position of the answer in the list of possible answers to the
	 *         question
	 */
	@JsonIgnore
	public int getIndexFromScore(float score) {
		// Relies on reverseCalcScore, which throws IllegalArgumentException for an empty answers
		// array or a score below 1. The returned index can reach 4 even when there are fewer
		// answers.
		return answers == null ? 0 : GuyScores.reverseCalcScore(answers.length, score);
	}
	
}
