/*
 * Deprecated POST that uploads a local image file as multipart form data and parses the reply into
 * an Image. The URL is rebuilt from the current API key's endpoint on each getRequestUrl call,
 * with optional size parameters added as a query string. configRequest adds the auth and attaches
 * the file part. Callers outside the package can only create it without sizes.
 */
package com.obreren.android.api.rest;

import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.MultipartContent;
import com.google.api.client.http.MultipartFormDataContent;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.rest.params.ImageBearingRequest;

import java.io.File;
import java.io.IOException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Image upload request, sending the image file as multipart form data
 */
@Deprecated
public class ImagePostRequest extends AbstractLuluRequest<Image> implements
		ImageBearingRequest {
	// logging
	private static final String TAG = ImagePostRequest.class.getSimpleName();
	
	private static final String HTTP_METHOD = "POST";
	private static final String REQUEST_PATH = "/image/";
	private final File mImageFile;
	private final ImageSizes mImageSizes;
	
	/**
	 * @param imageSizes
	 *            (Nullable) the desired sizes for the image to upload
	 * @param apiKey
	 *            (Nullable) the {@link ApiKey} containing the api location
	 * @return the {@link String} representing the uri to hit
	 */
	@Nonnull
	public static String buildUrl(@CheckForNull ImageSizes imageSizes,
			@Nullable ApiKey apiKey) {
		String url = getEndpoint(apiKey) + REQUEST_PATH;
		if (imageSizes != null) {
			// With sizes the URL becomes endpoint + "/image/?" + the text from
			// imageSizes.toString(). Without sizes it stays endpoint + "/image/".
			url += '?' + imageSizes.toString();
		}
		return url;
	}
	
	public ImagePostRequest(@Nonnull File myImage) {
		// The public constructor passes no sizes, so such requests never carry a query string.
		this(myImage, null);
	}
	
	/* package */ImagePostRequest(@Nonnull File myImage, ImageSizes imageSizes) {
		super(HTTP_METHOD);
		mImageFile = myImage;
		mImageSizes = imageSizes;
	}
	
	@Override
	public synchronized String getRequestUrl() {
		// Because the method is synchronized, the buildUrl, setRequestUrl and super.getRequestUrl
		// steps run as one unit per instance.
		String url = buildUrl(mImageSizes, getApiKeyModel());
		setRequestUrl(url);
		return super.getRequestUrl();
	}
	
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());
		// The file is sent as generic octet-stream whatever its actual format. The part is named
		// "image" and uses the file's own name as its filename.
		FileContent content = new FileContent("application/octet-stream", mImageFile);
		MultipartFormDataContent multiPartFormC = new MultipartFormDataContent();
		multiPartFormC.addPart(new MultipartContent.Part(content), "image",
				mImageFile.getName());
		request.setContent(multiPartFormC);
	}
	
	@Override
	protected Image parseResponse(HttpResponse response) throws IOException,
			IllegalArgumentException {
		return response.parseAs(Image.class);
	}
	
	@Override
	protected String getTag() {
		return TAG;
	}
	
	@Override
	public ImageSizes getImageSizes() {
		// This may return null when the request was made without sizes.
		return mImageSizes;
	}
}
