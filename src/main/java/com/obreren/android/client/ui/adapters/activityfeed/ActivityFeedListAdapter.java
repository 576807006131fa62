/*
 * Renders activity feed items as list rows, using one of two row layouts depending on whether an
 * item has a title. getView inflates a row or reuses a recycled one, keeps its child views in an
 * ItemHolder stored as the view tag, then calls populateView to fill text, timestamp and image and
 * styleView to colour the row. Row colours depend on the item's actioned flag and on a set of
 * selected item ids. The selection methods change that set and call notifyDataSetChanged, so the
 * visible rows are restyled.
 */
package com.obreren.android.client.ui.adapters.activityfeed;

import android.annotation.SuppressLint;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.activityfeed.ActivityFeedItem;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.client.utils.LuluTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.annotation.Nonnull;

@SuppressLint("ViewConstructor")
public class ActivityFeedListAdapter extends LuluArrayAdapter<ActivityFeedItem> {
    @SuppressWarnings("unused")
    private static final String              TAG = ActivityFeedListAdapter.class
                                                         .getSimpleName();
    /**
     * Selection is keyed by item id rather than position, so it stays with the item if the list
     * order changes, and adding the same id twice has no extra effect. getSelectedItems hands out
     * this same set, so changes a caller makes to it alter the selection without a refresh.
     */
    private final Set<String>                mSelectedItems = new HashSet<String>();

    private final Drawable                   mGreyBackground;
    private final Drawable                   mImagePlaceholder;

    private final int                        mActionedBackgroundColor;
    private final int                        mNotActionedBackgroundColor;
    private final int                        mSelectedBackgroundColor;

    /**
     * Not final because the public setters can replace these defaults after construction. The
     * setters do not call notifyDataSetChanged, so new colours only reach rows that are bound
     * afterwards.
     */
    private ColorStateList                   mNotActionedTextColor;
    private ColorStateList                   mActionedTextColor;
    private final int                        mSelectedTextColor;

    private final int                        mActionedOverlayColor;
    private final int                        mSelectedOverlayColor;

    /**
     * The "MMM d" pattern gives an abbreviated month name followed by the day without a leading
     * zero. Locale.US fixes the month names whatever the device language is. The format is handed
     * to LuluTimeUtils for every timestamp.
     */
    private final SimpleDateFormat           mDateFormat;

    public void setActionedTextColor(final ColorStateList actionedTextColor) {
        mActionedTextColor = actionedTextColor;
    }

    public void setNotActionedTextColor(
            final ColorStateList notActionedTextColor) {
        mNotActionedTextColor = notActionedTextColor;
    }

    public ActivityFeedListAdapter(@Nonnull LuluActivity activity,
            @Nonnull List<ActivityFeedItem> objects) {
        super(activity, objects);

        // Get resources
        Resources resources = activity.getResources();
        mGreyBackground = resources
                .getDrawable(R.color.placeholder_grey_whitebg);
        mImagePlaceholder = resources
                .getDrawable(R.drawable.activity_feed_placeholder_pink);

        // Read the background colors
        mActionedBackgroundColor = resources.getColor(R.color.black);
        mNotActionedBackgroundColor = resources.getColor(R.color.darkest_gray);
        mSelectedBackgroundColor = resources.getColor(R.color.grey_40);

        // Initialize the text colors to defaults
        mNotActionedTextColor = resources
                .getColorStateList(R.color.white_yellow_state);
        mActionedTextColor = resources
                .getColorStateList(R.color.grey_yellow_state);
        mSelectedTextColor = resources.getColor(R.color.black);

        mActionedOverlayColor = resources.getColor(R.color.black_semi_transparent);
        mSelectedOverlayColor = resources.getColor(R.color.white_semi_transparent);

        mDateFormat = new SimpleDateFormat("MMM d", Locale.US);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Every row is enabled, including rows whose items are already actioned, so all of them stay
     * clickable.
     */
    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getItemViewType(int position) {
        ActivityFeedItem item = getItem(position);
        // Any non-null title, even an empty one, selects the DEAR_DUDE layout. The returned value
        // must lie between 0 and getViewTypeCount() - 1, which holds because the two ViewType
        // values are 0 and 1.
        if (item.getTitle() != null) {
            return ViewType.DEAR_DUDE.getValue();
        } else {
            return ViewType.REGULAR.getValue();
        }
    }

    @Override
    public int getViewTypeCount() {
        // ListView sizes its pools of recycled views by this number, so it has to match the number
        // of ViewType constants.
        return ViewType.getCount();
    }

    @Override
    public View getView(final int position, final View convertView,
            final ViewGroup parent) {
        // Information for the data and views
        ViewType viewType = ViewType.fromValue(getItemViewType(position));
        // Retrieve the object for the current position
        ActivityFeedItem listItem = getItem(position);
        // Inflate/Restore the view object
        final View itemView;
        ItemHolder holder = null;
        LayoutInflater inflater = getLayoutInflater();
        // ListView only passes back a convertView that was created for the same view type, so the
        // holder read from its tag matches the layout chosen here.
        switch (viewType) {
        case REGULAR:
            if (convertView == null) {
                holder = new ItemHolder();
                // With a null parent, the inflater does not apply the layout parameters declared
                // on the root of the layout.
                itemView = inflater.inflate(R.layout.activity_feed_item, null);
                holder.convertView = itemView;
                holder.itemImage = (ImageView) itemView
                        .findViewById(R.id.itemImage);
                holder.imageOverlay = itemView
                        .findViewById(R.id.itemImageOverlay);
                holder.itemText = (TextView) itemView
                        .findViewById(R.id.itemText);
                holder.itemTimestamp = (TextView) itemView
                        .findViewById(R.id.itemTimestamp);
                // Keeping the holder as the view tag lets a recycled row skip the findViewById
                // lookups.
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ItemHolder) itemView.getTag();
            }

            break;
        case DEAR_DUDE:
            if (convertView == null) {
                holder = new ItemHolder();
                itemView = inflater.inflate(R.layout.activity_feed_item_dear_dude, null);
                holder.convertView = itemView;
                holder.itemImage = (ImageView) itemView.findViewById(R.id.itemImage);
                holder.imageOverlay = itemView.findViewById(R.id.itemImageOverlay);
                // Only this layout fills itemTitle. In a REGULAR holder the title stays null,
                // which is why styleView checks it before use.
                holder.itemTitle = (TextView) itemView.findViewById(R.id.itemTitle);
                holder.itemText = (TextView) itemView.findViewById(R.id.itemText);
                holder.itemTimestamp = (TextView) itemView.findViewById(R.id.itemTimestamp);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ItemHolder) itemView.getTag();
            }
            break;
        // fromValue only returns REGULAR or DEAR_DUDE, so this branch is never taken, and holder
        // would still be null here.
        default:
            itemView = convertView;
            break;
        }

        // Both steps write to the same holder. populateView sets the content, and styleView sets
        // colours and overlay visibility, which every reused row must have reset.
        populateView(listItem, holder);
        styleView(listItem, holder);

        return itemView;
    }

    /**
     * Defines all the possible view layout types.
     * 
     * @see ActivityFeedListAdapter#getItemViewType(int)
     */
    private enum ViewType {
        /** Regular activity feed view item */
        REGULAR(0),
        
        /** Dear dude item */
        DEAR_DUDE(1);

        /** The associated value */
        private int mValue;

        private ViewType(int value) {
            mValue = value;
        }

        /**
         * Returns the associated value.
         * 
         * @return The int value
         */
        public int getValue() {
            return mValue;
        }

        /**
         * Returns the number of different types of viewed items in the table.
         * 
         * @return An integer representing the number of different types of
         *         viewed items
         */
        public static int getCount() {
            // Equals the number of constants, which is 2 here.
            return values().length;
        }

        /**
         * Given the value, returns the related {@link ViewType} object.
         * 
         * @param itemViewType The integer value
         * @return The found {@link ViewType} object or {@link #REGULAR} if
         *         not found
         */
        public static ViewType fromValue(final int itemViewType) {
            // Linear scan over the constants. For example, 1 maps to DEAR_DUDE and an unknown
            // value such as 7 falls through to REGULAR.
            for (ViewType v : values()) {
                if (v.getValue() == itemViewType) {
                    return v;
                }
            }
            return REGULAR; // Default value
        }
    }

    private void populateView(
            @Nonnull final ActivityFeedItem listItem,
            @Nonnull final ItemHolder holder) {
        
        // A titled item always gets the DEAR_DUDE layout, so itemTitle is present whenever this
        // branch runs.
        if (listItem.getTitle() != null) {
            holder.itemTitle.setText(listItem.getTitle());
        }
        
        // The text is parsed as HTML, so markup in the item text becomes styled spans.
        holder.itemText.setText(Html.fromHtml(listItem.getText()));

        Date updatedOn = listItem.getUpdatedOn();
        if (updatedOn != null) {
            holder.itemTimestamp.setText(LuluTimeUtils
                    .getTimespanStringNotificationCenter(getContext(),
                            updatedOn, mDateFormat));
        } else {
            // Clearing the timestamp stops a recycled row from showing the previous item's time.
            holder.itemTimestamp.setText(null);
        }

        // Reset image
        holder.itemImage.setImageDrawable(mGreyBackground);
        // The grey background set just above replaces any bitmap left from a recycled row while
        // the new image loads.
        Image image = listItem.getImage();
        String imageUrl = null;
        if (image != null) {
            imageUrl = image.getThumbnailUrl();
            if (imageUrl != null) {
                LuluImageLoader.INSTANCE.load(imageUrl, holder.itemImage);
                // Returning here keeps the placeholder below from overwriting the loader's result.
                // The placeholder is shown when there is no image or no thumbnail URL.
                return; // The image WAS indeed found
            }
        }

        // Use the placeholder when the image is missing
        holder.itemImage.setImageDrawable(mImagePlaceholder);
    }

    private void styleView(
            @Nonnull final ActivityFeedItem listItem,
            @Nonnull final ItemHolder holder) {
        // Style based on actioned
        if (listItem.isActioned()) {
            // Actioned rows get a dark background, the actioned text colours and a visible
            // semi-transparent overlay over the image.
            holder.convertView.setBackgroundColor(mActionedBackgroundColor);
            if( holder.itemTitle != null) {
                holder.itemTitle.setTextColor(mActionedTextColor);
            }
            holder.itemText.setTextColor(mActionedTextColor);
            holder.imageOverlay.setBackgroundColor(mActionedOverlayColor);
            holder.imageOverlay.setVisibility(View.VISIBLE);
        } else {
            holder.convertView.setBackgroundColor(mNotActionedBackgroundColor);
            if( holder.itemTitle != null) {
                holder.itemTitle.setTextColor(mNotActionedTextColor);
            }
            holder.itemText.setTextColor(mNotActionedTextColor);
            // The overlay is hidden, so a row reused from an actioned item does not keep its
            // dimmed image.
            holder.imageOverlay.setVisibility(View.GONE);
        }

        // Apply CAB styling after actioned
        if (isSelected(listItem.getId())) {
            // Selection is applied after the actioned styling so it overrides background, text and
            // overlay. A selected row that is not actioned therefore shows the overlay again, in
            // the lighter selected colour.
            holder.convertView.setBackgroundColor(mSelectedBackgroundColor);
            if (holder.itemTitle != null) {
                holder.itemTitle.setTextColor(mSelectedTextColor);
            }
            holder.itemText.setTextColor(mSelectedTextColor);
            holder.imageOverlay.setBackgroundColor(mSelectedOverlayColor);
            holder.imageOverlay.setVisibility(View.VISIBLE);
        }
    }

    /////// Convenience methods to handle selections
    public Set<String> getSelectedItems() {
        return mSelectedItems;
    }

    private boolean isSelected(String itemId) {
        return mSelectedItems.contains(itemId);
    }

    public void toggleSelection(int position) {
        // The id is read from the item at this position, so items sharing an id are selected or
        // deselected together.
        String itemId = getItem(position).getId();
        if (mSelectedItems.contains(itemId)) {
            mSelectedItems.remove(itemId);
        } else {
            mSelectedItems.add(itemId);
        }
        // Rebinding the visible rows makes styleView apply the new selection state.
        notifyDataSetChanged();
    }

    public void clearSelection() {
        mSelectedItems.clear();
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItems.size();
    }

    public int getUnreadCount() {
        int unreadCount = 0;
        // Counts items whose read flag is false, independent of selection. For example, 5 items
        // with 2 read gives 3.
        for (ActivityFeedItem item : getItems()) {
            if (!item.isRead()) {
                unreadCount += 1;
            }
        }
        return unreadCount;
    }

    protected static class ItemHolder {
        /**
         * The root view of the row, whose background styleView recolours.
         */
        private View      convertView;
        /**
         * Null in holders built for the REGULAR layout.
         */
        private TextView  itemTitle;
        private TextView  itemText;
        private TextView  itemTimestamp;
        private ImageView itemImage;
        /**
         * Drawn over the image to dim actioned rows or highlight selected ones.
         */
        private View      imageOverlay;
    }

}
