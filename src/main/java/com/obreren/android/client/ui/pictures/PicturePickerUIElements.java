package com.obreren.android.client.ui.pictures;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.cache.keys.SimpleCacheUrlKey;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.obreren.android.R;
import com.obreren.android.api.facebook.model.photo.FacebookAlbum;
import com.obreren.android.api.facebook.model.photo.FacebookPhoto;
import com.obreren.android.api.facebook.rest.FacebookGraphAPIConstants;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Specifies the elements used to build an adapter built by an
 * {@link PicturePickerAbstractAdapterBuilder} subclass.
 * 
 */
public final class PicturePickerUIElements {

	/**
	 * Defines the elements
	 * 
	 */
	@Immutable
	public enum RowType {
		/**
		 * Each constant binds one layout resource, returned by getLayoutId() for inflation.
		 */
		TITLE_HEADER(R.layout.picture_picker_title_header),
		@Deprecated
		PICTURES_ROW(R.layout.picture_picker_photos_row),
		ALBUM_PREVIEW_ROW(R.layout.picture_picker_album_preview_row),
		ALBUM_ROW(R.layout.picture_picker_fb_album_row);

		/**
		 * The layout to inflate to display this kind of row
		 */
		private final int mLayoutId;

		/**
		 * 
		 * @param layoutId
		 *            the id of the layout to use for this item
		 */
		private RowType(final int layoutId) {
			mLayoutId = layoutId;
		}

		/**
		 * 
		 * @return the layout ID to inflate for this kind of items
		 */
		public int getLayoutId() {
			return mLayoutId;
		}

		/**
		 * Returns the view holder looking up for its elements on the View hierarchy.
		 * 
		 * @param convertView
		 *            the inflated view for this {@link PicturePickerRow}
		 * @return the view holder, or null if this row type has none
		 */
		@SuppressWarnings("unchecked")
		public <E extends PicturePickerRow.ViewHolder> E getViewHolder(@Nonnull final View convertView) {
			// Only TITLE_HEADER builds a holder from the view; every other type returns null.
			// ALBUM_PREVIEW_ROW holders come from populateLayout(). The unchecked cast means a
			// caller asking for the wrong holder class fails with ClassCastException where the
			// result is assigned.
			E holder = null;

			switch (this) {
				case TITLE_HEADER: {
					holder = (E) TitleHeaderRow.ViewHolder.fromView(convertView);
				}
					break;

				default:
					break;
			}

			return holder;
		}

	}

	/**
	 * A generic item row. The subclasses are specific kinds of rows.
	 * 
	 */
	@Immutable
	public static abstract class PicturePickerRow {

		/**
		 * The row type
		 */
		public final RowType type;

		/**
		 * Extended by the UI views to speed up the work of
		 * {@link View#findViewById(int)}.
		 * 
		 */
		public static abstract class ViewHolder {
		}

		/**
		 * 
		 * @param type
		 *            the type of the row
		 */
		public PicturePickerRow(@Nonnull final RowType type) {
			this.type = type;
		}

	}

	/**
	 * The header with the title shown to separate items.
	 * 
	 */
	@Immutable
	public static class TitleHeaderRow extends PicturePickerRow {

		/**
		 * The title to show. Can be a {@link String} of a {@link SpannableString} to
		 * display general styled texts.
		 */
		public final CharSequence titleText;

		/**
		 * If to display the bottom line.
		 */
		public final boolean showBottomLine;

		/**
		 * 
		 * @param titleText
		 *            the title to show
		 * @param showBottomLine
		 *            whether to separate this header from the following entries with a line
		 */
		public TitleHeaderRow(@Nullable final CharSequence titleText, final boolean showBottomLine) {
			super(RowType.TITLE_HEADER);
			this.titleText = titleText;
			this.showBottomLine = showBottomLine;
		}

		public TitleHeaderRow(@Nullable final CharSequence titleText) {
			// The one-argument form never shows the bottom line.
			this(titleText, false);
		}

		@NotThreadSafe
		public static class ViewHolder extends PicturePickerRow.ViewHolder {

			public TextView titleTextView;

			@Nonnull
			public static TitleHeaderRow.ViewHolder fromView(@Nonnull final View view) {
				final ViewHolder holder = new ViewHolder();
				// titleTextView is null if the inflated view has no R.id.headerTitleText.
				holder.titleTextView = (TextView) view.findViewById(R.id.headerTitleText);
				return holder;
			}

		}

	}

	/**
	 * Row made by showing some pictures.
	 * <p>
	 * It can be used to show a a preview of a album.
	 * 
	 * <p>
	 * <code>
	 * +---+---+---+---+<br />
	 * | p | i | c | s |<br />
	 * +---+---+---+---+<br />
	 * | p | i | c | s |<br />
	 * +---+---+---+---+<br />
	 * </code> <br />
	 * <br />
	 * Lulu albums use {@link #MAX_ROWS_LULU_ALBUM} rows, other albums use
	 * {@link #MAX_ROWS_FB_ALBUM} rows.
	 * 
	 */
	@Immutable
	public static class AlbumPreviewRow extends PicturePickerRow {

		/**
		 * The pictures to show; can be cropped based on the available space.
		 */
		public final ImmutableList<Picture> pictures;

		/**
		 * The type of the album used to get the pictures.
		 */
		public final PictureAlbumType albumType;

		/**
		 * The id of the album within its type, if applicable.
		 */
		@Nullable
		public final String dataId;

		/**
		 * The maximum number of rows that can be used by albums when shown with this interface.
		 */
		private final int maxRows;

		/**
		 * Magic constant for Facebook rows.
		 */
		public static final int MAX_ROWS_FB_ALBUM = 2;

		/**
		 * Magic constant for local albums.
		 */
		public static final int MAX_ROWS_LULU_ALBUM = 6;

		/**
		 * 
		 * @param albumType
		 *            the type of the album
		 * @param dataId
		 *            the specific id of the album within its type, if applicable
		 * @param pictures
		 *            the pictures to show
		 */
		public AlbumPreviewRow(@Nonnull final PictureAlbumType albumType,
				@Nullable final String dataId,
				@Nonnull final List<? extends Picture> pictures) {

			super(RowType.ALBUM_PREVIEW_ROW);

			this.albumType = albumType;
			this.dataId = dataId;
			// The list is copied, so later changes to the caller's list do not reach this row;
			// ImmutableList rejects null elements with a NullPointerException.
			this.pictures = ImmutableList.copyOf(pictures);

			// The row count must match the one populateLayout() uses for the same type, or cache
			// keys and cells fall out of step.
			maxRows = albumType == PictureAlbumType.LULU_PROFILE_PICS ?
					MAX_ROWS_LULU_ALBUM : MAX_ROWS_FB_ALBUM;
		}

		/**
		 * 
		 * @param specs
		 *            the size and format in which the pics should be loaded
		 * @return a map with the pictures included in this album
		 */
		@Nonnull
		public ImmutableMap<String, CacheUrlKey> getCacheKeys(@Nonnull final AlbumSpecs specs) {
			final ImmutableMap.Builder<String, CacheUrlKey> mapBuilder = ImmutableMap.builder();

			// The maximum number of pictures to load: depending on the number
			// of columns and on the picture type
			final int maxToLoad = maxRows * specs.picturesPerRow;

			// The pictures in this album
			final int picNum = pictures.size();

			// Example with 6 rows and 4 per row, so 24 cells: 10 pictures give 10 keys, 24 give
			// 24, and 30 give 23, keeping the last cell for the count of the rest. With 0 per row
			// and any pictures, maxKeys is -1 and the map is empty.
			int maxKeys;
			if (picNum < maxToLoad) {
				maxKeys = picNum;
			} else {
				maxKeys = maxToLoad;
			}

			if (picNum > maxToLoad) {
				// The last cell is left free for the number of additional pictures
				maxKeys = maxToLoad - 1;
			}

			Picture pic;
			String id;

			// Pictures without an id or without a URL for luluSize are skipped, so the map may
			// hold fewer than maxKeys entries.
			for (int i = 0; i < maxKeys; i++) {
				pic = pictures.get(i);
				if (pic != null) {
					id = pic.getId();
					if (id != null) {
						final CacheUrlKey key = ImageSizesUtils.loadPictureUrlForSize(pic, specs.luluSize);
						if (key != null) {
							mapBuilder.put(id, key);
						}
					}
				}
			}

			// Two pictures sharing an id make build() throw IllegalArgumentException.
			return mapBuilder.build();
		}

		/**
		 * Returns the maximum number of Facebook pictures to show for an album preview.
		 * 
		 * @param picturesPerRow
		 *            the number of pictures per row
		 * @return the maximum number of pictures to show
		 */
		public static int getMaxFbPicturesToShow(final int picturesPerRow) {
			// With 4 per row this gives 9: two full rows plus one, so getCacheKeys() sees more
			// pictures than cells and reserves the last cell.
			return (picturesPerRow * MAX_ROWS_FB_ALBUM) + 1;
		}

		/**
		 * A holder, thus there are no initializations since the layouts are built programmatically.
		 * 
		 */
		@NotThreadSafe
		public static class ViewHolder extends PicturePickerRow.ViewHolder {

			/**
			 * Checkable views of the pictures.
			 */
			public ImmutableList<CheckedTextView> checkables;

			/**
			 * Image views of the pictures.
			 */
			public ImmutableList<ImageView> images;

			/**
			 * Generated rows for this view.
			 */
			public ImmutableList<TableRow> tableRows;

			/**
			 * Containers of each picture cell.
			 */
			public ImmutableList<ViewGroup> containers;

			@Nonnull
			public static ViewHolder fromView(@Nonnull final View view) {
				// Cells are created in code, so this holder only comes from populateLayout().
				throw new UnsupportedOperationException("Call populateLayout() instead");
			}

		}

		/**
		 * Holds the number of pictures per row and the picture size used to display an album.
		 * 
		 */
		@Immutable
		public static class AlbumSpecs {

			public final int picturesPerRow;
			public final int pictureWidth;
			public final ImageSizesUtils.FullScreenImageSize luluSize;

			public AlbumSpecs(final int picturesPerRow, final int pictureWidth) {
				this.picturesPerRow = picturesPerRow;
				this.pictureWidth = pictureWidth;
				// The load size is derived once from the cell width.
				this.luluSize = ImageSizesUtils.FullScreenImageSize.getLuluImageSize(pictureWidth);
			}

		}

		/**
		 * Populates the layout for the {@link TableLayout}s inflating from Java code the
		 * layouts and returning the list containing their views.
		 * <p>
		 * The outer parameters are not validated.
		 * 
		 * @param specs
		 *            the specs that must be considered to build the views
		 * @param tableLayout
		 *            the table in which the views should be added
		 * @param albumType
		 *            the type of the album, which decides the number of rows
		 * @param selectableLayoutId
		 *            the layout of each picture cell, or -1 or 0 for the default one
		 */
		public static AlbumPreviewRow.ViewHolder populateLayout(@Nonnull final AlbumSpecs specs,
				@Nonnull final TableLayout tableLayout,
				@Nonnull PictureAlbumType albumType,
				final int selectableLayoutId) {

			// All rows times picturesPerRow cells are built however
			// few pictures the album has.
			final int rowsNum = albumType == PictureAlbumType.LULU_PROFILE_PICS
					? MAX_ROWS_LULU_ALBUM : MAX_ROWS_FB_ALBUM;

			final int picturesPerRow = specs.picturesPerRow;
			final int pictureWidth = specs.pictureWidth;

			final Context context = tableLayout.getContext();
			final int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_small);
			final LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			final ImmutableList.Builder<TableRow> tableRows = ImmutableList.builder();
			final ImmutableList.Builder<ViewGroup> containers = ImmutableList.builder();
			final ImmutableList.Builder<ImageView> images = ImmutableList.builder();
			final ImmutableList.Builder<CheckedTextView> checkables = ImmutableList.builder();

			ViewGroup imageLayout;
			// Both -1 and 0 select the default cell layout.
			final int imageLayoutId = selectableLayoutId == -1 || selectableLayoutId == 0
					? R.layout.adapter_selectable_picture
					: selectableLayoutId;

			TableRow.LayoutParams rowParams;

			for (int i = 0; i < rowsNum; i++) {
				final TableRow row = new TableRow(context);
				for (int y = 0; y < picturesPerRow; y++) {
					// Inflated with no parent, the cell has no layout params until addView() gives
					// it the TableRow defaults. getLayoutParams() must therefore come after
					// addView(), or it returns null.
					imageLayout = (ViewGroup) inflater.inflate(imageLayoutId, null);
					row.addView(imageLayout);

					rowParams = (TableRow.LayoutParams) imageLayout.getLayoutParams();
					// Margins because we are using a table
					rowParams.rightMargin = padding;
					rowParams.bottomMargin = padding;
					// We have a square layout
					rowParams.height = pictureWidth;
					rowParams.width = pictureWidth;

					// The three lists share row-major indexes: cell (i, y) sits at i *
					// picturesPerRow + y. A custom layout must contain R.id.pictureView and
					// R.id.pictureCheckable; a null view makes the builder throw
					// NullPointerException.
					containers.add(imageLayout);
					images.add((ImageView) imageLayout.findViewById(R.id.pictureView));
					checkables.add(((CheckedTextView) imageLayout
							.findViewById(R.id.pictureCheckable)));
				}

				tableRows.add(row);
				// Existing children of the table are kept, so calling this twice on the same table
				// doubles the rows.
				tableLayout.addView(row);
			}

			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.tableRows = tableRows.build();
			viewHolder.containers = containers.build();
			viewHolder.images = images.build();
			viewHolder.checkables = checkables.build();
			return viewHolder;
		}
	}

	/**
	 * Row of up to three selectable Facebook photos (left, center, right).
	 * 
	 * @deprecated albums are shown with {@link AlbumPreviewRow}
	 */
	@Deprecated
	@Immutable
	public static class PicturesRow extends PicturePickerRow {

		public final FacebookPhoto leftPicture;
		@Nullable
		public final FacebookPhoto centerPicture;
		@Nullable
		public final FacebookPhoto rightPicture;

		/** The thumbnail keys of the pictures, null where the picture is null */
		public final CacheUrlKey leftKey;
		public final CacheUrlKey centerKey;
		public final CacheUrlKey rightKey;

		public PicturesRow(@Nonnull final FacebookPhoto left, @Nullable final FacebookPhoto center,
				@Nullable final FacebookPhoto right) {
			super(RowType.PICTURES_ROW);
			this.leftPicture = left;
			this.centerPicture = center;
			this.rightPicture = right;
			this.leftKey = thumbnailKey(left);
			this.centerKey = thumbnailKey(center);
			this.rightKey = thumbnailKey(right);
		}

		@Nullable
		private static CacheUrlKey thumbnailKey(@Nullable final FacebookPhoto photo) {
			return photo != null ? new SimpleCacheUrlKey(String.format(Locale.US,
					FacebookGraphAPIConstants.URL_PHOTO_PIC_THUMB, photo.getPhotoId())) : null;
		}

		@NotThreadSafe
		public static class ViewHolder extends PicturePickerRow.ViewHolder {

			public ImageView leftImageView;
			public ImageView centerImageView;
			public ImageView rightImageView;
			public ImageView leftCheckmark;
			public ImageView centerCheckmark;
			public ImageView rightCheckmark;

			@Nonnull
			public static PicturesRow.ViewHolder fromView(@Nonnull final View view) {
				final ViewHolder holder = new ViewHolder();
				holder.leftImageView = (ImageView) view.findViewById(R.id.leftImageView);
				holder.centerImageView = (ImageView) view.findViewById(R.id.centerImageView);
				holder.rightImageView = (ImageView) view.findViewById(R.id.rightImageView);
				holder.leftCheckmark = (ImageView) view.findViewById(R.id.leftCheckmark);
				holder.centerCheckmark = (ImageView) view.findViewById(R.id.centerCheckmark);
				holder.rightCheckmark = (ImageView) view.findViewById(R.id.rightCheckmark);
				return holder;
			}

		}

	}

	/**
	 * Row showing a Facebook album with its cover and name; rows alternate
	 * their background by index.
	 */
	@Immutable
	public static class FbAlbumRow extends PicturePickerRow {

		/** The position of the row, for the alternating background */
		public final int index;

		public final FacebookAlbum fbAlbum;

		/** The key of the album cover, null if the album has none */
		@Nullable
		public final CacheUrlKey fbCoverImage;

		public FbAlbumRow(final int index, @Nonnull final FacebookAlbum album) {
			super(RowType.ALBUM_ROW);
			this.index = index;
			this.fbAlbum = album;
			final String coverId = album.getCoverId();
			this.fbCoverImage = coverId != null ? new SimpleCacheUrlKey(String.format(Locale.US,
					FacebookGraphAPIConstants.URL_PHOTO_PIC_ALBUM, coverId)) : null;
		}

		@NotThreadSafe
		public static class ViewHolder extends PicturePickerRow.ViewHolder {

			public ImageView albumCoverImageView;
			public TextView albumNameTextView;

			@Nonnull
			public static FbAlbumRow.ViewHolder fromView(@Nonnull final View view) {
				final ViewHolder holder = new ViewHolder();
				holder.albumCoverImageView = (ImageView) view.findViewById(R.id.albumCoverImageView);
				holder.albumNameTextView = (TextView) view.findViewById(R.id.albumNameTextView);
				return holder;
			}

		}

	}

}
