/*
 * Fetches the current dude's score with an authenticated GET to a fixed URL and maps the response
 * body onto DudeScore. The base class receives the method and URL at construction. This class only
 * adds auth in configRequest and parsing in parseResponse.
 */
package com.obreren.android.api.rest.dudes;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.dudes.DudeScore;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Request for getting the current Dude's score.
 * 
 */
@ThreadSafe
public class DudeScoreGetRequest extends AbstractLuluRequest<DudeScore> {

    private static final String TAG = DudeScoreGetRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "GET";

    private static final String REQUEST_URL = "https://api.service.example/gpi/2/me/score/";


    /**
     * Default constructor for {@link DudeScoreGetRequest}.
     */
    public DudeScoreGetRequest() {
        super(HTTP_METHOD, REQUEST_URL);
    }

    @Override
    protected void configRequest(HttpRequest req) {
        // A GET carries no body, so auth is the only thing configured.
        setAuth(req, getApiKey());
    }

    @Override
    protected DudeScore parseResponse(HttpResponse res) throws IOException,
            IllegalArgumentException {
        // Read or parse failures propagate to the caller as IOException.
        return res.parseAs(DudeScore.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
