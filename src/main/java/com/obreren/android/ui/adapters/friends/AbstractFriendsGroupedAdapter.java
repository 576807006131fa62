package com.obreren.android.ui.adapters.friends;

import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.obreren.android.R;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.bitmap.UserBitmapProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluGroupedAdapter;
import com.obreren.android.client.users.UserComparators;
import com.obreren.android.client.utils.LuluImageLoader;

import java.util.HashMap;

import javax.annotation.Nonnull;
import javax.annotation.OverridingMethodsMustInvokeSuper;

/**
 * Grouped adapter of UserModel items sorted with COMPARATOR. There is one group per
 * GroupHeaderInfo entry, in array order.
 */
public abstract class AbstractFriendsGroupedAdapter extends
        LuluGroupedAdapter<UserModel> {
    
    /**
     * One comparator instance is shared by every adapter of this type.
     */
    protected static final UserComparators.UserModelComparator COMPARATOR = new UserComparators.UserModelComparator();
    
    /**
     * 50 only sizes the initial table. The map grows past it as needed.
     */
    protected final HashMap<String, Spanned> mSpannableNamesMap = new HashMap<String, Spanned>(
            50);
    
    /** The place where group header info are stored */
    protected final GroupHeaderInfo[] mHeadersInfo;
    
    /** A general purpose drawable used as a placeholder for users images */
    protected final Drawable mImagePlaceholder;
    
    /** Handles the loading of bitmap images */
    protected final UserBitmapProxy mUserBitmapProxy;
    
    /**
     * Class constructor
     * 
     * @param ac
     *            the activity where this adapter is used
     * @param headersInfo
     *            the header info of each group of this adapter
     */
    public AbstractFriendsGroupedAdapter(
            final LuluActivity ac,
            final @Nonnull GroupHeaderInfo[] headersInfo) {
        // Defaults to initializing and sorting the lists on the calling thread.
        this(ac, headersInfo, true);
    }
    
    /**
     * Class constructor
     * 
     * @param ac
     *            the activity where this adapter is used
     * @param headersInfo
     *            the header info of each group of this adapter
     * @param shouldInitLists
     *            whether to init and sort list on the current thread or not
     */
    public AbstractFriendsGroupedAdapter(
            final LuluActivity ac,
            final @Nonnull GroupHeaderInfo[] headersInfo,
            final boolean shouldInitLists) {
        // The group count is the length of headersInfo, so every group position has a matching
        // header entry.
        super(ac, headersInfo.length, COMPARATOR, shouldInitLists);
        // Default child action is to be selectable
        mIsChildSelectable = true;
        // Placeholder for users images
        mImagePlaceholder = ac.getResources().getDrawable(
                R.drawable.unknown_girl_profile);
        // Save some params
        mHeadersInfo = headersInfo;
        
        // Init the bitmap container
        mUserBitmapProxy = (UserBitmapProxy) ac
                .getContent(ContentManager.Content.USER_PICTURES);
    }
    
    /**
     * {@inheritDoc}
     * Groups without children get an empty header
     */
    @Override
    public View getGroupView(final int groupPosition,
            final boolean isExpanded,
            View convertView,
            final ViewGroup parent) {
        final View header;
        // Groups with no children get the empty view, so no title or button is shown for them.
        if (this.getChildrenCount(groupPosition) == 0) {
            header = new View(this.getContext());
        }
        else {
            final GroupHeaderInfo headerInfo = mHeadersInfo[groupPosition];
            header = this.getLayoutInflater().inflate(
                    headerInfo.layoutId,
                    null);
            final TextView headerText = (TextView) header
                    .findViewById(R.id.headerTitle);
            final Button headerButton = (Button) header
                    .findViewById(R.id.headerButton);
            
            // Set the titles
            headerText.setText(headerInfo.titleStringId);
            // -1 means the group has no header button. INVISIBLE hides the button but keeps its
            // space in the layout.
            if (headerInfo.buttonStringId != -1) {
                // Set button text
                headerButton.setText(headerInfo.buttonStringId);
                // The listener captures the groupPosition of this call, so a click reports the
                // group this header was built for.
                final View.OnClickListener groupListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        // Check also if the listener is not null
                        if (AbstractFriendsGroupedAdapter.this.mListener != null) {
                            AbstractFriendsGroupedAdapter.this.mListener
                                    .onGroupHeaderButtonClickListener(
                                            groupPosition,
                                            headerButton);
                        }
                    }
                };
                headerButton.setOnClickListener(groupListener);
                headerButton.setVisibility(View.VISIBLE);
            }
            else {
                headerButton.setVisibility(View.INVISIBLE);
            }
        }
        return header;
    }
    
    /**
     * Loads the user picture at the URL of the given key into the image view
     * 
     * @param image
     *            the key holding the picture URL
     * @param holderImage
     *            the view where the picture is shown
     */
    @OverridingMethodsMustInvokeSuper
    protected void setUserPicture(@Nonnull CacheUrlKey image,
            @Nonnull ImageView holderImage) {
        // The annotation obliges overrides to call this method, so the picture is still loaded
        // into the view.
        LuluImageLoader.INSTANCE.load(
                this.getContext(),
                image.getUrl(),
                holderImage);
    }
    
    /** A structure where row items are stored */
    public static class BaseUserViewHolder {
        /**
         * Row views looked up once per inflated row.
         */
        public TextView name;
        public ImageView image;
    }
    
}
