/*
 * Read-only statistics record for a female user, built by Jackson from thirty named JSON
 * properties. Eleven general ones (school, relationship_status, dob, gender, age, last_visited_on,
 * is_staff, is_student, id, date_joined, is_ambassador) go to BaseStats. The other nineteen counts
 * and strings are kept in this class's fields, each tied to its key by a public constant that the
 * @Key field, the creator parameter and the getter share. Nothing is derived or validated: each
 * getter returns exactly what the constructor received.
 */
package com.obreren.android.api.model.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;

import java.util.Date;

import javax.annotation.concurrent.Immutable;

@JsonIgnoreProperties(ignoreUnknown=true)
@Immutable
public class GirlUserStats extends BaseStats {
    
    /**
     * The constants are public so other code can name the same keys; the string, not the constant
     * name, is what appears in the JSON.
     */
    public static final String ENTRY_METHOD = "entry_method";
	public static final String INVITER_ID = "inviter_id";
    public static final String NUM_DEARDUDE_QAS_SHARED = "number_of_deardude_qas_shared";
    public static final String NUM_DEARDUDE_POLLS_ANSWERED = "number_of_deardude_polls_answered";
    public static final String NUM_GUYS_RECOMMENDED = "number_of_guys_recommended";
    public static final String NUM_GUYS_FAVORITED = "number_of_guys_favorited";
    public static final String NUM_REVIEWS_SHARED = "number_of_reviews_shared";
    public static final String NUM_REVIEWS_REQUESTED = "number_of_reviews_requested";
    public static final String NUM_GUYS_REVIEWED = "number_of_guys_reviewed";
    public static final String SOURCE = "source";
    public static final String NUM_INVITES_SENT = "number_of_invites_sent";
    public static final String NUM_FB_FRIENDS = "number_of_fb_friends";
    public static final String NUM_MALE_FB_FRIENDS = "number_of_male_fb_friends";
    public static final String NUM_FEMALE_FB_FRIENDS = "number_of_female_fb_friends";
    public static final String NUM_GIRL_FB_FRIENDS_ON_LULU = "number_of_female_fb_friends_on_lulu";
	/**
	 * This key names male FB friends and says nothing about a public profile, so that wording
	 * exists only in the constant and getter names.
	 */
	public static final String NUM_GUY_FB_FRIENDS_WITH_LULU_PUBLIC_PROFILE = "number_of_male_fb_friends_on_lulu";
    public static final String NUM_GUYS_SHARED = "number_of_guys_shared";
    public static final String NUM_VISITS = "number_of_visits";
    /**
     * Same key string as CurrentGirlUser's INVITATION_KEYS, so both classes read the same server
     * value under different getter names.
     */
    public static final String NUM_KEYS = "invitation_keys";
    
    @Key(NUM_MALE_FB_FRIENDS)
    private final int numMaleFBFriends;
    @Key(NUM_GUYS_SHARED)
    private final int numGuysShared;
    @Key(NUM_INVITES_SENT)
    private final int numInvitesSent;
    @Key(NUM_VISITS)
    private final int numVisits;
    /**
     * The three String fields here (entry_method, inviter_id, source) come back null when their
     * key is absent, while a missing count arrives as 0 under Jackson's default for primitives, so
     * a reported zero looks the same as an unreported count.
     */
    @Key(ENTRY_METHOD)
    private final String entry_method;
    @Key(INVITER_ID)
    private final String inviter_id;
    @Key(NUM_DEARDUDE_QAS_SHARED)
    private final int numDearDudeQASShared;
    @Key(NUM_DEARDUDE_POLLS_ANSWERED)
    private final int numDearDudePollsAnswered;
    @Key(NUM_GUYS_RECOMMENDED)
    private final int numGuysRecommended;
    @Key(NUM_GUYS_FAVORITED)
    private final int numGuysFavorited;
    @Key(NUM_REVIEWS_SHARED)
    private final int numReviewsShared;
    @Key(NUM_REVIEWS_REQUESTED)
    private final int numReviewsRequested;
    @Key(NUM_GUYS_REVIEWED)
    private final int numGuysReviewed;
    @Key(NUM_FEMALE_FB_FRIENDS)
    private final int numFemaleFBFriends;
    @Key(NUM_FB_FRIENDS)
    private final int numFBFriends;
    @Key(SOURCE)
    private final String source;
    @Key(NUM_GIRL_FB_FRIENDS_ON_LULU)
    private final int numGirlFBFriendsOnLulu;
    @Key(NUM_GUY_FB_FRIENDS_WITH_LULU_PUBLIC_PROFILE)
    private final int numGuyFBFriendsWithLuluPublicProfile;
    @Key(NUM_KEYS)
    private final int numKeys;
    
    /**
     * Jackson matches these parameters by JSON name, so their order doesn't matter for parsing,
     * but Java callers pass them by position: thirty arguments, with many ints in a row, where a
     * swap compiles without complaint. For example, exchanging numFemaleFBFriends and numFBFriends
     * makes getNumFBFriends report the female count.
     */
    @JsonCreator
    public GirlUserStats(
            @JsonProperty(NUM_MALE_FB_FRIENDS)
            final int numMaleFBFriends,
            @JsonProperty(NUM_GIRL_FB_FRIENDS_ON_LULU)
            final int numGirlFBFriendsOnLulu,
            @JsonProperty(NUM_GUY_FB_FRIENDS_WITH_LULU_PUBLIC_PROFILE)
            final int numGuyFBFriendsWithLuluPublicProfile,
            @JsonProperty(NUM_KEYS)
            final int numKeys,
            @JsonProperty("school")
			final String school,
            @JsonProperty("relationship_status")
			final String relationshipStatus,
            @JsonProperty(NUM_GUYS_SHARED)
			final int numGuysShared,
            @JsonProperty("dob")
			final Date dob,
            @JsonProperty("gender")
			final String gender,
            @JsonProperty("age") 
			final int age,
            @JsonProperty(NUM_FEMALE_FB_FRIENDS)
			final int numFemaleFBFriends,
            @JsonProperty(NUM_FB_FRIENDS)
			final int numFBFriends,
            @JsonProperty(NUM_INVITES_SENT)
			final int numInvitesSent,
            @JsonProperty(SOURCE)
			final String source,
            @JsonProperty("last_visited_on")
			final Date lastVisitedOn,
			@JsonProperty("is_staff") 
			final boolean isStaff,
			@JsonProperty("is_student") 
			final boolean isStudent,
			@JsonProperty(NUM_GUYS_REVIEWED)
			final int numGuysReviewed,
			@JsonProperty(NUM_VISITS)
			final int numVisits,
			@JsonProperty("id")
			final String id,
			@JsonProperty("date_joined")
			final Date dateJoined,
			@JsonProperty("is_ambassador")
    			final boolean ambassador,
	        @JsonProperty(NUM_DEARDUDE_POLLS_ANSWERED)
	            final int numDearDudePollsAnswered,
    	    @JsonProperty(NUM_DEARDUDE_QAS_SHARED)
        	    final int numDearDudeQASShared,
    	    @JsonProperty(NUM_GUYS_FAVORITED)
        	    final int numGuysFavorited,
          	@JsonProperty(NUM_GUYS_RECOMMENDED)
              	final int numGuysRecommended,
        	@JsonProperty(NUM_REVIEWS_REQUESTED)
              	final int numReviewsRequested,
            @JsonProperty(NUM_REVIEWS_SHARED)
                final int numReviewsShared,
            @JsonProperty(ENTRY_METHOD)
				final String entry_method,
            @JsonProperty(INVITER_ID)
				final String inviter_id) {
        // BaseStats takes its eleven values by position in this order; their keys are plain
        // literals because this class keeps no constant or field for them.
        super(school, relationshipStatus, dob, gender, age, lastVisitedOn, isStaff,
				isStudent, id, dateJoined, ambassador);
        // Each of the nineteen remaining values is stored unchanged; there are no range checks, so
        // a negative count passes through as received.
        this.numMaleFBFriends = numMaleFBFriends;
        this.numGuysShared = numGuysShared;
        this.numFemaleFBFriends = numFemaleFBFriends;
        this.numFBFriends = numFBFriends;
        this.numInvitesSent = numInvitesSent;
        this.source = source;
        this.numGuysReviewed = numGuysReviewed;
        this.numVisits = numVisits;
        this.numDearDudePollsAnswered = numDearDudePollsAnswered;
        this.numDearDudeQASShared = numDearDudeQASShared;
        this.numGuysFavorited = numGuysFavorited;
        this.numGuysRecommended = numGuysRecommended;
        this.numReviewsRequested = numReviewsRequested;
        this.numReviewsShared = numReviewsShared;
        this.numGirlFBFriendsOnLulu = numGirlFBFriendsOnLulu;
        this.numGuyFBFriendsWithLuluPublicProfile = numGuyFBFriendsWithLuluPublicProfile;
        this.numKeys = numKeys;
        this.entry_method = entry_method;
        this.inviter_id = inviter_id;
    }
    
    /**
     * Nothing here checks that the male and female counts fit within getNumFBFriends; each is
     * returned as received.
     */
    @JsonProperty(NUM_MALE_FB_FRIENDS)
    public int getNumMaleFBFriends() {
        return numMaleFBFriends;
    }

    /**
     * These two getters use a Number prefix instead of the Num used by the rest, which matters
     * when searching for them.
     */
    @JsonProperty(NUM_GIRL_FB_FRIENDS_ON_LULU)
    public int getNumberOfGirlFBFriendsOnLulu() {
    	return numGirlFBFriendsOnLulu;
    }
    
    @JsonProperty(NUM_GUY_FB_FRIENDS_WITH_LULU_PUBLIC_PROFILE)
    public int getNumberOfGuyFBFriendsWithLuluPublicProfile() {
    	return numGuyFBFriendsWithLuluPublicProfile;
    }

    @JsonProperty(NUM_GUYS_SHARED)
    public int getNumGuysShared() {
        return numGuysShared;
    }

    @JsonProperty(NUM_FEMALE_FB_FRIENDS)
    public int getNumFemaleFBFriends() {
        return numFemaleFBFriends;
    }

    @JsonProperty(NUM_FB_FRIENDS)
    public int getNumFBFriends() {
        return numFBFriends;
    }

    @JsonProperty(NUM_INVITES_SENT)
    public int getNumInvitesSent() {
        return numInvitesSent;
    }

    /**
     * Null when the source key was missing.
     */
    @JsonProperty(SOURCE)
    public String getSource() {
        return source;
    }

    @JsonProperty(NUM_GUYS_REVIEWED)
    public int getNumGuysReviewed() {
        return numGuysReviewed;
    }

    @JsonProperty(NUM_VISITS)
    public int getNumVisits() {
        return numVisits;
    }

    @JsonProperty(NUM_DEARDUDE_POLLS_ANSWERED)
    public int getNumDearDudePollsAnswered() {
	    return numDearDudePollsAnswered;
    }

    @JsonProperty(NUM_DEARDUDE_QAS_SHARED)
    public int getNumDearDudeQASShared() {
        return numDearDudeQASShared;
    }

    @JsonProperty(NUM_GUYS_FAVORITED)
    public int getNumGuysFavorited() {
        return numGuysFavorited;
    }

    @JsonProperty(NUM_GUYS_RECOMMENDED)
    public int getNumGuysRecommended() {
        return numGuysRecommended;
    }

    @JsonProperty(NUM_REVIEWS_REQUESTED)
    public int getNumReviewsRequested() {
        return numReviewsRequested;
    }

    @JsonProperty(NUM_REVIEWS_SHARED)
    public int getNumReviewsShared() {
        return numReviewsShared;
    }

    /**
     * Returns the invitation_keys count, or 0 when the key was absent.
     */
    @JsonProperty(NUM_KEYS)
    public int getNumKeys() {
        return numKeys;
    }

    @JsonProperty(ENTRY_METHOD)
    public String getEntryMethod() {
        return entry_method;
    }

    /**
     * Null when the JSON held no inviter_id.
     */
    @JsonProperty(INVITER_ID)
    public String getInviterId() {
        return inviter_id;
    }
}
