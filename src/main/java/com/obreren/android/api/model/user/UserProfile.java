/*
 * Adds personal details (birth date, hometown, email and current location) on top of the
 * image-bearing profile. The Jackson creator passes the id, names, image, active flag and "mh"
 * hash up to SingleImageUserProfile and stores the rest in final fields. The birth date is cloned
 * both when it comes in and when it goes out, so neither the caller's Date nor a returned Date can
 * change the stored value. When serialized, dob is written through
 * JacksonDateUtils.SimpleDateSerializer and, like email, is left out when null.
 */
package com.obreren.android.api.model.user;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.github.obreren.droid_utils.json.jackson.JacksonDateUtils;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LocationModel;
import com.obreren.android.api.model.image.Image;

import java.util.Date;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

@Immutable
@JsonIgnoreProperties(ignoreUnknown = true)
public abstract class UserProfile extends SingleImageUserProfile {

    /**
     * Protected so that subclass creators can bind these same JSON property names.
     */
    protected static final String DOB = "dob";
    protected static final String HOMETOWN = "hometown";
    protected static final String EMAIL = "email";

    @Key(DOB)
    private final Date mBirthDate;
    @Key(HOMETOWN)
    private final LocationModel mHometown;
    @Key(EMAIL)
    private final String mEmail;
    /**
     * A separate LocationModel from mHometown, read from and written to the "location" property.
     */
    @Key("location")
    private final LocationModel mLocation;

    @JsonCreator
    public UserProfile(
            @JsonProperty("id") String id,
            @JsonProperty("first_name") String firstName,
            @JsonProperty("last_name") String lastName,
            @JsonProperty(DOB) Date dob,
            @JsonProperty(HOMETOWN) LocationModel hometown,
            @JsonProperty(IMAGE) Image image,
            @JsonProperty("is_active") boolean active,
            @JsonProperty("mh") String mobileHash,
            @JsonProperty(EMAIL) String email,
            @JsonProperty("location") LocationModel location) {

        // The image is stored by the superclass, not in this class, so it must be handed up here
        // along with the identity fields.
        super(
                id,
                firstName,
                lastName,
                image,
                active,
                mobileHash
        );

        // Defensive copy, since Date is mutable
        mBirthDate = dob != null ? (Date) dob.clone() : null;
        mHometown = hometown;
        mEmail = email;
        mLocation = location;
    }

    /**
     * @return a copy of the birth date of this user, or null if not set
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(DOB)
    @JsonSerialize(using = JacksonDateUtils.SimpleDateSerializer.class)
    public Date getBirthDate() {
        // Cloning on return means calling setTime on the result leaves this profile unchanged; two
        // calls return two distinct Date objects with the same time.
        return mBirthDate != null ? (Date) mBirthDate.clone() : null;
    }

    /**
     * @return the reference to the hometown {@link LocationModel} for this
     *         user profile
     */
    @JsonProperty(HOMETOWN)
    public LocationModel getHometown() {
        // Returned by reference with no copy, unlike the birth date.
        return mHometown;
    }

    /**
     * @return the email of this user
     */
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @JsonProperty(EMAIL)
    @CheckForNull
    public String getEmail() {
        // Null when the server sent no email; the NON_NULL rule then drops "email" from the
        // serialized JSON.
        return mEmail;
    }

    /**
     * @return the location of this user
     */
    @JsonProperty("location")
    public LocationModel getLocation() {
        return mLocation;
    }
}
