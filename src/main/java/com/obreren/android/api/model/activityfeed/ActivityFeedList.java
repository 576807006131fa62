/*
 * Wraps a list of activity feed items that travels in JSON as a bare array rather than an object.
 * Because of that, the class annotations wire in custom Jackson converters instead of field
 * mapping. The deserializer reads the array into ActivityFeedItem objects and hands them to the
 * constructor, which stores an ImmutableList copy. The serializer then walks that list and writes
 * it back out as an array.
 */
package com.obreren.android.api.model.activityfeed;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.collect.ImmutableList;
import com.obreren.android.api.model.LuluModel;

import java.io.IOException;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Object that holds a {@link List} of activity feed items, serialized as a
 * plain JSON array.
 * 
 */

@JsonDeserialize(using = ActivityFeedList.ActivityFeedListDeserializer.class)
@JsonSerialize(using = ActivityFeedList.ActivityFeedListSerializer.class)
@ThreadSafe
public class ActivityFeedList extends LuluModel {

	/**
	 * Set once in the constructor and never reassigned, so getList can hand it out directly.
	 */
	private final ImmutableList<ActivityFeedItem> mActivityFeedList;

	/**
	 * Object constructor
	 * 
	 * @param activityFeedList
	 */
	public ActivityFeedList(@CheckForNull List<ActivityFeedItem> activityFeedList) {
		// ImmutableList.copyOf takes a snapshot, so later changes to the caller's list are not
		// seen, and it throws NullPointerException if the list holds a null item. A null list
		// falls back to EMPTY_LIST.
		mActivityFeedList = (activityFeedList != null) ? ImmutableList
				.copyOf(activityFeedList) : EMPTY_LIST;
	}

	/**
	 * Returns the activity feed items list.
	 * 
	 * @return The activity feed items list.
	 */
	@Nonnull
	public ImmutableList<ActivityFeedItem> getList() {
		return mActivityFeedList;
	}

	public static class ActivityFeedListSerializer extends
			JsonSerializer<ActivityFeedList> {

		@Override
		public void serialize(
				ActivityFeedList activityFeedList,
				JsonGenerator jgen, SerializerProvider provider)
				throws IOException, JsonProcessingException {
			final List<ActivityFeedItem> questionsList = activityFeedList
					.getList();
			// Both branches write an array, so a null list still produces [] rather than a JSON
			// null.
			if (questionsList != null) {
				jgen.writeStartArray();
				for (final ActivityFeedItem activityFeedItem : questionsList) {
					// Each item goes through Jackson's normal handling for ActivityFeedItem, so
					// its annotated getters decide the keys.
					jgen.writeObject(activityFeedItem);
				}
				jgen.writeEndArray();
			} else {
				jgen.writeStartArray();
				jgen.writeEndArray();
			}
		}
	}

	public static class ActivityFeedListDeserializer extends
			JsonDeserializer<ActivityFeedList> {

		@Override
		public ActivityFeedList deserialize(JsonParser jsonparser,
				DeserializationContext deserializationcontext)
				throws IOException, JsonProcessingException {
			ActivityFeedList activityFeedList = null;
			try {
				// The anonymous TypeReference keeps the element type, so each array entry is built
				// through ActivityFeedItem's @JsonCreator rather than as a generic map.
				final List<ActivityFeedItem> questionsList = jsonparser
						.readValueAs(new TypeReference<List<ActivityFeedItem>>() {
						});
				// Only JsonProcessingException is caught. Input that cannot be read as a list of
				// items yields null instead of an error, while other I/O failures still propagate.
				activityFeedList = new ActivityFeedList(questionsList);
			} catch (JsonProcessingException e) {
				// Deserialize the object as a list failed
				activityFeedList = null;
			}
			return activityFeedList;
		}
	}

}
