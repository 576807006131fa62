package com.obreren.android.client.ui.adapters.pictures;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableList;
import com.obreren.android.R;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;
import com.obreren.android.client.ui.pictures.PictureAlbumType;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements;
import com.obreren.android.client.utils.LuluImageLoader;

import java.util.LinkedList;
import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Adapter for the picture picker. It holds header, album and album-preview rows and at most one
 * selected picture. Any change of selection rebuilds the rows through notifyDataSetChanged.
 */
@SuppressLint("ViewConstructor")
public class PicturePickerAdapter extends LuluArrayAdapter<PicturePickerUIElements.PicturePickerRow> {
    private static final String TAG = PicturePickerAdapter.class.getSimpleName();
    
    /** Auxiliary key to store Facebook album info for the profile pic picker */
    public static final int TAG_FACEBOOK_ALBUM = R.id.tag_facebook_album;
    /** Auxiliary key to hold info about the actual pictures in Album Preview */
    private static final int TAG_SELECTABLE_PIC_KEY = R.id.tag_selectable_pic_key;
    
    private final PicturePickerUIElements.AlbumPreviewRow.AlbumSpecs mAlbumSpecs;
    /** The section specific actions listener */
    private final OnPictureSelectionListener mListener;
    /** The resource ID for the "see all" button background */
    private final int mSeeAllBackgroundResourceId;
    
    private final Drawable mBlackBackground;
    private final int mSelectableResourceId;
    /** Stores the current selected picture */
    @CheckForNull
    private Picture mSelectedPicture;

    /**
     * This only acts while the adapter is enabled, and only when the listener implements
     * OnPicturePickerActionListener. The view's tag is the AlbumPreviewRow set in
     * handleSeeAllButton.
     */
    private final View.OnClickListener mSeeAllButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PicturePickerAdapter.this.isEnabled()) {
                if (mListener instanceof OnPicturePickerActionListener) {
                    // Gets the corresponding album row object from the tag
                    PicturePickerUIElements.AlbumPreviewRow album;
                    album = (PicturePickerUIElements.AlbumPreviewRow) v.getTag();
                    // Call the corresponding callback
                    ((OnPicturePickerActionListener) mListener)
                        .onAlbumPreviewRowClick(album);
                }
            }
        }
    };
    
    /**
     * The picture comes from the tag set in handleSelectableImage. Tapping the picture that is
     * already selected deselects it.
     */
    private final View.OnClickListener mSelectableImageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (PicturePickerAdapter.this.isEnabled()) {
                Picture picture = (Picture) v.getTag(TAG_SELECTABLE_PIC_KEY);
                
                String pictureId = picture.getId();
                // A picture with a null ID always takes the deselect branch, so it can never
                // become selected.
                if (pictureId != null && !pictureId.equals(getSelectedPictureId())) {
                    /* The picture was selected by user */
                    mSelectedPicture = picture;
                    mListener.onPictureSelected(picture);
                } else {
                    /* The picture was deselected by user */
                    mSelectedPicture = null;
                    mListener.onPictureUnselected();
                }

                /* Rebuilds the pictures table */
                notifyDataSetChanged();
            }
        }
    };

    public PicturePickerAdapter(
            @Nonnull LuluActivity activity,
            @Nonnull List<PicturePickerUIElements.PicturePickerRow> objects,
            @Nonnull PicturePickerUIElements.AlbumPreviewRow.AlbumSpecs albumSpecs,
            @Nonnull OnPictureSelectionListener listener, 
            int selectableResourceId, 
            int seeAllResourceId) {
        super(activity, objects);
        mAlbumSpecs = albumSpecs;
        mListener = listener;
        Resources resources = activity.getResources();
        // Used to blank out preview cells that have no picture.
        mBlackBackground = resources.getDrawable(R.color.black);
        mSelectableResourceId = selectableResourceId;
        mSeeAllBackgroundResourceId = seeAllResourceId;
    }

    /**
     * The row type ordinal is used as the view type. Ordinals run from 0 to values().length - 1,
     * which matches getViewTypeCount.
     */
    @Override
    public int getItemViewType(int position) {
        PicturePickerUIElements.PicturePickerRow row = getItem(position);
        return row.type.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        return PicturePickerUIElements.RowType.values().length;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Only ALBUM_ROW rows can be clicked as list items. Preview tables handle clicks on their own
     * image and "see all" views instead.
     */
    @Override
    public boolean isEnabled(int position) {
        return this.isEnabled() && getItemViewType(position) ==
                PicturePickerUIElements.RowType.ALBUM_ROW.ordinal();
    }
    
    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        // Information for data and views
        PicturePickerUIElements.PicturePickerRow row = getItem(position);
        PicturePickerUIElements.PicturePickerRow.ViewHolder holder = null;
        PicturePickerUIElements.RowType rowType = row.type;

        // Inflate/Restore the item view
        final View itemView;
        // A holder is built only when a view is inflated. A recycled view brings its holder in the
        // tag, which is read back in the switch below.
        if (convertView == null) {
            itemView = getLayoutInflater().inflate(rowType.getLayoutId(), null);

            if (rowType == PicturePickerUIElements.RowType.ALBUM_PREVIEW_ROW) {
                TableLayout tableLayout = (TableLayout) itemView;
                PictureAlbumType albumType = 
                        ((PicturePickerUIElements.AlbumPreviewRow) row).albumType;
                holder = PicturePickerUIElements.AlbumPreviewRow.populateLayout(
                        mAlbumSpecs, tableLayout, albumType, mSelectableResourceId);
            } else {
                holder = rowType.getViewHolder(itemView);
            }
            itemView.setTag(holder);
        } else {
            itemView = convertView;
        }

        switch (rowType) {
        case TITLE_HEADER:
            if (convertView != null) {
                holder = (PicturePickerUIElements.TitleHeaderRow.ViewHolder)
                        itemView.getTag();
            }
            populateHeaderRow((PicturePickerUIElements.TitleHeaderRow) row,
                    (PicturePickerUIElements.TitleHeaderRow.ViewHolder) holder);
            break;
        // ALBUM_ROW rows are filled like previews, so their row must be an AlbumPreviewRow and
        // their holder an AlbumPreviewRow.ViewHolder.
        case ALBUM_ROW:
        case ALBUM_PREVIEW_ROW:
            if (convertView != null) {
                holder = (PicturePickerUIElements.AlbumPreviewRow.ViewHolder)
                        itemView.getTag();
            }
            populateAlbumPreviewTable((PicturePickerUIElements.AlbumPreviewRow) row,
                    (PicturePickerUIElements.AlbumPreviewRow.ViewHolder) holder);
            break;
        default:
            throw new IllegalArgumentException("Row type not supported");
        }

        return itemView;
    }
    
    /**
     * Gets the selected picture
     * 
     * @return The picture object if one is selected, <i>null</i> otherwise
     */
    @CheckForNull
    public Picture getSelectedPicture() {
        return mSelectedPicture;
    }
    
    /**
     * Sets the selected picture. To be used to set the
     * initial selection from the caller, if not already known
     * at constructor time.
     * This will also remove any previous selected picture.
     * 
     * @param selected The object to set, or <i>null</i> to clear the selection
     */
    public void setSelectedPicture(@Nullable Picture selected) {
        // This always refreshes the rows. The selection listener is not called.
        mSelectedPicture = selected;
        notifyDataSetChanged();
    }
    
    /**
     * Gets the ID of the selected picture, if one is selected
     * 
     * @return The ID of the selected picture
     */
    @CheckForNull
    private String getSelectedPictureId() {
        return mSelectedPicture != null ?
                mSelectedPicture.getId() : null;
    }
    
    /**
     * Populates the view items for album header rows
     * 
     * @param row
     */
    private void populateHeaderRow(@Nonnull PicturePickerUIElements.TitleHeaderRow row,
            @Nonnull PicturePickerUIElements.TitleHeaderRow.ViewHolder holder) {
        handleText(row.titleText, holder.titleTextView);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels: 1 at the top, plus 1 at the bottom only when showBottomLine is
        // set.
        if (row.showBottomLine) {
            params.setMargins(0, 1, 0, 1);
        } else {
            params.setMargins(0, 1, 0, 0);
        }
        holder.titleTextView.setLayoutParams(params);
    }

    /**
     * Populates the views for album preview rows
     * 
     * @param row
     */
    @VisibleForTesting
    void populateAlbumPreviewTable(@Nonnull PicturePickerUIElements.AlbumPreviewRow row,
            @Nonnull PicturePickerUIElements.AlbumPreviewRow.ViewHolder holder) {
        // Pictures are copied into a queue so that polling does not modify row.pictures.
        LinkedList<Picture> picturesQ = new LinkedList<Picture>(row.pictures);

        ImmutableList<TableRow> tableRows = holder.tableRows;
        ImmutableList<ViewGroup> containers = holder.containers;
        ImmutableList<ImageView> images = holder.images;
        ImmutableList<CheckedTextView> checkables = holder.checkables;

        // Cells are indexed row by row, so containers, images and checkables need at least
        // tableRows.size() * picturesPerRow entries. Example: 2 rows of 4 cells gives maxItems 8.
        // With 10 pictures, cells 0-6 show the first 7 and cell 7 becomes "see all". With 5
        // pictures, row 0 is full, row 1 shows one picture, and cells 5-7 are blank.
        final int maxItems = containers.size();
        final int numPics = picturesQ.size();
        final int picturesPerRow = mAlbumSpecs.picturesPerRow;
        final boolean addSeeAll = numPics > maxItems;
        int picCount = 0;

        int count = 0;
        for (int i=0; i<tableRows.size(); i++) {
            TableRow tableRow = tableRows.get(i);

            // A table row is hidden only if the queue is already empty when it starts. A partly
            // filled row is padded with blank cells.
            if (!picturesQ.isEmpty()) {
                tableRow.setVisibility(View.VISIBLE);

                for (int y=0; y<picturesPerRow; y++) {
                    ViewGroup container = containers.get(count);
                    ImageView imageView = images.get(count);
                    CheckedTextView imageCheckmark = checkables.get(count);

                    // poll returns null once the queue is empty, which gives a blank cell.
                    Picture picture = picturesQ.poll();
                    // The picture polled for the last cell is not shown; the "see all" button
                    // takes its place.
                    if (addSeeAll && count == (maxItems-1)) {
                        // If it's the last element and we need to add a seeAll button
                        handleSelectableImage(null, imageView, imageCheckmark);
                        handleSeeAllButton(row, container, false, mSeeAllBackgroundResourceId);
                    } else {
                        // A recycled container may still hold a "see all" button from an earlier
                        // row, so it is hidden here.
                        if (count == (maxItems-1)) {
                            // If we need to remove a possible seeAll button
                            handleSeeAllButton(row, container, true, mSeeAllBackgroundResourceId);
                        }
                        if (picture != null) {
                            picCount++;
                            handleSelectableImage(picture, imageView, imageCheckmark);
                        } else {
                            handleSelectableImage(null, imageView, imageCheckmark);
                        }
                    }
                    count++;
                }
            } else {
                tableRow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Adds, removes or replace the "see all" action button.
     * 
     * @param row The parent {@link PicturePickerUIElements.AlbumPreviewRow}
     * @param container The parent view
     * @param remove Whether to remove an existing/add new "see all" button
     * @param backgroundResourceId <b>Mandatory</b> if <i>remove</i> is <b>false</b>.
     * Defines the background of the button
     */
    private void handleSeeAllButton(
            @Nonnull PicturePickerUIElements.AlbumPreviewRow row,
            @Nonnull ViewGroup container,
            boolean remove,
            int backgroundResourceId) {
        // Check if the buttons was already placed
        View seeAllButton = container.findViewById(R.id.change_pic_button);


        // An existing button is reused rather than added again. Removing only hides it and clears
        // its tag and listener, so a later add shows the same view. mSeeAllButtonListener reads
        // the row from the tag.
        if (!remove) {
            if (seeAllButton == null) {
                seeAllButton = getLayoutInflater()
                        .inflate(R.layout.picture_picker_button_see_all, null);
                container.addView(seeAllButton);
            }
            seeAllButton.setTag(row);
            seeAllButton.setOnClickListener(mSeeAllButtonListener);
            seeAllButton.setBackgroundResource(backgroundResourceId);
            seeAllButton.setVisibility(View.VISIBLE);
        } else {
            if (seeAllButton != null) {
                seeAllButton.setTag(null);
                seeAllButton.setOnClickListener(null);
                seeAllButton.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Applies a selectable image from the given {@link Picture} object to
     * an image view and setup its behavior. It also handles with the selected
     * flag
     * 
     * @param picture The {@link Picture} object
     * @param imageView The image view container
     * @param selectionFlag The selection indicator
     */
    private void handleSelectableImage(@CheckForNull Picture picture,
            @Nonnull ImageView imageView, @Nonnull CheckedTextView selectionFlag) {
        // Both branches reset the image, tags, click listener, visibility and checked state, so a
        // recycled cell keeps nothing from its previous picture.
        if (picture != null) {
            handleImage(picture, imageView, null);
            imageView.setTag(TAG_SELECTABLE_PIC_KEY, picture);
            imageView.setOnClickListener(mSelectableImageListener);
            imageView.setVisibility(View.VISIBLE);

            String pictureId = picture.getId();
            // A picture with a null ID is never shown as checked.
            boolean isSelected = (pictureId != null) &&
                    pictureId.equals(getSelectedPictureId());
            selectionFlag.setChecked(isSelected);
        } else {
            // There's no valid image so disable behaviors
            imageView.setImageDrawable(mBlackBackground);
            // This clears the view's plain tag as well as the keyed one.
            imageView.setTag(null);
            imageView.setTag(TAG_SELECTABLE_PIC_KEY, null);
            imageView.setOnClickListener(null);
            // INVISIBLE rather than GONE keeps the cell's space, so the grid columns stay aligned.
            imageView.setVisibility(View.INVISIBLE);
            selectionFlag.setChecked(false);
            imageView.invalidate();
        }
    }
    
    /**
     * Applies an image from the given {@link CacheUrlKey} object to
     * an image view.
     * 
     * @param cacheUrlKey The {@link CacheUrlKey} object
     * @param imageView The view destination
     * @param placeholder Optional. The placeholder to be set while the image
     * is loading or in case of failure
     */
    private void handleImage(
            @CheckForNull CacheUrlKey cacheUrlKey, @Nonnull ImageView imageView, 
            @Nullable  Drawable placeholder) {
        // With no key, the placeholder is shown instead, which may be null.
        if (cacheUrlKey != null) {
            LuluImageLoader.INSTANCE.load(
                    cacheUrlKey.getUrl(), imageView, placeholder);
        } else {
            imageView.setImageDrawable(placeholder);
        }
    }
    
    /**
     * Given a {@link Picture} object, finds the best image size for the
     * album specs and start downloading its image, hence applying it to
     * the given {@link ImageView} container.
     * It will check in the internal cache first, to avoid unnecessary retrieving
     * time. 
     * 
     * @param picture The {@link Picture} object
     * @param container The {@link ImageView} container where the pic will be
     * displayed
     * @param placeholder Optional. The placeholder to be set while the image
     * is loading or in case of failure
     */
    private void handleImage(@CheckForNull Picture picture,
            @Nonnull ImageView container, @Nullable Drawable placeholder) {
        // The URL for a picture is computed once for mAlbumSpecs.luluSize and cached by picture ID
        // in mCacheUrlKeys. A null ID, or a size with no URL, is never cached and shows the
        // placeholder.
        CacheUrlKey cacheUrlKey = null;

        final String pictureId = (picture != null) ? picture.getId() : null;

        if (pictureId != null) {
             // Check if we already got the url
            cacheUrlKey = mCacheUrlKeys.get(pictureId);
            if (cacheUrlKey == null) {
                // Compute the url for the album size
                cacheUrlKey = ImageSizesUtils.loadPictureUrlForSize(
                        picture, mAlbumSpecs.luluSize);
                if (cacheUrlKey != null) {
                    // Store the url inside the cache for next reuse
                    mCacheUrlKeys.put(pictureId, cacheUrlKey);
                }
            }
        }
        
        if (cacheUrlKey != null) {
            // Load the image from the url
            LuluImageLoader.INSTANCE.load(
                    cacheUrlKey.getUrl(), container, placeholder);
        } else {
            container.setImageDrawable(placeholder);
        }
    }
    
    /**
     * Listener for {@link PicturePickerAdapter#populateAlbumPreviewTable} rows
     */
    public interface OnPictureSelectionListener {
        /**
         * Callback for a new picture selected.
         * 
         * @param newSelected
         */
        void onPictureSelected(@Nonnull Picture newSelected);
        
        /**
         * Callback for unselecting 
         */
        void onPictureUnselected();
    }
    /**
     * Listener for {@link PicturePickerAdapter#populateAlbumPreviewTable} rows
     * Extends the behavior of {@link OnPictureSelectionListener} to allow a
     * click on each {@link PicturePickerUIElements.AlbumPreviewRow} row. 
     */
    public interface OnPicturePickerActionListener extends OnPictureSelectionListener {

        /**
         * Callback for <i>AlbumRow</i> Click action
         * 
         * @param albumRow The clicked {@link PicturePickerUIElements.AlbumPreviewRow} row
         */
        void onAlbumPreviewRowClick(@Nonnull PicturePickerUIElements.AlbumPreviewRow albumRow);
        
    }

}
