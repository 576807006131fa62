/*
 * A page of FriendProfile entries that only fixes the element type and forwards every JSON field
 * to PaginatedContentList.
 */
package com.obreren.android.api.model.friend;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.PaginatedContentList;
import com.obreren.android.api.model.user.FriendProfile;

import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

@JsonIgnoreProperties(ignoreUnknown = true)
@ThreadSafe
public class FriendsList extends PaginatedContentList<FriendProfile> {

	public FriendsList(
			@JsonProperty("per_page") final int per_page,
			@JsonProperty("next") final String next,
			@JsonProperty("page") final String page,
			@JsonProperty("previous") final String previous,
			@JsonProperty("total") final String total,
			@JsonProperty("pages") final String pages,
			@JsonProperty("results") final List<FriendProfile> results) {
		// Arguments go in this order, with page before previous; since both are strings, a
		// mismatch with the parent constructor's order would still compile but swap the values.
		super(per_page, next, page, previous, total, pages, results);
	}

}
