package com.obreren.android.requests.chat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONException;

/**
 * When called with endAndBlock set to true, ends the chat and blocks it.
 * <br>
 * When called with endAndBlock set to false, the chat is just ended/closed.
 */
public class CloseChat extends JacksonRequest<Void>{

    private static final String END_CHAT_URL = "/chat/%s/";
    private static final String END_AND_BLOCK_CHAT_URL = "/chat/%s/block/";
    
    /**
     * @param endAndBlock
     *            if true, the chat will be ended and blocked. If false, the
     *            chat will be just ended/closed
     * @throws JSONException
     */
    public CloseChat(BaseUserProfile.Gender gender, String chatId, boolean endAndBlock,
            Class<Void> clazz, Response.Listener<Void> listener,
            Response.ErrorListener errorListener) throws JSONException {
        // Ending and blocking both use DELETE; only the path chosen in buildUrl differs.
        super(Request.Method.DELETE, buildUrl(gender, chatId, endAndBlock),
                clazz, listener, errorListener);
        setAuthorization();
    }
    
    /**
     * Only FEMALE selects the api/4.2 root; every other value, null included, selects gpi/2.2. For
     * chatId "42" and endAndBlock true this returns root + "/chat/42/block/".
     */
    public static String buildUrl(BaseUserProfile.Gender gender, String chatId, boolean endAndBlock){
        String root = "";
        if (gender == BaseUserProfile.Gender.FEMALE){
            root = "https://api.service.example/api/4.2";
        } else {
            root = "https://api.service.example/gpi/2.2";
        }
        return String.format(root
                + (endAndBlock ? CloseChat.END_AND_BLOCK_CHAT_URL
                        : CloseChat.END_CHAT_URL), chatId);
    }
}
