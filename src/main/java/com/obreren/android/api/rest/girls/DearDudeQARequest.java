/*
 * Fetches a single question-and-answer entry by id with an authenticated GET and parses it into a
 * DearDudeQA. The id is used twice: it is formatted into the URL path and returned as the
 * request's hash. Two requests for the same id therefore report the same hash.
 */
package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.deardude.DearDudeQA;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Implementation of the dear dude question and answers object.
 *
 */
@ThreadSafe
public class DearDudeQARequest extends AbstractLuluRequest<DearDudeQA> {

    private static final String TAG = DearDudeQARequest.class.getSimpleName();

    private static final String HTTP_METHOD = "GET";

    private static final String REQUEST_URL = "https://api.dating-service.example/api/4.2/deardude/%s/";

    public static String buildUrl(@Nonnull final String questionId) {
        // The id fills the %s slot verbatim, e.g. "7" gives .../deardude/7/.
        return String.format(Locale.US, REQUEST_URL, questionId);
    }

    private final String mQuestionId;

    public DearDudeQARequest(@Nonnull final String questionId) {
        super(HTTP_METHOD, buildUrl(questionId));
        mQuestionId = questionId;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized String hash() {
        // The bare id, with no type prefix, serves as this request's identity.
        return mQuestionId;
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        setAuth(request, getApiKey());
        LogUtils.log(Log.INFO, TAG, "Request headers: " + request.getHeaders().keySet().toString());
    }

    @Override
    protected DearDudeQA parseResponse(HttpResponse response) throws IOException, IllegalArgumentException {
        return response.parseAs(DearDudeQA.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
