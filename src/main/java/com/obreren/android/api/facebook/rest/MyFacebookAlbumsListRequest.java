package com.obreren.android.api.facebook.rest;

import com.facebook.Request;
import com.obreren.android.api.facebook.model.photo.FacebookAlbumsList;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Queries user's facebook album list that can be used by the current user.
 * 
 */
@ThreadSafe
public class MyFacebookAlbumsListRequest extends
		FacebookFQLRequest<FacebookAlbumsList> {

	/**
	 * Simple class name, computed once and returned by getTag for every instance.
	 */
	private static final String TAG = MyFacebookAlbumsListRequest.class
			.getSimpleName();

	public enum AlbumsQueryType {
		ALL, NO_PROFILE, ONLY_PROFILE;
	}

	/**
	 * Builds the query used by this API call
	 * 
	 * @param albumsQueryType
	 *            the kind of albums to query
	 * @return the FQL query
	 */
	public static String buildQuery(@Nonnull final AlbumsQueryType albumsQueryType) {
		// A null type throws NullPointerException at the switch, because switching on an enum
		// reads its ordinal.
		String query;
		switch (albumsQueryType) {
		case NO_PROFILE:
			query = FacebookGraphAPIConstants.FQL_MY_ALBUMS_LIST_NO_PROFILE;
			break;
		case ONLY_PROFILE:
			query = FacebookGraphAPIConstants.FQL_MY_PROFILE_PICS_ALBUM;
			break;
		case ALL:
		// ALL falls through to the full query, and so does any constant added later without its
		// own case.
		default:
			// Lists only albums owned by the current user that hold at least one photo, with the
			// most recently changed first.
			query = "SELECT object_id, name, type, cover_object_id FROM album WHERE owner = me() AND photo_count > 0 ORDER BY modified_major DESC";
			break;
		}
		return query;
	}
	
	/**
	 * Builds the query used by this API call, with a limit clause appended
	 * @param contentType the kind of albums to query
	 * @param offset the offset of the first result
	 * @param limit the number of results per page
	 * @return the paginated FQL query
	 */
	public static String buildPaginatedQuery(
			@Nonnull final AlbumsQueryType contentType, final int offset, final int limit) {
		// Paging is layered on the same base query, so every page keeps that query's filter and
		// ordering.
		String query = MyFacebookAlbumsListRequest.buildQuery(contentType);
		query = FacebookGraphAPIConstants.appendLimitClause(query, offset, limit);
		return query;
	}

	/**
	 * Utility constructor for an FQL request. Queries user's facebook albums
	 * that can be used by the current user.
	 * 
	 * @param fbRequest
	 *            A Facebook request that needs to be buildWith with the new
	 *            query.
	 * @param albumsQueryType
	 *            see: {@link #buildQuery} for result ordering
	 */
	public MyFacebookAlbumsListRequest(@Nonnull final Request fbRequest,
			@Nonnull final AlbumsQueryType albumsQueryType) {
		// buildQuery is static because the query has to exist before super() runs, so no instance
		// state can feed it.
		super(fbRequest, buildQuery(albumsQueryType), FacebookAlbumsList.class);
	}

	/**
	 * Utility constructor for a paginated FQL request. Queries user's facebook
	 * albums that can be used by the current user.
	 * 
	 * @param fbRequest
	 *            A Facebook request that needs to be buildWith with the new
	 *            query.
	 * @param contentType
	 *            see: {@link #buildQuery} for result ordering
	 * @param offset
	 *            the offset of the first result
	 * @param limit
	 *            the number of results per page
	 */
	public MyFacebookAlbumsListRequest(@Nonnull final Request fbRequest,
			@Nonnull final AlbumsQueryType contentType, final int offset,
			final int limit) {
		super(fbRequest, buildPaginatedQuery(contentType, offset, limit),
				FacebookAlbumsList.class);
	}

	@Override
	protected String getTag() {
		return TAG;
	}

}
