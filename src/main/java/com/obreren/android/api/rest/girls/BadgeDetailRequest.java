/*
 * Fetches one badge with an authenticated GET, addressed either by a raw id or by a badge type,
 * and parses the JSON body into Badges. The URL is built once, at construction.
 */
package com.obreren.android.api.rest.girls;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.notifications.Badges;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Request for the detailed info about a single badge.
 */
@ThreadSafe
public class BadgeDetailRequest extends AbstractLuluRequest<Badges> {

    private static final String TAG = BadgeDetailRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "GET";
    
    private static final String REQUEST_URL = "https://api.app.example/api/4/badge/%s/";


    public static String buildUrl(final String badgeId) {
        // For example, id "x" yields the badge path with "x/" appended; formatting uses Locale.US
        // so the device locale has no effect.
        return String.format(Locale.US, REQUEST_URL, badgeId);
    }
    
    
    public BadgeDetailRequest(final String badgeId) {
        super(HTTP_METHOD, buildUrl(badgeId));
    }
    
    public BadgeDetailRequest(final Badges.BadgeType badgeType) {
        // Uses the type's badge name as the path id, so a type and its name string address the
        // same URL.
        this(badgeType.getBadgeName());
    }
    
    
    @Override
    protected void configRequest(final HttpRequest request) {
        setAuth(request, getApiKey());
    }
    
    @Override
    protected Badges parseResponse(final HttpResponse response)
                                                throws IOException, IllegalArgumentException {
        // parseAs maps the response body onto Badges; a body that cannot be parsed surfaces as an
        // IOException.
        return response.parseAs(Badges.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
}
