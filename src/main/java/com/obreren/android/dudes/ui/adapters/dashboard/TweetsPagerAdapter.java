/*
 * Shows one tweet per ViewPager page, filling an inflated layout with text, author name and
 * handle, display time and avatar. Taps on the text, time and action icons open the tweet's mobile
 * status page in WebviewActivity, and a tap on the profile area opens the author's page there. The
 * tappable views carry their Tweet as the view tag, so one shared listener can serve every page.
 * getItemPosition returns POSITION_NONE, so any data change rebuilds all pages. The container
 * passed to instantiateItem and destroyItem must be a ViewPager, because both cast to it.
 */
package com.obreren.android.dudes.ui.adapters.dashboard;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.client.util.Strings;
import com.google.common.base.Preconditions;
import com.obreren.android.R;
import com.obreren.android.api.model.tweets.Tweet;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.client.utils.LuluTimeUtils;
import com.obreren.android.dudes.ui.activities.WebviewActivity;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class TweetsPagerAdapter extends PagerAdapter {

	/**
     * The Tweet URL format for the author.
     */
	private static final String TWITTER_AUTHOR_PAGE_URL_FORMAT = "https://m.twitter.com/%s";
    
    /**
     * The URL format for the specific tweet data to be displayed in a web view.
     */
	private static final String TWITTER_TWEET_STATUS_URL_FORMAT = "https://m.twitter.com/%s/status/%s";

    /** String used for logging */
    private static final String TAG = TweetsPagerAdapter.class.getSimpleName();

    private final List<Tweet> mTweets;
    private final Context mContext;
    private final LayoutInflater mInflater;
    
	/**
	 * Shared by every page. It reads the Tweet from the tapped view's tag, so each view given this
	 * listener needs that tag; a view without a tag does nothing. The status URL is formed from
	 * the author handle followed by the tweet ID.
	 */
	View.OnClickListener tweetStatusListener = new View.OnClickListener() {

		@Override
	    public void onClick(View v) {
	        final Tweet tweet = (Tweet) v.getTag();
	        
	        if (tweet != null) {
	            
	        	/** Open tweet in a web view activity */
	        	openInAppBrowser(
	        			String.format(
	        					TWITTER_TWEET_STATUS_URL_FORMAT, 
	        					tweet.getAuthor(), 
	        					tweet.getId()),
	        					mContext.getResources().getString(R.string.dude_dashboard_twitter_webview_title));
	        }
	    }
	};

    /**
     * Creates a new instance of the tweets adapter.
     * 
     * @param tweets
     * @param context
     */
    public TweetsPagerAdapter(@Nonnull List<Tweet> tweets,
            @Nonnull Context context) {
        
        // A null tweets list fails right here with a NullPointerException. The context is not
        // checked, but LayoutInflater.from uses it on the next lines.
        Preconditions.checkNotNull(tweets);
        // The list is kept, not copied, so clear, addTweets and setTweets modify the caller's
        // list.
        this.mTweets = tweets;
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        return mTweets.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void clear() {
        mTweets.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public void addTweets(List<Tweet> tb) {
        // Appended without any duplicate check.
        mTweets.addAll(tb);
        notifyDataSetChanged();
    }

    public void setTweets(List<Tweet> tb) {
        mTweets.clear();
        mTweets.addAll(tb);
        notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

    	// Pages map one-to-one to list indices.
    	final Tweet tweet = mTweets.get(position);
    	
        final View view = mInflater.inflate(R.layout.dude_tweet_view,
                                            container, false);

        // Retrieve the views
        final View profileLayout = view.findViewById(R.id.twitter_profile_layout);
        final TextView tweetTextTv = (TextView) view.findViewById(R.id.tweet_tv);
        final TextView authorNameTv = (TextView) view.findViewById(R.id.tweet_author_name_tv);
        final TextView authorTv = (TextView) view.findViewById(R.id.tweet_author_tv);
        final ImageView profileImage = (ImageView) view.findViewById(R.id.profile_img);
        final TextView timestampTv = (TextView) view.findViewById(R.id.twitter_timestamp);
        final ImageView twitterIconReply = (ImageView) view.findViewById(R.id.twitter_icon_reply);
        final ImageView twitterIconRetweet = (ImageView) view.findViewById(R.id.twitter_icon_retweet);
        final ImageView twitterIconFavorite = (ImageView) view.findViewById(R.id.twitter_icon_favorite);
                
        // Set the item data
        tweetTextTv.setText(tweet.getText());
        authorNameTv.setText(tweet.getAuthorName());
        // The handle is shown with an @ prefix. The URLs below use it without the prefix.
        authorTv.setText("@" + tweet.getAuthor());
        
        timestampTv.setText(LuluTimeUtils.getTwitterDisplayTime(tweet.getCreatedAt()));
        
        // The avatar is loaded only when both the image and its thumbnail URL exist. Otherwise the
        // ImageView keeps whatever the inflated layout set.
        if (tweet.getAuthorImage() != null && tweet.getAuthorImage().getThumbnailUrl() != null) {
			LuluImageLoader.INSTANCE.load(mContext,
					tweet.getAuthorImage().getThumbnailUrl(), profileImage);
		}

        /** Set tags for listeners */
        tweetTextTv.setTag(tweet);
        profileLayout.setTag(tweet);
        twitterIconReply.setTag(tweet);
        twitterIconRetweet.setTag(tweet);
        twitterIconFavorite.setTag(tweet);
        timestampTv.setTag(tweet);
        
        /** Set click listeners */
        tweetTextTv.setOnClickListener(tweetStatusListener);
        twitterIconReply.setOnClickListener(tweetStatusListener);
        twitterIconRetweet.setOnClickListener(tweetStatusListener);
        twitterIconFavorite.setOnClickListener(tweetStatusListener);
        timestampTv.setOnClickListener(tweetStatusListener);
        
        /** Set on click listener for author profile */
        profileLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    	// This listener captures the page's tweet directly instead of reading the view
		    	// tag.
		    	openInAppBrowser(
		    			String.format(TWITTER_AUTHOR_PAGE_URL_FORMAT, tweet.getAuthor()),
		    			mContext.getResources().getString(R.string.dude_dashboard_twitter_webview_title));			
			}
		});
        
        ((ViewPager) container).addView(view);
        
        return view;
    }

    /**
     * Open the url provided (i.e. tweet specific data) in the in-app browser.
     * 
     * @param url
     * @param title
     */
    private void openInAppBrowser(@Nullable String url, @Nullable String title) {

    	// With a null or empty URL nothing is launched. The title extra is added only when it is
    	// non-empty, and the extras use the keys "url" and "title".
    	if (!Strings.isNullOrEmpty(url)) {
            final Intent twitterBrowserIntent = new Intent(mContext, WebviewActivity.class);
            twitterBrowserIntent.putExtra("url", 
                                          url);
            
            if (!Strings.isNullOrEmpty(title)) {
                twitterBrowserIntent.putExtra("title", 
                                              title);
                
            }
            
            mContext.startActivity(twitterBrowserIntent);
    	}
	}

    /**
     * Removes the page view added in instantiateItem. The cast requires the container to be a
     * ViewPager.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        ((ViewPager) container).removeView((View) view);
    }

}
