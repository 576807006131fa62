package com.obreren.android.ui.adapters.friends;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.obreren.android.R;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluSelectableItemsAdapter;
import com.obreren.android.client.users.UsersUtils;
import com.obreren.android.client.utils.LuluImageLoader;

import java.util.List;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An adapter for a list of {@link UserModel} objects.
 *
 * @param <T> the type of object held by this adapter
 */
@SuppressLint("ViewConstructor")
public abstract class UserModelBaseAdapter<T extends UserModel> extends
		LuluSelectableItemsAdapter<T>{											         				     				   
		
	/**
	 * Null when placeholderId is -1. In that case, rows with no picture URL end up with no image.
	 */
	@Nullable
    protected final Drawable mImagePlaceholder;	
	@Nonnull
    private final Drawable mGreyBackground;	
	
	/**
	 * @param activity the activity from which is called this constructor
	 * @param objects the list of object this adapter acts on
	 * @param maxSelectable the max number of object that can be selected
	 * @param listener the listener to set for items selection, can be <b>null</b>
	 * @param placeholderId id of the image to use as placeholder, <i>-1</i> for 
	 * no placeholder
	 */
	public UserModelBaseAdapter(@Nonnull LuluActivity activity, @Nonnull List<T> objects, 
			@Nonnegative int maxSelectable, @Nullable OnItemSelectionChangedListener<T> listener,
			int placeholderId) {		
		super(activity, objects, maxSelectable, listener);
        final Resources res = activity.getResources();		        
        mImagePlaceholder = (placeholderId != -1) ?
        		res.getDrawable(placeholderId) : null;		        
        mGreyBackground = res.getDrawable(R.color.placeholder_grey_whitebg);		        
	}		

	/**
	 * The grey drawable goes in first, so a recycled view does not show the previous user's
	 * picture while the new one loads. The placeholder is used only when the user has no picture
	 * URL.
	 */
	protected void setUserPicture(@Nonnull UserModel userModel, @Nonnull ImageView imageView) {
		
		// Set grey background for smooth transition.
    	imageView.setImageDrawable(mGreyBackground);
    	
		CacheUrlKey keyForUrl = null;
		String userId = userModel.getId();		
		// URL keys are cached by user id, and only non-null keys are stored.
		if((keyForUrl = mCacheUrlKeys.get(userId)) == null){
			
			keyForUrl = ImageSizesUtils.loadUserPictureUrl(
					userModel, ImageSizesUtils.UsersImageSize.MEDIUM);
			
			if(keyForUrl != null){
				LuluImageLoader.INSTANCE.load(getContext(), keyForUrl.getUrl(), imageView);	
				mCacheUrlKeys.put(userId, keyForUrl);
			} else {
				imageView.setImageDrawable(mImagePlaceholder);
			}
		} else {
			LuluImageLoader.INSTANCE.load(getContext(), keyForUrl.getUrl(), imageView);
		}
	}
	
	/**
	 * The bold name is rebuilt on every call; unlike the grouped adapter, nothing is cached here.
	 */
	protected void setUserName(@Nonnull UserModel userModel, @Nonnull TextView nameTextView) {		
		final CharSequence friendSpannable = UsersUtils.getBoldName(
				userModel.getFirstName(), userModel.getLastName());
		nameTextView.setText(friendSpannable);
	}
}
