package com.obreren.android.api.rest;

import com.android.volley.Response;
import com.obreren.android.api.model.image.Image;

/**
 * Request used for the upload of a <em>profile image</em>, associated to the
 * currently logged user.
 * 
 */
public class UploadMyProfileImageRequest extends FileUploadRequest<Image> {

    /**
     * Request configuration constants
     */
    private static final String REQUEST_URL = "https://api.backend.example/gpi/2.2/me/image/";
    
    /**
     * Posts to the fixed "me" endpoint, so no id is needed. The part key "image" and type
     * "image/jpeg" are handed to the superclass.
     */
    public UploadMyProfileImageRequest(final String filePath,
            final Response.Listener<Image> listener, final Response.ErrorListener errorListener) {
        super(REQUEST_URL, filePath, "image", "image/jpeg", listener, errorListener);
    }

}
