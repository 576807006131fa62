/*
 * Builds a POST that sends an email address as a one-field JSON body to a profile endpoint chosen
 * by gender: MALE goes to the guy URL and any other value to the girl URL. The JSON is turned into
 * a string and set as the body after the super constructor has fixed the method and URL. No auth
 * header is set here.
 */
package com.obreren.android.requests.registration;

import com.android.volley.Response;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.network.JacksonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ValidateEmailRequest extends JacksonRequest<String> {
    
    private final static String GUY_URL       = "https://api.datingapp.example/gpi/2/me/";
    private final static String GIRL_URL      = "https://api.datingapp.example/api/4/me/";

    public ValidateEmailRequest( 
            BaseUserProfile.Gender gender,
            String emailAddress, 
            Class<String> cls,
            Response.Listener<String> listener,
            Response.ErrorListener error)   
            throws JSONException, UnsupportedEncodingException {
        
        super(
                Method.POST, 
                (gender == BaseUserProfile.Gender.MALE) ? GUY_URL : GIRL_URL,
                cls, 
                listener, 
                error);
        
        JSONObject json = new JSONObject();
        // Android's JSONObject removes the key when the value is null, so a null email sends an
        // empty object.
        json.put(
                Keys.KEY_EMAIL,
                emailAddress);   
        setBody(json.toString());
    }
    
    /**
     * Field names shared with callers; KEY_FIELD_ERRORS is not referenced in this class.
     */
    public static class Keys {
        public static final String KEY_EMAIL        = "email";
        public static final String KEY_FIELD_ERRORS = "field_errors";
    }
}
