/*
 * Fetches the current user's own hashtag review of one guy with an authorized GET and parses the
 * reply into HashtagsQualities.
 */
package com.obreren.android.requests.review;

import com.android.volley.Response;
import com.obreren.android.api.model.wikidate.hashtags.HashtagsQualities;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONException;

public class GetMyHashtagReviewForGuyRequest extends JacksonRequest<HashtagsQualities> {
    
    private static final String URL = "https://api.datingapp.example/api/4.2/me/hashtag/guy/%s";
    
    public GetMyHashtagReviewForGuyRequest(String guyId, Response.Listener<HashtagsQualities> listener,
            Response.ErrorListener errorListener) throws JSONException {
        // String.format inserts guyId into the path unchanged. For example, "42" makes the path
        // end in /guy/42 with no trailing slash.
        super(Method.GET,
              String.format(URL, guyId), 
              HashtagsQualities.class,
              listener, 
              errorListener);
        setAuthorization();
    }

}
