package com.obreren.android.api.model.user;

/**
 * Simple user interface
 *
 */
public interface UserModel {

    /**
     * @return the User Id of this particular user.
     */
    public String getId();

    /**
     * @return the first name of this user
     */
    public String getFirstName();

    /**
     * @return the last name of this user
     */
    public String getLastName();

    /**
     * @return the full name of this user
     */
    public String getFullName();

    /**
     * @return the gender of this user
     */
    public BaseUserProfile.Gender getGender();
}
