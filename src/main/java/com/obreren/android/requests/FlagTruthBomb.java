/*
 * POSTs a flag for one truthbomb to the gpi/2.2 endpoint with authorization set, for any response
 * type the caller names. The modifyResponse override records the id as true in the
 * "moderated_truthbombs" preferences. GetTruthBombsList reads that same store to drop flagged
 * truthbombs from later lists.
 */
package com.obreren.android.requests;

import android.content.SharedPreferences;

import com.android.volley.Response;
import com.obreren.android.LuluApplication;
import com.obreren.android.network.JacksonRequest;

import javax.annotation.Nonnull;

import org.json.JSONException;

public class FlagTruthBomb<T> extends JacksonRequest<T> {

    private static final String URL = "https://api.app.example/gpi/2.2/truthbomb/%s/flag/";
    /**
     * Kept so modifyResponse knows which preference key to mark; it is assigned right after the
     * superclass constructor.
     */
    String truthbombId;

    public FlagTruthBomb(String truthbombId, Class<T> responseClass,
            Response.Listener<T> listener,
            Response.ErrorListener errorListener) throws JSONException {

        super(Method.POST, generateUrl(truthbombId), responseClass, listener, errorListener);
        this.truthbombId = truthbombId;
        setAuthorization();
    }

    public static String generateUrl(@Nonnull String truthbombId) {
        return String.format(URL, truthbombId);
    }

    @Override
    protected void modifyResponse(T response) {
        SharedPreferences moderatedStuff =
                LuluApplication.get().getSharedPreferences("moderated_truthbombs", 0);

        SharedPreferences.Editor editor = moderatedStuff.edit();
        editor.putBoolean(truthbombId, true);
        editor.apply();
    }
}
