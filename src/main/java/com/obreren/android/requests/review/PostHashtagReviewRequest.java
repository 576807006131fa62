/*
 * Posts a hashtag review for one guy, with authorization, to that guy's hashtag path. The two
 * quality lists become JSON arrays under best_qualities and worst_qualities. The reply is not
 * parsed.
 */
package com.obreren.android.requests.review;

import com.android.volley.Response;
import com.obreren.android.network.JacksonRequest;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostHashtagReviewRequest extends JacksonRequest<Void> {
    private static final String URL = "https://api.datingapp.example/api/4.2/guy/%s/hashtag/";
    
    public PostHashtagReviewRequest(String guyId, List<String> bestQualities, List<String> worstQualities,
            Response.Listener<Void> listener,
            Response.ErrorListener errorListener) throws JSONException {
        super(Method.POST,
              String.format(URL, guyId), 
              Void.class,
              listener, 
              errorListener);

        final JSONObject json = new JSONObject();
        
        // A null or empty list omits its key entirely instead of sending []. With best
        // ["funny","kind"] and worst null, the body is {"best_qualities":["funny","kind"]}. Two
        // empty lists send {}.
        if (bestQualities != null && bestQualities.size() > 0) {
            JSONArray arr = new JSONArray();
            for (String hashtag : bestQualities) {
                arr.put(hashtag);
            }
            json.put("best_qualities", arr);
        }
        if (worstQualities != null && worstQualities.size() > 0) {
            JSONArray arr = new JSONArray();
            for (String hashtag : worstQualities) {
                arr.put(hashtag);
            }
            json.put("worst_qualities", arr);
        }
        
        setAuthorization();
        setBody(json.toString());
    }

}
