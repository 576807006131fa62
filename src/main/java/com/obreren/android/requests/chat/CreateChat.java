/*
 * Builds an authenticated POST that opens a chat on the api/4.2 root. Its JSON body carries the
 * subject kind and id plus the username and signature read from a ConversationUsername, and the
 * reply is mapped to a ChatRoom.
 */
package com.obreren.android.requests.chat;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.chat.ChatRoom;
import com.obreren.android.api.model.conversation.ConversationUsername;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * Conversation starter
 */
public class CreateChat extends JacksonRequest<ChatRoom> {

    private static final String URL = "https://api.service.example/api/4.2"
            + "/chat/";

    public CreateChat(Class<ChatRoom> clazz, String subjectKind,
            String subjectId, ConversationUsername username,
            Response.Listener<ChatRoom> listener, Response.ErrorListener errorListener) {

        super(Request.Method.POST, CreateChat.URL, clazz, listener,
                errorListener);

        // If any put throws JSONException, the stack trace is printed and the body is still sent
        // with only the keys added before the failure.
        JSONObject json = new JSONObject();
        try {
            json.put("subject_kind", subjectKind);
            json.put("subject_id", subjectId);
            // A null username throws NullPointerException here, and the JSONException catch does
            // not handle it.
            json.put("username", username.getUsername());
            json.put("signature", username.getSignature());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        setAuthorization();
        LogUtils.log(Log.DEBUG, TAG, "json body: \n" + json.toString());
        setBody(json.toString());
    }
}
