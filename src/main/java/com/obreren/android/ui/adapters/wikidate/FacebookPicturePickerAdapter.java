package com.obreren.android.ui.adapters.wikidate;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.content.bitmap.BitmapAnimatedAsyncSetter;
import com.github.obreren.droid_utils.content.bitmap.BitmapAsyncSetter;
import com.obreren.android.R;
import com.obreren.android.api.facebook.model.photo.FacebookPhoto;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.bitmap.UserBitmapProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements.FbAlbumRow;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements.PicturePickerRow;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements.PicturesRow;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements.RowType;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements.TitleHeaderRow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * This adapter serve to manage a list of Facebook albums and the photo selection
 * of each one.
 * 
 */
@Deprecated
@SuppressLint("ViewConstructor")
public class FacebookPicturePickerAdapter extends
        LuluArrayAdapter<PicturePickerRow> {

    public interface OnFacebookPhotoSelectionChangedListener {
        void onPhotoSelected(final FacebookPhoto photo);

        void onPhotoUnselected();
    }

    private static final String TAG = FacebookPicturePickerAdapter.class
            .getSimpleName();
    
    /**
     * A {@link View} tag for Facebook albums
     */
    public static final int TAG_FACEBOOK_ALBUM = R.id.tag_facebook_album;
    
    /**
     * Used as a {@link View}'s tag for saving the selectable FB pics
     */
    private static final int TAG_SELECTABLE_PIC_KEY = R.id.tag_selectable_pic_key;

    /**
     * An object that can manage the {@link Bitmap} content of this adapter
     */
    private final UserBitmapProxy mUserBitmapProxy;
    /**
     * Pending image loading tasks, cancelled on {@link #clear()}
     */
    protected final ArrayList<Future<?>> mFuturesList;

    private final Drawable mImageCheckmark;
    private final Drawable mBlackBackground;
    private final Drawable mGrayBackground;
    private final int mImagePadding;

    private FacebookPhoto mSelectedPhoto;

    private int mImageSquare;

    private final OnFacebookPhotoSelectionChangedListener mPhotoSelectionListener;

    /**
     * Sole constructor
     * 
     * @param activity
     *            is the {@link LuluActivity} we use for retrieving contextual
     *            informations. It must implement
     *            {@link OnFacebookPhotoSelectionChangedListener}.
     * @param objects
     *            are the rows to show
     */
    public FacebookPicturePickerAdapter(@Nonnull final LuluActivity activity,
            @Nonnull final List<PicturePickerRow> objects) {
        super(activity, objects);
        // Capacity is only a starting size; the list holds image loads started by
        // setUserPicture until they finish.
        this.mFuturesList = new ArrayList<Future<?>>(objects.size());
        // The activity must implement OnFacebookPhotoSelectionChangedListener, or this cast throws
        // ClassCastException during construction.
        this.mPhotoSelectionListener = ((OnFacebookPhotoSelectionChangedListener) activity);
        this.mUserBitmapProxy = ((UserBitmapProxy) activity
                .getContent(ContentManager.Content.USER_PICTURES));
        final Resources res = activity.getResources();
        this.mImageCheckmark = res.getDrawable(R.drawable.radiobutton_green_checked);
        this.mBlackBackground = res.getDrawable(R.drawable.background_black_bar);
        this.mGrayBackground = res.getDrawable(R.drawable.background_gray_bar);
        this.mImagePadding = res.getDimensionPixelSize(R.dimen.padding_small);
        this.mSelectedPhoto = null;
    }

    /**
     * View type is the RowType ordinal, so it always falls in the range 0 to getViewTypeCount() -
     * 1, which recycling needs.
     */
    @Override
    public int getItemViewType(final int position) {
        return this.getItem(position).type.ordinal();
    }

    @Override
    public int getViewTypeCount() {
        // One view type per RowType constant, so adding a constant raises the count with no change
        // here.
        return PicturePickerUIElements.RowType.values().length;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Only album rows are clickable list items; picture cells handle their own taps through
     * mSelectableImageListener.
     */
    @Override
    public boolean isEnabled(int position) {
        return (this.getItemViewType(position) == RowType.ALBUM_ROW.ordinal());
    }

    @Override
    public View getView(final int position,
            final View convertView,
            final ViewGroup parent) {
        final PicturePickerRow row = this.getItem(position);
        View rowView = convertView;
        PicturePickerRow.ViewHolder holder = null;
        
        final RowType rowType = row.type;
        // A recycled convertView always has the same view type as this row, so its tag holds a
        // holder of the class the casts below expect.
        if (rowView == null) {
            // We create the row for the first time
            rowView = this.getLayoutInflater().inflate(rowType.getLayoutId(),
                    null);
            holder = rowType.getViewHolder(rowView);
            rowView.setTag(holder);
        }
        
        switch(rowType) {
        case ALBUM_ROW:
            if (rowView != null) {
                holder = (FbAlbumRow.ViewHolder) rowView.getTag();
            }
            final FbAlbumRow albumRow = (FbAlbumRow) row;
            final FbAlbumRow.ViewHolder albumHolder = (FbAlbumRow.ViewHolder) holder;
            populateAlbumRow(rowView, albumRow, albumHolder);
            
            break;
            
        // Rows of this type are rejected, so the row list must not contain them.
        case ALBUM_PREVIEW_ROW:
            throw new IllegalArgumentException("Not supported");
            
        case PICTURES_ROW:
            if (rowView != null) {
                holder = (PicturesRow.ViewHolder) rowView.getTag();
            }
            // The size is computed once, from the parent width at the first pictures row. A result
            // of zero or less, such as before layout, is computed again on the next call.
            if (this.mImageSquare <= 0) {
                this.mImageSquare = calcImagesSize(parent);
            }
            final PicturesRow picturesRow = (PicturesRow) row;
            final PicturesRow.ViewHolder picturesHolder = (PicturesRow.ViewHolder) holder;
            populatePicturesRow(picturesRow, picturesHolder);
            
            break;
            
        case TITLE_HEADER:
            if (rowView != null) {
                holder = (TitleHeaderRow.ViewHolder) rowView.getTag();
            }
            final TitleHeaderRow headerRow = (TitleHeaderRow) row;
            final TitleHeaderRow.ViewHolder headerHolder = (TitleHeaderRow.ViewHolder) holder;
            populateHeaderRow(headerRow, headerHolder);
            break;
        }

        return rowView;
    }

    @CheckForNull
    public FacebookPhoto getSelectedPhoto() {
        return mSelectedPhoto;
    }
    
    /**
     * Redraws every row so the checkmark moves, but does not call mPhotoSelectionListener.
     */
    public void setSelectedPhoto(@Nullable final FacebookPhoto selectedPhoto) {
        this.mSelectedPhoto = selectedPhoto;    
        this.notifyDataSetChanged();
    }

    @Override
    public void clear() {
        super.clear();

        // cancel(false) stops pending loads but lets running ones finish; the list is emptied
        // afterwards so no future is kept or cancelled twice.
        for (final Future<?> f : this.mFuturesList) {
            f.cancel(false);
        }
        this.mFuturesList.clear();
    }

    private void populateHeaderRow(@Nonnull final TitleHeaderRow row,
            @Nonnull final TitleHeaderRow.ViewHolder holder) {
        handleText(row.titleText, holder.titleTextView);
    }

    /**
     * Populate a row of three selectable pictures, whose images are loaded
     * asynchronously
     * 
     * @param row
     *            is the row that must be populated.
     */
    private void populatePicturesRow(@Nonnull final PicturesRow row,
            @Nonnull final PicturesRow.ViewHolder holder) {
        
        handleSelectableImage(row.leftPicture, row.leftKey,
                holder.leftImageView, holder.leftCheckmark);
        handleSelectableImage(row.centerPicture, row.centerKey,
                holder.centerImageView, holder.centerCheckmark);
        handleSelectableImage(row.rightPicture, row.rightKey,
                holder.rightImageView, holder.rightCheckmark);
    }

    /**
     * Handle a ImageView that will set a listener, to allow photo selection,
     * and show selected photo
     * 
     * @param fbPhoto
     *            is the photo to show or null in case the cell has to stay
     *            empty, in which case the imageView will be just cleared.
     * @param userPhotoKey
     *            is the key of the photo image to be loaded
     * @param imageView
     *            is the {@link ImageView} that will be populated and set as
     *            clickable if and only if the photo is not null.
     * @param imageCheckmark
     *            is instead the {@link ImageView} that will show a "check" mark
     *            in case the photo is the selected one
     */
    private void handleSelectableImage(@CheckForNull final FacebookPhoto fbPhoto,
            @Nonnull final CacheUrlKey userPhotoKey,
            @Nonnull final ImageView imageView,
            @Nonnull final ImageView imageCheckmark) {
        
        // Only the height is forced; the width comes from the row layout.
        final ViewGroup.LayoutParams params = imageView.getLayoutParams();
        // Set the size, because all must be squares
        params.height = this.mImageSquare;

        if (fbPhoto != null) {
            handleImage(userPhotoKey, imageView);
            // Saves the photo for managing the checkmark
            imageView.setTag(TAG_SELECTABLE_PIC_KEY, fbPhoto);
            imageView.setOnClickListener(this.mSelectableImageListener);
            
            // Check for the checkmark
            final String selectedId = (this.mSelectedPhoto != null) ? this.mSelectedPhoto.getPhotoId() : null;
            if (fbPhoto.getPhotoId().equals(selectedId)) {
                imageCheckmark.setImageDrawable(this.mImageCheckmark);
            } else {
                imageCheckmark.setImageDrawable(null);
            }
            
        } else {
            // Every tag, the image and the click listener are cleared so a recycled cell doesn't
            // keep a previous photo or stay clickable.
            imageView.setTag(null);
            imageView.setImageDrawable(null);
            imageView.setTag(TAG_SELECTABLE_PIC_KEY, null);
            imageView.setOnClickListener(null);
            imageCheckmark.setImageDrawable(null);            
        }
    }

    /**
     * Calculate the width/height of each picture
     * @param parent is the parent view
     * @return the calculated size
     */
    private int calcImagesSize(final ViewGroup parent) {
        final int width = parent.getWidth();
        // Three columns with four paddings, two edges and two gaps. For example, width 720 and
        // padding 8 give (720 - 32) / 3 = 229.
        return (width - (this.mImagePadding * 4)) / 3;
    }

    /**
     * Populate a Facebook album row with its cover and name
     * 
     * @param convertView
     *            is the row view, tagged with the album
     * @param row
     *            is the album row
     * @param holder
     *            holds the row's views
     */
    private void populateAlbumRow(@Nonnull final View convertView,
            @Nonnull final FbAlbumRow row,
            @Nonnull final FbAlbumRow.ViewHolder holder) {
        
        handleImage(row.fbCoverImage, holder.albumCoverImageView);
        handleText(row.fbAlbum.getName(), holder.albumNameTextView);
        
        // Background alternates between rows
        if ((row.index % 2) == 0) {
            convertView.setBackgroundDrawable(this.mBlackBackground);
        } else {
            convertView.setBackgroundDrawable(this.mGrayBackground);            
        }
        
        // Set the "click" information
        convertView.setTag(TAG_FACEBOOK_ALBUM, row.fbAlbum);
    }

    /**
     * Loads an image into the given view
     * 
     * @param coverKey
     *            is the image key to load into the cell. However, can be null
     *            in case none preview has to be loaded.
     * @param imageView
     *            is the destination {@link ImageView}
     */
    private void handleImage(@CheckForNull final CacheUrlKey coverKey,
            @Nonnull final ImageView imageView) {
        // Cleared first so a recycled view doesn't show the previous image while the new one
        // loads.
        imageView.setImageDrawable(null);
        if (coverKey != null) {
            setUserPicture(coverKey, imageView, null);
        } else {
            imageView.setTag(null);
        }
    }

    /**
     * Set a given bitmap to the user
     * 
     * @param key
     *            is the key to use when retrieving the Bitmap for this user
     * @param imageView
     *            is the view to attach to this {@link Bitmap}
     * @param diskDrawable
     *            is a placeholder {@link Drawable} or null
     */
    @OverridingMethodsMustInvokeSuper
    private void setUserPicture(@Nonnull final CacheUrlKey key,
            @Nonnull final ImageView imageView,
            @Nullable final Drawable diskDrawable) {
        final ContentProxy.ActionType action = ContentProxy.ActionType.NORMAL;

        // The key hash goes in the view's plain tag; handleImage and handleSelectableImage reset
        // it to null when no image is loaded.
        final String tag = key.hash();
        imageView.setTag(tag);

        final BitmapAsyncSetter setter;
        setter = new BitmapAnimatedAsyncSetter(
                imageView,
                BitmapAnimatedAsyncSetter.AnimationMode.ALWAYS,
                null, -1);

        final Future<Bitmap> f = mUserBitmapProxy.getUsersBitmap(key, action, setter,
                diskDrawable);

        // getUsersBitmap can return null. Only real futures are tracked, so clear() can cancel
        // them.
        if (f != null) {
            for (final Iterator<Future<?>> it = this.mFuturesList.iterator(); it.hasNext();) {
                if (it.next().isDone()) {
                    it.remove();
                }
            }
            this.mFuturesList.add(f);
        }
    }

    /**
     * A {@link View.OnClickListener} that is called when user tap on a selectable
     * FB photo
     */
    private final View.OnClickListener mSelectableImageListener = new View.OnClickListener() {
        
        @Override
        public void onClick(final View view) {
            // Tapping the selected photo deselects it, and any other photo replaces the selection.
            // The listener is set only on cells with a photo tag, so clickedPhoto is present.
            final String selectedId = (mSelectedPhoto != null) ? mSelectedPhoto.getPhotoId() : null;

            // Select or toggle a picture
            final FacebookPhoto clickedPhoto = (FacebookPhoto) view.getTag(TAG_SELECTABLE_PIC_KEY);
            if (clickedPhoto.getPhotoId().equals(selectedId)) {
                // Case of toggle
                mSelectedPhoto = null;
                mPhotoSelectionListener.onPhotoUnselected();
                
            } else {
                // Case of select
                mSelectedPhoto = clickedPhoto;
                mPhotoSelectionListener.onPhotoSelected(clickedPhoto);
            }
            // Need update cause ID is changed
            notifyDataSetChanged();
        }
    };
}
