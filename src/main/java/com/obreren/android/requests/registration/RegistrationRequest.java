/*
 * Registers a user and expects an ApiKey back. The constructor picks the male or female "me"
 * endpoint from the given gender, copies the five RegistrationInfo fields into a JSON body and
 * posts it. RegistrationInfo is a plain holder filled through its setters. Its key constants name
 * the JSON fields both in this body and in its own annotations.
 */
package com.obreren.android.requests.registration;

import com.android.volley.Response;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.network.JacksonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationRequest extends JacksonRequest<ApiKey> {
    private static final String GUY_URL = "https://api.datingapp.example/gpi/2.2/me/";
    private static final String GIRL_URL = "https://api.datingapp.example/api/4.2/me/";
    
    public RegistrationRequest(BaseUserProfile.Gender gender, RegistrationInfo registrationInfo, 
            Class<ApiKey> responseClazz, Response.Listener<ApiKey> listener, 
            Response.ErrorListener errorListener) throws JSONException, UnsupportedEncodingException {
        // Only Gender.MALE selects GUY_URL; any other value, including null, selects GIRL_URL.
        super(Method.POST,
              gender == BaseUserProfile.Gender.MALE ? GUY_URL : GIRL_URL, 
              responseClazz,
              listener, 
              errorListener);
        // Keys come from the RegistrationInfo constants. org.json removes a key that is put with a
        // null value, so any unset field is simply absent. For example, with no code set, the body
        // has no "code" key.
        final JSONObject json = new JSONObject();
        json.put(RegistrationInfo.FIRST_NAME, registrationInfo.getFirstName());
        json.put(RegistrationInfo.LAST_NAME, registrationInfo.getLastName());
        json.put(RegistrationInfo.DOB, registrationInfo.getDateOfBirth());
        json.put(RegistrationInfo.MOBILE, registrationInfo.getMobile());
        json.put(RegistrationInfo.CODE, registrationInfo.getCode());
        setBody(json.toString());
    }

    public static class RegistrationInfo {
        
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String DOB = "dob";
        public static final String MOBILE = "mobile";
        public static final String CODE = "code";
        
        @Key(RegistrationInfo.FIRST_NAME)
        private String mFirstName;
        
        @Key(RegistrationInfo.LAST_NAME)
        private String mLastName;
        
        @Key(RegistrationInfo.DOB)
        private String mDateOfBirth;
        
        @Key(RegistrationInfo.MOBILE)
        private String mMobile;
        
        @Key(RegistrationInfo.CODE)
        private String mCode;
        
        @JsonProperty(FIRST_NAME)
        public String getFirstName() {
            return mFirstName;
        }
        @JsonProperty(LAST_NAME)
        public String getLastName() {
            return mLastName;
        }
        @JsonProperty(DOB)
        public String getDateOfBirth() {
            return mDateOfBirth;
        }
        @JsonProperty(MOBILE)
        public String getMobile() {
            return mMobile;
        }
        @JsonProperty(CODE)
        public String getCode() {
            return mCode;
        }
        public void setFirstName(String mFirstName) {
            this.mFirstName = mFirstName;
        }
        public void setLastName(String mLastName) {
            this.mLastName = mLastName;
        }
        public void setDateOfBirth(String mDateOfBirth) {
            this.mDateOfBirth = mDateOfBirth;
        }
        public void setMobile(String mMobile) {
            this.mMobile = mMobile;
        }
        public void setCode(String mCode) {
            this.mCode = mCode;
        }

        
    }

}
