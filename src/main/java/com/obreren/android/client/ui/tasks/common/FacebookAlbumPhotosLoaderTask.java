package com.obreren.android.client.ui.tasks.common;

import com.obreren.android.api.facebook.model.photo.FacebookAlbum;
import com.obreren.android.api.facebook.model.photo.FacebookPhoto;
import com.obreren.android.api.facebook.model.photo.FacebookPhotosList;
import com.obreren.android.client.content.FacebookAlbumsProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Loads the whole list of Facebook album photos, with pagination, optionally
 * all the profile pictures of the current logged Facebook user
 */
public class FacebookAlbumPhotosLoaderTask extends
		LuluAsyncTask<List<FacebookPhoto>, List<FacebookPhoto>> {

	private final FacebookAlbumsProxy mProxy;
	private final FacebookAlbum mAlbum;
	private final FacebookPhoto.PhotoSize mSize;
	private final int mPerPage;

	/**
	 * Loads all the Facebook "profile" pictures
	 */
	public FacebookAlbumPhotosLoaderTask(@Nonnull FacebookAlbumsProxy proxy,
			@Nonnull FacebookPhoto.PhotoSize size, int perPage) {
		this(proxy, null, size, perPage);
	}

	/**
	 * Loads all the Facebook album photos, with pagination, or all the profile
	 * pictures of the current logged Facebook user if no album is specified
	 * 
	 * @param album
	 *            the album to download the list from. If null, the profile
	 *            pictures will be used instead
	 */
	public FacebookAlbumPhotosLoaderTask(@Nonnull FacebookAlbumsProxy proxy,
			@Nullable FacebookAlbum album, @Nonnull FacebookPhoto.PhotoSize size, int perPage) {

		mProxy = proxy;
		mAlbum = album;
		mSize = size;
		mPerPage = perPage;
	}

	@Override
	protected List<FacebookPhoto> doInBackground(LuluActivity... params) {

		String albumId = null;

		FacebookPhotosList fbPhotos;
		if (mAlbum != null) {
			albumId = mAlbum.getObjectId();
		}

		boolean isLastPage = false;
		final List<FacebookPhoto> facebookPhotosList = new ArrayList<FacebookPhoto>(
				mPerPage);
		int pageNumber = 1;
		// Pages are requested until one returns fewer than mPerPage items or no list. For example,
		// with mPerPage 25, pages of 25, 25 and 7 use offsets 0, 25 and 50, then stop.
		do {

			try {
				// Cancelling discards every photo collected so far and returns null.
				if (isCancelled()) {
					return null;
				}
				final int offset = mPerPage * (pageNumber - 1);
				if (mAlbum == null) {
					fbPhotos = mProxy.getMyProfilePicturesList(getAction(),
							mSize, offset, mPerPage);
				} else {
					fbPhotos = mProxy.getAlbumPhotosList(getAction(), albumId,
							mSize, offset, mPerPage);
				}

				// A null response also discards earlier pages, unlike an exception.
				if (fbPhotos == null) {
					/*
					 * An error occurred with the request (null response object)
					 */
					return null;
				}

				final List<FacebookPhoto> list = fbPhotos.getList();
				if (list != null) {

					facebookPhotosList.addAll(list);
					publishProgress(list);

					// A full page means more may follow, so exactly mPerPage items always costs
					// one extra request, which may come back empty.
					if (list.size() < mPerPage) {
						isLastPage = true;
					} else {
						pageNumber++;
					}

				} else {
					isLastPage = true;
				}

			} catch (Exception ex) {
				// params must hold at least one activity. The photos collected before the
				// exception are still returned.
				handleExceptions(ex, params[0]);
				// Returns the photos loaded so far
				break;
			}
		} while (!isLastPage);

		return facebookPhotosList;
	}

	@Override
	protected void onProgressUpdate(@Nonnull List<FacebookPhoto>... values) {
		/*
		 * Do nothing here. Sub-classes could show intermediate
		 * partially-downloaded pictures results
		 */
	}

	@Override
	protected void onPostExecute(@CheckForNull List<FacebookPhoto> result) {
		// STUB
	}
}
