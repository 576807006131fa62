/*
 * Submits a mobile number with a verification code and parses the reply into the given class, an
 * ApiKey. The body is {"mobile": ..., "code": ...}. Unlike the purchase and review requests, this
 * request never calls setAuthorization.
 */
package com.obreren.android.requests.registration;

import com.android.volley.Response;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.network.JacksonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckMobileVerificationCodeRequest extends JacksonRequest<ApiKey> {
    private static final String ENDPOINT = "https://api.datingapp.example/api/4.2/auth/mobile/";
    
    public CheckMobileVerificationCodeRequest(String mobile, String code, Class<ApiKey> responseClazz, Response.Listener<ApiKey> listener, 
            Response.ErrorListener errorListener) throws JSONException, UnsupportedEncodingException {
        super(Method.POST,
              ENDPOINT, 
              responseClazz,
              listener, 
              errorListener);
        // org.json drops a key whose value is null, so a null mobile or code is omitted from the
        // body rather than sent as null.
        final JSONObject json = new JSONObject();
        json.put("mobile", mobile);
        json.put("code", code);
        setBody(json.toString());
    }

}
