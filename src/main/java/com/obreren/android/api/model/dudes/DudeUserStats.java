/*
 * Immutable user statistics read from JSON. The constructor takes every field by its JSON name,
 * passes the shared profile fields to BaseStats and keeps only the achievement count itself.
 * Jackson builds the object through the @JsonCreator constructor, and the @Key on the count binds
 * the same JSON name for the Google HTTP client's parser. Unknown JSON fields are skipped.
 */
package com.obreren.android.api.model.dudes;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.user.BaseStats;

import java.util.Date;

import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown=true)
@Immutable
public class DudeUserStats extends BaseStats {
	
	public static final String NUM_ACHIEVEMENTS = "number_of_achievements";
	
	@Key(NUM_ACHIEVEMENTS)
	private final int numAchievements;
	
	@JsonCreator
	public DudeUserStats(
			@JsonProperty("school") final String school,
			@JsonProperty("relationship_status") final String relationship,
			@JsonProperty("dob") final Date dob,
			@JsonProperty("gender") final String gender,
			@JsonProperty("age") final int age,
			@JsonProperty("last_visited_on") final Date lastVisit,
			@JsonProperty("is_staff") final boolean staff,
			@JsonProperty("is_student") final boolean student,
			@JsonProperty("id") final String id,
			@JsonProperty("date_joined") final Date dateJoined,
			@JsonProperty("is_ambassador") final boolean ambassador,
			@JsonProperty(NUM_ACHIEVEMENTS) final int achievemnets) {
		super(school, relationship, dob, gender, age, lastVisit, staff, student, id, dateJoined, ambassador);
		this.numAchievements = achievemnets;
	}
	
	/**
	 * @return The number of achievements unlocked by the user.	 
	 */
	@JsonProperty(NUM_ACHIEVEMENTS)
	public int getNumAchievements() {
		return this.numAchievements;
	}

}
