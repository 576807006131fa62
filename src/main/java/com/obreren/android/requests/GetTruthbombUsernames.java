/*
 * GETs the usernames available for one truthbomb, decoded into a ConversationUsername array, with
 * authorization set and no body. generateUrl places the id into the gender-selected path before
 * the superclass is constructed, so "9" gives .../truthbomb/9/username/.
 */
package com.obreren.android.requests;

import com.android.volley.Response;
import com.obreren.android.api.model.conversation.ConversationUsername;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.network.JacksonRequest;

import javax.annotation.Nonnull;

import org.json.JSONException;

public class GetTruthbombUsernames extends
        JacksonRequest<ConversationUsername[]> {

    private static final String GIRL_URL = "https://api.app.example/api/4.2/truthbomb/%s/username/";
    private static final String GUY_URL = "https://api.app.example/gpi/2.2/truthbomb/%s/username/";

    public GetTruthbombUsernames(BaseUserProfile.Gender gender,
            String tbombID,
            Class<ConversationUsername[]> usernameResponseClass,
            Response.Listener<ConversationUsername[]> listener,
            Response.ErrorListener errorListener)
            throws JSONException {

        super(Method.GET, generateUrl(gender, tbombID),
                usernameResponseClass, listener, errorListener);
        setAuthorization();
    }

    public static String generateUrl(@Nonnull BaseUserProfile.Gender gender,
            @Nonnull String tbombID) {

        // MALE maps to the gpi/2.2 path and every other gender to api/4.2. The result type is the
        // same ConversationUsername that AddTruthbombComment accepts for its username and
        // signature.
        String url = String.format(((gender == BaseUserProfile.Gender.MALE)? GUY_URL : GIRL_URL), tbombID);
        return url;
    }
}
