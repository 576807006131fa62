package com.github.obreren.droid_utils.json.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Jackson helpers for {@link Date}s.
 */
public final class JacksonDateUtils {

	/** The date format used by {@link SimpleDateSerializer}, in UTC */
	public static final String SIMPLE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

	private JacksonDateUtils() {
	}

	/**
	 * Serializes a {@link Date} as "yyyy-MM-dd'T'HH:mm:ss" in UTC, which the
	 * default Jackson date deserializer reads back.
	 */
	public static class SimpleDateSerializer extends JsonSerializer<Date> {

		public SimpleDateSerializer() {
		}

		@Override
		public void serialize(Date value, JsonGenerator gen, SerializerProvider provider)
				throws IOException {
			// SimpleDateFormat is not thread-safe: one per call
			final SimpleDateFormat format = new SimpleDateFormat(SIMPLE_DATE_FORMAT, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			gen.writeString(format.format(value));
		}
	}
}
