/*
 * GETs the available truthbomb images as a SimpleImage array, using gpi/2.2 for MALE and api/4.2
 * for any other gender. Authorization is set and an empty JSON object is set as the body, so the
 * request carries no parameters beyond the URL.
 */
package com.obreren.android.requests;

import com.android.volley.Response;
import com.obreren.android.api.model.image.SimpleImage;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets available truthbomb images
 */
public class GetTruthBombImagesRequest extends JacksonRequest<SimpleImage[]> {

    private static final String GIRL_URL = "https://api.app.example/api/4.2/truthbomb/image/";
    private static final String GUY_URL = "https://api.app.example/gpi/2.2/truthbomb/image/";

    /**
     * Public and non-final, so other code can read or reassign this tag.
     */
    public static String TAG=GetTruthBombImagesRequest.class.getSimpleName();

    public GetTruthBombImagesRequest(BaseUserProfile.Gender gender, Response.Listener<SimpleImage[]> listener,
            Response.ErrorListener errorListener) throws JSONException {

        super(Method.GET, (gender == BaseUserProfile.Gender.MALE)? GUY_URL : GIRL_URL,
                SimpleImage[].class, listener, errorListener);

        JSONObject json = new JSONObject();
        setAuthorization();

        setBody(json.toString());
    }
}
