package com.obreren.android.api.rest;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.authentication.AuthenticationManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

/**
 * Posts one file as a multipart body. The reply is always parsed as an Image, whatever T is.
 */
public class FileUploadRequest<T> extends Request<T> {

	private static final String TAG = FileUploadRequest.class.getSimpleName();

	protected String mFileKey;
	protected String mContentType;
	private Response.Listener mSuccessListener;
	private Map<String, String> mHeaders;
	private HttpEntity mHttpEntity;

	/**
	 * Creates a new multipart POST request uploading a file.
	 * 
	 * @param url
	 *            URL to upload the file to
	 * @param fileAbsolutePath
	 *            The local path of the file to upload
	 * @param fileKey
	 *            The multipart body key of the file
	 * @param contentType
	 *            The content type of the file
	 * @param responseListener
	 *            Listener to receive the response
	 * @param errorListener
	 *            Error listener, or null to ignore errors
	 */
	public FileUploadRequest(String url, String fileAbsolutePath, final String fileKey,
			final String contentType, Response.Listener<T> responseListener,
			Response.ErrorListener errorListener) {

		super(Method.POST, url, errorListener);

		mFileKey = fileKey;
		mContentType = contentType;
		mSuccessListener = responseListener;

		// Authorization header
		mHeaders = new HashMap<>();
		// The saved key value is read once here, so a key saved after construction is not sent by
		// this instance.
		mHeaders.put("Authorization",
				AuthenticationManager.get().getSavedApiKeyValue());

		// Must run after mFileKey and mContentType are assigned, because buildMultipartEntity
		// reads both fields.
		mHttpEntity = buildMultipartEntity(fileAbsolutePath);

		// Adding default retry policy
		setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(5L), 1, 1f));
	}

	/**
	 * @param filePath
	 *            The local path of the image to upload
	 * @return A {@link HttpEntity} containing the raw file
	 */
	protected HttpEntity buildMultipartEntity(String filePath) {
		// This file is your file path you want to upload
		final File file = new File(filePath);
		final String fileName = file.getName();
		final MultipartEntityBuilder builder = MultipartEntityBuilder.create();
		// The file is only named here. Its bytes are read when the entity is written in getBody.
		builder.addBinaryBody(mFileKey, file, ContentType.create(mContentType),
				fileName);
		final HttpEntity entity = builder.build();
		return entity;
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		// The constructor always sets mHeaders, so the superclass headers are not used by this
		// class.
		return (mHeaders != null) ? mHeaders : super.getHeaders();
	}

	@Override
	public String getBodyContentType() {
		// This value carries the multipart boundary, which matches the body only because both come
		// from the same entity.
		return mHttpEntity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			// On a write failure the error is logged and the request fails, so no partial body is
			// sent.
			mHttpEntity.writeTo(bos);
		} catch (IOException e) {
			LogUtils.logException(TAG, e.getMessage(), e);
			throw new AuthFailureError(e.getMessage(), e);
		}
		return bos.toByteArray();
	}

	/**
	 * Parses the network response body as an {@link Image}.
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected Response parseNetworkResponse(NetworkResponse response) {
		try {
			// Decodes with the charset named in the response headers, or Volley's default when
			// none is given.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers));
			LogUtils.log(android.util.Log.VERBOSE, TAG, json.toString());
			final Response result;
			try {
				// The response body is parsed as an Image
				final Image image = new ObjectMapper().readValue(json,
						Image.class);
				// Unchecked cast: unless T is Image or a supertype, the failure shows up as a
				// ClassCastException in the listener.
				result = Response.success((T) image,
						HttpHeaderParser.parseCacheHeaders(response));
			} catch (IOException e) {
				LogUtils.logException(TAG, e.getMessage(), e);
				return Response.error(new ParseError(e));
			}
			return result;
		} catch (UnsupportedEncodingException e) {
			LogUtils.logException(TAG, e.getMessage(), e);
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(T response) {
		// With no success listener, a successful response is silently dropped.
		if (mSuccessListener != null) {
			mSuccessListener.onResponse(response);
		}
	}

}
