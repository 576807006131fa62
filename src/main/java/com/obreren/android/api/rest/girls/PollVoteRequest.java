/*
 * Reads the current user's vote on a poll with an authenticated GET and parses the reply into
 * PollVote. It shares its URL template with the vote-delete request.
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
 * Request for GET details of an existing {@link Poll} vote.
 */
@ThreadSafe
public class PollVoteRequest extends AbstractLuluRequest<PollVote> {

    private static final String TAG = PollVoteRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "GET";
    
    /**
     * Its placeholder takes the poll id; the voter is not in the path.
     */
    private static final String REQUEST_URL = "https://api.app.example/api/4/poll/%s/vote/";


    public static String buildUrl(final String pollId) {
        // For example, poll id "9" gives the poll path ending in "9/vote/", formatted with
        // Locale.US.
        return String.format(Locale.US, REQUEST_URL, pollId);
    }
    
    
    public PollVoteRequest(final String pollId) {
        super(HTTP_METHOD, buildUrl(pollId));
    }
    
    
    @Override
    protected void configRequest(final HttpRequest request) {
        // The API key on the request decides whose vote is returned.
        setAuth(request, getApiKey());
    }
    
    @Override
    protected PollVote parseResponse(final HttpResponse response)
                                                throws IOException, IllegalArgumentException {
        // parseAs maps the JSON body onto PollVote; a body that cannot be parsed surfaces as an
        // IOException.
        return response.parseAs(PollVote.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
