/*
 * Binds each Story to a recycled list row: the story_list_item layout is inflated only when no
 * view is handed back, its four child views are cached in a ContentItemHolder kept as the view's
 * tag, and later calls reuse them. Every call resets all per-row state (the badge, the type
 * label's text, color and visibility, and the image with its matrix), because a recycled row still
 * shows the previous story. The image is either loaded from a full-width URL through
 * LuluImageLoader or taken from a bundled default drawable, and in both cases it is scaled so its
 * width fills the screen.
 */
package com.obreren.android.ui.adapters.stories;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.image.SimpleImage;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;
import com.obreren.android.client.utils.LuluImageLoader;

import java.util.List;

/**
 * Adapter class that manages the stories list
 *
 */
@SuppressLint("ViewConstructor")
public class StoriesListAdapter extends LuluArrayAdapter<Story> {

	/**
	 * An indefinite Activity Context
	 */
	private final Context mContext;

	/**
	 * Story item letterbox image placeholder
	 */
	private final Drawable mBlackBackground;

	/**
	 * Constructor method
	 * @param activity the activity associated to this {@link Adapter}
	 */
	public StoriesListAdapter(final LuluActivity activity, final List<Story> objects) {
		super(activity, objects);
		mContext = activity;
		// Loaded once here and shared by every row as the placeholder shown before a story image
		// arrives.
		mBlackBackground = activity.getResources().getDrawable(R.color.black);

	}

	/**
	 * This method allows all items to be clickable
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * This class handles the {@link View} of a single item in the story list
	 *
	 */
	protected static class ContentItemHolder {
		protected TextView contentBadge;
		protected TextView contentText;
		protected TextView contentTitle;
		protected ImageView contentImage;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentItemHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.story_list_item, null);

			holder = new ContentItemHolder();
			holder.contentBadge = (TextView) convertView.findViewById(R.id.content_new);
			holder.contentText = (TextView) convertView.findViewById(R.id.content_text);
			holder.contentTitle = (TextView) convertView.findViewById(R.id.content_title);
			holder.contentImage = (ImageView) convertView.findViewById(R.id.content_image);

			// The holder travels with the view, so a recycled view must come from this adapter or
			// the cast below fails.
			convertView.setTag(holder);
		} else {
			holder = (ContentItemHolder) convertView.getTag();
		}

		Story story = getItem(position);

		// the first 4 stories are marked as new
		if (position < 4) {
			// Both branches are needed: a recycled row may still show the badge from an earlier
			// position.
			holder.contentBadge.setVisibility(View.VISIBLE);
		} else {
			holder.contentBadge.setVisibility(View.GONE);
		}

		final Story.StoryType type = story.getStoryType();
		holder.contentText.setText(story.getTitle());
		holder.contentTitle.setText(story.getStoryListTitleResId());
		// The label is made visible again on every bind because a TOP_LIST story hides it, and a
		// reused row would otherwise stay hidden.
		holder.contentTitle.setVisibility(View.VISIBLE);
		// A kind the app doesn't know has no type and gets the default background.
		if (type == null) {
			holder.contentTitle.setBackgroundResource(R.color.pink);
		} else switch (type) {
		case DEAR_LULU:
		case DEAR_LULU_POLL:
			holder.contentTitle.setBackgroundResource(R.color.blue);
			break;
		case TOP_LIST :
			holder.contentTitle.setVisibility(View.GONE);
			break;
		default:
			holder.contentTitle.setBackgroundResource(R.color.pink);
			break;
		}

		// Clears whatever a recycled row was showing. If no URL is found for the size below, the
		// row stays black.
		holder.contentImage.setImageDrawable(mBlackBackground);

		DisplayMetrics displaymetrics = DroidUtils.getDefaultDisplayMetrics(mContext);

		Matrix matrix = holder.contentImage.getImageMatrix();
		SimpleImage storyImage = story.getImage();

		if (storyImage != null) {
			CacheUrlKey imageUrlKey = ImageSizesUtils.loadImageUrlForSize(
					storyImage, ImageSizesUtils.FullScreenImageSize.FULL_WIDTH);
			if (imageUrlKey != null) {
				// Uniform scale around the top-left corner keeps the aspect ratio. For example, a
				// screen 1080 px wide and a reported width of 720 give an xScale of 1.5.
				int width = ImageSizesUtils.getFullScreenImageSize(displaymetrics, true);
				float xScale =  displaymetrics.widthPixels/ ((float) width);
				matrix.setScale(xScale, xScale, 0, 0);
				holder.contentImage.setImageMatrix(matrix);
				LuluImageLoader.INSTANCE.load(imageUrlKey.getUrl(), holder.contentImage);
			}
		} else {
			final Drawable defaultDrawable = mContext.getResources().getDrawable(
					R.drawable.lc_sexed_contentimage_default);
			// Same scaling as above, but based on the bundled drawable's own width. For example, a
			// width of 540 on a screen 1080 px wide gives a scale of 2.0.
			int width = defaultDrawable.getIntrinsicWidth();
			float xScale =  displaymetrics.widthPixels/ ((float) width);
			matrix.setScale(xScale, xScale, 0, 0);
			holder.contentImage.setImageMatrix(matrix);
			holder.contentImage.setImageDrawable(defaultDrawable);

		}

		return convertView;
	}

}
