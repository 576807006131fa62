/*
 * Wraps a list of FacebookCollege that Jackson reads and writes as a bare JSON array through the
 * nested serializer and deserializer named in the class annotations. The generic base classes loop
 * over the array. This class supplies only the element type and a way to build the wrapper.
 */
package com.obreren.android.api.facebook.model;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.concurrent.Immutable;

/**
 * List of {@link FacebookCollege}
 */
@JsonDeserialize(using = FacebookCollegeList.FacebookCollegeListDeserializer.class)
@JsonSerialize(using = FacebookCollegeList.FacebookCollegeListSerializer.class)
@Immutable
public class FacebookCollegeList extends FacebookListModel<FacebookCollege> {

	/**
	 * A null list becomes the base class's empty list, so getList never returns null.
	 */
	public FacebookCollegeList(@CheckForNull List<FacebookCollege> colleges) {
		super(colleges);
	}

	/**
	 * Serializer for the {@link FacebookCollegeList} object
	 */
	public static class FacebookCollegeListSerializer extends
			FacebookListModel.FacebookListModelSerializer<FacebookCollegeList, FacebookCollege> {
	}

	/**
	 * Deserializer for the {@link FacebookCollegeList} object
	 */
	public static class FacebookCollegeListDeserializer
			extends
			FacebookListModel.FacebookListModelDeserializer<FacebookCollegeList, FacebookCollege> {
		/**
		 * The anonymous TypeReference subclass keeps the List<FacebookCollege> element type at
		 * runtime so that Jackson builds college objects, not maps. A single static instance is
		 * shared.
		 */
		private final static TypeReference<List<FacebookCollege>> TYPE = new TypeReference<List<FacebookCollege>>() {
		};

		@Override
		protected FacebookCollegeList createObject(List<FacebookCollege> list) {
			// The list can be null, and the constructor turns that into an empty list.
			return new FacebookCollegeList(list);
		}

		@Override
		protected TypeReference<List<FacebookCollege>> getTypeReference() {
			return TYPE;
		}
	}

}
