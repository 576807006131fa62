/*
 * Immutable list of FacebookPhoto backed by FacebookListModel. It is the result type of the
 * album-photos and profile-pictures FQL requests. Jackson reaches the nested classes through the
 * annotations, and the deserializer supplies a type token for the element list and a factory that
 * wraps the parsed list.
 */
package com.obreren.android.api.facebook.model.photo;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.obreren.android.api.facebook.model.FacebookListModel;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Represents a list whose entries are {@link FacebookPhoto}.
 */
@Immutable
@JsonDeserialize(using = FacebookPhotosList.FacebookPhotosListDeserializer.class)
@JsonSerialize(using = FacebookPhotosList.FacebookPhotosListSerializer.class)
public class FacebookPhotosList extends FacebookListModel<FacebookPhoto> {

    /**
     * @param albumsList    list of {@link FacebookPhoto}
     */
    public FacebookPhotosList(List<FacebookPhoto> albumsList) {
        super(albumsList);
    }
    
    public static class FacebookPhotosListSerializer extends FacebookListModel.FacebookListModelSerializer<FacebookPhotosList, FacebookPhoto> { }

    public static class FacebookPhotosListDeserializer extends FacebookListModel.FacebookListModelDeserializer<FacebookPhotosList, FacebookPhoto> {

        /**
         * The type token preserves the FacebookPhoto element type lost to erasure. One static
         * instance is shared because it never changes.
         */
        private static final TypeReference<List<FacebookPhoto>> TYPE = new TypeReference<List<FacebookPhoto>>() { };
        
        @Override
        protected FacebookPhotosList createObject(List<FacebookPhoto> list) {
            return new FacebookPhotosList(list);
        }

        @Override
        protected TypeReference<List<FacebookPhoto>> getTypeReference() {
            return TYPE;
        }
        
    }
    
}
