/*
 * Fetches a ChatAuthenticationToken with an authenticated GET, choosing the API root from the
 * caller's gender.
 */
package com.obreren.android.requests.chat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obreren.android.api.model.chat.ChatAuthenticationToken;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.network.JacksonRequest;

/*
 * Gets the chat authentication token
 * 
 */
public class GetChatAuthenticationToken extends
        JacksonRequest<ChatAuthenticationToken> {

    /**
     * This path is appended to whichever root buildUrl picks, so FEMALE yields the api/4.2 root
     * followed by /chat/token/.
     */
    private static String URL = "/chat/token/";

    public GetChatAuthenticationToken(BaseUserProfile.Gender gender,
            Class<ChatAuthenticationToken> clazz,
            Response.Listener<ChatAuthenticationToken> listener,
            Response.ErrorListener errorListener) {
        super(Request.Method.GET, buildUrl(gender), clazz, listener,
                errorListener);
        setAuthorization();
    }

    public static String buildUrl(BaseUserProfile.Gender gender) {
        String root = "";
        // Only FEMALE selects the api/4.2 root; MALE, any other constant and null all fall through
        // to the gpi/2.2 root.
        if (gender == BaseUserProfile.Gender.FEMALE) {
            root = "https://api.service.example/api/4.2";
        } else {
            root = "https://api.service.example/gpi/2.2";
        }
        return root + GetChatAuthenticationToken.URL;
    }
}
