package com.obreren.android.api.rest;

import com.github.obreren.droid_utils.json.jackson.JacksonHttpContent;
import com.github.obreren.droid_utils.json.jackson.JacksonJsonManager;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.api.client.http.HttpMethods;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.share.ShareItem;

import java.io.IOException;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Request to post a share. See {@link ShareItem} model class for more
 * information
 * 
 */
@ThreadSafe
public class SharePostRequest extends AbstractLuluRequest<ShareItem> {

	/** Always POST */
	private static final String HTTP_METHOD = HttpMethods.POST;

	/** The HTTP endpoint to post a share */
	private static final String REQUEST_PATH = "/share/%s/";

	private static final String TAG = SharePostRequest.class.getSimpleName();

	/** The share item to post */
	private final ShareItem mShareItem;

	/** The share transport type to use */
	private final ShareItem.TransportType mTransportType;

	/**
	 * Builds the request URL
	 * 
	 * @param type
	 *            The {@link ShareItem.TransportType} to use
	 * @param apiKey
	 *            The ApiKey model object to use for parameters configuration
	 * @return The final URL to use in the request
	 */
	public static String buildUrl(@Nonnull final ShareItem.TransportType type,
			@Nullable final ApiKey apiKey) {
		final String endpoint = getEndpoint(apiKey);
		// The transport type's value fills the single path segment. The share item itself goes in
		// the body, not the URL.
		return String.format(Locale.US, endpoint + REQUEST_PATH, type.getValue());
	}

	/**
	 * @param item
	 *            The {@link ShareItem} to post
	 * @param type
	 *            The {@link ShareItem.TransportType} to use
	 */
	public SharePostRequest(@Nonnull final ShareItem item,
			@Nonnull final ShareItem.TransportType type) {
		super(HTTP_METHOD);
		mShareItem = item;
		mTransportType = type;
	}

	@Override
	public synchronized String getRequestUrl() {
		// The URL depends only on the transport type and the current key's gender.
		final String url = buildUrl(mTransportType, getApiKeyModel());
		setRequestUrl(url);
		return super.getRequestUrl();
	}

	@Override
	protected void configRequest(final HttpRequest request) {
		// Auth is set before the body. Both are applied to the same request before it is sent.
		setAuth(request, getApiKey());

		// Building and adding the request body
		request.setContent(JacksonJsonManager.buildHttpContent(mShareItem));

		LogUtils.log(android.util.Log.INFO, TAG, "Request headers: "
				+ request.getHeaders().keySet().toString());
		// This cast holds only while buildHttpContent returns a JacksonHttpContent. The full share
		// payload is logged at INFO level.
		LogUtils.log(android.util.Log.INFO, TAG, "Request content: "
				+ ((JacksonHttpContent) request.getContent()).getData());
	}

	@Override
	protected ShareItem parseResponse(final HttpResponse response)
			throws IOException, IllegalArgumentException {
		// The server's reply is parsed into a new ShareItem; the posted instance is not updated.
		return response.parseAs(ShareItem.class);
	}

	@Override
	protected String getTag() {
		return TAG;
	}
}
