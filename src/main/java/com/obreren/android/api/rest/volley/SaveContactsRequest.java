/*
 * Posts a list of contact hashes as a JSON object whose "contacts" key holds an array of them. The
 * endpoint is one of two URLs, picked once at construction from the current user's gender. The
 * reply body is discarded (Void), and errors go to the given error listener.
 */
package com.obreren.android.api.rest.volley;

import com.android.volley.Response;
import com.obreren.android.client.users.UsersUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveContactsRequest extends SimpleJacksonRequest {
	public static final String TAG = SaveContactsRequest.class.getSimpleName();
	
	private static final String GUY_URL = "https://api.dating-app.example/gpi/2.2/contact/";
	private static final String GIRL_URL = "https://api.dating-app.example/api/4.2/contact/";

	/**
	 * Nothing in this class applies it; the constructor sends every contact it is given in one
	 * request.
	 */
	public static final int BATCH_SIZE = 1000;
	public static final String KEY_CONTACTS = "contacts";

	public SaveContactsRequest(List<String> contacts, Response.Listener<Void> listener, Response.ErrorListener errorListener)
			throws JSONException, UnsupportedEncodingException {
		// Reads the user's gender once, so later changes don't redirect a request already built.
		super(Method.POST, UsersUtils.isCurrentUserFemale()? GIRL_URL: GUY_URL, listener, errorListener);
		JSONObject json = new JSONObject();
		JSONArray array = new JSONArray();

		// Keeps the list order; an empty list sends an empty array.
		for(String hash: contacts){
			array.put(hash);
		}
		json.put(KEY_CONTACTS, array);
		setAuthorization();
		setBody(json.toString());
	}

}
