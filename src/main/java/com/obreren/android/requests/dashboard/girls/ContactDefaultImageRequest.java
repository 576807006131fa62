/*
 * Requests the default image stored for a phone number with an authenticated, cacheable GET and
 * maps the reply to ContactDefaultImage. The number is not sent as is: the path holds the string
 * HashingUtils.getMobileHash returns for it, and the inherited buildUrl adds the image_dimensions
 * parameter from getUrlParams.
 */
package com.obreren.android.requests.dashboard.girls;

import com.android.volley.Request;
import com.android.volley.Response;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.google.api.client.util.Key;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.client.utils.HashingUtils;
import com.obreren.android.network.JacksonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 *  Tries to return a "customized" default image, if it exists, for this phone number.
 *
 */
public class ContactDefaultImageRequest extends JacksonRequest<ContactDefaultImageRequest.ContactDefaultImage> {

    public ContactDefaultImageRequest(String phoneNumber, Response.Listener<ContactDefaultImage> listener, Response.ErrorListener errorListener) {
        super(Request.Method.GET, buildUrl("https://api.service.example/api/4.2/contact/" + HashingUtils.getMobileHash(phoneNumber) + "/image/default/", getUrlParams()), 
                ContactDefaultImage.class, listener, errorListener);
        setAuthorization();
        // Marks the response as eligible for Volley's cache.
        setShouldCache(true);
    }
    
    private static Map<String, String> getUrlParams() {
        Map<String, String> params = new HashMap<String, String>();
        // let's hit the api to give us the image with the correct width we expect
        params.put("image_dimensions", Integer.toString(GuyPageRequest.getImageWidthPx()));
        return params;
    }
    
    /**
     * Unknown fields in the reply are skipped instead of failing Jackson deserialization. If
     * is_profile_image is absent, the primitive field stays false.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ContactDefaultImage extends LuluModel {

        @Key("id")
        public String id;

        @Key("image")
        public Image image;

        @Key("is_profile_image")
        public boolean isProfileImage;

    }
}
