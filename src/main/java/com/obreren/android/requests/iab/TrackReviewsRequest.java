/*
 * Posts an authorized, bodyless request to the free-purchase path and parses the reply into
 * ReviewsLeft, which holds a single int.
 */
package com.obreren.android.requests.iab;

import com.android.volley.Response;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.client.users.UsersUtils;
import com.obreren.android.network.JacksonRequest;

public class TrackReviewsRequest extends JacksonRequest<TrackReviewsRequest.ReviewsLeft> {

    public TrackReviewsRequest(Response.Listener<ReviewsLeft> listener,
            Response.ErrorListener errorListener) {
        // The base path depends on the current user's gender when the request is built, and
        // "/purchase/free/" is appended to either base.
        super(Method.POST, ((UsersUtils.isCurrentUserFemale()) ? "https://api.datingapp.example/api/4.2" : "https://api.datingapp.example/gpi/2.2") + "/purchase/free/", 
                ReviewsLeft.class,
                listener, 
                errorListener);
        setAuthorization();
    }
    
    /**
     * Jackson fills reviewsLeft from the reviews_left field. If that field is absent, it stays at
     * the int default of 0.
     */
    public static class ReviewsLeft {
        
        @JsonProperty("reviews_left")
        public int reviewsLeft;
        
    }

}
