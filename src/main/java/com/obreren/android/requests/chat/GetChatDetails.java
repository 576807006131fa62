/*
 * Loads one chat's ChatRoom with an authenticated GET whose URL comes from generateUrl. The static
 * helper can also be called on its own to get the same URL.
 */
package com.obreren.android.requests.chat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obreren.android.api.model.chat.ChatRoom;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.network.JacksonRequest;

import javax.annotation.Nonnull;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChatDetails extends JacksonRequest<ChatRoom> {

    private static final String GIRL_URL = "https://api.service.example/api/4.2"
            + "/chat/%s";
    private static final String GUY_URL = "https://api.service.example/gpi/2.2"
            + "/chat/%s";

    /**
     * @throws JSONException
     */
    public GetChatDetails(BaseUserProfile.Gender gender,
            String chatId,
            Response.Listener<ChatRoom> listener, Response.ErrorListener errorListener)
            throws JSONException {

        super(Request.Method.GET,
                generateUrl(gender, chatId), ChatRoom.class, listener,
                errorListener);

        JSONObject json = new JSONObject();
        setAuthorization();
        // Nothing is put into json, so the body sent is the empty JSON object "{}".
        setBody(json.toString());
    }

    public static String generateUrl(@Nonnull BaseUserProfile.Gender gender, @Nonnull String chatId){
        // Unlike the other gender checks here, only MALE picks the gpi/2.2 URL, and every other
        // value, null included, picks api/4.2. A chatId of "abc" gives a path ending in /chat/abc
        // with no trailing slash.
        String url = gender == BaseUserProfile.Gender.MALE ? GUY_URL : GIRL_URL;
        return String.format(url, chatId);
    }
}
