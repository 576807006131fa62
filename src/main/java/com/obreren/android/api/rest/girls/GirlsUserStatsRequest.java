/*
 * Fetches the current user's stats with an authenticated GET to a fixed endpoint and parses them
 * into GirlUserStats.
 */
package com.obreren.android.api.rest.girls;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.user.GirlUserStats;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Request to get the stats of the current user.
 * <pre>
 * NOTE:
 *  API response: com.obreren.android.api.model.user.GirlUserStats
 * </pre> 
 */
@ThreadSafe
public class GirlsUserStatsRequest extends AbstractLuluRequest<GirlUserStats> {
    
    private static final String TAG = GirlsUserStatsRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "GET";
    
    /**
     * Has no placeholder: the "me" segment and the API key pick out the user.
     */
    private static final String REQUEST_URL = "https://api.app.example/api/4/me/stats/";


    public GirlsUserStatsRequest() {
        super(HTTP_METHOD, REQUEST_URL);
    }


    @Override
    protected void configRequest(final HttpRequest request) {
        // The API key is what selects whose stats are returned.
        setAuth(request, getApiKey());
    }

    @Override
    protected GirlUserStats parseResponse(final HttpResponse response)
                                                    throws IOException, IllegalArgumentException {
        // parseAs maps the JSON body onto GirlUserStats; a body that cannot be parsed surfaces as
        // an IOException.
        return response.parseAs(GirlUserStats.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
