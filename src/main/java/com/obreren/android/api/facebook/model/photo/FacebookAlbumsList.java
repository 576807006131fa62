/*
 * Immutable list of FacebookAlbum backed by FacebookListModel, with Jackson routed to the two
 * nested classes by the class annotations. The deserializer gives the generic base deserializer a
 * type token for the element list and a factory that wraps the parsed list in this class.
 */
package com.obreren.android.api.facebook.model.photo;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.obreren.android.api.facebook.model.FacebookListModel;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * Represents a list whose entries are {@link FacebookAlbum}.
 */
@Immutable
@JsonDeserialize(using = FacebookAlbumsList.FacebookAlbumsListDeserializer.class)
@JsonSerialize(using = FacebookAlbumsList.FacebookAlbumsListSerializer.class)
public class FacebookAlbumsList extends FacebookListModel<FacebookAlbum> {
    
    /**
     * @param albumsList    list of {@link FacebookAlbum}
     */
    public FacebookAlbumsList(List<FacebookAlbum> albumsList) {
        super(albumsList);
    }
    
    public static class FacebookAlbumsListSerializer extends FacebookListModel.FacebookListModelSerializer<FacebookAlbumsList, FacebookAlbum> { }

    public static class FacebookAlbumsListDeserializer extends FacebookListModel.FacebookListModelDeserializer<FacebookAlbumsList, FacebookAlbum> {

        /**
         * TypeReference keeps the FacebookAlbum element type that List.class alone would lose to
         * erasure. It is immutable, so one static instance is shared.
         */
        private static final TypeReference<List<FacebookAlbum>> TYPE = new TypeReference<List<FacebookAlbum>>() { };
        
        @Override
        protected FacebookAlbumsList createObject(List<FacebookAlbum> list) {
            return new FacebookAlbumsList(list);
        }

        @Override
        protected TypeReference<List<FacebookAlbum>> getTypeReference() {
            return TYPE;
        }
        
    }

}
