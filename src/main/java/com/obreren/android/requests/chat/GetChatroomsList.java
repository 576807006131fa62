/*
 * Lists the caller's chat rooms with an authenticated GET to the /chat/ collection and maps the
 * reply to ChatroomsList. MALE picks the gpi/2.2 root, and every other gender value, null
 * included, picks api/4.2.
 */
package com.obreren.android.requests.chat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obreren.android.api.model.chat.ChatroomsList;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetChatroomsList extends JacksonRequest<ChatroomsList> {

	private static final String GIRL_URL = "https://api.service.example/api/4.2"
			+ "/chat/";
	private static final String GUY_URL = "https://api.service.example/gpi/2.2"
			+ "/chat/";

	/**
	 * @param gender the gender that selects the endpoint
	 * @throws JSONException
	 */
	public GetChatroomsList(BaseUserProfile.Gender gender,
			Class<ChatroomsList> clazz,
			Response.Listener<ChatroomsList> listener, Response.ErrorListener errorListener)
			throws JSONException {

		super(Request.Method.GET,
				gender == BaseUserProfile.Gender.MALE ? GUY_URL : GIRL_URL, clazz, listener,
				errorListener);

		JSONObject json = new JSONObject();
		setAuthorization();
		// As in GetChatDetails, the body sent is the empty JSON object "{}".
		setBody(json.toString());
	}
}
