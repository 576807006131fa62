/*
 * Keeps one Jackson mapper that ignores unknown JSON properties, builds a parser on it and hands
 * out JSON request contents. Response bodies reach the mapper through the inner parser. Its stream
 * methods wrap the stream in a reader using the given charset, or UTF-8 when none is given. They
 * then call the reader methods, which parse and close the reader even when parsing fails.
 */
package com.github.obreren.droid_utils.json.jackson;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.client.util.ObjectParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.Charset;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Holds the shared Jackson {@link ObjectMapper} (unknown properties are
 * ignored) and builds JSON HTTP contents and parsers with it.
 */
@ThreadSafe
public final class JacksonJsonManager {

	/**
	 * Extra fields sent by a server are skipped instead of failing the parse.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	private static final ObjectParser PARSER = new JacksonObjectParser();

	private JacksonJsonManager() {
	}

	/**
	 * @return the shared, configured {@link ObjectMapper}
	 */
	@Nonnull
	public static ObjectMapper getObjectMapper() {
		return MAPPER;
	}

	/**
	 * @return an {@link ObjectParser} for HTTP responses, backed by the shared
	 *         mapper
	 */
	@Nonnull
	public static ObjectParser getObjectParser() {
		return PARSER;
	}

	/**
	 * @return an HTTP content serializing data as JSON
	 */
	@Nonnull
	public static JacksonHttpContent buildHttpContent(@Nullable Object data) {
		return new JacksonHttpContent(data);
	}

	/**
	 * Adapts the HTTP client's ObjectParser interface so that responses are parsed with the same
	 * mapper as the rest of the code.
	 */
	private static final class JacksonObjectParser implements ObjectParser {

		@Override
		public <T> T parseAndClose(InputStream in, Charset charset, Class<T> dataClass)
				throws IOException {
			return parseAndClose(reader(in, charset), dataClass);
		}

		@Override
		public Object parseAndClose(InputStream in, Charset charset, Type dataType)
				throws IOException {
			return parseAndClose(reader(in, charset), dataType);
		}

		@Override
		public <T> T parseAndClose(Reader reader, Class<T> dataClass) throws IOException {
			try {
				return MAPPER.readValue(reader, dataClass);
			} finally {
				reader.close();
			}
		}

		@Override
		public Object parseAndClose(Reader reader, Type dataType) throws IOException {
			try {
				// Converts the reflective Type, which may be generic, such as a List of models,
				// into a Jackson JavaType so that its type arguments survive parsing.
				final JavaType type = MAPPER.getTypeFactory().constructType(dataType);
				return MAPPER.readValue(reader, type);
			} finally {
				reader.close();
			}
		}

		private static Reader reader(InputStream in, Charset charset) {
			return new InputStreamReader(in, charset != null ? charset : Charset.forName("UTF-8"));
		}
	}
}
