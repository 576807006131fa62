/*
 * Shows a grid of square pictures in which at most one position is marked as selected. The
 * constructor fixes the cell side from the column width and picks the matching server image size.
 * getView sizes each cell and resolves the picture's URL key through the mCacheUrlKeys map, keyed
 * by picture id. It then loads the image and ticks the check box on the row that equals
 * mSelectedPosition. The selection is held only as an index, with -1 meaning none.
 */
package com.obreren.android.client.ui.adapters.pictures;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.google.api.client.repackaged.com.google.common.base.Preconditions;
import com.obreren.android.R;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;
import com.obreren.android.client.utils.LuluImageLoader;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Adapter for selectable pictures
 * 
 */
@SuppressLint("ViewConstructor")
public class SelectablePictureAdapter extends LuluArrayAdapter<Picture> {

	private static final String TAG = SelectablePictureAdapter.class.getSimpleName();

	private final int mImageSize;

	private final ImageSizesUtils.FullScreenImageSize mLuluImageSize;

	private int mSelectedPosition;

	private final int mSelectableResource;

	/**
	 * Constructs this
	 * 
	 * @param context
	 *            The {@link LuluBaseActivity}
	 * @param pictures
	 *            An input list of already fetched pictures
	 * @param columnWidth
	 *            The size of each picture, must be > 0
	 * @param layoutResourceId
	 *            The layout to inflate for each item, or -1 or 0 for the default one
	 */
	public SelectablePictureAdapter(@Nonnull LuluBaseActivity context, @Nonnull List<Picture> pictures,
			int columnWidth, int layoutResourceId) {
		super(context, pictures);
		// Rejects a zero or negative width with an IllegalArgumentException before any field is
		// set, because this width is both the cell side and the basis for the requested image
		// size.
		Preconditions.checkArgument(columnWidth > 0, "Columns must be > 0");
		mImageSize = columnWidth;
		// Maps the pixel width to one of the full-screen image sizes; every picture URL generated
		// in getView uses this one size.
		mLuluImageSize = ImageSizesUtils.FullScreenImageSize.getLuluImageSize(columnWidth);
		mSelectedPosition = -1;
		// Kept as given; getView uses the default layout in its place when the value is -1 or 0.
		mSelectableResource = layoutResourceId;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup unused) {
		PicturesViewHolder holder;

		if (convertView == null) {

			int resourceId = mSelectableResource == -1 || mSelectableResource == 0 ? 
					R.layout.adapter_selectable_picture : mSelectableResource; 
					
			convertView = getLayoutInflater().inflate(resourceId, null);
			holder = new PicturesViewHolder();

			holder.image = (ImageView) convertView.findViewById(R.id.pictureView);
			holder.checkable = (CheckedTextView) convertView.findViewById(R.id.pictureCheckable);

			// Stores pointers to subviews in the tag
			convertView.setTag(holder);
		} else {
			holder = (PicturesViewHolder) convertView.getTag();
		}

		final ViewGroup.LayoutParams imageParams = holder.image.getLayoutParams();
		final ViewGroup.LayoutParams checkParams = holder.checkable.getLayoutParams();

		// Both views are forced to the same square side on every bind, so recycled views always
		// match the column width.
		checkParams.height = imageParams.height = mImageSize;
		checkParams.width = imageParams.width = mImageSize;

		final Picture picture = getItem(position);
		final String pictureId = picture.getId();
		if (pictureId != null) {

			// Retrieves the cached server url for this picture
			CacheUrlKey cacheUrlKey = mCacheUrlKeys.get(pictureId);
			// A null key is not stored, so a picture with no URL for this size is looked up again
			// on each bind.
			if (cacheUrlKey == null) {
				// Generates it and store if result is not null
				cacheUrlKey = ImageSizesUtils.loadPictureUrlForSize(picture, mLuluImageSize);
				if (cacheUrlKey != null) {
					mCacheUrlKeys.put(pictureId, cacheUrlKey);
				}
			}

			if (cacheUrlKey != null) {

				// Skips the clear and reload when the view's tag already equals this key's hash,
				// so rebinding a view to the same picture keeps its current image.
				if (!cacheUrlKey.hash().equals(holder.image.getTag())) {

					// Removes old image
					holder.image.setImageDrawable(null);

					// Loads new image
					LuluImageLoader.INSTANCE.load(cacheUrlKey.getUrl(), holder.image);
				}
			} else {
				// Removes image
				holder.image.setImageDrawable(null);
				// Clearing the tag makes the hash comparison above fail later, so a load happens
				// when this view is bound to a picture that has a URL.
				holder.image.setTag(null);
			}
		} else {
			// Removes image
			holder.image.setImageDrawable(null);
			holder.image.setTag(null);
		}

		// Every bind sets the check state, which resets views recycled from the selected row.
		holder.checkable.setChecked((mSelectedPosition == position) ? true : false);
		return convertView;
	}

	public int getSelectedPosition() {
		return mSelectedPosition;
	}

	/**
	 * Nothing is redrawn here; the caller must refresh the list for the check mark to move.
	 */
	public void setSelectedPosition(int selectedPosition) {
		this.mSelectedPosition = selectedPosition;
	}
	
	@CheckForNull
	public Picture getSelectedItem() {
		Picture result = null;
		
		// Returns null when nothing is selected; otherwise the stored index goes to getItem
		// unchanged.
		if (mSelectedPosition != -1)
			result = getItem(mSelectedPosition);
		
		return result;
	}

	public static class PicturesViewHolder {
		public ImageView image;
		public CheckedTextView checkable;
	}

}
