/*
 * Fetches, with an authenticated GET, the ConversationUsername entries for one guy profile. This
 * is the type whose username and signature CreateChat puts into its body.
 */
package com.obreren.android.requests.chat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obreren.android.api.model.conversation.ConversationUsername;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONException;

public class GetGuyChatUsernameRequest extends JacksonRequest<ConversationUsername[]> {
    private static final String GIRL_URL = "https://api.service.example/api/4.2"
            + "/guy/%s/username/";

    /**
     * @param guyProfileId the guy profile id
     * @throws JSONException
     */
    public GetGuyChatUsernameRequest(String guyProfileId,
            Class<ConversationUsername[]> clazz,
            Response.Listener<ConversationUsername[]> listener,
            Response.ErrorListener errorListener) throws JSONException {
        // The root is always api/4.2, with no gender choice. The profile id fills the %s, so "7"
        // yields /guy/7/username/ and a null id yields /guy/null/username/.
        super(Request.Method.GET, String.format(GIRL_URL, guyProfileId),
                clazz, listener, errorListener);
        setAuthorization();
    }
}
