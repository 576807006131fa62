package com.obreren.android.client.ui.fragments.pictures;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.json.model.JsonModel;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;
import com.obreren.android.R;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.adapters.pictures.PicturePickerAdapter;
import com.obreren.android.client.ui.fragments.LuluListFragment;
import com.obreren.android.client.ui.pictures.PictureAlbumType;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * An abstract fragment to display list of Pictures. To extend this fragment
 * implement the methods
 * <ul>
 * <li>{@link #loadData()}
 * <li>{@link #getSelectableResourceId()}
 * <li>{@link #getSeeAllBackgroundResourceId()}
 * </ul>
 * 
 */
public abstract class AbstractPicturePickerFragment
		extends LuluListFragment implements PicturePickerAdapter.OnPictureSelectionListener {
	
	/**
	 * Key to save instance state for selected picture.
	 */
	private static final String STATE_SELECTED_PIC = "selected_picture";	
	/**
	 * Key to save instance state for the picture class.
	 */
	private static final String STATE_SELECTED_PIC_CLASS =
			"selected_picture_class";

	/**
	 * Main picture picker adapter.
	 */
	private PicturePickerAdapter mAdapter;

	/**
	 * The width of one picture, in pixels.
	 * 
	 * @GuardedBy "this"
	 */
	@GuardedBy("this")
	private volatile int mPictureWidth;
	/**
	 * The number of pictures per row.
	 * 
	 * @GuardedBy "this"
	 */
	@GuardedBy("this")
	private volatile int mItemsPerRow;
	/**
	 * The album specification built from items per row and picture width.
	 */
	private PicturePickerUIElements.AlbumPreviewRow.AlbumSpecs mAlbumSpecs;

	/**
	 * Called when this fragment is first attached to an {@link Activity}. <br>
	 * The activity must implement
	 * {@link PicturePickerAdapter.OnPictureSelectionListener}.
	 */
	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);
		
		// Checked at attach time because onPictureSelected() and onPictureUnselected() cast
		// getActivity() to this listener. Without this check a wrong activity would only fail on
		// the first selection.
		Preconditions.checkArgument(
				activity instanceof PicturePickerAdapter.OnPictureSelectionListener);
		
		// The width and specs are computed here so they exist before onActivityCreated() passes
		// them to the adapter.
		mItemsPerRow = getResources().getInteger(R.integer.pictures_grid_columns);
		final int border = getResources().getDimensionPixelSize(R.dimen.padding_small);
		mPictureWidth = ImageSizesUtils.calcImageWidth(activity,
				mItemsPerRow, border);
		mAlbumSpecs = new PicturePickerUIElements.AlbumPreviewRow.AlbumSpecs(mItemsPerRow, mPictureWidth);
	}

	/**
	 * Called when the Fragment's Activity's onCreate() method has returned. <br>
	 * In this method the adapter is created, the selected picture restored
	 * and the data loading started.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final ListView listView = getListView();
		listView.setHeaderDividersEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setDivider(null);
		// The list stays hidden until data is set.
		setListShown(false);

		final List<PicturePickerUIElements.PicturePickerRow> rowsList =
				new ArrayList<PicturePickerUIElements.PicturePickerRow>();
		mAdapter = new PicturePickerAdapter(getLuluActivity(),
				rowsList, mAlbumSpecs, this, getSelectableResourceId(),
				getSeeAllBackgroundResourceId());
		
		// restore previously selected picture, if any
		if (savedInstanceState != null) {
			// The class is written only when a picture was selected. If it is absent, nothing is
			// restored.
			@SuppressWarnings("unchecked")
			final Class<? extends Picture> clazz = (Class<? extends Picture>)
					savedInstanceState.getSerializable(STATE_SELECTED_PIC_CLASS);
			if (clazz != null) {
				final String pictureString = savedInstanceState.getString(STATE_SELECTED_PIC);
				final Picture pic = JsonModel.parseFromString(pictureString,
						clazz);
				// The selection is restored before loadData(), so setData() keeps it and does not
				// fall back to its default choice.
				mAdapter.setSelectedPicture(pic);
			}
		}

		loadData();
	}

	@Override
	public void onDestroy() {
		
		// remove currently attached images by removing the adapter
		if (mAdapter != null) {
			mAdapter.clear();
			mAdapter.notifyDataSetInvalidated();
		}

		super.onDestroy();
	}
	
	/**
	 * {@inheritDoc}
	 * <br>
	 * In this case, the selected picture itself is also saved.
	 */
	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// save selected picture, if any
		final Picture selectedPic = getSelectedPicture();
		// Nothing is written when there is no selection, which is what makes the class lookup on
		// restore come back null.
		if (selectedPic != null) {
			// we also have to save the model class in order to deserialize it
			// from its JSON string later
			outState.putSerializable(STATE_SELECTED_PIC_CLASS,
					selectedPic.getClass());
			// Both keys are written together. The string is read back with
			// JsonModel.parseFromString() using the saved class.
			outState.putString(STATE_SELECTED_PIC, selectedPic.toString());
		}
		
		super.onSaveInstanceState(outState);
	}

	/**
	 * Listener for list item click.
	 */
	@Override
	public void onListItemClick(final ListView listView, final View view,
			final int position, final long id) {
		/* nop */
	}

	/**
	 * This method is called whenever the client wants to enable/disable this
	 * list (i.e. is in pending loading state). Want to prevent the user from
	 * selecting any item while the data is loading from the server.
	 * 
	 * @param isEnabled
	 *            flag
	 */
	public final void setEnabled(final boolean isEnabled) {
		if (mAdapter != null) {
			mAdapter.setEnabled(isEnabled);
		}
	}
	
	@Override
	public PicturePickerAdapter getListAdapter() {
		// This returns whatever was passed to setListAdapter(), which is null before the first
		// setData().
		return (PicturePickerAdapter) super.getListAdapter();
	}
	
	/**
	 * @return The currently selected picture, if any.
	 */
	@CheckForNull
	public Picture getSelectedPicture() {
		Picture picture = null;
		
		if (mAdapter != null) {
			picture = mAdapter.getSelectedPicture();
		}
		
		return picture;
	}
	
	@Override
	public void onPictureSelected(@Nonnull final Picture picture) {
		((PicturePickerAdapter.OnPictureSelectionListener) getActivity()).onPictureSelected(picture);
	}

	@Override
	public void onPictureUnselected() {
		((PicturePickerAdapter.OnPictureSelectionListener) getActivity()).onPictureUnselected();
	}
	
	/**
	 * @return The width of the pictures
	 */
	protected int getPictureWidth() {
		return mPictureWidth;
	}
	
	/**
	 * @return The number of pictures per row
	 */
	protected int getItemsPerRow() {
		return mItemsPerRow;
	}
	
	/**
	 * @return the album specification
	 */
	@Nonnull
	protected PicturePickerUIElements.AlbumPreviewRow.AlbumSpecs getAlbumSpecs() {
		return mAlbumSpecs;
	}

	/**
	 * Called when data has been loaded.
	 * 
	 * @param pictures
	 *            the loaded rows
	 * @param append
	 *            whether the rows are appended to the current ones or replace
	 *            them
	 * @param cacheKeys
	 *            the map of cache url keys
	 */
	protected void onDataLoaded(
			@Nonnull final List<PicturePickerUIElements.PicturePickerRow> pictures,
			final boolean append,
			@Nullable final ImmutableMap<String, CacheUrlKey> cacheKeys) {
		if (append) {
			appendData(pictures, cacheKeys);
		} else {
			setData(pictures, cacheKeys);
		}
	}

	/**
	 * Sets results to be shown in the list.
	 * 
	 * @param pictures
	 *            The null or non-null list of pictures
	 * @param cacheKeys
	 *            the map of cache url keys
	 */
	protected void setData(
			@CheckForNull final List<PicturePickerUIElements.PicturePickerRow> pictures,
			@Nullable final ImmutableMap<String, CacheUrlKey> cacheKeys) {

		clearAdapter();
		
		// if there is no list reference there is no point in proceeding
		// further.
		if (pictures == null || pictures.size() == 0) {
			if (mAdapter != null) {
				setListAdapter(mAdapter);
			}
			// The empty text is set for both a null list and an empty list.
			setEmptyText(getString(R.string.error_no_results));
		} else {
			if (mAdapter != null) {
				if (cacheKeys != null) {
					mAdapter.addCacheKeys(cacheKeys);
				}
				mAdapter.addAllElements(pictures);
				setListAdapter(mAdapter);
				
				// when reloading data pick either the latest selected picture
				// or the first lulu profile picture if present
				Picture selectedPic = mAdapter.getSelectedPicture();
				// The default applies only when nothing is selected and there are at least two
				// rows. The row at index 1 must be an AlbumPreviewRow of type LULU_PROFILE_PICS,
				// and its first picture becomes the selection.
				if (selectedPic == null && pictures.size() > 1) {
					final PicturePickerUIElements.PicturePickerRow firstRow = pictures.get(1);
					if (firstRow instanceof PicturePickerUIElements.AlbumPreviewRow &&
							((PicturePickerUIElements.AlbumPreviewRow) firstRow).albumType
							== PictureAlbumType.LULU_PROFILE_PICS) {
						final Picture pic = 
							((PicturePickerUIElements.AlbumPreviewRow) firstRow).pictures.get(0);
						mAdapter.setSelectedPicture(pic);
						selectedPic = pic;
					}
				}
				
				// The listener is told on every replace that ends with a selection, including a
				// restored one, so the activity sees the selection after a reload.
				if (selectedPic != null) {
					// notify selected picture
					onPictureSelected(selectedPic);
				}
			}
		}
	}

	/**
	 * Adds results to be shown in the list.
	 * 
	 * @param pictures
	 *            The null or non-null list of pictures
	 * @param cacheKeys
	 *            the map of cache url keys
	 * @return True if some data has been added
	 */
	protected boolean appendData(
			@CheckForNull final List<PicturePickerUIElements.PicturePickerRow> pictures,
			@Nullable final ImmutableMap<String, CacheUrlKey> cacheKeys) {

		boolean appendedSuccessfully;
		
		// If there is no list reference there is no point in proceeding
		// further.
		if (pictures == null || pictures.size() == 0 || mAdapter == null) {
			appendedSuccessfully = false;
		} else {
			if (cacheKeys != null) {
				mAdapter.addCacheKeys(cacheKeys);
			}
			mAdapter.addAllElements(pictures);
			appendedSuccessfully = true;
		}
		
		return appendedSuccessfully;
	}

	/**
	 * @return
	 *            the resource of the pressable background of "see all"
	 *            borderless picture button
	 */
	public abstract int getSeeAllBackgroundResourceId();
	
	/**
	 * @return
	 *            the resource of the selectable pictures item background
	 */
	public abstract int getSelectableResourceId();
	
	/**
	 * The implementing class should load the data list for this fragment.
	 */
	protected abstract void loadData();

}
