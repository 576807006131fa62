package com.obreren.android.ui.adapters.friends;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluSelectableItemsAdapter;
import com.obreren.android.client.users.ContactModel;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An adapter for a list of {@link UserModel} objects, each shown with a checkbox.
 *
 * @param <T> the type of object held by this adapter
 */
@SuppressLint("ViewConstructor")
public class UserModelCheckableAdapter<T extends UserModel> 
	extends UserModelBaseAdapter<T> 
	implements CompoundButton.OnCheckedChangeListener, View.OnClickListener{
	
	/**
	 * When false, holder.image stays null. Every use of holder.image must therefore check
	 * mShowPicture.
	 */
	private final boolean mShowPicture;
	@Nonnull
	private final SubtitleType mSubtitle;
	
	public static enum SubtitleType {
		NUMBER, EMAIL, NONE;
	}

	/**
	 * @param activity the activity from which is called this constructor
	 * @param objects the list of object this adapter acts on
	 * @param maxSelectable the max number of object that can be selected
	 * @param listener the listener to set for items selection, can be <b>null</b>
	 * @param placeholderId id of the image to use as placeholder, <i>-1</i> for 
	 * no placeholder
	 * @param showPicture whether to show also the picture of each contact
	 * @param subtitle the informations to show in the second line; use value 
	 * <b>NONE</b> if you want not to display this line at all 
	 */
	public UserModelCheckableAdapter(@Nonnull LuluActivity activity, @Nonnull List<T> objects, 
			@Nonnegative int maxSelectable,
			@Nullable LuluSelectableItemsAdapter.OnItemSelectionChangedListener<T> listener,
			int placeholderId, boolean showPicture, @Nonnull SubtitleType subtitle) {
		super(activity, objects, maxSelectable, listener, placeholderId);
		mShowPicture = showPicture;
		mSubtitle = subtitle;
	}
	
	/* UI holder. */
	public static class UserCheckableViewHolder extends AbstractFriendsGroupedAdapter.BaseUserViewHolder {
        public TextView subtitle;
		public CheckBox checkbox;
		public View container;
	}	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		
		UserCheckableViewHolder holder;
		
        if(convertView == null){
        	
        	convertView = getLayoutInflater().inflate(
        			R.layout.friends_checkable_indexable_adapter_item, null);
            
            holder = new UserCheckableViewHolder();
            
            if (mShowPicture) {
            	holder.image = (ImageView) convertView.findViewById(R.id.friendImage);
            } else {
            	// The picture and its separator are hidden once, at inflation. mShowPicture is
            	// final, so every recycled row already has the same visibility.
            	convertView.findViewById(R.id.friendImage).setVisibility(View.GONE);
            	convertView.findViewById(R.id.friendImageSeparator).setVisibility(View.GONE);
            }
            
            holder.container = convertView.findViewById(R.id.containerView);  
            holder.name = (TextView) convertView.findViewById(R.id.friendName);
            holder.subtitle = (TextView) convertView.findViewById(R.id.friendNumber);
            holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkBox);
            
            convertView.setTag(holder);
            
        } else {
            holder = (UserCheckableViewHolder) convertView.getTag();
        }            
        
        final UserModel userModel = getItem(position); 
        
        // Set name
        this.setUserName(userModel, holder.name);
        
        // Set subtitle: number or email depending on mSubtitle, only for contacts
        String subtitle = null;
        // Only ContactModel items have a number or email. Other users get null text, which a
        // TextView shows as empty. mSubtitle is final, so a row hidden under NONE never needs to
        // be shown again.
        switch (mSubtitle) {
			case NUMBER: 
			case EMAIL: {
				if (userModel instanceof ContactModel) {
					final ContactModel contact = (ContactModel) userModel;
					subtitle = (mSubtitle == SubtitleType.NUMBER) ? contact.getPhoneNumber() :
						contact.getEmail();
				}
				
				holder.subtitle.setText(subtitle);
				
				break;
			}
			
			case NONE: {
				holder.subtitle.setVisibility(View.GONE);
				break;
			}
        }
        
        // Load user picture.
        if (mShowPicture) {
        	this.setUserPicture(userModel, holder.image);			
        }
        
        // Set checkbox state
        holder.checkbox.setTag(userModel);
        // Detach the listener before restoring the checked state. Otherwise rebinding a recycled
        // row would fire onItemSelected for the old state.
        holder.checkbox.setOnCheckedChangeListener(null);
        holder.checkbox.setChecked(mSelectedItemsIds.contains(getItemStringId(userModel)));        
        holder.checkbox.setOnCheckedChangeListener(this);
        holder.checkbox.setVisibility(View.VISIBLE);    
        
        return convertView;
	}
	
	@Override
	public void onClick(View v) {
		// v must be a row whose tag is its UserCheckableViewHolder. The toggle then reaches
		// selection through onCheckedChanged.
		final UserCheckableViewHolder holder = (UserCheckableViewHolder) v.getTag();
		holder.checkbox.setChecked(!holder.checkbox.isChecked());
	}
		
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecked cast: the tag must be the T set during binding. A checkbox with no tag is
		// ignored.
		final T item = (T) buttonView.getTag();        
        if (item != null) {
        	onItemSelected(item, isChecked);
        }
	}
	
	@Override
	public String getItemStringId(@Nonnull UserModel item) {
		// This id is the key stored in mSelectedItemsIds.
		return item.getId();
	}

	@Override
	@Nonnull
	public String getStringForItemSection(@Nonnull T item) {
		// The section is the first letter of the first name, or else of the last name, uppercased
		// in Locale.US so the result does not depend on the device locale. For example, "anna"
		// gives "A", and a null first name with "smith" gives "S". A single space is returned when
		// both names are empty.
		String firstLetter = " ";
		final String firstname = item.getFirstName();
		if (firstname != null && firstname.length() > 0) {
			firstLetter = firstname.substring(0, 1).toUpperCase(Locale.US);
		} else {
			final String lastname = item.getLastName();
			if (lastname != null && lastname.length() > 0) {
				firstLetter = lastname.substring(0, 1).toUpperCase(Locale.US);
			}
		}		
		return firstLetter;
	}
}
