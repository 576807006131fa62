/*
 * Serves Facebook albums from a disk-backed cache, and through a private nested proxy it also
 * serves the photo lists of an album or of the user's profile pictures. Album list calls build a
 * request from the shared request factory and go straight to the inherited getModelList, so their
 * failures reach the caller. Photo calls are forwarded to the nested proxy, whose
 * execModelListRequest logs non-authorization failures and returns null. The two proxies keep
 * separate caches in separate disk folders but share one six-hour expiry, and each cache-clearing
 * override clears the album side first and the photo side second.
 */
package com.obreren.android.client.content;

import android.content.Context;

import com.facebook.FacebookAuthorizationException;
import com.github.obreren.droid_utils.cache.DiskCache;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.api.facebook.model.photo.FacebookAlbum;
import com.obreren.android.api.facebook.model.photo.FacebookAlbumsList;
import com.obreren.android.api.facebook.model.photo.FacebookPhoto;
import com.obreren.android.api.facebook.model.photo.FacebookPhotosList;
import com.obreren.android.api.facebook.rest.FacebookAlbumPhotosListRequest;
import com.obreren.android.api.facebook.rest.FacebookProfilePicturesListRequest;
import com.obreren.android.api.facebook.rest.MyFacebookAlbumsListRequest;

import java.util.concurrent.TimeUnit;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * {@link ContentProxy} to interact with {@link FacebookAlbum}s
 */
public class FacebookAlbumsProxy
				extends
				AbstractFbDiskModelListContentProxy<FacebookAlbum, FacebookAlbumsList> {

	/**
	 * Page size used by the paged getMyAlbumsList to turn a 1-based page number into an offset and
	 * a result count.
	 */
	public static final int ALBUMS_PER_PAGE = 20;

	private static final String TAG = FacebookAlbumsProxy.class.getSimpleName();

	private static final int LISTS_IN_CACHE = 10;
	private static final int ALBUMS_IN_CACHE = 200;

	private static final int PHOTO_LISTS_IN_CACHE = 20;
	private static final int PHOTOS_IN_CACHE = 100;

	/**
	 * Six hours, 21,600,000 ms. The nested photos proxy reads it directly as well, since it is a
	 * static nested class.
	 */
	private static final long EXPIRATION = TimeUnit.HOURS.toMillis(6);

	/**
	 * Created in the constructor and reached only through this proxy's methods. It has its own
	 * limits of 100 photos and 20 lists and its own disk folder.
	 */
	private final FacebookPhotosProxy mFbPhotosProxy;

	public FacebookAlbumsProxy(@Nonnull Context context) {
		super(
						context,
						FacebookAlbum.class,
						ALBUMS_IN_CACHE,
						FacebookAlbumsList.class,
						LISTS_IN_CACHE,
						"fb/albms",
						EXPIRATION);
		mFbPhotosProxy = new FacebookPhotosProxy(
						context,
						PHOTOS_IN_CACHE,
						PHOTO_LISTS_IN_CACHE,
						"fb/phts");
	}

	/**
	 * Albums are cached under their object id, so two albums reporting the same id share one cache
	 * entry.
	 */
	@Override
	protected String generateModelKey(@Nonnull FacebookAlbum model) {
		return model.getObjectId();
	}

	@CheckForNull
	public FacebookAlbumsList getMyAlbumsList(
					@Nullable final ContentProxy.ActionType action,
					@Nonnull final MyFacebookAlbumsListRequest.AlbumsQueryType albums)
					throws FacebookAuthorizationException, Exception {

		// Unlike the photo methods, this goes to getModelList directly rather than through
		// execModelListRequest, so any request failure propagates as declared.
		MyFacebookAlbumsListRequest request = new MyFacebookAlbumsListRequest(
						mRequestFactory.buildRequest(),
						albums);
		return getModelList(action, request);
	}

	/**
	 * @param page the 1-based page of albums to retrieve
	 */
	@CheckForNull
	public FacebookAlbumsList getMyAlbumsList(
					@Nullable final ContentProxy.ActionType action,
					@Nonnull final MyFacebookAlbumsListRequest.AlbumsQueryType albums,
					int page)
					throws FacebookAuthorizationException, Exception {

		// The offset is (page - 1) * 20: page 1 starts at 0 and page 3 at 40, each asking for 20
		// albums. The page must be at least 1, or the offset turns negative.
		MyFacebookAlbumsListRequest request = new MyFacebookAlbumsListRequest(
						mRequestFactory.buildRequest(),
						albums,
						(page - 1) * ALBUMS_PER_PAGE,
						ALBUMS_PER_PAGE);
		return getModelList(action, request);
	}

	@CheckForNull
	public FacebookPhotosList getAlbumPhotosList(
					@Nullable final ContentProxy.ActionType action,
					@Nonnull final String albumId,
					@Nonnull final FacebookPhoto.PhotoSize size)
					throws FacebookAuthorizationException {
		// Plain delegation to the nested proxy, so a failure other than authorization comes back
		// as null here.
		return mFbPhotosProxy.getAlbumPhotosList(action, albumId, size);
	}

	@CheckForNull
	public FacebookPhotosList getAlbumPhotosList(
					@Nullable final ContentProxy.ActionType action,
					@Nonnull final String albumId,
					@Nonnull final FacebookPhoto.PhotoSize size,
					int offset, int results)
					throws FacebookAuthorizationException {
		return mFbPhotosProxy.getAlbumPhotosList(
						action,
						albumId,
						size,
						offset,
						results);
	}

	@CheckForNull
	public FacebookPhotosList getMyProfilePicturesList(
					@Nullable final ContentProxy.ActionType action,
					@Nonnull final FacebookPhoto.PhotoSize size)
					throws FacebookAuthorizationException {
		return mFbPhotosProxy.getMyProfilePicturesList(action, size);
	}

	@CheckForNull
	public FacebookPhotosList getMyProfilePicturesList(
					@Nullable final ContentProxy.ActionType action,
					@Nonnull final FacebookPhoto.PhotoSize size,
					int offset, int results)
					throws FacebookAuthorizationException {
		return mFbPhotosProxy.getMyProfilePicturesList(
						action,
						size,
						offset,
						results);
	}

	/**
	 * Each cache override calls super first and then applies the same operation to the photos
	 * proxy, so clearing this proxy also clears the photo lists and photos.
	 */
	@Override
	public void clearListCache() {
		super.clearListCache();
		mFbPhotosProxy.clearListCache();
	}

	@Override
	public void clearMemoryCache() {
		super.clearMemoryCache();
		mFbPhotosProxy.clearMemoryCache();
	}

	@Override
	public void scheduleClearDiskCache() {
		super.scheduleClearDiskCache();
		mFbPhotosProxy.scheduleClearDiskCache();
	}

	@Override
	public void clearDiskCache(@Nonnull DiskCache.DiskCacheClearMode mode) {
		super.clearDiskCache(mode);
		mFbPhotosProxy.clearDiskCache(mode);
	}

	/**
	 * {@link ContentProxy} to interact with {@link FacebookPhoto}s
	 */
	private static class FacebookPhotosProxy
					extends
					AbstractFbDiskModelListContentProxy<FacebookPhoto, FacebookPhotosList> {

		public FacebookPhotosProxy(
						@Nonnull Context context,
						int objectsInCache, int listsInCache,
						@Nonnull String diskFolder) {
			// Uses the enclosing class's six-hour expiry, so photo and album entries age out on
			// the same schedule.
			super(
							context,
							FacebookPhoto.class,
							objectsInCache,
							FacebookPhotosList.class,
							listsInCache,
							diskFolder,
							EXPIRATION);
		}

		@CheckForNull
		public FacebookPhotosList getAlbumPhotosList(
						@Nullable final ContentProxy.ActionType action,
						@Nonnull final String albumId,
						@Nonnull final FacebookPhoto.PhotoSize size)
						throws FacebookAuthorizationException {

			// Variant without offset and results; it leaves paging to the request type.
			FacebookAlbumPhotosListRequest request =
							new FacebookAlbumPhotosListRequest(
											mRequestFactory.buildRequest(),
											albumId, size);
			return execModelListRequest(action, request);
		}

		@CheckForNull
		public FacebookPhotosList getAlbumPhotosList(
						@Nullable final ContentProxy.ActionType action,
						@Nonnull final String albumId,
						@Nonnull final FacebookPhoto.PhotoSize size,
						int offset, int results)
						throws FacebookAuthorizationException {

			// Offset and results go to the request unchanged, with no page arithmetic, unlike the
			// paged album list above.
			FacebookAlbumPhotosListRequest request =
							new FacebookAlbumPhotosListRequest(
											mRequestFactory.buildRequest(),
											albumId, size, offset, results);
			return execModelListRequest(action, request);
		}

		@CheckForNull
		public FacebookPhotosList getMyProfilePicturesList(
						@Nullable final ContentProxy.ActionType action,
						@Nonnull final FacebookPhoto.PhotoSize size)
						throws FacebookAuthorizationException {

			FacebookProfilePicturesListRequest request =
							new FacebookProfilePicturesListRequest(
											mRequestFactory.buildRequest(),
											size);
			return execModelListRequest(action, request);
		}

		@CheckForNull
		public FacebookPhotosList getMyProfilePicturesList(
						@Nullable final ContentProxy.ActionType action,
						@Nonnull final FacebookPhoto.PhotoSize size,
						int offset, int results)
						throws FacebookAuthorizationException {

			FacebookProfilePicturesListRequest request =
							new FacebookProfilePicturesListRequest(
											mRequestFactory.buildRequest(),
											size,
											offset,
											results);
			return execModelListRequest(action, request);
		}

		@Override
		protected String generateModelKey(FacebookPhoto model) {
			// Photos are keyed by their photo id, the same role the object id plays for albums.
			return model.getPhotoId();
		}
	}
}
