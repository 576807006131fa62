/*
 * POSTs a new guy profile and expects a GuyProfile back. The constructor sets authorization, then
 * builds a JSON body. The mobile is always present after PhoneUtils.fixNumber, names appear only
 * when non-null, and email and image width appear only when they carry a usable value.
 */
package com.obreren.android.requests;

import com.android.volley.Response;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.client.utils.PhoneUtils;
import com.obreren.android.network.JacksonRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds a new guy.
 */
public class AddGuyRequest extends JacksonRequest<GuyProfile> {

    private static final String URL = "https://api.app.example/api/4.2/guy/";

    public AddGuyRequest(String mobile, String firstName, String lastName, String email, int firstImageSizeWidth,
            Response.Listener<GuyProfile> listener,
            Response.ErrorListener errorListener) throws JSONException {
        super(Method.POST, URL, GuyProfile.class, listener, errorListener);

        // add authorization headers.
        setAuthorization();

        // add body.
        JSONObject json = new JSONObject();
        if(firstName != null) {
            json.put("first_name", firstName);
        }
        if(lastName != null) {
            json.put("last_name", lastName);
        }
        // The mobile is the one field sent unconditionally, and it is normalised by
        // PhoneUtils.fixNumber first.
        json.put("mobile", PhoneUtils.fixNumber(mobile));

        // optional parameters
        if(StringUtils.isNotBlank(email)) {
            json.put("email", email);
        }
        // Width is sent as a string, so 320 becomes "320"; zero or negative widths leave the key
        // out.
        if(firstImageSizeWidth > 0) {
            json.put("image_dimensions", Integer.toString(firstImageSizeWidth));
        }

        setBody(json.toString());
    }

}
