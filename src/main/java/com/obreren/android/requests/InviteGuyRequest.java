/*
 * POSTs an invitation for a guy to the invitation endpoint with authorization set and expects no
 * response content. The body always carries the mobile after PhoneUtils.fixNumber, and adds first
 * and last name only when they are non-null.
 */
package com.obreren.android.requests;

import com.android.volley.Response;
import com.obreren.android.client.utils.PhoneUtils;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an invitation to a guy.
 */
public class InviteGuyRequest extends JacksonRequest<Void> {

    private static final String URL = "https://api.app.example/api/4.2/invitation/";

    @SuppressWarnings("unused")
    private static final String TAG = FavoriteGuyRequest.class.getSimpleName();

    public InviteGuyRequest(String mobile,
            String firstName,
            String lastName,
            Response.Listener<Void> listener,
            Response.ErrorListener errorListener) throws JSONException {
        super(Method.POST, URL, Void.class, listener, errorListener);

        // add authorization headers.
        setAuthorization();

        // add body
        JSONObject json = new JSONObject();
        // Keys carry the invitee_ prefix, unlike AddGuyRequest, which sends the same data as
        // mobile, first_name and last_name.
        json.put("invitee_mobile", PhoneUtils.fixNumber(mobile));
        if(firstName != null) {
            json.put("invitee_first_name", firstName);
        }
        if(lastName != null) {
            json.put("invitee_last_name", lastName);
        }

        setBody(json.toString());
    }
}
