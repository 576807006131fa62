/*
 * Fetches a list of question-and-answer entries with an authenticated GET and parses the reply
 * into a DearDudeQAList. Optional paging parameters are folded into the URL once, at construction.
 * configRequest only adds auth from the API key and logs the header names.
 */
package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.deardude.DearDudeQAList;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import java.io.IOException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Implementation of the dear dude question and answers list.
 *
 */
@ThreadSafe
public class DearDudeQAListRequest extends AbstractLuluRequest<DearDudeQAList> {

    private static final String TAG = DearDudeQAListRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "GET";

    /** The request (type) identifier for this end point */
    private static final String REQUEST_URL = "https://api.dating-service.example/api/4.2/deardude/";

    /**
     * Null yields the bare endpoint. Non-null params add '?' and their toString() form, e.g.
     * params whose string form is "x=1" give .../deardude/?x=1.
     */
    public static String buildUrl(PaginatedGetParameters listParams) {
        return (listParams == null)
                ? REQUEST_URL
                : REQUEST_URL + "?" + listParams;
    }

    /**
     * Generic request without filters nor limit
     */
    public DearDudeQAListRequest() {
        // Passes null, so the URL carries no query string.
        this(null);
    }

    /**
     * Generic request
     *
     * @param listParams
     *            the filters to be set as query parameters
     */
    public DearDudeQAListRequest(PaginatedGetParameters listParams) {
        super(HTTP_METHOD, buildUrl(listParams));
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        setAuth(request, getApiKey());
        LogUtils.log(Log.INFO, TAG, "Request headers: " + request.getHeaders().keySet().toString());
    }

    @Override
    protected DearDudeQAList parseResponse(HttpResponse response) throws IOException, IllegalArgumentException {
        return response.parseAs(DearDudeQAList.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
