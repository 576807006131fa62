/*
 * Holds a person-review quiz's best-quality labels, worst-quality labels and questions as an
 * immutable model. Jackson fills it through the annotated constructor, and the Google HTTP client
 * fills it through the @Key fields. Arrays are cloned on the way in and on the way out, so a
 * caller cannot change the stored state, and a null array stays null.
 */
package com.obreren.android.api.model.wikidate.review;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import javax.annotation.concurrent.Immutable;

/**
 * Wikidate person review quiz data
 * 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public final class WikidateQuiz extends LuluModel {

	static final String BEST_QUALITIES = "best_qualities";

	static final String WORST_QUALITIES = "worst_qualities";

	private static final String QUESTIONS = "questions";

	@Key(BEST_QUALITIES)
	private final String[] best_qualities;

	@Key(WORST_QUALITIES)
	private final String[] worst_qualities;

	@Key(QUESTIONS)
	private final QuizQuestion[] questions;

	@JsonCreator
	public WikidateQuiz(@JsonProperty(BEST_QUALITIES) String[] best_qualities,
			@JsonProperty(WORST_QUALITIES) String[] worst_qualities,
			@JsonProperty(QUESTIONS) QuizQuestion[] questions) {
		this.best_qualities = (best_qualities != null) ? best_qualities.clone()
				: null;
		this.worst_qualities = (worst_qualities != null) ? worst_qualities
				.clone() : null;
		this.questions = (questions != null) ? questions.clone() : null;
	}

	@JsonProperty(BEST_QUALITIES)
	public String[] getBestQualities() {
		return (best_qualities != null) ? best_qualities.clone() : null;
	}

	@JsonProperty(WORST_QUALITIES)
	public String[] getWorstQualities() {
		return (worst_qualities != null) ? worst_qualities.clone() : null;
	}

	@JsonProperty(QUESTIONS)
	public QuizQuestion[] getQuestions() {
		// The clone copies only the array, so the QuizQuestion elements are still the stored
		// instances.
		return (questions != null) ? questions.clone() : null;
	}
}
