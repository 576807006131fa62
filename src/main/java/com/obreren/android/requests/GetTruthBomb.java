/*
 * GETs a single truthbomb by id with authorization set and decodes it into the given response
 * class. The gender decides the path: MALE uses gpi/2.2 and anything else api/4.2. The id fills
 * the %s slot, so "9" gives .../truthbomb/9 with no trailing slash.
 */
package com.obreren.android.requests;

import com.android.volley.Response;
import com.obreren.android.api.model.truthbombs.Truthbomb;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.network.JacksonRequest;

import javax.annotation.Nonnull;

import org.json.JSONException;

public class GetTruthBomb extends JacksonRequest<Truthbomb> {

    private static final String GIRL_URL = "https://api.app.example/api/4.2/truthbomb/%s";
    private static final String GUY_URL = "https://api.app.example/gpi/2.2/truthbomb/%s";

    public GetTruthBomb(BaseUserProfile.Gender gender, String truthbombID,
            Class<Truthbomb> responseClass,
            Response.Listener<Truthbomb> listener,
            Response.ErrorListener errorListener)
            throws JSONException {

        super(Method.GET, generateUrl(gender, truthbombID), responseClass, listener, errorListener);
        setAuthorization();
    }

    public static String generateUrl(@Nonnull BaseUserProfile.Gender gender,
            @Nonnull String truthbombID) {

        // String.format renders a null id as the literal text null rather than throwing, so
        // callers must keep to the @Nonnull contract.
        String url = String.format(((gender == BaseUserProfile.Gender.MALE) ? GUY_URL : GIRL_URL), truthbombID);

        return url;
    }
}
