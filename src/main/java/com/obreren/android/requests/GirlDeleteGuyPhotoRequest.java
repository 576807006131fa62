/*
 * Sends an authorized DELETE for one image on one guy's profile, filling in the guy id and then
 * the image id, so "5" and "12" give .../guy/5/image/12/. No body is sent and the Void response
 * carries nothing.
 */
package com.obreren.android.requests;

import com.android.volley.Response;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONException;

/**
 * Deletes a photo from a guy's profile.
 */
public class GirlDeleteGuyPhotoRequest extends JacksonRequest<Void> {

    private static final String URL = "https://api.app.example/api/4.2/guy/%s/image/%s/";

    public GirlDeleteGuyPhotoRequest(String guyId, String imageId,
            Response.Listener<Void> listener,
            Response.ErrorListener errorListener) throws JSONException {

        super(Method.DELETE, String.format(URL, guyId, imageId), Void.class, listener, errorListener);

        // add authorization headers.
        setAuthorization();

    }
}
