/*
 * Streams a possibly null object as UTF-8 JSON into an HTTP request body, using a generator from
 * the shared mapper's factory.
 */
package com.github.obreren.droid_utils.json.jackson;

import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonGenerator;
import com.google.api.client.http.AbstractHttpContent;

import java.io.IOException;
import java.io.OutputStream;

import javax.annotation.CheckForNull;
import javax.annotation.Nullable;

/**
 * HTTP content that serializes an object as JSON with the shared Jackson
 * mapper.
 */
public class JacksonHttpContent extends AbstractHttpContent {

	public static final String JSON_MEDIA_TYPE = "application/json; charset=UTF-8";

	@CheckForNull
	private final Object mData;

	/**
	 * A null data object is written as the JSON literal null.
	 */
	public JacksonHttpContent(@Nullable Object data) {
		super(JSON_MEDIA_TYPE);
		mData = data;
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		final JsonGenerator gen = JacksonJsonManager.getObjectMapper().getFactory()
				.createGenerator(out, JsonEncoding.UTF8);
		// Leaves the caller's output stream open after writing; the HTTP transport owns that
		// stream.
		gen.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);
		JacksonJsonManager.getObjectMapper().writeValue(gen, mData);
		// Pushes buffered bytes out, because the generator itself is never closed.
		gen.flush();
	}

	/**
	 * @return the object serialized by this content
	 */
	@CheckForNull
	public Object getData() {
		return mData;
	}
}
