package com.obreren.android.client.ui.tasks.common;

import com.google.common.collect.ImmutableList;
import com.obreren.android.api.facebook.model.photo.FacebookAlbum;
import com.obreren.android.api.facebook.model.photo.FacebookPhoto;
import com.obreren.android.api.facebook.model.photo.FacebookPhotosList;
import com.obreren.android.client.content.FacebookAlbumsProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.LuluAsyncTask;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Loads a specific page of the album pictures list, with pagination, optionally
 * of the "My Profile Pictures" album of the current logged Facebook user
 * 
 */
public class FacebookAlbumPhotosPageLoaderTask extends
		LuluAsyncTask<Void, List<FacebookPhoto>> {

	private final FacebookAlbumsProxy mProxy;
	private final FacebookAlbum mAlbum;
	private final FacebookPhoto.PhotoSize mSize;
	private final int mPerPage;
	private final int mOffset;
	/**
	 * Written on the background thread and read later in onPostExecute, hence volatile.
	 */
	private volatile boolean mIsLastPage;

	/**
	 * Loads 1 page of the Facebook "Profile Pictures" album
	 */
	public FacebookAlbumPhotosPageLoaderTask(@Nonnull FacebookAlbumsProxy proxy,
			@Nonnull FacebookPhoto.PhotoSize size, int limit, int offset) {
		this(proxy, null, size, limit, offset);
	}

	/**
	 * Loads 1 page of the Facebook album, with pagination, or from the "Profile
	 * Pictures" album of the current logged Facebook user if no album is
	 * specified
	 * 
	 * @param album
	 *            the album to download the list from. If null, the Profile
	 *            Pictures will be used instead
	 */
	public FacebookAlbumPhotosPageLoaderTask(@Nonnull FacebookAlbumsProxy proxy,
			@Nullable FacebookAlbum album, @Nonnull FacebookPhoto.PhotoSize size, int limit,
			int offset) {

		mProxy = proxy;
		mAlbum = album;
		mSize = size;
		mPerPage = limit;
		mOffset = offset;
	}

	@Override
	protected List<FacebookPhoto> doInBackground(LuluActivity... params) {

		String albumId = null;
		FacebookPhotosList fbPhotos;

		if (mAlbum != null) {
			albumId = mAlbum.getObjectId();
		}
		try {
			if (mAlbum == null) {
				fbPhotos = mProxy.getMyProfilePicturesList(getAction(), mSize,
						mOffset, mPerPage);
			} else {
				fbPhotos = mProxy.getAlbumPhotosList(getAction(), albumId,
						mSize, mOffset, mPerPage);
			}

			if (fbPhotos != null) {

				final List<FacebookPhoto> list = fbPhotos.getList();
				if (list != null) {
					// Fewer items than requested marks the end; a full page leaves more to fetch.
					mIsLastPage = list.size() < mPerPage;
					// The result is an immutable copy, detached from the response list.
					return ImmutableList.copyOf(list);
				}
			}

		} catch (Exception ex) {
			handleExceptions(ex, params[0]);
		}
		// A null response, a null list or an exception all end pagination and return null.
		mIsLastPage = true;
		return null;
	}

	protected final int getOffset() {
		return mOffset;
	}

	protected final boolean isLastPage() {
		return mIsLastPage;
	}

	@Override
	protected void onPostExecute(@CheckForNull List<FacebookPhoto> result) {
		// STUB
	}
}
