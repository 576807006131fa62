/*
 * Sends an authorized PUT to the URL for the given guyId. Its JSON body copies each entry of the
 * string map as a top-level field. A null map sends an empty object, {}.
 */
package com.obreren.android.requests.review;

import com.android.volley.Response;
import com.obreren.android.network.JacksonRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class EditGuyProfileRequest extends JacksonRequest<Void> {
    private static final String URL = "https://api.datingapp.example/api/4.2/guy/%s/";
    
    public EditGuyProfileRequest(String guyId, Map<String,String> paramsMap, Response.Listener<Void> listener,
            Response.ErrorListener errorListener) throws JSONException {
        super(Method.PUT,
              String.format(URL, guyId), 
              Void.class,
              listener, 
              errorListener);
        
        final JSONObject json = new JSONObject();
        if (paramsMap != null) {
            // A null value in the map removes that key instead of sending a JSON null.
            for (String key : paramsMap.keySet()) {
                json.put(key, paramsMap.get(key));
            }
        }
        setAuthorization();
        setBody(json.toString());
    }

}
