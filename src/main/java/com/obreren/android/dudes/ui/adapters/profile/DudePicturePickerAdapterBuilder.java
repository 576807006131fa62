/*
 * Turns an optional ImagesList into an immutable list of picker rows for one album of profile
 * pictures. The public build(ImagesList) wraps a non-empty image list in a single AlbumPreviewRow
 * of type LULU_PROFILE_PICS and hands it to the varargs build, which joins the getAlbumPreviewRows
 * output of each album in order. A null ImagesList, a null inner list or an empty one all give an
 * empty result. build(boolean) ignores its flag and always returns an empty list.
 */
package com.obreren.android.dudes.ui.adapters.profile;

import android.content.Context;

import com.google.common.collect.ImmutableList;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.ImagesList;
import com.obreren.android.client.ui.pictures.PictureAlbumType;
import com.obreren.android.client.ui.pictures.PicturePickerAbstractAdapterBuilder;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements.AlbumPreviewRow;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements.PicturePickerRow;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * AdapterBuilder for the picture picker of Lulu profile pictures
 * 
 * 
 */
@NotThreadSafe
public class DudePicturePickerAdapterBuilder extends PicturePickerAbstractAdapterBuilder {
	
	/**
	 * Constructor
	 * @param context the context.
	 */
	public DudePicturePickerAdapterBuilder(@Nonnull Context context) {
		super(context);
	}

	@Nonnull
	public ImmutableList<PicturePickerRow> build(@Nullable ImagesList luluImages) throws Exception {
		
		/* Every call, a new collection is built and added */
		ImmutableList.Builder<PicturePickerRow> pickerRowsBuilder = ImmutableList.builder();
		
		// A null ImagesList and a null inner list are treated alike, as no images.
		List<Image> imagesList = luluImages != null ? luluImages.getList() : null;
		
		if (imagesList != null && !imagesList.isEmpty()) {
			pickerRowsBuilder.addAll(build(new PicturePickerUIElements.AlbumPreviewRow (
					PictureAlbumType.LULU_PROFILE_PICS, null, imagesList)));
		}
		
		return pickerRowsBuilder.build();
		
	}
	
	@Override
	@Nonnull
	protected ImmutableList<PicturePickerRow> build(
			final @Nonnull AlbumPreviewRow... albums) throws Exception
	{
		
		/* Every call, a new collection is built and added */
		ImmutableList.Builder<PicturePickerRow> pickerRowsBuilder = ImmutableList.builder();
		
		// Rows from each album are appended in the order the albums are passed.
		for (final AlbumPreviewRow album : albums) {
			pickerRowsBuilder.addAll(getAlbumPreviewRows(album));
		}
		
		return pickerRowsBuilder.build();
	}

	@Override
	@Nonnull
	public ImmutableList<PicturePickerRow> build(boolean addHeader) throws Exception
	{
		/* Every call, a new collection is built and added */
		ImmutableList.Builder<PicturePickerRow> pickerRowsBuilder = ImmutableList.builder();
		// The flag is ignored; no header and no rows are added.
		return pickerRowsBuilder.build();
	}
}
