/*
 * Updates the logged-in girl user's profile with an authenticated PUT whose JSON body comes from a
 * CurrentGirlUserUpdate, and parses the reply as the refreshed CurrentGirlUser. Optional
 * ImageSizes are added to the URL query and are also returned through ImageBearingRequest. hash()
 * returns the same constant as CurrentGirlUserRequest, so both report one identity whatever the
 * update content or image sizes.
 */
package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.json.jackson.JacksonHttpContent;
import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.user.CurrentGirlUser;
import com.obreren.android.api.model.user.CurrentGirlUserUpdate;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.ImageBearingRequest;

import java.io.IOException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

@ThreadSafe
public class CurrentGirlUserPutRequest extends AbstractLuluRequest<CurrentGirlUser> implements ImageBearingRequest {

    private static final String TAG = CurrentGirlUserPutRequest.class.getSimpleName();

    private static final String HTTP_METHOD = "PUT";

    private static final String REQUEST_URL = "https://api.dating-service.example/api/4.2/me/";

    private final CurrentGirlUserUpdate mUserProfileUpdate;

    private final ImageSizes mImageSizes;

    public static String buildUrl(@Nullable final ImageSizes imageSizes) {
        // Null sizes give the plain /me/ URL; otherwise '?' and the ImageSizes string form are
        // appended, e.g. sizes whose string form is "s=1" give .../me/?s=1.
        return (imageSizes == null)
                ? REQUEST_URL
                : REQUEST_URL + '?' + imageSizes;
    }

    public CurrentGirlUserPutRequest(@Nonnull final CurrentGirlUserUpdate userProfileUpdate) {
        this(userProfileUpdate, null);
    }

    public CurrentGirlUserPutRequest(@Nonnull final CurrentGirlUserUpdate userProfileUpdate,
            @Nullable final ImageSizes imageSizes) {
        super(HTTP_METHOD, buildUrl(imageSizes));
        mUserProfileUpdate = userProfileUpdate;
        // Stored so getImageSizes() reports the same sizes that were encoded into the URL; null
        // when the one-argument constructor is used.
        mImageSizes = imageSizes;
    }

    /** {@inheritDoc} */
    @Override
    public synchronized String hash() {
        return CurrentGirlUserRequest.CURRENT_GIRL_STATIC_HASH;
    }

    @Override
    protected void configRequest(final HttpRequest request) {
        setAuth(request, getApiKey());
        // The update is serialized at configure time, so the body reflects the update object's
        // state when the request runs, not when it was built.
        request.setContent(JacksonJsonManager.buildHttpContent(mUserProfileUpdate));
        LogUtils.log(Log.INFO, TAG, "Request headers: " + request.getHeaders().keySet().toString());
        LogUtils.log(Log.INFO, TAG, "Request content type: " + ((JacksonHttpContent) request.getContent()).getType());
    }

    @Override
    protected CurrentGirlUser parseResponse(HttpResponse response) throws IOException, IllegalArgumentException {
        return response.parseAs(CurrentGirlUser.class);
    }

    @Override
    protected String getTag() {
        return TAG;
    }

    @Override
    public ImageSizes getImageSizes() {
        return mImageSizes;
    }

}
