/*
 * Sends an authorized DELETE to remove one guy from the current user's favorites, building the
 * path by plain concatenation. The id "7" gives .../me/favorite/7/, and a null id gives
 * .../me/favorite/null/.
 */
package com.obreren.android.requests;

import com.android.volley.Response;
import com.obreren.android.network.JacksonRequest;

/**
 * Removes a guy from the favorites.
 */
public class UnfavoriteGuyRequest extends JacksonRequest<Void> {

    private static final String URL = "https://api.app.example/api/4.2/me/favorite/";

    public UnfavoriteGuyRequest(String guyId, Response.Listener<Void> listener,
            Response.ErrorListener errorListener) {

        super(Method.DELETE, URL + guyId + "/", Void.class, listener, errorListener);

        // add authorization headers.
        setAuthorization();
    }
}
