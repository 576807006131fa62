package com.obreren.android.dudes.ui.fragments.profile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.obreren.android.R;
import com.obreren.android.api.model.image.ImagesList;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.bitmap.UserBitmapProxy;
import com.obreren.android.client.content.users.MyProfileProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.pictures.PicturePickerAdapter;
import com.obreren.android.client.ui.fragments.pictures.AbstractPicturePickerFragment;
import com.obreren.android.client.ui.pictures.PictureAlbumType;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements;
import com.obreren.android.dudes.ui.activities.profile.DudeProfilePicturesGridActivity;
import com.obreren.android.dudes.ui.adapters.profile.DudePicturePickerAdapterBuilder;
import com.obreren.android.dudes.ui.tasks.CurrentDudePicturesPageLoaderTask;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.concurrent.GuardedBy;

/**
 * Picture Picker fragment for Dudes
 * 
 */
public class DudePicturePickerFragment extends AbstractPicturePickerFragment
		implements PicturePickerAdapter.OnPicturePickerActionListener {

	
	/////////////////////
	// LIFECYCLE STUFF //
	/////////////////////
	
	@GuardedBy("this")
	private volatile DudePicturePickerAdapterBuilder mRowsBuilder;
	@GuardedBy("this")
	private volatile MyProfileProxy mMyProfileProxy;
	@GuardedBy("this")
	private volatile UserBitmapProxy mBitmapProxy;
	@GuardedBy("this")
	private volatile boolean mIsInChangeProfileMode;
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// Built here because it needs the activity, which exists only once the fragment is
		// attached.
		mRowsBuilder = new DudePicturePickerAdapterBuilder(getActivity());
		mMyProfileProxy = (MyProfileProxy) getContent(ContentManager.Content.MY_PROFILE);
		mBitmapProxy = (UserBitmapProxy) getContent(ContentManager.Content.USER_PICTURES);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The list view is available only after the views are created, so the selector is set here
		// rather than in onAttach.
		super.onActivityCreated(savedInstanceState);
		
		// fix selector background
		getListView().setSelector(R.drawable.selectable_background_grey);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
		// Must equal the request code passed in startPicturesGridActivity.
		case 262:
			// Change the activity's result
			// if the pictures grid activity
			// returns the OK status
			if (resultCode == Activity.RESULT_OK) {
				// On OK, the grid's result Intent becomes this activity's result unchanged and the
				// picker closes. Any other result code leaves the picker open.
				final FragmentActivity activity = getActivity();
				activity.setResult(resultCode, data);
				activity.finish();
			}
			break;
		default:
			break;
		}
	}
	
	
	////////////////////
	// GETTERS STUFF //
	//////////////////
	
	@Override
	public int getSelectableResourceId() {
		return R.layout.adapter_selectable_picture_blue;
	}
	
	@Override
	public int getSeeAllBackgroundResourceId() {
		return R.drawable.blue_button_background;
	}
	
	
	///////////////////
	// SETTERS STUFF //
	///////////////////
	
	/**
	 * Tells that if this fragment should be used in order to change/update 
	 * the user picture(s) as Dude
	 * @param isChangeProfileMode
	 */
	public void setIsInChangeProfileMode(boolean isChangeProfileMode) {
		// Read only when the grid activity is started, so it must be set before an album row is
		// clicked.
		mIsInChangeProfileMode = isChangeProfileMode;
	}
	
	
	////////////////////////////////////
	// PICTURE PICKER CALLBACK STUFF //
	//////////////////////////////////
	
	@Override
	public void onAlbumPreviewRowClick(@Nonnull PicturePickerUIElements.AlbumPreviewRow row) {
		final PictureAlbumType albumType = row.albumType;
		switch (albumType) {
		// Only LULU_PROFILE_PICS rows open the grid. Every other album type is ignored.
		case LULU_PROFILE_PICS:
			startPicturesGridActivity(albumType);
			break;
		default:
			break;
		}
	}
	
	
	/////////////
	// METHODS //
	/////////////
	
	@Override
	public void loadData() {
		final LuluActivity activity = getLuluActivity();
		// The first page of 20 pictures, as the horizontal pictures list asks for
		activity.getTasksManager().addAndExecute(
				new PicturePickerLoaderTask(new PaginatedGetParameters(20, 1)), activity);
	}
	
	/**
	 * Starts the {@link DudeProfilePicturesGridActivity} for a result
	 */
	private void startPicturesGridActivity(@Nonnull PictureAlbumType albumType) {
		final Intent intent = new Intent(getActivity(), DudeProfilePicturesGridActivity.class);
		
		// The current change-profile flag travels to the grid activity as an extra.
		intent.putExtra("com.obreren.android.dudes.ui.activities.profile.pictures.change_profile", 
				mIsInChangeProfileMode);
		
		// The result comes back in onActivityResult under this same code.
		startActivityForResult(intent, 262);
	}
	
	
	/**
	 * Loads the dude's pictures, then shows them as the picker rows.
	 */
	private class PicturePickerLoaderTask extends CurrentDudePicturesPageLoaderTask {

		public PicturePickerLoaderTask(@Nonnull final PaginatedGetParameters listParams) {
			super(mMyProfileProxy, listParams);
		}

		@Override
		protected void onPostExecute(@CheckForNull final ImagesList images) {
			try {
				final ImmutableList<PicturePickerUIElements.PicturePickerRow> rows =
						mRowsBuilder.build(images);
				setData(rows, prefetchCacheUrlKeys(mBitmapProxy, rows, getAlbumSpecs()));
			} catch (Exception e) {
				LogUtils.logException(e);
			}
		}
	}
	
	
	/////////////////////////
	// STATIC UTIL METHODS //
	/////////////////////////
	
	/**
	 * Pre-fetches all the images for the preview lists contained in the
	 * input rows.
	 * @param proxy the {@link UserBitmapProxy} used to pre-fetch the images
	 * @param rows the list of rows to pre-fetch the preview images for
	 * @param specs the specs for resizing the images
	 * 
	 * @return a map associating each image URL to the
	 * 		associated {@link CacheUrlKey}
	 */
	@Nonnull
	private static ImmutableMap<String, CacheUrlKey> prefetchCacheUrlKeys(
			@Nonnull UserBitmapProxy proxy,
			@Nonnull ImmutableList<PicturePickerUIElements.PicturePickerRow> rows,
			@Nonnull PicturePickerUIElements.AlbumPreviewRow.AlbumSpecs specs) {
		// Only AlbumPreviewRow entries contribute. Guava's ImmutableMap.Builder throws on build()
		// if the same URL key is put twice, so rows must not share image URLs. No rows gives an
		// empty map.
		final ImmutableMap.Builder<String, CacheUrlKey> mapBuilder = 
				new ImmutableMap.Builder<String, CacheUrlKey>();
		for (final PicturePickerUIElements.PicturePickerRow row : rows) {
			if (row instanceof PicturePickerUIElements.AlbumPreviewRow) {
				final ImmutableMap<String, CacheUrlKey> keys = 
						((PicturePickerUIElements.AlbumPreviewRow) row).getCacheKeys(specs);
				mapBuilder.putAll(keys);
				for (final CacheUrlKey key : keys.values()) {
					// Pre-fetch only warms the cache. The returned value is ignored.
					proxy.getUsersBitmap(key, ContentProxy.ActionType.PRE_FETCH, null);
				}
			}
		}
		return mapBuilder.build();
	}

}
