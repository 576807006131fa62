/*
 * Fetches the hashtag list with an authorized GET and no body. Jackson parses the reply into
 * HashtagsQualities, the same type the per-guy hashtag request returns.
 */
package com.obreren.android.requests.review;

import com.android.volley.Response;
import com.obreren.android.api.model.wikidate.hashtags.HashtagsQualities;
import com.obreren.android.network.JacksonRequest;

import org.json.JSONException;

public class GetAllHashtagsListRequest extends JacksonRequest<HashtagsQualities> {
    
    private static final String URL = "https://api.datingapp.example/api/4.2/review/hashtag/";
    
    public GetAllHashtagsListRequest(Response.Listener<HashtagsQualities> listener,
            Response.ErrorListener errorListener) throws JSONException {
        super(Method.GET,
              URL, 
              HashtagsQualities.class,
              listener, 
              errorListener);
        setAuthorization();
    }

}
