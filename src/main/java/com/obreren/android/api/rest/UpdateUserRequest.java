/*
 * Volley PUT to the profile endpoint that updates the signed-in user's fields, with no parsed
 * response. One constructor sends a caller-built JSON object as it is. The other wraps a single
 * key and value, which is where the KEY_ names fit. Both pick the URL from the saved API key's
 * gender and then set the Authorization header before the body.
 */
package com.obreren.android.api.rest;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.network.JacksonRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserRequest extends JacksonRequest<Void> {
	public static final String KEY_CODE = "code";
	public static final String KEY_RELATIONSHIP_STATUS = "relationship_status";
	public static final String KEY_EMAIL = "email";
	public static final String KEY_DOB = "dob";
	public static final String KEY_MOBILE = "mobile";
	public static final String KEY_LOCATION = "location";
	public static final String KEY_NOTIFICATION_SETTINGS = "notification_settings";
	public static final String KEY_TURN_ONS = "turn_ons";
	public static final String KEY_TURN_OFFS = "turn_offs";
	public static final String KEY_BEST_THINGS = "best_things";
	public static final String KEY_WORST_THINGS = "worst_things";
	
	private static final String GUY_URL = "https://api.service.example/gpi/2/me/";
	private static final String GIRL_URL = "https://api.service.example/api/4/me/";
	
	public UpdateUserRequest(JSONObject jsonBody, Response.Listener<Void> listener,
			Response.ErrorListener errorListener) {
		// The gender is read once, at construction, so a key saved later does not change this
		// request's URL.
		super(Request.Method.PUT,
				AuthenticationManager.get().getSavedApiKeyGender() == BaseUserProfile.Gender.MALE ? GUY_URL
						: GIRL_URL, Void.class, listener, errorListener);
		setAuthorization();
		// A null jsonBody throws NullPointerException here.
		setBody(jsonBody.toString());
	}
	
	public UpdateUserRequest(String key, String value, Response.Listener<Void> listener,
			Response.ErrorListener errorListener) {
		super(Request.Method.PUT,
				AuthenticationManager.get().getSavedApiKeyGender() == BaseUserProfile.Gender.MALE ? GUY_URL
						: GIRL_URL, Void.class, listener, errorListener);
		setAuthorization();
		
		JSONObject dataObject = new JSONObject();
		try {
			// For key "email" and value "x" the body is {"email":"x"}. With org.json, a null value
			// removes the key, so the body is "{}".
			dataObject.put(key, value);
		} catch (JSONException e) {
			// After a JSONException the request is still sent, with whatever dataObject holds.
			e.printStackTrace();
		}
		setBody(dataObject.toString());
	}
	
	/**
	 * Protected so subclasses can call it too. If reading the API key throws, the trace is printed
	 * and the headers are set without Authorization.
	 */
	protected void setAuthorization() {
		Map<String, String> map = new HashMap<String, String>();
		try {
			map.put("Authorization", AuthenticationManager.get().getApiKey().getKey());
		} catch (Exception e) {
			e.printStackTrace();
		}
		setHeaders(map);
	}
}
