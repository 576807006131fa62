/*
 * Retrieves the current dude's stats with a GET to a fixed "me/stats" URL, authenticated from the
 * API key, and turns the reply into DudeUserStats. There are no per-instance fields, since the
 * method and URL are fixed in the constructor.
 */
package com.obreren.android.api.rest.dudes;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.dudes.DudeUserStats;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Request for getting a Dude's stats.
 * 
 */
@ThreadSafe
public class DudeStatsGetRequest extends AbstractLuluRequest<DudeUserStats> {

    private static final String TAG = DudeStatsGetRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "GET";

    /**
     * This is an absolute constant, so it stays the same whatever endpoint the API key model would
     * select.
     */
    private static final String REQUEST_URL = "https://api.service.example/gpi/2/me/stats/";


    /**
     * Default constructor for {@link DudeStatsGetRequest}.
     */
    public DudeStatsGetRequest() {
        super(HTTP_METHOD, REQUEST_URL);
    }

    @Override
    protected void configRequest(HttpRequest req) {
        setAuth(req, getApiKey());
    }

    @Override
    protected DudeUserStats parseResponse(HttpResponse res) throws IOException,
            IllegalArgumentException {
        // parseAs reads the body into a new DudeUserStats, and failures surface as IOException.
        return res.parseAs(DudeUserStats.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
