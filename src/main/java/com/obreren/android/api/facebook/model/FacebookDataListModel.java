package com.obreren.android.api.facebook.model;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Key;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.concurrent.Immutable;

/**
 * A Facebook model object having a "data" list of items
 *
 * @param <E> the object type contained in the list
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Immutable
public class FacebookDataListModel<E extends FacebookModel> extends FacebookModel {

	protected static final String DATA = "data";
	@Key(DATA)
	private final List<E> mData;

	@JsonCreator
	public FacebookDataListModel(
			@JsonProperty(DATA) List<E> data) {
		// Copied, so later changes to the caller's list do not show up here. Null data becomes an
		// empty list.
		mData = data != null
				? ImmutableList.copyOf(data)
				: new ArrayList<E>();
	}

	/**
	 * Gets the list of data in {@link #DATA}
	 *
	 * @return the "data" list, or a non-null empty list if no data is available
	 */
	@JsonProperty(DATA)
	public List<E> getData() {
		return mData;
	}

}
