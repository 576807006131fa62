/*
 * POSTs a guy id to the current user's favorites endpoint with authorization set, expecting the
 * updated GuyProfile back.
 */
package com.obreren.android.requests;

import com.android.volley.Response;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Favorites a guy.
 */
public class FavoriteGuyRequest extends JacksonRequest<GuyProfile> {

    private static final String URL = "https://api.app.example/api/4.2/me/favorite/";

    @SuppressWarnings("unused")
    private static final String TAG = FavoriteGuyRequest.class.getSimpleName();

    public FavoriteGuyRequest(String guyId, Response.Listener<GuyProfile> listener,
            Response.ErrorListener errorListener) {
        super(Method.POST, URL, GuyProfile.class, listener, errorListener);

        // add authorization headers.
        setAuthorization();

        // add body
        JSONObject json = new JSONObject();
        // A JSONException from put is only printed, not rethrown, so the constructor declares no
        // checked exception. The body is still set from whatever the object holds, which is {} if
        // the put failed.
        try {
            json.put("guy_id", guyId);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        setBody(json.toString());
    }
}
