/*
 * Removes the current user's vote on a poll with an authenticated DELETE to the poll's vote path.
 * The response is discarded, so callers get null even though the type is PollVote.
 */
package com.obreren.android.api.rest.girls;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.deardude.PollVote;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Request for removing an existing Vote from the current user
 */
@ThreadSafe
public class PollVoteDeleteRequest extends AbstractLuluRequest<PollVote> {
    
    private static final String TAG = PollVoteDeleteRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "DELETE";
    
    /**
     * The same template as PollVoteRequest's, so only the HTTP method tells the two requests
     * apart.
     */
    private static final String REQUEST_URL = "https://api.app.example/api/4/poll/%s/vote/";


    public static String buildUrl(final String pollId) {
        // Locale.US keeps the formatting independent of the device locale; a null poll id becomes
        // the text "null" in the path.
        return String.format(Locale.US, REQUEST_URL, pollId);
    }
    
    
    public PollVoteDeleteRequest(final String pollId) {
        super(HTTP_METHOD, buildUrl(pollId));
    }
    
    
    @Override
    protected void configRequest(final HttpRequest request) {
        // The API key identifies whose vote is removed, since the path names only the poll.
        setAuth(request, getApiKey());
    }
    
    @Override
    protected PollVote parseResponse(final HttpResponse response)
                                                throws IOException, IllegalArgumentException {
        // Returns null: the body is not parsed, so success gives no PollVote.
        return null;
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
