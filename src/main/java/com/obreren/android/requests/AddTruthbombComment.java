/*
 * POSTs a comment on one truthbomb and expects a TruthbombComment back. generateUrl picks the
 * target URL from the gender before the superclass is built. The constructor then assembles a JSON
 * body with the text, an optional location array and an optional username plus signature pair, and
 * serialises it only after every field is put.
 */
package com.obreren.android.requests;

import com.android.volley.Response;
import com.obreren.android.api.model.LocationModel;
import com.obreren.android.api.model.conversation.ConversationUsername;
import com.obreren.android.api.model.truthbombs.TruthbombComment;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.network.JacksonRequest;

import javax.annotation.Nonnull;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddTruthbombComment extends JacksonRequest<TruthbombComment> {

    private static final String GIRL_URL = "https://api.app.example/api/4.2/truthbomb/%s/comment/";
    private static final String GUY_URL = "https://api.app.example/gpi/2.2/truthbomb/%s/comment/";

    public AddTruthbombComment(BaseUserProfile.Gender gender, String truthbombId, String text,
            ConversationUsername username, LocationModel locationModel,
            Class<TruthbombComment> getResponseClass,
            Response.Listener<TruthbombComment> listener, Response.ErrorListener errorListener) throws JSONException {
        // generateUrl is static because it has to run inside the super(...) call, before the
        // instance exists.
        super(Method.POST, generateUrl(gender, truthbombId), getResponseClass, listener, errorListener);

        JSONObject json = new JSONObject();
        json.put("text", text);

        JSONArray arr = new JSONArray();
        // Only send location if we actually have a reading.
        if (locationModel != null && locationModel.getLocation() != null) {
            // Each coordinate string is parsed on its own and one that fails to parse is skipped,
            // so ["12.5", "abc"] yields [12.5], and that one-element array is still sent.
            for (String s : locationModel.getLocation())
                try {
                    arr.put(Float.valueOf(s));
                } catch (NumberFormatException e) {
                    // Do not add this side of the coordinate.
                }
            json.put("location", arr);
        }

        // Add username and signature if we have them.
        if (username != null
                && username.getUsername() != null
                && username.getSignature() != null) {
            json.put("username", username.getUsername());
            json.put("signature", username.getSignature());
        }

        setAuthorization();

        setBody(json.toString());
    }

    public static String generateUrl(@Nonnull BaseUserProfile.Gender gender, @Nonnull String truthbombId) {
        // MALE selects the gpi/2.2 path; any other gender, including null, selects api/4.2.
        return String.format(((gender == BaseUserProfile.Gender.MALE) ? GUY_URL : GIRL_URL), truthbombId);
    }
}
