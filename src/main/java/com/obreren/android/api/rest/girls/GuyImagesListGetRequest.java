package com.obreren.android.api.rest.girls;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.common.base.Joiner;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.image.ImagesList;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.ImageBearingRequest;
import com.obreren.android.api.rest.params.PaginatedGetParameters;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Encapsulate a GET request to retrieve a paginated list of images (gallery) of
 * a guy
 * 
 */
@ThreadSafe
public final class GuyImagesListGetRequest extends
		AbstractLuluRequest<ImagesList> implements ImageBearingRequest {
	
	private static final String TAG = GuyImagesListGetRequest.class
			.getSimpleName();
	
	private static final String REQUEST_URL = "https://api.reviews.example/api/4.2/guy/%s/image/";
	private static final String HTTP_METHOD = "GET";
	
	/**
	 * @see #getImageSizes()
	 */
	@CheckForNull
	private final ImageSizes mImageSizes;
	
	/**
	 * Creates a new GET request to retrieve the list of images of a guy
	 * 
	 * @param guyId
	 *            the not null guy id
	 * @param listParams
	 *            query parameters
	 * @param imageSizes
	 *            the image size, or null
	 */
	public GuyImagesListGetRequest(
			@Nonnull String guyId, @Nonnull PaginatedGetParameters listParams,
			@Nullable ImageSizes imageSizes) {
		super(HTTP_METHOD, buildUrl(guyId, listParams, imageSizes));
		// Kept so getImageSizes() reports the same value that went into the URL; may be null.
		mImageSizes = imageSizes;
	}
	
	/**
	 * @param guyId
	 *            the not null guy id
	 * @param listParams
	 *            query parameters
	 * @param imageSizes
	 *            the image size to retrieve, or null
	 * @return the complete URL built by the endpoint, method and parameters
	 */
	public static String buildUrl(
			@Nonnull String guyId,
			@Nonnull PaginatedGetParameters listParams,
			@Nullable ImageSizes imageSizes) {
		String url = String.format(Locale.US, REQUEST_URL, guyId);
		StringBuilder urlBuilder = new StringBuilder(url);
		// With both null no '?' is added. When either is present the query starts with '?'.
		if (listParams != null || imageSizes != null) {
			urlBuilder.append("?");
			// skipNulls drops a missing part so no stray '&' appears. Both present gives
			// "?<params>&<sizes>"; only sizes gives "?<sizes>".
			Joiner joiner = Joiner.on("&").skipNulls();
			// Order is fixed: pagination parameters first, then image sizes.
			joiner.appendTo(urlBuilder, listParams, imageSizes);
		}
		return urlBuilder.toString();
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());
		// only header names are logged, values may hold credentials
		LogUtils.log(4, TAG, "Request headers: " +
				request.getHeaders().keySet().toString());
	}
	
	@Override
	protected ImagesList parseResponse(HttpResponse response)
			throws IOException, IllegalArgumentException {
		return response.parseAs(ImagesList.class);
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}

	/**
	 * Null when the request was built without image sizes.
	 */
	@CheckForNull
	@Override
	public ImageSizes getImageSizes() {
		return mImageSizes;
	}
}
