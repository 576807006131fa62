/*
 * Sends an HTTP DELETE for one device to "/android/<id>/" under the endpoint that getEndpoint
 * picks from the current API key model. Auth from that key is added in configRequest. The URL is
 * rebuilt on every getRequestUrl call, so it follows whatever key model is held at that moment,
 * and the static buildUrl gives the same address without an instance. No model is built from the
 * response.
 */
package com.obreren.android.api.rest.auth;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * This request deletes the device registration from our server.
 * 
 */
@ThreadSafe
public class AndroidDeviceDeleteRequest extends AbstractLuluRequest<LuluModel> {

    private static final String TAG = AndroidDeviceDeleteRequest.class
            .getSimpleName();

    private static final String HTTP_METHOD = "DELETE";

    private static final String REQUEST_PATH = "/android/%s/";

    /** The ID of the device to be removed. */
    private final String mDeviceId;


    /**
     * Default constructor for {@link AndroidDeviceDeleteRequest}.
     * 
     * @param deviceId
     *            The ID of the device to be removed.
     */
    public AndroidDeviceDeleteRequest(@Nonnull String deviceId) {
        super(HTTP_METHOD);
        this.mDeviceId = deviceId;
    }

    
    public static String buildUrl(@Nonnull String deviceId,
            @Nullable ApiKey apiKey) {
        String endpoint = AbstractLuluRequest.getEndpoint(apiKey);
        
        // Example: endpoint "E" and ID "42" give the format string "E/android/%s/", which yields
        // "E/android/42/".
        return String.format(Locale.US, endpoint + REQUEST_PATH, deviceId);
    }

    @Override
    public synchronized String getRequestUrl() {
        final String u = buildUrl(mDeviceId, getApiKeyModel());
        // The URL is stored and then read back through super inside one synchronized call, so
        // concurrent callers on this instance cannot swap it between these steps.
        setRequestUrl(u);
        return super.getRequestUrl();
    }

    @Override
    protected void configRequest(HttpRequest req) {
        setAuth(req, getApiKey());
    }

    @Override
    protected LuluModel parseResponse(HttpResponse res) throws IOException,
            IllegalArgumentException {
        return null;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
