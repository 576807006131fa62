/*
 * Builds a GET request that fetches a GuyProfile for one Facebook id, then attaches an
 * Authorization header read from the current API key before the request is queued.
 */
package com.obreren.android.network;

import com.android.volley.Response;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.authentication.AuthenticationManager;

import java.util.HashMap;

public class FbIdToGuyProfileRequest extends JacksonRequest<GuyProfile> {

    /**
     * The id is appended as given, with a trailing slash; e.g. id 42 gives .../api/4/fb/guy/42/.
     */
    private static String URL = "https://api.datingapp.example/api/4/fb/guy/";

    public FbIdToGuyProfileRequest(String id, Response.Listener<GuyProfile> listener,
            Response.ErrorListener errorListener) {
        super(
             Method.GET,
             URL + id + "/",
             GuyProfile.class,
             listener,
             errorListener
        );
        HashMap<String, String> h = new HashMap<String, String>();
        try {
            // If getting the key throws, the map stays empty but is still set as the header map.
            h.put("Authorization", AuthenticationManager.get().getApiKey().getKey());
        } catch (Exception e) {
            // the request goes out without an auth header
        }
        setHeaders(h);
    }
}
