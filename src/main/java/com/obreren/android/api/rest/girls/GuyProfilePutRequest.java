/*
 * Updates a guy's profile by PUTting a payload as JSON and parses the reply into GuyProfile. It
 * targets the URL that GuyProfileRequest builds, including any image-size query. Image sizes are
 * stored for getImageSizes().
 */
package com.obreren.android.api.rest.girls;

import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.common.base.Preconditions;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.ImageBearingRequest;

import java.io.IOException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Request for a guy profile PUT.
 * <pre><p>
 * NOTE:
 *  API response: GuyProfile
 * </pre>
 */
@ThreadSafe
public class GuyProfilePutRequest extends AbstractLuluRequest<GuyProfile> 
                                                          implements ImageBearingRequest {

    private static final String TAG = GuyProfilePutRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "PUT";

    
    private final GuyProfile.GuyProfilePayload mGuyPayload;
    
    private final ImageSizes mImageSizes;

    
    public GuyProfilePutRequest(final String guyId, 
                                final GuyProfile.GuyProfilePayload guyPayload) {
        this(guyId, guyPayload, null/*imageSizes*/);
    }
    
    public GuyProfilePutRequest(final String guyId, 
                                final GuyProfile.GuyProfilePayload guyPayload,
                                final ImageSizes imageSizes) {
        // Borrows GuyProfileRequest's URL builder, so read and update hit the same resource and
        // the image sizes shape the returned profile's images.
        super(HTTP_METHOD, GuyProfileRequest.buildUrl(guyId, imageSizes)
        );
        
        // A null payload throws NullPointerException here, after the superclass has already been
        // built with the URL.
        Preconditions.checkNotNull(guyPayload);
        mGuyPayload = guyPayload;
        mImageSizes = imageSizes;
    }
    

    @Override
    protected void configRequest(final HttpRequest request) {
        setAuth(request, getApiKey());
        // The JSON body is built from the payload each time configRequest runs, after
        // authentication is set.
        request.setContent(JacksonJsonManager.buildHttpContent(mGuyPayload));
    }
    
    @Override
    protected GuyProfile parseResponse(final HttpResponse response) 
            throws IOException, IllegalArgumentException {
        return response.parseAs(GuyProfile.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public ImageSizes getImageSizes() {
        // Returns the sizes given at construction, null when the two-argument constructor was
        // used.
        return mImageSizes;
    }
}
