package com.obreren.android.api.rest.girls;

import com.github.obreren.droid_utils.json.jackson.JacksonHttpContent;
import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.AddFavouriteGuyPayload;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.ImageBearingRequest;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Encapsulate a POST request to add a new guy to favorites / dates
 * 
 */
@ThreadSafe
public class GuyFavoritePostRequest extends AbstractLuluRequest<GuyProfile>
		implements ImageBearingRequest {
	
	private static final String TAG = GuyFavoritePostRequest.class
			.getSimpleName();
	
	private static final String REQUEST_URL = "https://api.reviews.example/api/4.2/me/favorite/";
	private static final String HTTP_METHOD = "POST";
	
	/**
	 * Payload with information about the Guy favourite reason
	 */
	private final AddFavouriteGuyPayload mFavouriteGuyPayload;
	
	/**
	 * @see #getImageSizes()
	 */
	private final ImageSizes mImageSizes;
	
	/**
	 * Creates a new POST request to add a new guy to favorites list
	 * 
	 * @param favouriteGuyPayload
	 *            a not null payload
	 * @param imageSizes
	 *            the target image size, or null
	 */
	public GuyFavoritePostRequest(
			AddFavouriteGuyPayload favouriteGuyPayload, ImageSizes imageSizes) {
		// The URL is fixed here from imageSizes, and the same value is kept in mImageSizes so
		// getImageSizes() reports what was actually requested.
		super(HTTP_METHOD, buildUrl(imageSizes));
		mFavouriteGuyPayload = favouriteGuyPayload;
		mImageSizes = imageSizes;
	}
	
	/**
	 * @param imageSizes
	 *            the target image size, or null
	 * @return the complete URL built by the endpoint, method and parameters
	 */
	public static String buildUrl(
			ImageSizes imageSizes) {
		// REQUEST_URL has no format specifiers, so this returns it unchanged. A literal '%' added
		// to the template would be read as a specifier.
		String url = String.format(
				Locale.US, REQUEST_URL);
		StringBuilder urlBuilder = new StringBuilder(url);
		// A null imageSizes yields the bare endpoint with no '?'. Otherwise ImageSizes.toString()
		// supplies the whole query string.
		if (imageSizes != null) {
			urlBuilder.append("?" + imageSizes);
		}
		return urlBuilder.toString();
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());
		// The body must be set before the content log below, which reads it back.
		request.setContent(
				JacksonJsonManager.buildHttpContent(mFavouriteGuyPayload));
		
		// only header names are logged, values may hold credentials
		LogUtils.log(4, TAG, "Request headers: " +
				request.getHeaders().keySet().toString());
		// The cast holds only while buildHttpContent returns a JacksonHttpContent. Any other
		// content type throws ClassCastException here.
		LogUtils.log(4, TAG, "Request content: " +
				((JacksonHttpContent) request.getContent()).getData());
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
