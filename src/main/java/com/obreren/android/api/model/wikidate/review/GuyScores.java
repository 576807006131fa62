package com.obreren.android.api.model.wikidate.review;

import android.annotation.SuppressLint;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.github.obreren.droid_utils.lib.JavaUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.dudes.CurrentDudeUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * Contains the scores of a user about a {@link Guy}, as a map whose keys are
 * {@link ScoreCategory} values and the scores are stored in {@link String}
 * values.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = false)
public class GuyScores extends LuluModel {

	/** Scores categories mapping, contains the categories scores */
	public static final String SCORES = "scores";
	/** The key "overall" is used to retrieve the overall score */
	public static final String OVERALL = "overall";
	/** The minimum score for a category to be picked as the best one */
	private static final float BEST_MIN_SCORE = 9f;
	/** The maximum score for a category to be picked as the worst one */
	private static final float WORST_MAX_SCORE = 6f;
	/** Used to display scores with tenths */
	@VisibleForTesting
	static final String SCORES_FORMAT = "%.1f";

	/**
	 * Given a number of possible answer to a question, each of these values
	 * maps each possible answer to the corresponding numeric score. For
	 * instance, a question with 5 possible answers will have a meaning numeric
	 * score : <br/>
	 * - answer 1 will be scored with "4" out of "10"<br/>
	 * - answer 5 will be scored with "10" out of "10"<br/>
	 * - etc... <br/>
	 * Since not all the scores make sense (e.g. scores <= 2 are not allowed
	 * since the score #1 = 4), we used an ad-hoc list of scores that matches
	 * the 5 possible answers.
	 */
	private static final ImmutableList<Float> SCORES_VALUES = ImmutableList.copyOf(new Float[] {
																	4f, 
																	6.5f,
																	8f,
																	9f, 
																	10f
																});
	
	/** Randomizer used to pick a category among equally scored ones */
	private static final Random RANDOM = JavaUtils.RANDOM;
	
	/** Maps the category of score (value) to the score itself */
	private final Map<String, String> mScores;
	
	/**
	 * Utility constructor that uses the passed mapping as it is, without
	 * copying it
	 * 
	 * @param stringScores
	 *            the mapping with String keys and values
	 */
	@JsonIgnore
	private GuyScores(@Nonnull Map<String, String> stringScores) {
		// Keeps the given map as is, without copying. fromReview and fromReviewPayload pass fresh
		// HashMaps, so those instances are not synchronized.
		this.mScores = stringScores;
	}

	/** Required for correct deserialization using Jackson */
	@JsonCreator
	public GuyScores() {
		// Synchronized because Jackson fills this map one entry at a time through putScore after
		// construction.
		this.mScores = Collections.synchronizedMap(new HashMap<String, String>(
				ScoreCategory.values().length));
	}

	/**
	 * Public constructor for actual usage, copies the non-null scores of the
	 * passed map
	 * 
	 * @param scores
	 *            the mapping with {@link ScoreCategory}s as keys and
	 *            {@link String}s as values
	 */
	@JsonIgnore
	public GuyScores(@Nonnull EnumMap<ScoreCategory, String> scores) {
		Map<String, String> mutable = new HashMap<String, String>(
				ScoreCategory.values().length);
		// Only the seven category keys are copied. Null scores are dropped, so lookups for those
		// categories return null.
		for (ScoreCategory category : ScoreCategory.values()) {
			String score = scores.get(category);
			if (score != null) {
				mutable.put(category.getValue(), score);
			}
		}
		mScores = mutable;
	}

	/**
	 * Given a category, retrieves the correspondent score and parse it to a
	 * nicely formatted value for display
	 * 
	 * @param category
	 *            the category for which to return the score
	 * @param cropZeroDecimals
	 *            true to crop all the zero decimals from the result string, so
	 *            that 6.0 will be displayed as 6, false to leave the 6.0
	 *            representation
	 * @return a display-ready String representation of the category, or null if
	 *         the category is not valid
	 */
	@JsonIgnore
	@CheckForNull
	public String getReadableScoreForCategory(@Nonnull ScoreCategory category,
			boolean cropZeroDecimals) {
		// A stored "NaN" string counts as a missing score.
		String score = this.mScores.get(category.getValue());
		return score != null && !score.equals("NaN") ? toReadableScore(score, cropZeroDecimals) : null;
	}
	
	/**
	 * See {@link #getReadableScoreForCategory(ScoreCategory, boolean)}
	 * 
	 * @param category
	 * @return a display-ready String representation of the category, or null if
	 *         the category is not valid. The decimal zeros are not cropped.
	 */
	@JsonIgnore
	@CheckForNull
	public String getReadableScoreForCategory(@Nonnull ScoreCategory category) {
		return getReadableScoreForCategory(category, false);
	}
	
	/**
	 * Given a category, retrieves the corresponding score
	 * 
	 * @param category
	 *            the category for which to return the score
	 * @return the score corresponding to the category, or null if the category
	 *         is not valid
	 */
	@JsonIgnore
	@CheckForNull
	public String getScoreForCategory(@Nonnull ScoreCategory category) {
		// Maps "NaN" to null, so callers see only one kind of missing score.
		String score = this.mScores.get(category.getValue());
		if (score != null && score.equals("NaN")) score = null;
		return score;
	}

	/**
	 * Puts the score in the mapping for the specified category. Note that
	 * the mapping allows null keys and values too
	 * 
	 * @param category
	 * @param score
	 */
	@JsonAnySetter
	void putScore(String category, String score) {
		// As the Jackson any-setter, this receives every JSON property of the object. Keys are
		// therefore not limited to category names, and values may be null or any string.
		this.mScores.put(category, score);
	}

	/**
	 * Returns the mapping that maps the category of score to the score itself
	 * as {@link String} instead of {@link ScoreCategory}
	 * 
	 * @return a mapping with {@link String} keys and values instead of
	 *         {@link ScoreCategory} keys and {@link String} values.
	 */
	@JsonAnyGetter
	Map<String, String> getScores() {
		// Returns the live map, not a copy. Jackson writes each entry as a top-level property.
		return this.mScores;
	}
	
	/**
	 * Calculates the score relative to the provided possible answer, depending
	 * on the number of possible answers. This score will be stored using
	 * String in the scores map of the review.
	 * 
	 * @param len The total number of possible answers to the question.
	 * @param position
	 *            the index of the answer, starting from 0
	 * @return a float number that will be the corresponding score
	 */
	public static float calcScore(@Nonnegative int len, @Nonnegative int position) {
		// The value is picked by position alone; len is only checked to be positive. Position 0
		// gives 4 and position 2 gives 8. Position 5 or more logs the exception and returns 10.
		Preconditions.checkArgument(len > 0 && position >= 0);
		float result;
		try {
			result = SCORES_VALUES.get(position);
		} catch (IndexOutOfBoundsException e) {
			LogUtils.logException(e);
			// Returns the last score
			result = SCORES_VALUES.get(SCORES_VALUES.size() - 1);
		}
		return result;
	}

	/***
	 * By using a list of scores that doesn't map linearly the list of possible
	 * answers of a question, we can't do the proportion in the answer position.
	 * 
	 * @param len
	 *            The total number of possible answers to the question.
	 * @param score
	 *            Must be >= 1.0
	 * @return the position of the answer, starting from 0
	 */
	@Nonnegative
	public static int reverseCalcScore(@Nonnegative int len, float score) {
		// Asserts the parameter is in the valid range
		Preconditions.checkArgument(len > 0 && score >= 1f);
		// Returns the first index whose value is at least the score. For example, 7 gives 2 (the
		// 8), 4 gives 0, 6.4 gives 1 and 9.5 gives 4. Anything above 10 falls through to the last
		// index.
		int index = 0;
		for (Float setScore : SCORES_VALUES) {
			// Find the first element that is equal or bigger than the score
			if (setScore.compareTo(score) >= 0) return index;
			++index;
		}
		return (SCORES_VALUES.size() - 1);
	}

	/***
	 * Calculates the score relative to the provided possible answer, depending
	 * on the number of possible answers. This score is returned as an Integer.
	 * 
	 * @param len The total number of possible answers to the question
	 * @param index the index of the answer, starting from 0
	 * @return an {@link Integer} number that will be the corresponding score
	 */
	/*package*/ static int calcIntScore(int len, int index) {
		// Uses integer division. With len 3 the results are 3, 6 and 9. Any len above 10 gives 0
		// for every index, and len 0 throws ArithmeticException.
		return (10 / len) * (index + 1);
	}

	/**
	 * Parses a string as a float score. If the string is null or the
	 * conversion fails, sets the score to {@link Float#NaN}.
	 * 
	 * @param score
	 *            the string score
	 * @return the float score
	 */
	@Nonnull
	public static Float parseScoreFloat(@CheckForNull String score) {
		Float result;
		// Never returns null: null or unparseable input becomes NaN.
		if (score == null) {
			result = Float.NaN;
		} else {
			try {
				// Float.parseFloat also accepts "NaN" and "Infinity".
				result = Float.parseFloat(score);
			} catch (NumberFormatException e) {
				result = Float.NaN;
			}
		}
		return result;
	}

	/**
	 * Takes a float score and returns a nicely formatted string score,
	 * checking that the score is valid. If the score is 10, returns just the
	 * string "10", otherwise returns the score with one decimal after comma.
	 * 
	 * @param score
	 *            the score converted to float
	 * @param cropZeroDecimals
	 *            true to crop all the zero decimals from the result string, so
	 *            that 6.0 will be displayed as 6, false to leave the 6.0
	 *            representation
	 * @return the format score, or null if the score is NaN or the formatting
	 *         failed
	 */
	@SuppressLint("DefaultLocale")
	@CheckForNull
	public static String toReadableScore(@Nonnegative float score, boolean cropZeroDecimals) {
		String readableScore = null;
		if (!Float.isNaN(score)) {
			// The cast truncates, so any score from 10 up to just under 11 prints as "10".
			int scoreInt = (int) score;
			if (scoreInt == 10) {
				readableScore = scoreInt + "";
			} else {
				try {
					// String.format uses the default locale, so the decimal separator may be a
					// comma.
					readableScore = String.format(SCORES_FORMAT, score);
					if (cropZeroDecimals) {
						int strLength = readableScore.length();
						// Drops the trailing zero and its separator, so "6.0" becomes "6" while
						// "6.5" stays. A score of 9.96 formats to "10.0" and is cropped to "10".
						if (readableScore.endsWith("0") && strLength > 1) {
							readableScore = readableScore.substring(0, strLength - 2);
						}
					}
				} catch (IllegalFormatException e) {
					// Shouldn't happen
					readableScore = null;
				}
			}
		}
		return readableScore;
	}

	/**
	 * Takes a string score and returns a nicely formatted string score,
	 * checking that the score is valid. If the score is 10, returns just the
	 * string "10", otherwise returns the score with one decimal after comma.
	 * 
	 * @param score
	 *            the string score
	 * @param cropZeroDecimals
	 *            true to crop all the zero decimals from the result string, so
	 *            that 6.0 will be displayed as 6, false to leave the 6.0
	 *            representation
	 * @return the format score, or null if the string was null or the
	 *         conversion to float failed
	 */
	@CheckForNull
	public static String toReadableScore(@Nullable String score, boolean cropZeroDecimals) {
		Float numericScore = parseScoreFloat(score);
		return toReadableScore(numericScore, cropZeroDecimals);
	}

	/**
	 * Calculates the average of the rated (non-zero) categories
	 * 
	 * @param scores the scores from which to calculate the average value
	 * @return a readable formatted overall score, or "0" if no category is rated
	 */
	@CheckForNull
	public static String getReadableOverallScore(@Nonnull GuyScores scores) {
		// Missing, NaN and 0 scores are left out of the divisor. For example, if only 8 and 6 are
		// rated, the result is 14 / 2 = 7, shown as "7.0".
		final int count = ScoreCategory.values().length;
		int negligibleScores = 0;
		float overall = 0;
		for (ScoreCategory category : ScoreCategory.values()) {
			Float currentScore = parseScoreFloat(scores.getScoreForCategory(category));
			if (!Float.isNaN(currentScore) && currentScore != 0) {
				overall += currentScore;
			} else {
				negligibleScores++;
			}
		}
		final String result;
		// Returns "0" when nothing is rated, which avoids dividing by zero.
		if (overall <= 0 || (count - negligibleScores) <= 0) {
			result = "0";
		} else {
			result = toReadableScore(overall / (count - negligibleScores), false);
		}
		return result;
	}
	
	/**
	 * Converts a review payload to a mapping:
	 * - <category, score>
	 * 
	 * @param review the domain object
	 * @return the correspondent {@link GuyScores} for the domain object
	 */
	@Nonnull
	public static GuyScores fromReviewPayload(@Nonnull final ReviewPayload review) {
		final ScoreCategory[] categories = ScoreCategory.values();
		final Map<String, String> scores = new HashMap<>(categories.length);
		for (final ScoreCategory category : categories) {
			// ReviewPayload returns 0 for absent categories. Both 0 and NaN are left out, and kept
			// values are stored as strings such as "8.0".
			final float currentScore = review.getScoreForCategory(category);
			if (currentScore != 0 && !Float.isNaN(currentScore)) {
				scores.put(category.getValue(), String.valueOf(currentScore));
			}
		}
		return new GuyScores(scores);
	}
	
	/**
	 * Converts a review to a mapping:
     * - <category, score>
     * 
	 * @param review the {@link GuyReview} to convert
	 * @return a {@link GuyScores} instance constructed given the provided review
	 */
	@Nonnull
	public static GuyScores fromReview(@Nonnull GuyReview review) {
		final ScoreCategory[] categories = ScoreCategory.values();
		final Map<String, String> scores = new HashMap<>(categories.length);
		for (final ScoreCategory category : categories) {
			// Missing, unparseable and zero scores are left out of the result.
			final float currentScore = parseScoreFloat(review.getReviewScoreForCategory(category));
			if (currentScore != 0 && !Float.isNaN(currentScore)) {
				scores.put(category.getValue(), String.valueOf(currentScore));
			}
		}
		return new GuyScores(scores);
	}
	
    /**
     * Picks the highest rated category, choosing at random among ties. Returns null if no rated
     * score reaches 9. Categories scored 0 or NaN are skipped.
     */
    @CheckForNull
    public static ScoreCategory getBestScoreCategory(@Nonnull final ReviewPayload review) {
        final List<ScoreCategory> bestScoresList = new ArrayList<>();
        float bestScore = 0;
        for (ScoreCategory category : ScoreCategory.values()) {
            final float newScore = review.getScoreForCategory(category);
            if (newScore == 0 || Float.isNaN(newScore)) {
                continue;
            }
            if (newScore > bestScore) {
                bestScore = newScore;
                bestScoresList.clear();
                bestScoresList.add(category);
            } else if (newScore == bestScore) {
                bestScoresList.add(category);
            }
        }
        final ScoreCategory bestScoreCategory;
        // If nothing was rated, bestScore stays 0. The list is therefore only indexed when it is
        // non-empty.
        if (bestScore < BEST_MIN_SCORE) {
            bestScoreCategory = null;
        } else {
            bestScoreCategory = bestScoresList.get(RANDOM.nextInt(bestScoresList.size()));
        }
        return bestScoreCategory;
    }
    
    /**
     * Picks the lowest rated category, choosing at random among ties. Returns null unless that
     * score is 6 or below.
     */
    @CheckForNull
    public static ScoreCategory getWorstScoreCategory(@Nonnull final ReviewPayload review) {
        final List<ScoreCategory> worstScoresList = new ArrayList<>();
        float worstScore = 10;
        for (ScoreCategory category : ScoreCategory.values()) {
            final float newScore = review.getScoreForCategory(category);
            if (newScore == 0 || Float.isNaN(newScore)) {
                continue;
            }
            if (newScore < worstScore) {
                worstScore = newScore;
                worstScoresList.clear();
                worstScoresList.add(category);
            } else if (newScore == worstScore) {
                worstScoresList.add(category);
            }
        }
        final ScoreCategory worstScoreCategory;
        // worstScore starts at 10, so a review with no rated scores, or only scores of 10, returns
        // null here without indexing the list. Scores above 10 never become candidates.
        if (worstScore > WORST_MAX_SCORE) {
            worstScoreCategory = null;
        } else {
            worstScoreCategory = worstScoresList.get(RANDOM.nextInt(worstScoresList.size()));
        }
        return worstScoreCategory;
    }
    
    /**
     * Returns null when the overall score or the score map is missing, zero, NaN or empty.
     * Otherwise returns a new mutable list, which may be empty.
     */
    @JsonIgnore
    @CheckForNull
    public static List<ScoreCategory> getAboveAverageCategories(@Nonnull final CurrentDudeUser currentDudeUser) {
        final List<ScoreCategory> bestsScores = new ArrayList<>();
        final Float overall = currentDudeUser.getOverall();
        if (overall == null || overall == 0 || Float.isNaN(overall)) {
            return null;
        }
        final Map<ScoreCategory, Float> scores = currentDudeUser.getScores();
        if (scores == null || scores.isEmpty()) {
            return null;
        }
        for (final ScoreCategory category : ScoreCategory.values()) {
            final Float newScore = scores.get(category);
            if (newScore == null || newScore == 0 || Float.isNaN(newScore)) {
                continue;
            }
            // Uses >=, while getBelowAverageCategories uses <, so each rated category lands in
            // exactly one of the two lists.
            if (newScore >= overall) {
                bestsScores.add(category);
            }
        }
        return bestsScores;
    }
    
    @JsonIgnore
    @CheckForNull
    public static List<ScoreCategory> getBelowAverageCategories(@Nonnull final CurrentDudeUser currentDudeUser) {
        final List<ScoreCategory> worstsScores = new ArrayList<>();
        final Float overall = currentDudeUser.getOverall();
        if (overall == null || overall == 0 || Float.isNaN(overall)) {
            return null;
        }
        final Map<ScoreCategory, Float> scores = currentDudeUser.getScores();
        if (scores == null || scores.isEmpty()) {
            return null;
        }
        for (final ScoreCategory category : ScoreCategory.values()) {
            final Float newScore = scores.get(category);
            if (newScore == null || newScore == 0 || Float.isNaN(newScore)) {
                continue;
            }
            if (newScore < overall) {
                worstsScores.add(category);
            }
        }
        return worstsScores;
    }

    /**
     * Removing the excluded category still leaves six of the seven, so get(0) always has an
     * element. Collections.shuffle uses its own randomness, not RANDOM.
     */
    @JsonIgnore
    public static ScoreCategory getRandomScoreCategory(@Nullable final ScoreCategory scoreCategory) {
        final List<ScoreCategory> categories = new ArrayList<>(Arrays.asList(ScoreCategory.values()));
        if (scoreCategory != null) {
            categories.remove(scoreCategory);
        }
        Collections.shuffle(categories);
        return categories.get(0);
    }
    
    @JsonIgnore
    @CheckForNull
    public static ScoreCategory getRandomBestScoreCategory(@Nonnull final CurrentDudeUser dude, @Nullable final ScoreCategory scoreCategory) {
        final List<ScoreCategory> bestCategories = GuyScores.getAboveAverageCategories(dude);
        if (bestCategories == null) {
            return null;
        }
        if (scoreCategory != null) {
            // getAboveAverageCategories returns a fresh list, so removing from it affects nothing
            // else.
            bestCategories.remove(scoreCategory);
        }
        final int size = bestCategories.size();
        if (size == 1) {
            return bestCategories.get(0);
        } else if (size > 1) {
            Collections.shuffle(bestCategories);
            return bestCategories.get(0);
        }
        // Returns null when no category remains, for example when the only above-average category
        // was the excluded one.
        return null;
    }
    
    @JsonIgnore
    @CheckForNull
    public static ScoreCategory getRandomWorstScoreCategory(@Nonnull final CurrentDudeUser dude) {
        final List<ScoreCategory> worstCategories = GuyScores.getBelowAverageCategories(dude);
        if (worstCategories == null) {
            return null;
        }
        final int size = worstCategories.size();
        if (size == 1) {
            return worstCategories.get(0);
        } else if (size > 1) {
            Collections.shuffle(worstCategories);
            return worstCategories.get(0);
        }
        return null;
    }
    
    /**
     * Calculates the profile strength, from a base of 50 up to 100
     * 
     * @param dude the user whose profile is evaluated
     * @return the rounded strength as a string
     */
    @JsonIgnore
    @Nonnull
    public static String getProfileStrength(@Nonnull final CurrentDudeUser dude) {
        // The maximum is 50 + 10 (photos) + 10 (turn ons) + 10 (turn offs) + 10 (about me) + 10
        // (status) = 100. For example, 7 photos, one turn on and a status give 50 + 4.67 + 5 + 10
        // = 69.67, returned as "70".
        double strength = 50;
        // Number of photos
        int numImages = dude.getNumImages();
        if (numImages >= 15) {
            strength += 10;
        } else {
            // Adds two-thirds of a point per photo: 6 photos add 4 and 14 add about 9.33. From 15
            // photos on, a flat 10 is added.
            strength += (numImages * 2) / (double) 3;
        }
        // Turn ons and turn offs
        String[] turnOns = dude.getTurnOns();
        if (turnOns != null) {
            if (turnOns.length == 1) {
                strength += 5;
            } else if (turnOns.length > 1) {
                strength += 10;
            }
        }
        String[] turnOffs = dude.getTurnOffs();
        if (turnOffs != null) {
            if (turnOffs.length == 1) {
                strength += 5;
            } else if (turnOffs.length > 1) {
                strength += 10;
            }
        }
        // About me (best things, worst things, status)
        int aboutMeSize = 0;
        String[] bestThings = dude.getBestThings();
        String[] worstThings = dude.getWorstThings();
        if (bestThings != null) {
            aboutMeSize += bestThings.length;
        }
        if (worstThings != null) {
            aboutMeSize += worstThings.length;
        }
        // Best and worst things are counted together: one item adds 5, and two or more add 10.
        if (aboutMeSize == 1) {
            strength += 5;
        } else if (aboutMeSize >= 1) {
            strength += 10;
        }
        String currentStatus = dude.getStatus();
        // Any non-null status adds 10, including an empty one.
        if (currentStatus != null) {
            strength += 10;
        }
        return Long.toString(Math.round(strength));
    }
}
