package com.obreren.android.client.ui.fragments.pictures;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.github.obreren.droid_utils.json.model.JsonModel;
import com.google.common.annotations.VisibleForTesting;
import com.obreren.android.R;
import com.obreren.android.api.facebook.model.photo.FacebookAlbum;
import com.obreren.android.api.facebook.model.photo.FacebookPhoto;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.FacebookAlbumsProxy;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.tasks.common.FacebookAlbumPhotosPageLoaderTask;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The {@link PictureGridFragment} which shows the list of pictures in a
 * Facebook album
 * 
 */
public class FbAlbumPictureGridFragment extends SelectablePictureGridFragment {

	protected static final String ARGS_ALBUM = "fb_album";
	protected static final String ARGS_PRESELECTED_IMAGE_POSITION = "preselected_image_position";

	@VisibleForTesting
	public static final int ROWS_PER_PAGE = 10;

	private FacebookAlbum mFacebookAlbum;
	private volatile FacebookAlbumsProxy mFbAlbumsProxy;
	/** The position of the pre-selected image, if any */
	private int mPreselectedPosition;
	/** The id of the resource of the selector */
	private int mSelectedResourceId;

	/**
	 * Creates a new instance of this fragment
	 * 
	 * @param fbAlbum the Facebook album pictures of which should be loaded. If
	 *                this is null, the perspective is switched to "My Profile
	 *                Pictures" album.
	 * @param selectedResourceId the highlighted(selected) background resource
	 * 
	 * @return the new fragment
	 */
	public static FbAlbumPictureGridFragment newInstance(
			@Nullable FacebookAlbum fbAlbum, int selectedResourceId) {
		final FbAlbumPictureGridFragment fragment = new FbAlbumPictureGridFragment();
		final Bundle args = new Bundle();
		if (fbAlbum != null) {
			// The album travels as its string form and onAttach parses it back with JsonModel, so
			// toString must produce parseable text. With no album the key is left out.
			args.putString(ARGS_ALBUM, fbAlbum.toString());
		}
		args.putInt("selected_resource_id", selectedResourceId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Gets the album object from the string parameter
		final String albumString = getArguments().getString(ARGS_ALBUM);
		// A null album makes the page tasks load the profile pictures instead.
		mFacebookAlbum = JsonModel.parseFromString(albumString,
				FacebookAlbum.class);

		// Read before any page task is built, because each task passes this proxy to its
		// superclass.
		mFbAlbumsProxy = (FacebookAlbumsProxy) getContent(ContentManager.Content.FACEBOOK_ALBUMS);
		mSelectedResourceId = getArguments().getInt("selected_resource_id");
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Rounds to 5.
		final int scrollCallbackOffset = Math.round(5.0F);
		setScrollCallbackOffset(scrollCallbackOffset);

		// The position is read only on first creation. newInstance never stores this key, so it
		// reads as 0 unless set elsewhere, and onPostExecute treats 0 as no preselection.
		if (savedInstanceState == null) {
			mPreselectedPosition = getArguments().getInt(
					ARGS_PRESELECTED_IMAGE_POSITION);
		}
	}

	@Override
	public void onDestroy() {
		/*
		 * Cancels all the running tasks
		 */
		final LuluActivity luluActivity = getLuluActivity();
		// The activity may already be detached here, so cancelling is skipped rather than
		// dereferencing null.
		if (luluActivity != null) {
			luluActivity.getTasksManager().cancelTask(
					FbAlbumPaginatedPhotosTask.class, true);
		}
		super.onDestroy();
	}

	@Override
	protected int getSelectedResourceId() {
		return mSelectedResourceId;
	}

	@Override
	public void startLoading() {

		// Pagination is reset and old page tasks are cancelled before page 1 is requested. This
		// keeps late results from an earlier load from being appended to the new grid.
		resetPagination();

		/*
		 * Cancels all the currently running tasks
		 */
		final LuluActivity activity = getLuluActivity();
		// Unlike onDestroy, there is no null check here, so this must only run while attached.
		activity.getTasksManager().cancelTask(FbAlbumPaginatedPhotosTask.class,
				true);

		// Executes the tasks. It will start from offset 0 since it is the first
		// call
		loadPage(1);
	}

	/**
	 * The paged request
	 */
	@Override
	protected void loadPage(int numPage) {

		final LuluActivity activity = getLuluActivity();

		// Page size in pictures: 10 rows times the items per row. For example, 3 per row gives a
		// limit of 30, and page 3 starts at offset 60.
		final int limit = ROWS_PER_PAGE * getItemsPerRow();
		final int offset = limit * (numPage - 1);
		final FacebookPhoto.PhotoSize size = ImageSizesUtils
				.getFbPhotoSize(getImageWidth());
		final FbAlbumPaginatedPhotosTask paginatedPhotosTask = new FbAlbumPaginatedPhotosTask(
				mFacebookAlbum, size, limit, offset);
		activity.getTasksManager()
				.addAndExecute(paginatedPhotosTask, activity);
		// Increment page counter
		incrementPageLoading();
	}

	@Override
	protected String getEmptyText() {
		return getString(R.string.photos_error_no_facebook);
	}

	/**
	 * Downloads the photos of a certain Facebook album or the "Profile Pictures
	 * album" if no album is specified
	 * 
	 */
	private class FbAlbumPaginatedPhotosTask extends
			FacebookAlbumPhotosPageLoaderTask {

		/**
		 * @param album the album to download the list from. If null, the Profile
		 *                Pictures will be used instead
		 */
		public FbAlbumPaginatedPhotosTask(@Nullable FacebookAlbum album,
				@Nonnull FacebookPhoto.PhotoSize size, int limit, int offset) {
			super(mFbAlbumsProxy, album, size, limit, offset);
		}

		@Override
		protected void onPostExecute(@CheckForNull List<FacebookPhoto> result) {
			if (result != null) {

				final List<Picture> list = new ArrayList<Picture>(result);

				// Offset 0 means the first page, which replaces the grid; later pages append to
				// it.
				if (getOffset() == 0) {
					// Reset pictures previously loaded and show new ones
					setPictures(list);
				} else {
					// Add to the previous pictures list
					addPictures(list);
				}

				// isLastPage was set in the background when fewer than limit items came back.
				incrementCurrentPage();
				if (isLastPage()) {
					setLastPage();
				}

				// Re-applied after every loaded page; positions of 0 or less are never
				// highlighted.
				if (mPreselectedPosition > 0) {
					/*
					 * It's time to highlight the preselected position image if
					 * any
					 */
					setSelectedPosition(mPreselectedPosition);
				}

			} else {
				// Generic network error
				showToast(R.string.connection_error_dialog_subtitle);
				// The empty text appears only when the first page fails; a failed later page keeps
				// the pictures already shown.
				if (getOffset() == 0) {
					setEmptyText(getEmptyText());
				}
				// Any failure stops further page loads.
				setLastPage();
			}
		}
	}
}
