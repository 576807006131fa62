/*
 * Asks the server for a verification code with a POST whose JSON body holds only the mobile key.
 * The reply is typed Void, so success shows only through the listener.
 */
package com.obreren.android.requests.registration;

import com.android.volley.Response;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class GetMobileVerificationCodeRequest extends JacksonRequest<Void> {
    private static final String ENDPOINT = "https://api.datingapp.example/api/4.2/mobile/verification/";
    
    public GetMobileVerificationCodeRequest(String mobile, Class<Void> responseClazz, Response.Listener<Void> listener, 
            Response.ErrorListener errorListener) throws JSONException {
        super(Method.POST,
              ENDPOINT, 
              responseClazz,
              listener, 
              errorListener);
        final JSONObject json = new JSONObject();
        // A null mobile leaves the body as {}.
        json.put("mobile", mobile);
        setBody(json.toString());
    }

}
