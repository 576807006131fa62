package com.obreren.android.dudes.ui.fragments.stories;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.obreren.droid_utils.cache.keys.CacheUrlKey;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.stories.Story;
import com.obreren.android.client.content.bitmap.ImageSizesUtils;
import com.obreren.android.client.ui.fragments.stories.StoryDetailFragment;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.widget.InteractiveScrollView;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * {@link StoryDetailFragment} implementation for "TopList" {@link Story}
 * subclass items.
 * 
 */
public class TopListDetailFragment extends StoryDetailFragment {
	
	@SuppressWarnings("unused")
	private static final String TAG = TopListDetailFragment.class.getSimpleName();

	private ImageView mBackgroundImage;
	private LinearLayout mTopListHeader;
	private TextView mTopListTitle;
	private TextView mTopListSubtitle;
	private LinearLayout mTopListBodyLayout;
	private TextView mAskText;
	private InteractiveScrollView mScrollView;

	
	/**
	 * Returns a {@link TopListDetailFragment} instance with the given {@link Story} object
	 * in the arguments bundle.
	 * 
	 * @param topListStory - The {@link Story} object containing the TopList item
	 * @param isNew - flag indicating if this is a new TopList that has not yet been seen by the user.
	 */
	public static TopListDetailFragment newInstance(@Nonnull Story topListStory, boolean isNew) {
		final TopListDetailFragment storyFragment = new TopListDetailFragment();
		
		final Bundle bundle = new Bundle();
		// The story is stored as its toString() form under a literal key. The is_new key is read
		// back at the same literal further down, so both strings must stay identical.
		bundle.putString("com.obreren.android.client.ui.fragments.story", topListStory.toString());
	    bundle.putBoolean("com.obreren.android.client.ui.fragments.story.is_new", isNew);
		storyFragment.setArguments(bundle);
		
		return storyFragment;
	}

   
    /**
     * {@inheritDoc}
     */
	@Override
	public View onCreateView(LayoutInflater inflater, 
							 ViewGroup container, 
							 Bundle savedInstanceState) {
		// A null root means the layout's own root layout params are not resolved against a parent.
		// The fragment framework attaches the returned view itself, so attachToRoot is false.
		View rootView = inflater.inflate(R.layout.dude_sexed_detail_fragment, null, false);
		
		mScrollView = (InteractiveScrollView) rootView.findViewById(R.id.sexed_scrollview);
		mBackgroundImage = (ImageView) rootView.findViewById(R.id.poll_detail_background_image);
		mTopListHeader = (LinearLayout) rootView.findViewById(R.id.transparent_offset);

		mTopListTitle = (TextView) rootView.findViewById(R.id.header_title);
		
		mTopListSubtitle = (TextView) rootView.findViewById(R.id.header_subtitle);
		// The subtitle stays hidden even though showStoryContent later sets its text, because
		// setText does not change visibility.
		mTopListSubtitle.setVisibility(View.GONE); // hide subtitle
		mTopListBodyLayout = (LinearLayout) rootView.findViewById(R.id.sexed_content_body);
		mAskText = (TextView) rootView.findViewById(R.id.sexed_ask_her);
		setupAskFooter(mAskText);
	    
	    // shared stuff
	    mEmailIcon = (ImageButton) rootView.findViewById(R.id.icon_email);
	    mTwitterIcon = (ImageButton) rootView.findViewById(R.id.icon_twitter);
	    mSMSIcon = (ImageButton) rootView.findViewById(R.id.icon_sms);
	    mShareIcon = (ImageButton) rootView.findViewById(R.id.icon_generic_share);
	    initializeShareManagers();
	    
	    // get the parent Activity and set it as scroll listener if it implements the interface
		final Activity activity =  getLuluActivity();
		// Only a hosting activity that implements the scroll listener receives scroll events.
		// Otherwise the scroll view keeps no listener.
		if (activity != null && mScrollView != null && activity instanceof InteractiveScrollView.OnScrollListener) {
		    mScrollView.setOnScrollListener((InteractiveScrollView.OnScrollListener) activity);
		}
	    
	    // A missing flag defaults to false, which hides the "new" banner.
	    final boolean isNew = getArguments().getBoolean("com.obreren.android.client.ui.fragments.story.is_new", false);
	    rootView.findViewById(R.id.sexed_new_banner).setVisibility(isNew ? View.VISIBLE : View.GONE);
		
		return rootView;
	}
    
	/**
     * {@inheritDoc}
     */
	@Override
	public void showStoryContent(@Nonnull Story story) {
		// Without an image or image URL, neither the background nor the header height is touched.
		// The layout's own defaults stay in place.
		if (story.getImage() != null && story.getImage().getUrl() != null) {
			final CacheUrlKey largeImageUri = ImageSizesUtils
					.loadImageUrlForSize(story.getImage(), ImageSizesUtils.FullScreenImageSize.FULL_WIDTH);

			// A null key means no URL could be resolved for the full-width size. The default
			// drawable and default header height are then used instead.
			boolean isImageReadyToBeLoaded = largeImageUri != null;
			
			if (isImageReadyToBeLoaded) {
				// Load the big background image
				LuluImageLoader.INSTANCE.load(largeImageUri.getUrl(), mBackgroundImage);
				// Set header height properly
				setHeaderHeight(mTopListHeader, story);
			} else {
				// remove the image content and set the header height to default
				final Drawable defaultImage = getResources()
						.getDrawable(R.drawable.lc_sexed_contentimage_default);
				mBackgroundImage.setImageDrawable(defaultImage);
				setDefaultHeaderHeight(mTopListHeader, defaultImage);
			}

		}
		mTopListTitle.setText(story.getTitle());
		
		// subtitle currently provided by the client
		mTopListSubtitle.setText(getString(R.string.sexEd_girls_you_know));
		
		// set layout for the list, bulleted or numbered
		setListLayout(story.getItems(), mTopListBodyLayout, story.areItemBullets());
    }
    
    /**
     * Displays the given list of items in the given parent {@link LinearLayout},
     * with either numbered or bulleted text items in each "row".
     * 
     * @param items - ordered list of textual items; numbers follow the list order
     * @param itemsLayout - parent {@link LinearLayout}
     * @param areBullets - flag indicates if this list has bullet or number items
     */
    private void setListLayout(@Nonnull List<String> items, 
    						   @Nonnull LinearLayout itemsLayout, 
    						   boolean areBullets) {
    	// Clearing first keeps repeated calls from appending a second copy of the list.
    	itemsLayout.removeAllViews();
	    final LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
	            LinearLayout.LayoutParams.MATCH_PARENT,
	            LinearLayout.LayoutParams.WRAP_CONTENT);

	    final LayoutInflater layoutInflater = getLayoutInflater();
	    final int resToInflate = areBullets
    			? R.layout.sexed_toplist_bulleted_item 
    			: R.layout.sexed_toplist_numbered_item;
	    // Numbering starts at 1 and follows list order, so three items show 1, 2, 3. The counter
	    // also advances for bullet rows but is not shown there.
	    int position = 1;
	    // items are numbered by their order, so simply increment a counter
	    for (String item : items) {
	    	// inflate & populate
	        final LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(resToInflate, null);
	        final TextView itemText = (TextView) linearLayout.findViewById(R.id.item_text);
	        itemText.setText(item);
	        if (!areBullets) {
	        	final TextView positionText = (TextView) linearLayout.findViewById(R.id.item_number);
	        	positionText.setText(String.valueOf(position));
	        }
	        position++;
	        // Every row shares one params instance: full parent width, height wrapping its
	        // content.
	        itemsLayout.addView(linearLayout, param);
	    }
	}
    
    /**
     * Sets OnClick listener for the "Ask a Girl" footer text.
     * Launches the device mail application with an email address,
     * subject text, and message body text set.
     */
    @Override
    protected void setupAskFooter(@Nonnull TextView askTextView) {
		// The strings are resolved on each click, not when the listener is set.
		askTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String subject = getString(R.string.sexEd_email_subject);
				final String message = getString(R.string.sexEd_email_message);
				final String recipient = getString(R.string.sexEd_email_address);
				final String chooserMsg = getString(R.string.send_email_in);
				
				DroidUtils.sendEmail(getLuluActivity(), chooserMsg, recipient, subject, message);
			}
		});
	}
    
    /**
     * {@inheritDoc}
     */
    @Override
	public void onDestroyView() {
    	// Discard the imageView content and clear up the reference
    	discardImage(mBackgroundImage);
    	// The image is discarded before its reference is dropped, since discardImage needs the
    	// view.
    	mBackgroundImage = null;
    	// Remove child views references
		mTopListBodyLayout = null;
		mTopListHeader = null;
		mTopListSubtitle = null;
		mTopListTitle = null;
    	mScrollView = null;
		// discard click listeners 
		mAskText.setOnClickListener(null);
		// This assumes onCreateView ran, because mAskText is dereferenced just above.
		mAskText = null;
    	// The superclass is called only after this fragment has released its own view references.
    	super.onDestroyView();
	}
}
