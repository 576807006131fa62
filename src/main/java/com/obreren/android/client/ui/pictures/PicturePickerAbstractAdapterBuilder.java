package com.obreren.android.client.ui.pictures;

import android.content.Context;

import com.google.common.collect.ImmutableList;
import com.obreren.android.R;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements.AlbumPreviewRow;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements.PicturePickerRow;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements.TitleHeaderRow;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.Immutable;

/**
 * Holds only the context, used to resolve row strings; subclasses decide which albums become rows
 * in build().
 */
@Immutable
public abstract class PicturePickerAbstractAdapterBuilder {

	protected final Context mContext;

	public PicturePickerAbstractAdapterBuilder(@Nonnull final Context context) {
		mContext = context;
	}

	/**
	 * Gets the list of rows containing the Pictures contained in the given album.
	 * 
	 * @param albumRow
	 *            the album to compute
	 * @return the rows containing the pictures of the album, if any
	 */
	@Nonnull
	protected List<PicturePickerRow> getAlbumPreviewRows(@Nonnull final AlbumPreviewRow albumRow) {
		// Only LULU_PROFILE_PICS yields rows: a title header followed by the same albumRow
		// instance, two rows in all.
		switch (albumRow.albumType) {
			case LULU_PROFILE_PICS:
				/*
				 * Rows in the album view:
				 * 
				 * - title header row
				 * - pictures preview row
				 */
				return ImmutableList.<PicturePickerRow> of(
						new TitleHeaderRow(mContext.getString(R.string.photos_lulu_pics)),
						albumRow);

			// Any other album type ends here and throws, so a new PictureAlbumType constant needs
			// its own case.
			default:
				throw new IllegalArgumentException("Not supported");
		}
	}

	/**
	 * Builds the concrete adapter.
	 * <p>
	 * The rows of the adapter depend on the concrete implementation of the builder.
	 * 
	 * @param showExistingPic
	 *            whether to show a cell with the user action of selecting the existing profile
	 *            picture, if any
	 * @throws Exception
	 *             in case of errors
	 * @return the built album
	 */
	@Nonnull
	public abstract ImmutableList<PicturePickerRow> build(final boolean showExistingPic)
			throws Exception;

	/**
	 * Builds the content using the given album rows.
	 * 
	 * @param albumRows
	 *            the album rows to include
	 * @return the built rows
	 */
	@Nonnull
	protected abstract ImmutableList<PicturePickerRow> build(@Nonnull final AlbumPreviewRow... albumRows)
			throws Exception;

}
