package com.obreren.android.api.rest;

import com.android.volley.Response;
import com.obreren.android.api.model.image.Image;

import java.util.Locale;

/**
 * Request used for the upload of an <em>image</em>, associated to a user
 * 
 */
public class UploadUserImageRequest extends FileUploadRequest<Image> {

	/**
	 * Request configuration constants
	 */
	private static final String REQUEST_PATH = "/guy/%s/image/";

	/**
	 * guyId is formatted into the path with Locale.US, e.g. "abc" gives
	 * .../api/4.2/guy/abc/image/.
	 */
	public UploadUserImageRequest(final String guyId, final String filePath,
			final Response.Listener<Image> listener, final Response.ErrorListener errorListener) {
		super(String.format(Locale.US, "https://api.backend.example/api/4.2" + REQUEST_PATH, guyId), filePath, "image",
				"image/jpeg", listener, errorListener);
	}

}
