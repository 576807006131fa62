/*
 * POSTs a new truthbomb and expects a Truthbomb back, using the gpi/2.2 endpoint for MALE and
 * api/4.2 for any other gender. The body carries the text, a location only when exactly two
 * coordinates parse, and the theme as a nested JSON object. Authorization is set before the body
 * is serialised.
 */
package com.obreren.android.requests;

import com.android.volley.Response;
import com.obreren.android.api.model.LocationModel;
import com.obreren.android.api.model.truthbombs.Truthbomb;
import com.obreren.android.api.model.truthbombs.TruthbombTheme;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CreateTruthbombRequest extends JacksonRequest<Truthbomb> {

    private static final String GIRL_URL = "https://api.app.example/api/4.2/truthbomb/";
    private static final String GUY_URL = "https://api.app.example/gpi/2.2/truthbomb/";

    public CreateTruthbombRequest(BaseUserProfile.Gender gender, TruthbombTheme theme, String text,
            LocationModel locationModel,
            Class<Truthbomb> getResponseClass,
            Response.Listener<Truthbomb> listener, Response.ErrorListener errorListener) throws JSONException {
        super(Method.POST, (gender == BaseUserProfile.Gender.MALE) ? GUY_URL : GIRL_URL, getResponseClass, listener,
                errorListener);

        // add body.
        JSONObject json = new JSONObject();
        json.put("text", text);

        // Only send location if we actually have a reading.
        if (locationModel != null && locationModel.getLocation() != null) {
            JSONArray arr = new JSONArray();
            for (String s : locationModel.getLocation())
                try {
                    arr.put(Float.valueOf(s));
                } catch (NumberFormatException e) {
                    // Do not add this side of the coordinate.
                }

            // Location is attached only with exactly two parsed values, so a reading of ["12.5",
            // "abc"] is dropped entirely rather than sent half-filled.
            if(arr != null && arr.length() == 2) {
                json.put("location", arr);
            }
        }

        // Attach theme
        if (theme != null) {
            // The theme's toString output is re-parsed as JSON, so it must be JSON object text;
            // otherwise the JSONObject constructor throws JSONException out of this constructor.
            JSONObject themeJson = new JSONObject(theme.toString());
            json.put("theme", themeJson);
        }

        setAuthorization();
        setBody(json.toString());
    }
}
