/*
 * Builds an authorized POST that reports a store purchase and parses the reply into a
 * PurchaseModel. The endpoint depends on the current user's gender at construction time. The body
 * is a JSON object holding the product id and the receipt.
 */
package com.obreren.android.requests.iab;

import android.util.Log;

import com.android.volley.Response;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.iab.PurchaseModel;
import com.obreren.android.client.users.UsersUtils;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseRequest extends JacksonRequest<PurchaseModel> {
    private static final String GUY_URL = "https://api.datingapp.example/gpi/2.2/purchase/android/";
    private static final String GIRL_URL = "https://api.datingapp.example/api/4.2/purchase/android/";
    
    public PurchaseRequest(String productId, String receipt, Response.Listener<PurchaseModel> listener, 
            Response.ErrorListener errorListener) throws JSONException {
        // Female users get GIRL_URL and everyone else gets GUY_URL. The check runs once, so a
        // request keeps the endpoint chosen when it was built.
        super(Method.POST,
              UsersUtils.isCurrentUserFemale() ? GIRL_URL : GUY_URL, 
              PurchaseModel.class,
              listener, 
              errorListener);
        
        JSONObject json = new JSONObject();
        json.put("product_id", productId);
        // The receipt argument is sent under the key transaction_id, not under a receipt key.
        json.put("transaction_id", receipt);
        LogUtils.log(Log.DEBUG, TAG, "json body: \n" + json.toString());
        setAuthorization();
        setBody(json.toString());
    }
}
