package com.obreren.android.api.rest.girls;

import android.util.Log;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.common.base.Joiner;
import com.obreren.android.api.model.image.ImageSizes;
import com.obreren.android.api.model.wikidate.GuysList;
import com.obreren.android.api.rest.AbstractLuluRequest;
import com.obreren.android.api.rest.params.GuysListParams;
import com.obreren.android.api.rest.params.ImageBearingRequest;

import java.io.IOException;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Fetches a list of {@link GuysList} based on the {@link GuysListParams} in
 * input. If its null or its params are null, this class assumes no filters are
 * to be applied. Secondly, if the {@link ImageSizes} parameters is not null,
 * the response will return URLs for images with the sizes requested in input.
 * 
 */
@ThreadSafe
public final class GuysListRequest extends AbstractLuluRequest<GuysList>
implements ImageBearingRequest {

	private static final String TAG = GuysListRequest.class.getSimpleName();

	private static final String HTTP_METHOD = "GET";
	/** The Request URL */
	private static final String REQUEST_URL = "https://api.service.example/api/4.2/guy/";

	/** Specifies the sizes of the requested {@link Guy}'s images */
	private final ImageSizes mImageSizes;


	/**
	 * Builds the URL for this Request. A list of Request-Parameters and a list
	 * of {@link ImageSize}s are required as arguments.
	 * The list of {@link GuysListParams} is optional, and it represent the
	 * filters that should be applied to the list of Guys.
	 * Moreover, a list of {@link ImageSizes} can be specified, meaning that the
	 * images are supposed to be in this dimension and thus, if available,
	 * the API will return the URL
	 * ({@link ImageURL}) for the in-input image dimensions.
	 * @param param
	 * @param sizes
	 * @return the built URL
	 */
	public static String buildUrl(final GuysListParams param,
			final ImageSizes sizes) {
		// Yields "guy/" alone when both arguments are null. Otherwise it yields "guy/?" followed
		// by the non-null parts joined with "&".
		final StringBuilder urlBuilder = new StringBuilder(REQUEST_URL);

		// The "?" is added only when at least one argument exists, so the unfiltered URL has no
		// trailing "?".
		if (param != null || sizes != null) {
			urlBuilder.append("?");
			// skipNulls stops a single null argument from being written as "null" and from leaving
			// a dangling "&".
			final Joiner joiner =
					Joiner.on("&").skipNulls();
			// Joiner writes each part's toString(), so both types must render as query fragments.
			// Params always precede sizes, so "a=1" and "b=2" give "guy/?a=1&b=2".
			joiner.appendTo(urlBuilder, param, sizes);
		}

		return urlBuilder.toString();
	}


	/**
	 * Fetches a list of {@link Guy}s without filters.
	 * The URL will be: "guy/"
	 */
	public GuysListRequest() {
		// Same URL as buildUrl(null, null), the bare list endpoint.
		this(null, null);
	}

	/**
	 * Fetches a list of {@link Guy}s with some filters based on the
	 * GuysListParams.
	 * @param param the pre-built {@link GuysListParams}.
	 */
	public GuysListRequest(GuysListParams param) {
		this(param, null);
	}

	/**
	 * Fetches a list of {@link Guy}s with some filters based on the
	 * GuysListParams and specifying thw dimensions of the images required on
	 * output, if the API will be able to find the URLs for it.
	 * @param params the pre-built {@link GuysListParams}.
	 * @param sizes the requested dimensions of the {@link Guy}s' images.
	 */
	public GuysListRequest(GuysListParams params, ImageSizes sizes) {
		super(HTTP_METHOD, buildUrl(params, sizes));
		// The sizes are also kept so getImageSizes can report the requested dimensions; null means
		// none were requested.
		mImageSizes = sizes;
	}


	/* @see com.obreren.android.api.rest.AbstractLuluRequest#configRequest(
	 * com.google.api.client.http.HttpRequest) */
	@Override
	protected void configRequest(HttpRequest request) {
		setAuth(request, getApiKey());
		// Debug
		LogUtils.log(Log.INFO, TAG, "Request headers: " + request.getHeaders().
				keySet().toString());
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest
	 * #parseResponse(com.google.api.client.http.HttpResponse) */
	@Override
	protected GuysList parseResponse(final HttpResponse response)
			throws IOException, IllegalArgumentException {
		return response.parseAs(GuysList.class);
	}

	/* @see com.obreren.android.api.rest.AbstractLuluRequest#getTag()*/
	@Override
	protected String getTag() {
		return TAG;
	}

	/* @see com.obreren.android.api.rest.params.ImageBearingRequest
	 * #getImageSizes() */
	@Override
	public ImageSizes getImageSizes() {
		return mImageSizes;
	}
}
