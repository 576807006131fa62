/*
 * Renews a chat's permissions by sending an authenticated PUT, with no body set, to the chat's
 * URL. buildUrl picks the root from the caller's gender, and the response is typed as Void.
 */
package com.obreren.android.requests.chat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONException;

/**
 * Renews the permissions of a chat.
 */
public class RenewChatPermissions extends JacksonRequest<Void> {

    private static final String URL = "/chat/%s/";

    /**
     * The renew operation makes use of the PUT HTTP verb
     * 
     * @throws JSONException
     */
    public RenewChatPermissions(BaseUserProfile.Gender gender,
            String chatId, Class<Void> clazz,
            Response.Listener<Void> listener, Response.ErrorListener errorListener)
            throws JSONException {

        super(Request.Method.PUT, buildUrl(gender, chatId), clazz,
                listener, errorListener);
        setAuthorization();
    }

    public static String buildUrl(BaseUserProfile.Gender gender, String chatId) {
        String root = "";
        // Only FEMALE selects api/4.2; everything else, null included, goes to gpi/2.2.
        if (gender == BaseUserProfile.Gender.FEMALE) {
            root = "https://api.service.example/api/4.2";
        } else {
            root = "https://api.service.example/gpi/2.2";
        }
        // The root is joined to the pattern before formatting, so chatId "42" gives the root plus
        // /chat/42/.
        return String.format(root + RenewChatPermissions.URL, chatId);
    }
}
