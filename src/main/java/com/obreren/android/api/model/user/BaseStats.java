/*
 * Base model for a user's statistics, created once by Jackson through the annotated constructor
 * and then only read. Each key is a public constant used on the @Key field, the constructor
 * parameter and the getter, so both parsers and the serializer share one name. The three dates are
 * cloned when stored and again when returned, so callers on either side cannot change them
 * afterwards. Strings, ints and booleans are kept as given.
 */
package com.obreren.android.api.model.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Base model for the stats of a user.
 */
@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class BaseStats extends LuluModel {

    // -------------------------------------------------------------------------
    // JSON PROPERTY NAMES
    // -------------------------------------------------------------------------

    /**
     * The id.
     */
    public static final String ID = "id";
    /**
     * The selected relationship status.
     */
    public static final String RELATIONSHIP_STATUS = "relationship_status";
    /**
     * The school.
     */
    public static final String SCHOOL = "school";
    /**
     * The date of birth of the user.
     */
    public static final String DOB = "dob";
    /**
     * The gender of the user.
     */
    public static final String GENDER = "gender";
    /**
     * The age of the user.
     */
    public static final String AGE = "age";
    /**
     * The date of the last visit.
     */
    public static final String LAST_VISITED_ON = "last_visited_on";
    /**
     * The date the user joined.
     */
    public static final String DATE_JOINED = "date_joined";
    /**
     * Whether the user is a staff member.
     */
    public static final String IS_STAFF = "is_staff";
    /**
     * Whether the user is a student.
     */
    public static final String IS_STUDENT = "is_student";
    /**
     * Indicates whether the user is an ambassador.
     */
    public static final String AMBASSADOR = "is_ambassador";

    // -------------------------------------------------------------------------
    // MEMBER ATTRIBUTES
    // -------------------------------------------------------------------------

    @Key(SCHOOL) @CheckForNull private final String school;
    /**
     * Nullable fields stay null when their key is missing from the JSON.
     */
    @Key(RELATIONSHIP_STATUS) @CheckForNull private final String relationshipStatus;
    @Key(DOB) @CheckForNull private final Date dob;
    @Key(GENDER) @CheckForNull private final String gender;
    /**
     * Primitive fields: under Jackson's default settings a missing key reaches the constructor as
     * 0 or false, so an absent value looks the same as a real zero or false.
     */
    @Key(AGE) private final int age;
    @Key(LAST_VISITED_ON) @CheckForNull private final Date lastVisitedOn;
    @Key(IS_STAFF) private final boolean isStaff;
    @Key(IS_STUDENT) private final boolean isStudent;
    @Key(ID) @Nonnull private final String id;
    @Key(DATE_JOINED) @CheckForNull private final Date dateJoined;
    @Key(AMBASSADOR) private final boolean ambassador;
    // -------------------------------------------------------------------------
    // CONSTRUCTORS
    // -------------------------------------------------------------------------

    @JsonCreator
    public BaseStats(
            @JsonProperty(SCHOOL) @CheckForNull String school,
            @JsonProperty(RELATIONSHIP_STATUS) @CheckForNull String relationshipStatus,
            @JsonProperty(DOB) @CheckForNull Date dob,
            @JsonProperty(GENDER) @CheckForNull String gender,
            @JsonProperty(AGE) int age,
            @JsonProperty(LAST_VISITED_ON) @CheckForNull Date lastVisitedOn,
            @JsonProperty(IS_STAFF) boolean isStaff,
            @JsonProperty(IS_STUDENT) boolean isStudent,
            @JsonProperty(ID) @Nonnull String id,
            @JsonProperty(DATE_JOINED) @CheckForNull Date dateJoined,
            @JsonProperty(AMBASSADOR) boolean ambassador) {

        this.school = school;
        this.relationshipStatus = relationshipStatus;
        // Stores a copy of the incoming Date; a null date stays null instead of being cloned,
        // which would throw.
        this.dob = dob != null ? (Date) dob.clone() : null;
        this.gender = gender;
        this.age = age;
        // Same null check and copy as dob, applied to the last-visit time.
        this.lastVisitedOn = lastVisitedOn != null ? (Date) lastVisitedOn.clone()
                : null;
        this.isStaff = isStaff;
        this.isStudent = isStudent;
        this.id = id;
        // Same again for the join date, so all three Date fields follow the copy-on-store rule.
        this.dateJoined = dateJoined != null ? (Date) dateJoined.clone() : null;
        this.ambassador = ambassador;
    }

    // -------------------------------------------------------------------------
    // GETTERS
    // -------------------------------------------------------------------------

    @JsonProperty(SCHOOL)
    public String getSchool() {
        return school;
    }

    @JsonProperty(RELATIONSHIP_STATUS)
    public String getRelationshipStatus() {
        return relationshipStatus;
    }

    @JsonProperty(DOB)
    public Date getDob() {
        // Hands out a fresh clone on each call, so changing the returned Date leaves this object's
        // value intact; two calls give equal but distinct objects.
        return dob != null ? (Date) dob.clone() : null;
    }

    /**
     * Gender is kept as the raw string here, not mapped to an enum, so any value the server sends
     * is returned unchanged.
     */
    @JsonProperty(GENDER)
    public String getGender() {
        return gender;
    }

    /**
     * Whatever age the JSON held; it is not derived from dob here.
     */
    @JsonProperty(AGE)
    public int getAge() {
        return age;
    }

    @JsonProperty(LAST_VISITED_ON)
    public Date getLastVisitedOn() {
        // Same copy-on-read as getDob.
        return lastVisitedOn != null ? (Date) lastVisitedOn.clone() : null;
    }

    /**
     * The Java getter drops the key's underscore form, but the annotation keeps the JSON key
     * "is_staff" for serialization.
     */
    @JsonProperty(IS_STAFF)
    public boolean isStaff() {
        return isStaff;
    }

    @JsonProperty(IS_STUDENT)
    public boolean isStudent() {
        return isStudent;
    }

    @JsonProperty(ID)
    public String getId() {
        return id;
    }

    @JsonProperty(DATE_JOINED)
    public Date getDateJoined() {
        // Same copy-on-read as getDob, returning null when the join date was absent.
        return dateJoined != null ? (Date) dateJoined.clone() : null;
    }

    @JsonProperty(AMBASSADOR)
    public boolean isAmbassador() {
        return ambassador;
    }
}
