package com.obreren.android.api.facebook.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;

import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * A Facebook model object having a "data" list of items and a "next" paging
 * field.
 *
 * @param <E> the object type contained in the list
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class FacebookPaginatedDataModel<E extends FacebookModel> extends FacebookDataListModel<E> {

	/**
	 * Optional. It is left out of serialized JSON when null.
	 */
	private static final String PAGING = "paging";
	@Key(PAGING)
	private final Paging mPaging;

	@JsonCreator
	public FacebookPaginatedDataModel(
			@JsonProperty(DATA) List<E> data,
			@JsonProperty(PAGING) Paging paging) {
		super(data);
		mPaging = paging;
	}

	/**
	 * Gets the paging object
	 *
	 * @return the "paging" object
	 */
	@JsonInclude(value = JsonInclude.Include.NON_NULL)
	@JsonProperty(PAGING)
	public Paging getPaging() {
		return mPaging;
	}

	/**
	 * Paging object holding the URL of the next page
	 */
	@JsonIgnoreProperties(ignoreUnknown = true)
	@Immutable
	public static class Paging {

		private static final String NEXT = "next";
		@Key(NEXT)
		private final String mNext;

		@JsonCreator
		public Paging(
				@JsonProperty(NEXT) String next) {
			mNext = next;
		}

		/**
		 * Gets the "next" url from the Facebook paging data. It might be null
		 * if there aren't other available pages.
		 *
		 * @return the "next" URL or null
		 */
		@JsonProperty(NEXT)
		public String getNextUrl() {
			// Null marks the last page.
			return mNext;
		}
	}

}
