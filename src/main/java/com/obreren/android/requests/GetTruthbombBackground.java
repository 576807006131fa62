/*
 * Builds an authorized GET request for a truthbomb background image record. The male or female
 * endpoint is chosen by gender, and the public id is substituted into it. generateUrl is static so
 * the URL can be computed inside the super constructor call. The Authorization header is added
 * afterwards from the current API key, and a failure while getting the key leaves the header map
 * empty.
 */
package com.obreren.android.requests;

import com.android.volley.Response;
import com.obreren.android.api.model.truthbombs.TruthbombBackground;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.network.JacksonRequest;

import java.util.HashMap;

import javax.annotation.Nonnull;

import org.json.JSONException;

public class GetTruthbombBackground extends JacksonRequest<TruthbombBackground> {
    
    private final static String GUY_URL= "https://api.datingapp.example/gpi/2/truthbomb/image/%s";
    private final static String GIRL_URL = "https://api.datingapp.example/api/4/truthbomb/image/%s";

    public GetTruthbombBackground(BaseUserProfile.Gender gender, String publicId,
                Class<TruthbombBackground> cls,
                Response.Listener<TruthbombBackground> listener,
                Response.ErrorListener error) 
            throws JSONException {
        
        super(
                Method.GET,
                generateUrl(gender, publicId),
                cls,
                listener,
                error);
        
        // The header map can only be built here because the super call must come first in the
        // constructor.
        HashMap<String, String> header = new HashMap<String, String>();
        try {
            header.put("Authorization", AuthenticationManager.get().getApiKey().getKey());
        } catch (Exception e) {
            // the request goes out without an auth header
        }
        setHeaders(header);
    }
    
    /**
     * Any gender other than MALE, including null, selects the girl URL; e.g. MALE with id abc
     * gives .../gpi/2/truthbomb/image/abc.
     */
    public static String generateUrl(@Nonnull BaseUserProfile.Gender gender, @Nonnull String publicId) {
        StringBuilder url = new StringBuilder(
                (gender == BaseUserProfile.Gender.MALE) ? GUY_URL : GIRL_URL
        );
        // The public id fills the single %s placeholder of the chosen template.
        return String.format(
                url.toString(), 
                publicId
        );
    }

}
