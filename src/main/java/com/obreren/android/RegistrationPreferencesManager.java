/*
 * Saves each sign-up wizard answer as a string under its own key in a private preferences file,
 * through putString(), which uses apply(). Getters return null for anything never saved. Gender is
 * stored as its enum name and parsed back. The birthday is kept twice, as shown to the user and as
 * an ISO 8601 date, and nothing here keeps the two in step.
 */
package com.obreren.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.obreren.android.api.model.user.BaseUserProfile;

/**
 * The values entered along the sign-up wizard (gender, phone, verification code, form,
 * picture), kept in their own preferences file.
 */
public class RegistrationPreferencesManager {

	private static final String PREFS_NAME = "RegistrationPreferences";

	private static final String GENDER = "GENDER";
	private static final String PHONE_NUMBER = "PHONE_NUMBER";
	private static final String PIN_CODE = "PIN_CODE";
	private static final String FIRST_NAME = "FIRST_NAME";
	private static final String LAST_NAME = "LAST_NAME";
	private static final String BIRTHDAY = "BIRTHDAY";
	private static final String ISO8601_DATE = "ISO8601_DATE";
	private static final String PICTURE = "PICTURE";

	private final SharedPreferences mPreferences;

	public RegistrationPreferencesManager(Context context) {
		mPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Passing null removes the key, since SharedPreferences treats a null string that way, so a
	 * cleared field and a field never set read back the same.
	 */
	private void putString(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	/**
	 * @return The gender chosen, or null if none was chosen yet
	 */
	public BaseUserProfile.Gender getRegistrationGender() {
		final String gender = mPreferences.getString(GENDER, null);
		// The name written by setRegistrationGender() comes back through valueOf(). Renaming an
		// enum constant would make a saved value throw IllegalArgumentException here.
		return (gender != null) ? BaseUserProfile.Gender.valueOf(gender) : null;
	}

	public void setRegistrationGender(BaseUserProfile.Gender gender) {
		putString(GENDER, (gender != null) ? gender.name() : null);
	}

	public String getPhoneNumber() {
		return mPreferences.getString(PHONE_NUMBER, null);
	}

	public void setPhoneNumber(String phoneNumber) {
		putString(PHONE_NUMBER, phoneNumber);
	}

	public String getPinCode() {
		return mPreferences.getString(PIN_CODE, null);
	}

	public void setPinCode(String pinCode) {
		putString(PIN_CODE, pinCode);
	}

	public String getFirstName() {
		return mPreferences.getString(FIRST_NAME, null);
	}

	public void setFirstName(String firstName) {
		putString(FIRST_NAME, firstName);
	}

	public String getLastName() {
		return mPreferences.getString(LAST_NAME, null);
	}

	public void setLastName(String lastName) {
		putString(LAST_NAME, lastName);
	}

	/**
	 * @param birthday The birthday as displayed to the user
	 */
	public void setBirthday(String birthday) {
		// Only the display form is saved here; setISO8601Date() has to be called separately for
		// the API form.
		putString(BIRTHDAY, birthday);
	}

	/**
	 * @return The birthday as "yyyy-MM-dd", the format the API expects
	 */
	public String getISO8601Date() {
		return mPreferences.getString(ISO8601_DATE, null);
	}

	public void setISO8601Date(String date) {
		putString(ISO8601_DATE, date);
	}

	/**
	 * @param picturePath The local path of the chosen profile picture
	 */
	public void setPicture(String picturePath) {
		putString(PICTURE, picturePath);
	}

	@Override
	public String toString() {
		// Gender, birthday and picture are read as raw strings, so printing never parses the
		// gender. Each field costs its own preferences read.
		return "RegistrationPreferencesManager [gender=" + mPreferences.getString(GENDER, null)
				+ ", phoneNumber=" + getPhoneNumber() + ", pinCode=" + getPinCode()
				+ ", firstName=" + getFirstName() + ", lastName=" + getLastName()
				+ ", birthday=" + mPreferences.getString(BIRTHDAY, null)
				+ ", iso8601Date=" + getISO8601Date()
				+ ", picture=" + mPreferences.getString(PICTURE, null) + "]";
	}
}
