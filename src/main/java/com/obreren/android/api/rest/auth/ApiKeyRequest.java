package com.obreren.android.api.rest.auth;

import com.github.obreren.droid_utils.http.HttpConnectionManagerInterface;
import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.auth.FacebookToken;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.api.rest.exceptions.LuluUserLockedException;

import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.OverridingMethodsMustInvokeSuper;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Request for getting our external token auth from our Api.
 * 
 */
@ThreadSafe
public class ApiKeyRequest extends AbstractLuluRequest<ApiKey> {

    private static final String TAG = ApiKeyRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "POST";

    /**
     * This URL is absolute and fixed rather than derived from an API key, because this request is
     * what obtains the key.
     */
    private static final String REQUEST_URL = "https://api.service.example/api/4/fb/token/";

    /**
     * The facebook token data sent to the server.
     */
    private final FacebookToken mFacebookToken;


    /**
     * Default constructor for {@link ApiKeyRequest}.
     * 
     * @param facebookToken
     *            The facebook token data to be sent to the server
     */
    public ApiKeyRequest(@Nonnull FacebookToken facebookToken) {
        super(HTTP_METHOD, REQUEST_URL);

        this.mFacebookToken = facebookToken;
    }

    /**
     * This override exists only to translate failures. Successful results pass through unchanged.
     */
    @Override
    @CheckForNull
    @OverridingMethodsMustInvokeSuper
    public ApiKey execute() throws FailedLuluRequestException,
            LuluAuthenticationException, LuluUserLockedException {
        try {
            return super.execute();
        } catch (FailedLuluRequestException e) {
            // This throws either the original exception or a LuluUserLockedException that wraps
            // it.
            throw launderException(e);
        }
    }

    /**
     * This override applies the same translation as execute(), here for a caller-supplied
     * connection manager.
     */
    @Override
    @CheckForNull
    @OverridingMethodsMustInvokeSuper
    public synchronized ApiKey execute(HttpConnectionManagerInterface connMgr)
            throws FailedLuluRequestException, LuluAuthenticationException,
            LuluUserLockedException {
        try {
            return super.execute(connMgr);
        } catch (FailedLuluRequestException e) {
            throw launderException(e);
        }
    }

    @Override
    protected void configRequest(HttpRequest req) {
        req.setContent(JacksonJsonManager.buildHttpContent(mFacebookToken));
    }

    @Override
    protected ApiKey parseResponse(HttpResponse res) throws IOException,
            IllegalArgumentException {
        // The JSON response is parsed into the ApiKey returned to the caller.
        return res.parseAs(ApiKey.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }
    
    
    /**
     * Analyzes the exception and find out if it's a more specific type that
     * should be re-thrown to be handled in a specific way (i.e. user locked
     * request).
     */
    @Nonnull
    private static FailedLuluRequestException launderException(
            FailedLuluRequestException e) {
        
        // HTTP 423 (Locked) becomes a LuluUserLockedException that wraps the original failure.
        // Every other status code is returned unchanged, so callers can catch the locked case on
        // its own.
        if (e.getStatusCode() == 423) {
            return new LuluUserLockedException(e);
        }
        return e;
    }

}
