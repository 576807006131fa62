/*
 * GETs a page of truthbombs and drops those this device has flagged. The base path is chosen by
 * gender, and buildUrl appends the optional pagination parameters. modifyResponse filters the
 * results against the "moderated_truthbombs" preferences that FlagTruthBomb writes. Authorization
 * is set and the body is an empty JSON object.
 */
package com.obreren.android.requests;

import android.content.SharedPreferences;

import com.android.volley.Response;
import com.obreren.android.LuluApplication;
import com.obreren.android.api.model.truthbombs.Truthbomb;
import com.obreren.android.api.model.truthbombs.TruthbombList;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.rest.params.TruthbombPaginatedGetParameters;
import com.obreren.android.network.JacksonRequest;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets a list of truthbombs.
 */
public class GetTruthBombsList extends JacksonRequest<TruthbombList> {

    private static final String GIRL_URL = "https://api.app.example/api/4.2/truthbomb/";
    private static final String GUY_URL = "https://api.app.example/gpi/2.2/truthbomb/";

    public GetTruthBombsList(BaseUserProfile.Gender gender, @CheckForNull TruthbombPaginatedGetParameters listParams,
            Class<TruthbombList> responseClass,
            Response.Listener<TruthbombList> listener,
            Response.ErrorListener errorListener)
            throws JSONException {
        super(Method.GET,
                buildUrl(((gender == BaseUserProfile.Gender.MALE) ? GUY_URL : GIRL_URL), listParams),
                responseClass, listener, errorListener);

        JSONObject json = new JSONObject();
        setAuthorization();

        setBody(json.toString());
    }

    /**
     * The query string is whatever listParams.toString returns, placed after a single ?. With null
     * params the base URL is returned unchanged, e.g. .../api/4.2/truthbomb/.
     */
    public static String buildUrl(@CheckForNull String requestUrl,
            @CheckForNull TruthbombPaginatedGetParameters listParams) {

        StringBuilder urlBuilder = new StringBuilder(requestUrl);
        if (listParams != null) {
            urlBuilder.append("?").append(listParams);
        }

        return urlBuilder.toString();
    }

    @Override
    protected void modifyResponse(TruthbombList response) {
        SharedPreferences moderatedTruthbombs =
                LuluApplication.get().getSharedPreferences("moderated_truthbombs", 0);
        List<Truthbomb> tbombs = response.getResults();
        ArrayList<Truthbomb> unModeratedList = new ArrayList<Truthbomb>();
        // Only unflagged truthbombs are copied, in their original order, so ids a, b, c with b
        // flagged leave [a, c]. The response's results are then replaced by this new list.
        for (Truthbomb theBomb : tbombs) {
            Boolean isModerated =
                    moderatedTruthbombs.getBoolean(theBomb.getId(), false);
            if (!isModerated) {
                unModeratedList.add(theBomb);
            }
        }
        response.setResults(unModeratedList);
    }
}
