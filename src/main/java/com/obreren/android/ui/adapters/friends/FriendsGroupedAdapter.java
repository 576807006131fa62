package com.obreren.android.ui.adapters.friends;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluGroupedAdapter;
import com.obreren.android.client.users.UsersUtils;

import javax.annotation.Nullable;

/**
 * Grouped friends list whose child rows show a picture, a bold name and an optional per-group
 * icon. Child rows can be selected.
 */
public class FriendsGroupedAdapter extends AbstractFriendsGroupedAdapter {		
	
	public FriendsGroupedAdapter(LuluActivity activity,
			FriendGroupHeaderInfo[] headersInfo) {
		// Passes initLists as true.
		this(activity, headersInfo, true);
	}
	
	public FriendsGroupedAdapter(LuluActivity activity,
			FriendGroupHeaderInfo[] headersInfo, boolean initLists) {		
		super(activity, headersInfo, initLists);
		mIsChildSelectable = true;
	}
	
	public static class FriendViewHolder extends BaseUserViewHolder {
		public ImageView icon;
	}
		
	/**
	 * This class contains the informations to show for each header
	 * of the grouped list view.
	 */
	public static class FriendGroupHeaderInfo 
		extends LuluGroupedAdapter.GroupHeaderInfo {	
		
		/**
		 * Null when the header was built with friendIconId -1. Otherwise it is loaded once, from
		 * application resources, when the header is constructed.
		 */
		public final Drawable friendIcon;
		/**
		 * @param layoutId id of the header layout
		 * @param titleStringId id of the string to use as header
		 * @param buttonStringId id of the string to place on the button
		 * @param areChildrenCheckable whether the children of this group can be checked
		 * @param friendIconId drawable id of the icon to show next to each 
		 * friend of the group, or <i>-1</i> for no icon.
		 */
		public FriendGroupHeaderInfo(int layoutId, int titleStringId, int buttonStringId,
				boolean areChildrenCheckable, @Nullable int friendIconId) {
			super(layoutId, titleStringId, buttonStringId, areChildrenCheckable);
			if (friendIconId != -1) {
				final Resources res = LuluApplication.get().getResources();
				this.friendIcon = res.getDrawable(friendIconId);
			} else {
				this.friendIcon = null;
			}
		}
	}	

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {					        
		
        FriendViewHolder holder;        
        // Inflate only when there is no recycled row. The holder goes into the view's tag, so
        // recycled rows skip the findViewById lookups.
        if(convertView == null){
        	
        	convertView = getLayoutInflater().inflate(R.layout.friends_base_adapter_item, null);			
            holder = new FriendViewHolder();
            
            holder.image = (ImageView) convertView.findViewById(R.id.friendImage);            
            holder.name = (TextView) convertView.findViewById(R.id.friendName);            
            holder.icon = (ImageView) convertView.findViewById(R.id.friendIcon);

            convertView.setTag(holder);      
            
        } else {
            holder = (FriendViewHolder) convertView.getTag();
        }
                
        final UserModel childItem = getChild(groupPosition, childPosition);  
        final String friendId = childItem.getId();     
        
        // Set image or a placeholder...        
        holder.image.setImageDrawable(mImagePlaceholder);
        
        /* Initialize image tag */
        holder.image.setTag(null);
        
        // Set spannable names            
		Spanned friendSpannable = mSpannableNamesMap.get(friendId);
        // Each friend's bold name is built once and cached by friend id for the adapter's
        // lifetime.
        if (friendSpannable == null) {
        	friendSpannable = UsersUtils.getBoldName(
        			childItem.getFirstName(), childItem.getLastName());
              mSpannableNamesMap.put(friendId, friendSpannable);
        }                
        holder.name.setText(friendSpannable);
        
        // Load user picture.
		CacheUrlKey keyForUrl = null;
		// The URL key is cached by friend id only when one exists. With no key, nothing is cached,
		// the lookup runs again on every bind, and the row keeps the placeholder.
		if((keyForUrl = mCacheUrlKeys.get(friendId)) == null){
			
			keyForUrl = ImageSizesUtils.loadUserPictureUrl(
					childItem, ImageSizesUtils.UsersImageSize.MEDIUM);
			
			if(keyForUrl != null){
				this.setUserPicture(keyForUrl, holder.image);
				mCacheUrlKeys.put(friendId, keyForUrl);
			}
		} else {
			this.setUserPicture(keyForUrl, holder.image);
		}

        /* Initialize icon */
        holder.icon.setImageDrawable(null);
        if (holder.icon.getDrawable() == null) {
        	// mHeadersInfo entries must be FriendGroupHeaderInfo, or this cast throws. The row's
        	// drawable is cleared first, so a recycled row shows only the icon of its current
        	// group.
        	final Drawable icon = ((FriendGroupHeaderInfo)mHeadersInfo[groupPosition]).friendIcon;
			if (icon != null) {
				holder.icon.setImageDrawable(icon);
			}        	
        }
        
        return convertView;
	}
	
	@Override
	protected void setUserPicture(CacheUrlKey keyForUrl, ImageView view) {
		// While mIsFlinging is set, no picture is requested and the row keeps the placeholder set
		// during binding.
		if (!mIsFlinging) {
			super.setUserPicture(keyForUrl, view);
		}
	}
}
