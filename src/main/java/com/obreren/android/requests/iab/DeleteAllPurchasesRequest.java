/*
 * Sends an authorized DELETE to the purchase endpoint with no body and no parsed reply, so success
 * reaches the caller only as a Void listener call.
 */
package com.obreren.android.requests.iab;

import com.android.volley.Response;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONException;

public class DeleteAllPurchasesRequest extends JacksonRequest<Void> {
    private static final String URL = "https://api.datingapp.example/gpi/2.2/purchase/";
    
    public DeleteAllPurchasesRequest(Response.Listener<Void> listener, Response.ErrorListener errorListener) throws JSONException {
        super(Method.DELETE,
              URL, 
              Void.class,
              listener, 
              errorListener);
        setAuthorization();
    }
}
