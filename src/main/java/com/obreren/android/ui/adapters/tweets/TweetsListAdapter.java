/*
 * Binds Tweet objects to recycled dude_tweet_view rows. Nine child views are cached in a holder
 * stored as the row's tag. Each bind fills in the text, author name, @-prefixed handle, display
 * time and avatar, then tags several views with the tweet. Tapping the profile area builds the
 * author's mobile Twitter page address and passes it to openInAppBrowser, which starts
 * WebviewActivity with the address and an optional title as intent extras.
 */
package com.obreren.android.ui.adapters.tweets;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.api.client.util.Strings;
import com.obreren.android.R;
import com.obreren.android.api.model.tweets.Tweet;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;
import com.obreren.android.client.utils.LuluImageLoader;
import com.obreren.android.client.utils.LuluTimeUtils;
import com.obreren.android.dudes.ui.activities.WebviewActivity;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Adapter class that manages the tweets list
 */
public class TweetsListAdapter extends LuluArrayAdapter<Tweet> {
	
	
	/**
	 * The author handle fills the %s exactly as stored, without an @. For example, author "foo"
	 * gives this address ending in "/foo".
	 */
	private static final String TWITTER_AUTHOR_PAGE_URL_FORMAT = "https://m.twitter.com/%s";

	/**
	 * An indefinite Activity Context
	 */
	private final Context mContext;

	/**
	 * Constructor method
	 * @param activity the activity associated to this {@link Adapter}
	 */
	public TweetsListAdapter(final LuluActivity activity, final List<Tweet> objects) {
		super(activity, objects);
		// Kept so the click handler can resolve the webview title string and start the activity.
		mContext = activity;

	}

	/**
	 * Since tweets entries should be clickable, this method allows all 
	 * items to be clickable
	 */
	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * This class handles the {@link View} of a single item in the tweets list
	 *
	 */
	protected static class ContentItemHolder {
		protected TextView tweetTextTv;
		protected TextView authorNameTv;
		protected TextView authorTv;
		protected ImageView profileImage;
		protected TextView timestampTv;
		protected ImageView twitterIconReply;
		protected ImageView twitterIconRetweet;
		protected ImageView twitterIconFavorite;
		protected View profileLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ContentItemHolder holder;
		if (convertView == null) {
			convertView = getLayoutInflater().inflate(R.layout.dude_tweet_view, null);

			holder = new ContentItemHolder();
			holder.profileLayout = convertView.findViewById(R.id.twitter_profile_layout);
			holder.tweetTextTv = (TextView) convertView.findViewById(R.id.tweet_tv);
			holder.authorNameTv = (TextView) convertView.findViewById(R.id.tweet_author_name_tv);
			holder.authorTv = (TextView) convertView.findViewById(R.id.tweet_author_tv);
			holder.profileImage = (ImageView) convertView.findViewById(R.id.profile_img);
			holder.timestampTv = (TextView) convertView.findViewById(R.id.twitter_timestamp);
			holder.twitterIconReply = (ImageView) convertView.findViewById(R.id.twitter_icon_reply);
			holder.twitterIconRetweet = (ImageView) convertView.findViewById(R.id.twitter_icon_retweet);
			holder.twitterIconFavorite = (ImageView) convertView.findViewById(R.id.twitter_icon_favorite);

			convertView.setTag(holder);
		} else {
			// The cast holds only for views this adapter inflated and tagged above.
			holder = (ContentItemHolder) convertView.getTag();
		}

		final Tweet tweet = getItem(position);

		holder.tweetTextTv.setText(tweet.getText());
		holder.authorNameTv.setText(tweet.getAuthorName());
		// The same handle is used unprefixed in the profile address, so the @ is added only for
		// display.
		holder.authorTv.setText("@" + tweet.getAuthor());
		holder.timestampTv.setText(LuluTimeUtils.getTwitterDisplayTime(tweet.getCreatedAt()));
		if (tweet.getAuthorImage() != null) {
			LuluImageLoader.INSTANCE.load(tweet.getAuthorImage().getThumbnailUrl(),
					holder.profileImage);
		} else {
			// A null URL cancels the recycled view's pending load and clears the image.
			LuluImageLoader.INSTANCE.load(null, holder.profileImage);
		}
		// The tweet is attached to each view so a handler can read it back from the clicked view.
		// In this class, only the profile layout gets a listener.
		holder.tweetTextTv.setTag(tweet);
		holder.profileLayout.setTag(tweet);
		holder.twitterIconReply.setTag(tweet);
		holder.twitterIconRetweet.setTag(tweet);
		holder.twitterIconFavorite.setTag(tweet);
		holder.timestampTv.setTag(tweet);
		
		// A new listener is set on every bind, replacing the one a recycled row carried, so a
		// click always uses the tweet now shown rather than an earlier one.
		holder.profileLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openInAppBrowser(String.format(TWITTER_AUTHOR_PAGE_URL_FORMAT, tweet.getAuthor()),
						mContext.getResources().getString(R.string.dude_dashboard_twitter_webview_title));
			}
		});

		return convertView;
	}

	/**
	 * Open a twitter link in an internal webview
	 * @param url the url to open
	 * @param title the title of the webview
	 */
	private void openInAppBrowser(@Nullable final String url, @Nullable final String title) {
		// A null or empty address opens nothing. The title extra is added only when it is
		// non-empty.
		if (!Strings.isNullOrEmpty(url)) {
			Intent twitterBrowserIntent = new Intent(mContext, WebviewActivity.class);
			twitterBrowserIntent.putExtra("url", url);
			if (!Strings.isNullOrEmpty(title)) {
				twitterBrowserIntent.putExtra("title", title);
			}
			// mContext is the activity passed to the constructor, so the webview opens as a normal
			// activity from it.
			mContext.startActivity(twitterBrowserIntent);
		}
	}

}
