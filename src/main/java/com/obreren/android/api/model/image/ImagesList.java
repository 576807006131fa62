package com.obreren.android.api.model.image;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.PaginatedContentList;

import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Unknown top-level keys are ignored here, while unknown keys inside each image are kept as its
 * custom sizes.
 */
@JsonIgnoreProperties(ignoreUnknown=true)
@ThreadSafe
public class ImagesList extends PaginatedContentList<Image> {

	/**
	 * @param per_page number of target items per page
	 * @param next next page URL.
	 * @param page a valid representation of the current page number in the list.
	 * 		It can be as copy of the absolute URL being used to fetch the List.
	 * @param previous previous page URL.
	 * @param total number of items top be returned. it can be null.
	 * @param pages same as page. returned as is in the API response
	 * @param results with the parameterized type of the actual items in the list.
	 */
	public ImagesList(@JsonProperty("per_page") final int per_page,
					@JsonProperty("next") final String next,
					@JsonProperty("page") final String page,
					@JsonProperty("previous") final String previous,
					@JsonProperty("total") final String total,
					@JsonProperty("pages") final String pages,
					@JsonProperty("results") final List<Image> results) {
		// total may be null, as the parameter notes state.
		super(per_page, next, page, previous, total, pages, results);
	}

}
