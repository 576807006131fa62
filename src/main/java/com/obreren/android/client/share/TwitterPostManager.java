package com.obreren.android.client.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.obreren.android.R;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.api.model.user.UserModel;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.ui.activities.LuluActivity;

import java.util.Collection;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Class to handle a share action inside the Activity that is calling it.
 * To receive callbacks, assign a listener to it.
 */
@NotThreadSafe
public class TwitterPostManager extends ShareManager {
	
	/**
	 * Request code used to start the Twitter composer
	 */
	public static final int REQUEST_CODE_TWITTER = 1011;
	
	/**
	 * Known class names of the Twitter composer; a match on any one is launched directly. Their
	 * order sets no priority, because the first match in the package manager's list wins.
	 */
	public static final String TWITTER_POST_ACTIVITY_NAME_1 =
			"com.twitter.android.PostActivity";
	public static final String TWITTER_POST_ACTIVITY_NAME_2 =
			"com.twitter.applib.PostActivity";
	public static final String TWITTER_POST_ACTIVITY_NAME_3 =
			"com.twitter.applib.composer.TextFirstComposerActivity";
	public static final String TWITTER_POST_ACTIVITY_NAME_4 =
			"com.twitter.android.composer.TextFirstComposerActivity";
	public static final String TWITTER_POST_ACTIVITY_NAME_5 =
			"com.twitter.android.composer.ComposerActivity";
	
	//---------------------------------------------------------
	// ShareManager implementation
	//---------------------------------------------------------
	
	/**
	 * Creates a new share manager associated with the given Activity.
	 * @param luluActivity the Activity handled by this manager
	 * @param contentID an ID of the content which shall be shared
	 * @param shareKind the kind of the content being shared
	 * @param entryPoint the place in which the user started the share action
	 */
	public TwitterPostManager(final @Nonnull LuluActivity luluActivity,
			@Nullable final String contentID,
			final @Nonnull ShareItem.ShareKind shareKind,
			@Nonnull final LuluTrackingConstants.ShareEntryPoint entryPoint) {
		
		super(luluActivity, contentID, shareKind, entryPoint);
	}
	
	public void startSharing() {
		super.startSharing(ShareItem.TransportType.TWITTER);
	}
	
	//---------------------------------------------------------
	// ShareManager implementation
	//---------------------------------------------------------
	
	@Override
	public void onShareItemPostSuccess(final @Nonnull ShareItem item,
			@Nonnull final ShareItem.TransportType transport,
			@Nonnull final Collection<UserModel> selectedUsers) {
		
		// No listener callback is made on success. Only the base failure path notifies the
		// listener for this manager.
		callTwitterComposer(item.getTweet());
		
		// Note: this action will not be tracked before the onActivityResult
		//	method is called.
	}
	
	@Override
	public void onDestroy() {
		// Nothing to do here
	}
	
	//---------------------------------------------------------
	// Twitter composer
	//---------------------------------------------------------

	/**
	 * Opens the first known Twitter composer activity found among the installed
	 * applications, or shows a toast if none is found.
	 * @param defaultMessage the text displayed when the composer is opened
	 */
	public void callTwitterComposer(final String defaultMessage) {
		
		// ACTION_SEND is used to list the applications matching the intent
		final Intent intent = new Intent(Intent.ACTION_SEND);
		
		// restrict the query to text/plain content
		intent.setType("text/plain");
		
		// Stays false unless a composer was actually started, and drives the fallback toast.
		boolean isTwitterInstalled = false;
		final PackageManager pm = mActivity.getPackageManager();
		// Flags of 0 list every activity that accepts a plain-text send, not only default ones.
		final List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);
		
		// check if one of the activities name is the Twitter one
		for (ResolveInfo app : activityList) {
			if (TWITTER_POST_ACTIVITY_NAME_1.equals(app.activityInfo.name)
					|| TWITTER_POST_ACTIVITY_NAME_2.equals(app.activityInfo.name)
					|| TWITTER_POST_ACTIVITY_NAME_3.equals(app.activityInfo.name)
					|| TWITTER_POST_ACTIVITY_NAME_4.equals(app.activityInfo.name)
					|| TWITTER_POST_ACTIVITY_NAME_5.equals(app.activityInfo.name)) {
				
				final ActivityInfo activityApp = app.activityInfo;
				// An explicit component bypasses any chooser and opens the composer directly.
				final ComponentName name = new ComponentName(activityApp.applicationInfo.packageName, activityApp.name);
				
				final Intent intent2 = new Intent(Intent.ACTION_SEND);
				
				// the composer result is handled in onActivityResult
				intent2.addCategory(Intent.CATEGORY_LAUNCHER);
				intent2.setComponent(name);
				intent2.putExtra(Intent.EXTRA_TEXT, defaultMessage);
				// REQUEST_CODE_TWITTER must come back through onActivityResult below. The hosting
				// Activity has to forward its results there, or the share is never tracked.
				mActivity.startActivityForResult(intent2, REQUEST_CODE_TWITTER);
				
				isTwitterInstalled = true;
				// Stops at the first match so only one composer opens.
				break; // found
			}
		}
		
		if (!isTwitterInstalled) {
			// if Twitter is not installed on the phone
			mActivity.showToast(R.string.twitter_no_app_installed);
		}
	}
	
	//---------------------------------------------------------
	// Activity handling
	//---------------------------------------------------------
	
	/**
	 * Tracks the Twitter share when the composer returns with a successful result.
	 * @param requestCode the resolved invoking request code
	 * @param resultCode the resolved result code returned by the invoked activity
	 * @param data the result data returned by the invoked activity
	 */
	public void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		
		switch (requestCode) {
		
		case REQUEST_CODE_TWITTER:
			if (resultCode == Activity.RESULT_OK) {
				// Tracked with a count of 0, since this transport posts with no selected users. A
				// composer that returns any other result is not tracked.
				trackEvent(ShareItem.TransportType.TWITTER, 0);
			}
			break;
		
		// Other request codes are ignored here.
		default:
			break;
		
		}
	}
}
