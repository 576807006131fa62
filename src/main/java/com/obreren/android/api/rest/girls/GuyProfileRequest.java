package com.obreren.android.api.rest.girls;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.ImageBearingRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Encapsulate a GET request to retrieve a specific guy profile
 * 
 */
@ThreadSafe
public class GuyProfileRequest extends AbstractLuluRequest<GuyProfile> implements
		ImageBearingRequest {
	
	private static final String TAG = GuyProfileRequest.class.getSimpleName();
	
	private static final String REQUEST_URL = "https://api.reviews.example/api/4.2/guy/%s/";
	private static final String HTTP_METHOD = "GET";
	
	/**
	 * @see #getImageSizes()
	 */
	private final ImageSizes mImageSizes;
	
	/**
	 * @see #hash()
	 */
	private final String mGuyId;
	
	/**
	 * Creates a GET request to retrieve the specific guy
	 * 
	 * @param guyId
	 *            a not null guy id
	 * @param imageSizes
	 *            the requested image size (profile picture)
	 */
	public GuyProfileRequest(@Nonnull String guyId,
			@Nullable ImageSizes imageSizes) {
		// The URL is fixed here. imageSizes is also kept so getImageSizes() matches what was sent.
		super(HTTP_METHOD, buildUrl(guyId, imageSizes));
		mImageSizes = imageSizes;
		// hash() uses only the guy id, so two requests for one guy with different image sizes hash
		// alike.
		mGuyId = guyId;
	}
	
	/**
	 * @param imageSizes
	 * @return the complete URL built by the endpoint, method and parameters
	 */
	public static String buildUrl(String guyId,
			@Nullable ImageSizes imageSizes) {
		String url = String.format(Locale.US, REQUEST_URL, guyId);
		StringBuilder urlBuilder = new StringBuilder(url);
		// A null imageSizes gives guy/<id>/ with no query. Otherwise ImageSizes.toString() is the
		// entire query string.
		if (imageSizes != null) {
			urlBuilder.append("?" + imageSizes);
		}
		return urlBuilder.toString();
	}
	
	@Override
	public synchronized String hash() {
		return mGuyId;
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());
		
		// only header names are logged, values may hold credentials
		LogUtils.log(4, TAG, "Request headers: " +
				request.getHeaders().keySet().toString());
	}
	
	@Override
	protected GuyProfile parseResponse(HttpResponse response)
			throws IOException, IllegalArgumentException {
		return response.parseAs(GuyProfile.class);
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
