package com.obreren.android.api.model.activityfeed;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.obreren.android.api.model.PaginatedContentList;

import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * Object that holds information about current page of a {@link List} of
 * objects for pagination.
 * 
 */

@JsonIgnoreProperties(ignoreUnknown = true)
@ThreadSafe
public class ActivityFeedListPage extends
		PaginatedContentList<ActivityFeedItem> {
	

	/**
	 * Object constructor
	 * 
	 * @param per_page
	 * @param next
	 * @param page
	 * @param previous
	 * @param total
	 * @param pages
	 * @param activityFeedList
	 */
	public ActivityFeedListPage(@JsonProperty(PER_PAGE) int per_page,
			@JsonProperty(NEXT) String next,
			@JsonProperty(PAGE) String page,
			@JsonProperty(PREVIOUS) String previous,
			@JsonProperty(TOTAL) String total,
			@JsonProperty(PAGES) String pages,
			@JsonProperty(RESULTS) List<ActivityFeedItem> activityFeedList) {
		// The page and total defaults and the defensive list copy all come from the parent. The
		// parameter names reuse the parent's key constants so Jackson maps the same JSON fields.
		super(per_page, next, page, previous, total, pages, activityFeedList);
	}

}
