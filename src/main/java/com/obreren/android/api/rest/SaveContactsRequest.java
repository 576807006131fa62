/*
 * Volley POST that uploads a list of contact hashes as JSON of the form {"contacts":[...]}, with
 * no parsed response. The target URL is chosen once in the constructor from the gender. The
 * Authorization header comes from the current API key.
 */
package com.obreren.android.api.rest;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.network.JacksonRequest;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SaveContactsRequest extends JacksonRequest<Void> {
	
	public static final String TAG = SaveContactsRequest.class.getSimpleName();
	
	public static final int BATCH_SIZE = 1000;
	
	private static final String GUY_URL = "https://api.service.example/gpi/2/contact/";
	private static final String GIRL_URL = "https://api.service.example/api/4/contact/";
	
	public static final String KEY_CONTACTS = "contacts";
	
	public SaveContactsRequest(BaseUserProfile.Gender gender, List<String> hashesList,
			Class<Void> jacksonClass, Response.Listener<Void> listener,
			Response.ErrorListener errorListener)
			throws JSONException, UnsupportedEncodingException {
		// Only Gender.MALE selects GUY_URL. Any other value, including null, selects GIRL_URL.
		super(Request.Method.POST, gender == BaseUserProfile.Gender.MALE ? GUY_URL : GIRL_URL,
				jacksonClass, listener, errorListener);
		
		JSONObject dataObject = new JSONObject();
		
		// put hashList in the dataObject
		JSONArray array = new JSONArray();
		// Hashes are copied in list order, with duplicates kept. A null list throws
		// NullPointerException here.
		for (String hash : hashesList) {
			array.put(hash);
		}
		// For the hashes "a" and "b" the body becomes {"contacts":["a","b"]}.
		dataObject.put(KEY_CONTACTS, array);
		
		Map<String, String> map = new HashMap<String, String>();
		// add in header
		try {
			// If the API key cannot be read, the exception is logged and the map stays empty, so
			// the request goes out without Authorization.
			map.put("Authorization", AuthenticationManager.get().getApiKey().getKey());
		} catch (Exception e) {
			Log.e(TAG, "Could not read API key for Authorization header", e);
		}
		// setHeaders is called even when the map is empty.
		setHeaders(map);
		
		// add in body
		setBody(dataObject.toString());
	}
}
