/*
 * POSTs a like for one truthbomb to the gpi/2.2 endpoint with authorization set and no body. Like
 * FlagTruthBomb, the URL has no gender switch; generateUrl fills in the id, so "9" gives
 * .../truthbomb/9/like/.
 */
package com.obreren.android.requests;

import com.android.volley.Response;
import com.obreren.android.network.JacksonRequest;

import javax.annotation.Nonnull;

import org.json.JSONException;

public class LikeTruthBomb extends JacksonRequest<Void> {

    private static final String URL = "https://api.app.example/gpi/2.2/truthbomb/%s/like/";

    public LikeTruthBomb(String truthbombId, Class<Void> responseClass,
            Response.Listener<Void> listener,
            Response.ErrorListener errorListener) throws JSONException {

        super(Method.POST, generateUrl(truthbombId), responseClass, listener, errorListener);
        setAuthorization();
    }

    public static String generateUrl(@Nonnull String truthbombId) {
        return String.format(URL, truthbombId);
    }
}
