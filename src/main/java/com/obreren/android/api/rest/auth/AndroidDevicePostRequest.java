package com.obreren.android.api.rest.auth;

import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.auth.AndroidDevicePayload;
import com.obreren.android.api.rest.AbstractLuluRequest;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * This request registers the device on our server using the POST method.
 * 
 */
@ThreadSafe
public class AndroidDevicePostRequest extends AbstractLuluRequest<LuluModel> {

    private static final String TAG = AndroidDevicePostRequest.class
            .getSimpleName();

    private static final String HTTP_METHOD = "POST";

    /**
     * This path is appended to the endpoint as is. The device data travels in the JSON body, not
     * in the path.
     */
    private static final String REQUEST_PATH = "/android/";

    /** The object containing all data to be sent to the server. */
    private final AndroidDevicePayload mDevicePayload;


    /**
     * Default constructor for {@link AndroidDevicePostRequest}.
     * 
     * @param devicePayload
     *            The object containing all data to be sent to the server.
     */
    public AndroidDevicePostRequest(@Nonnull AndroidDevicePayload devicePayload) {
        super(HTTP_METHOD);
        this.mDevicePayload = devicePayload;
    }
    
    
    @Override
    public synchronized String getRequestUrl() {
        // The endpoint is derived from the current API key model on every call, never cached.
        final String endpoint = AbstractLuluRequest.getEndpoint(getApiKeyModel());
        
        String u = endpoint + REQUEST_PATH;
        // The URL is stored before delegating so that the base class returns the freshly built
        // value. The method is synchronized so that concurrent callers cannot interleave the set
        // and the get.
        setRequestUrl(u);
        return super.getRequestUrl();
    }

    @Override
    protected void configRequest(HttpRequest req) {
        setAuth(req, getApiKey());
        // The payload is serialized with Jackson and sent as the JSON request body.
        req.setContent(JacksonJsonManager.buildHttpContent(mDevicePayload));
    }

    @Override
    protected LuluModel parseResponse(HttpResponse res) throws IOException,
            IllegalArgumentException {
        // This request produces no model, and the response body is ignored.
        return null;
    }

    @Override
    protected String getTag() {
        return TAG;
    }

}
