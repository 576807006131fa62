package com.obreren.android.api.model.share;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonStreamContext;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.obreren.android.api.model.LuluModel;

import java.io.IOException;

import javax.annotation.concurrent.Immutable;

/**
 * Represents an array of {@link Shareable} items.
 * Immutable. Thread safety is guaranteed by using class initialization and
 * only returning shallow copies of the internal array.
 */
@Immutable
@JsonDeserialize(using = ShareableArray.ShareableArrayDeserializer.class)
@JsonSerialize(using = ShareableArray.ShareableArraySerializer.class)
public class ShareableArray extends LuluModel {

    /**
     * This array is never exposed directly; both the constructor and the getter clone it. The
     * elements are shared, since Shareable is immutable.
     */
    private Shareable[] shareableArray;

    public ShareableArray(Shareable[] shareableArray) {
        // SHALLOW COPY AN ARRAY OF IMMUTABLE TYPES
        this.shareableArray = (shareableArray != null) 
                ? shareableArray.clone() : null;
    }

    // ACCESSORS

    /**
     * @return a SHALLOW Copy of the Array, or null
     */
    public Shareable[] getShareables() {
        return (shareableArray != null) ? shareableArray.clone() : null;
    }


    // DESERIALIZE

    public static class ShareableArrayDeserializer extends JsonDeserializer<ShareableArray> {

        /**
         * One instance serves every call, because a zero-length array holds nothing to change and
         * the constructor clones it anyway.
         */
        private static final Shareable[] EMPTY_SHAREABLES = new Shareable[] {};

        @Override
        public ShareableArray deserialize(JsonParser jsonparser, 
                DeserializationContext deserializationcontext) 
                        throws IOException, JsonProcessingException {
            ShareableArray shareableArray;
            // Malformed content becomes an empty array instead of failing the surrounding parse; the
            // rest of the array is skipped, so that parse goes on after it.
            // Other IOExceptions still propagate.
            final JsonStreamContext outer = jsonparser.isExpectedStartArrayToken()
                    ? jsonparser.getParsingContext().getParent() : jsonparser.getParsingContext();
            try {
                Shareable[] shareables = jsonparser.readValueAs(Shareable[].class);
                shareableArray = new ShareableArray(shareables);
            } catch (JsonProcessingException jpe) {
                while (jsonparser.getParsingContext() != outer) {
                    if (jsonparser.nextToken() == null) {
                        throw jpe;
                    }
                }
                shareableArray = new ShareableArray(EMPTY_SHAREABLES);
            }
            return shareableArray;
        }
    }

    // SERIALIZE

    public static class ShareableArraySerializer extends JsonSerializer<ShareableArray> {

        @Override
        public void serialize(ShareableArray value, JsonGenerator jgen,
                SerializerProvider provider) throws IOException,
                JsonProcessingException {

            Shareable[] shareables = value.getShareables();
            if (shareables != null) {
                jgen.writeStartArray();
                for (int i = 0; i < shareables.length; i++) {
                    jgen.writeObject(shareables[i]);
                }
                jgen.writeEndArray();
            } else {
                // A null array is written as [], so the output is always a JSON array. Read back,
                // it becomes an empty array, not null.
                jgen.writeStartArray();
                jgen.writeEndArray();
            }
        }

    }
}
