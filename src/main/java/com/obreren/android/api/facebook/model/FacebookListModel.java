package com.obreren.android.api.facebook.model;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;

/**
 * A wrappable class for json lists objects from Facebook APIs
 * 
 * @param <F>
 *            the object type contained in the list
 */
@Immutable
public class FacebookListModel<F extends FacebookModel> extends FacebookModel {
	
	/**
	 * Never null. It holds an immutable copy or EMPTY_LIST.
	 */
	private final ImmutableList<F> mListModel;

	public FacebookListModel(@CheckForNull List<F> listModel) {
		// Copying keeps later changes to the caller's list out of this model.
		mListModel = listModel != null 
				? ImmutableList.copyOf(listModel)
				: EMPTY_LIST;
	}
	
	/**
	 * Returns the wrapped list of models. It cannot be null but can be empty.
	 *
	 * @return the list of models wrapped by this list, or an empty list if there aren't any.
	 */
	@Nonnull
	public List<F> getList() {
		return mListModel;
	}
	
	/**
	 * Superclass for the JSON LIST serializer.
	 *
	 * @param <L> the FacebookListModel to serialize
	 * @param <M> a list item type
	 */
	public static abstract class FacebookListModelSerializer<L extends FacebookListModel<M>, M extends FacebookModel>
			extends JsonSerializer<L> {
		@Override
		public void serialize(L value, JsonGenerator jgen, SerializerProvider provider) throws IOException,
					JsonProcessingException {
			// The model is written as a bare JSON array of items, with no wrapping object.
			final List<M> listModel = value.getList();
			if (listModel != null) {
				jgen.writeStartArray();
				for (M model : listModel) {
					jgen.writeObject(model);
				}
				jgen.writeEndArray();
			} else {
				jgen.writeStartArray();
				jgen.writeEndArray();
			}
		}
	}

	/**
	 * Superclass for the JSON LIST deserializer.
	 *
	 * @param <L> the FacebookListModel to deserialize
	 * @param <M> a list item type
	 */
	public static abstract class FacebookListModelDeserializer<L extends FacebookListModel<M>, M extends FacebookModel>
				extends JsonDeserializer<L> {
		@Override
		public L deserialize(JsonParser parser, DeserializationContext context)
				throws IOException, JsonProcessingException {
			L model = null;
			try {
				// Malformed JSON gives a null model instead of an exception. Other IOExceptions
				// still propagate.
				final List<M> list = parser.readValueAs(getTypeReference());
				model = createObject(list);
			} catch (JsonProcessingException e) {
				// can't understand the json, return null 
			}
			return model;
		}
		
		/**
		 * Sub-classes should implement this method to return the appropriate L
		 * object. The method is null-safe but sub-classes should avoid creating 
		 * FacebookListModel objects with a null list-model parameter.
		 *
		 * @param list the list-model to wrap. It might be null
		 * @return the deserialized L object
		 */
		protected abstract L createObject(@Nullable List<M> list);
		
		/**
		 * @return the TypeReference used to deserialize the list-model objects.
		 */
		protected abstract TypeReference<List<M>> getTypeReference();
	}
	
}
