/*
 * Shows users in a plain list, one row each with a picture and a name. The constructor passes
 * Integer.MAX_VALUE as the selection maximum and no listener. getView inflates the layout once per
 * row, keeps the image and name views in a holder stored as the view's tag, and refills them on
 * recycled rows.
 */
package com.obreren.android.ui.adapters.friends;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.ui.activities.LuluActivity;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * An adapter for a list of UserModel objects.
 *
 * @param <T> the type of objects held by this adapter.
 */
@SuppressLint("ViewConstructor")
public class UserModelSelectableAdapter<T extends UserModel> 
	extends UserModelBaseAdapter<T> {
								
	private int mLayoutResource;
	
	/**
	 * @param layoutResource layout resource to use for items of this adapter, or <i>-1</i>
	 * to use the default <b>friends_base_adapter_item.xml</b>
	 */
	public UserModelSelectableAdapter(@Nonnull LuluActivity activity, @Nonnull List<T> objects, 
			int placeholderId, int layoutResource) {
		super(activity, objects, Integer.MAX_VALUE, null, placeholderId);	
		// A value of -1 picks the default layout. Any other layout must contain friendImage and
		// friendName views, because getView looks them up.
		mLayoutResource = (layoutResource == -1) ? R.layout.friends_base_adapter_item :
			layoutResource;
	}
			
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		
		AbstractFriendsGroupedAdapter.BaseUserViewHolder holder;
		
        if(convertView == null){        	
        	
            convertView = getLayoutInflater().inflate(mLayoutResource, null);			
            holder = new AbstractFriendsGroupedAdapter.BaseUserViewHolder();            
            holder.image = (ImageView) convertView.findViewById(R.id.friendImage);            
            holder.name = (TextView) convertView.findViewById(R.id.friendName);           
            convertView.setTag(holder);            
        } else {
            holder = (AbstractFriendsGroupedAdapter.BaseUserViewHolder) convertView.getTag();
        }
        
        final T userModel = getItem(position);
        this.setUserName(userModel, holder.name);        
        // The base helper first shows the grey background, then loads the cached or newly built
        // picture URL, or shows the placeholder when there is none.
        this.setUserPicture(userModel, holder.image);
        
        return convertView;			
	}
	
	@Override
	protected void setUserName(@Nonnull UserModel userModel, @Nonnull TextView nameTextView) {
		// This replaces the base bold first/last name with getFullName.
		nameTextView.setText(userModel.getFullName());
	}
}
