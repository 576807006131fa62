package com.obreren.android.ui.adapters;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.content.bitmap.BitmapAsyncSetter;
import com.obreren.android.R;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.model.user.UserProfile;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.bitmap.UserBitmapProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Adapts a list of {@link BaseUserProfile} showing name and picture of each
 * user
 * 
 */
public class UsersListAdapter<E extends BaseUserProfile> extends
        LuluArrayAdapter<E> {
    
    /** The image which will be shown while the user image is loading */
    protected final Drawable mDrawablePlaceholder;
    
    /** The content used to load and store user's images in memory */
    protected final UserBitmapProxy mUserBitmapProxy;
    
    /**
     * Class constructor
     * 
     * @param ac
     *            the {@code LuluActivity} caller
     * @param contents
     *            a list of users to adapt
     * @param defaultImageResource
     *            the resource id of the placeholder image
     */
    public UsersListAdapter(final @Nonnull LuluActivity ac,
            final @Nonnull List<E> contents, int defaultImageResource) {
        super(ac, contents);
        // Use one common placeholder for each image until the proper one loads
        this.mDrawablePlaceholder = ac.getResources().getDrawable(
                defaultImageResource);
        this.mUserBitmapProxy = (UserBitmapProxy) ac
                .getContent(ContentManager.Content.USER_PICTURES);
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        // Must stay false while isEnabled returns false, so list rows are never clickable or
        // selectable.
        return false;
    }
    
    @Override
    public boolean isEnabled(int position) {
        return false;
    }
    
    @Override
    public View getView(final int position,
            final @Nullable View convertView,
            final @Nonnull ViewGroup parent) {
        final UserViewHolder holder;
        View row = convertView;
        if (row == null) {
            row = this.getLayoutInflater().inflate(
                    R.layout.adapter_item_friend,
                    null);
            holder = new UserViewHolder();
            holder.name = (TextView) row.findViewById(R.id.friendName);
            holder.image = (ImageView) row.findViewById(R.id.friendImage);
            row.setTag(holder);
        }
        else {
            // Recycled rows carry the holder that was set in their tag when first inflated.
            holder = (UserViewHolder) row.getTag();
        }
        // Items must be UserProfile instances. Any other BaseUserProfile subtype fails this cast
        // with a ClassCastException.
        final UserProfile item = (UserProfile) this.getItem(position);
        holder.name.setText(item.getFirstName() + " " + item.getLastName());
        // The placeholder is reset on every bind, so a recycled row does not keep the previous
        // user's picture while loading or when there is no URL.
        holder.image.setImageDrawable(mDrawablePlaceholder);
        
        // load contact pictures
        final CacheUrlKey url = ImageSizesUtils.loadUserPictureUrl(item,
                ImageSizesUtils.UsersImageSize.MEDIUM);
        if (url != null) {
            // We need to set this tag so that if the image has been loaded
            // by the content cache, the adapter will know that needs to
            // modify this current imageView (as it will find this tag)
            holder.image.setTag(url.hash());
            mUserBitmapProxy.getUsersBitmap(
                    url,
                    ContentProxy.ActionType.NORMAL,
                    new BitmapAsyncSetter(holder.image));
        }
        else {
            holder.image.setTag(null);
        }
        
        return row;
    }
    
    /**
     * Holds the row's views, so findViewById runs only once per inflated row.
     */
    public static class UserViewHolder {
        public TextView name;
        public ImageView image;
    }
    
}
