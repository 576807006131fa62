/*
 * Shows the current dude's pictures in a paged, selectable grid, requesting IMAGES_PER_PAGE images
 * per page through the profile content proxy. startLoading resets pagination, cancels any running
 * picture task and requests page 1. Later pages come through loadPage, driven by the superclass
 * scroll callback whose offset is set in onViewCreated. Each task's onPostExecute replaces the
 * grid for page 1 or appends for other pages, advances the current page, and marks the last page
 * when there is no next link or loading fails.
 */
package com.obreren.android.dudes.ui.fragments.profile;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obreren.android.R;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.ImagesList;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.pictures.SelectablePictureGridFragment;
import com.obreren.android.client.ui.tasks.LuluAsyncTasksManager;
import com.obreren.android.dudes.ui.tasks.CurrentDudePicturesPageLoaderTask;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Fragment showing the pictures for the Dude profile in a grid
 * 
 */
public class DudeLuluPictureGridFragment extends SelectablePictureGridFragment {

	/**
	 * Page size sent with every request and also used to size the scroll callback offset.
	 */
	protected static final int IMAGES_PER_PAGE = 20;
	
	/**
	 * @return a brand new {@link DudeLuluPictureGridFragment} instance
	 */
	public static DudeLuluPictureGridFragment newInstance(int selectedPictureResId) {
		final DudeLuluPictureGridFragment fragment = new DudeLuluPictureGridFragment();
		final Bundle b = new Bundle();
		// Read back in onAttach, which runs before the fragment is used.
		b.putInt("selected_resource_id", selectedPictureResId);
		fragment.setArguments(b);
		return fragment;
	}

	
	////////////////////////
	// INSTANCE VARIABLES //
	////////////////////////
	
	private MyProfileProxy mMyProfileProxy;
	private int mSelectedResourceId;
	
	
	////////////////////////
	// FRAGMENT LIFECYCLE //
	////////////////////////
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		mMyProfileProxy = (MyProfileProxy) getContent(ContentManager.Content.MY_PROFILE);
		mSelectedResourceId = getArguments().getInt("selected_resource_id");
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// We want to start loading the next page
		// when the user is 1 and a half rows far from
		// the last row
		final int scrollCallbackOffset = 
				Math.round((float) IMAGES_PER_PAGE / (float) getItemsPerRow() / 2f) + 1;
		
		// Worked example: with 4 items per row, 20 / 4 / 2 = 2.5 rounds to 3, plus 1 gives an
		// offset of 4; with 5 per row, 20 / 5 / 2 = 2 gives 3.
		setScrollCallbackOffset(scrollCallbackOffset);
	}
	
	@Override
	public void onDestroy() {
		final LuluActivity activity = getLuluActivity();
		if ( activity != null ) {
			// The null check covers a fragment that has already lost its activity.
			activity.getTasksManager().cancelTask(DudeLuluPicturesTask.class, true);
		}
		super.onDestroy();
	}
	
	
	/////////////
	// METHODS //
	/////////////

	@Override
	protected int getSelectedResourceId() {
		return mSelectedResourceId;	
	}
	
	@Override
	public void startLoading() {
		resetPagination();
		final LuluAsyncTasksManager tasksManager = getLuluActivity().getTasksManager();
		// Cancel before requesting page 1 so an older request does not deliver its result into the
		// freshly reset grid.
		tasksManager.cancelTask(DudeLuluPicturesTask.class, true);
		loadPage(1);
	}
	
	@Override
	protected void loadPage(int page) {
		final LuluActivity activity = getLuluActivity();
		final LuluAsyncTasksManager tasksManager = activity.getTasksManager();
		final PaginatedGetParameters params = new PaginatedGetParameters(IMAGES_PER_PAGE, page);
		tasksManager.addAndExecute(new DudeLuluPicturesTask(params), activity);
		// Updates the superclass pagination state after the task is queued; the task's
		// onPostExecute later calls incrementCurrentPage or setLastPage.
		incrementPageLoading();
	}
	
	@Override
	protected String getEmptyText() {
		return getString(R.string.profile_photos_error_loading_dude);
	}
	
	
	///////////
	// TASKS //
	///////////
	
	private class DudeLuluPicturesTask extends CurrentDudePicturesPageLoaderTask {

		public DudeLuluPicturesTask(@Nonnull PaginatedGetParameters params) {
			super(mMyProfileProxy, params);
		}

		@Override
		protected void onPostExecute(@CheckForNull ImagesList images) {
			final int pageLoaded = getPage();
			if ( images != null ) {
				final List<Image> imagesList = images.getList();
				if (imagesList != null) {
					final ArrayList<Picture> pictures = new ArrayList<Picture>(imagesList);
					// Convert to a list of Picture before passing
					// to setPictures() or addPictures()
					if ( pageLoaded == 1 ) {
						// Page 1 replaces everything, so a restart through startLoading drops the
						// old pictures; any other page appends.
						setPictures(pictures);
					} else {
						addPictures(pictures);
					}
					incrementCurrentPage();
					// A null next link means the list has no further page, so no more pages are
					// requested.
					if ( images.getNext() == null ) {
						setLastPage();
					}
					return; // Everything went fine
				}
			}
			
			// Otherwise ...
			showToast(R.string.profile_photos_error_loading_dude);
			// The empty text is set only when the first page fails; setLastPage runs in every
			// failure case and stops further page requests.
			if ( pageLoaded == 1 ) {
				setEmptyText(getEmptyText());
			}
			setLastPage();
		}
		
	}

}
