/*
 * Shows Facebook colleges in a list, each row with the college name and a picture requested
 * through the user-pictures bitmap proxy taken from the activity. The adapter starts with an empty
 * list, so colleges must be added afterwards for anything to appear. Rows are recycled through a
 * CollegeViewHolder stored in the view tag. One grey drawable serves as the placeholder while a
 * picture loads and whenever no picture key can be built.
 */
package com.obreren.android.ui.adapters.wikidate;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.content.bitmap.BitmapAsyncSetter;
import com.obreren.android.R;
import com.obreren.android.api.facebook.model.FacebookCollege;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.content.bitmap.UserBitmapProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;

import java.util.ArrayList;

import javax.annotation.Nonnull;

@SuppressLint("ViewConstructor")
public class CollegeSearchAdapter extends LuluArrayAdapter<FacebookCollege> {
    
    @Nonnull private final UserBitmapProxy mUserBitmapProxy;
    
    @Nonnull
    private final Drawable mGreyBackground;
    
    public CollegeSearchAdapter(@Nonnull final LuluActivity activity) {
        super(activity, new ArrayList<FacebookCollege>());
        
        // The activity's USER_PICTURES content is cast to UserBitmapProxy, so that content must be
        // of this type or construction fails with a ClassCastException.
        mUserBitmapProxy = (UserBitmapProxy) activity.getContent(ContentManager.Content.USER_PICTURES);
        // A color resource loaded with getDrawable yields a drawable filled with that color. This
        // single instance is shared by every row.
        mGreyBackground = activity.getResources().getDrawable(R.color.placeholder_grey_whitebg);
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }
    
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CollegeViewHolder holder;
        
        if (convertView == null) {
            convertView = getLayoutInflater().inflate(
                    R.layout.wikidate_search_colleges_adapter_item, null);
            holder = new CollegeViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.collegeName);
            holder.image = (ImageView) convertView.findViewById(R.id.collegeImage);
            convertView.setTag(holder);
        } else {
            holder = (CollegeViewHolder) convertView.getTag();
        }
        
        final FacebookCollege college = getItem(position);
        holder.name.setText(college.getName());
        
        // load and assign the image (first the placeholder, then the real asset)
        final CacheUrlKey key = ImageSizesUtils.loadFbPictureUrlFromId(college.getId(),
                ImageSizesUtils.UsersImageSize.MEDIUM);
        // Before the asynchronous request, the image view is tagged with the key's hash to record
        // which picture it expects. The grey drawable is passed to the proxy as the placeholder.
        if (key != null) {
            holder.image.setTag(key.hash());
            mUserBitmapProxy.getUsersBitmap(key, ContentProxy.ActionType.NORMAL,
                    new BitmapAsyncSetter(holder.image), mGreyBackground);
        } else {
            // Without a key the grey placeholder is shown directly. The tag is cleared so a
            // recycled view keeps no hash from an earlier college.
            holder.image.setImageDrawable(mGreyBackground);
            holder.image.setTag(null);
        }
        
        return convertView;
    }
    
    public static class CollegeViewHolder {
        public TextView name;
        public ImageView image;
    }
}
