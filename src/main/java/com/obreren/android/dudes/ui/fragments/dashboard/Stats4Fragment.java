/*
 * Loads the current user's profile in a background task, then shows the overall score and connects
 * the email, SMS, Facebook and Twitter buttons to one share text. onCreateView binds the views and
 * hides the stats container, and onActivityCreated starts the load. The task shows the spinner
 * while it runs. On success, updateViews reveals the container, sets the score and installs the
 * click listeners. onDestroy cancels any pending task.
 */
package com.obreren.android.dudes.ui.fragments.dashboard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.obreren.droid_utils.lib.DroidUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.api.model.share.ShareItem;
import com.obreren.android.api.model.share.ShareItemBuilder;
import com.obreren.android.api.model.wikidate.review.GuyScores;
import com.obreren.android.client.share.FacebookPostManager;
import com.obreren.android.client.share.TwitterPostManager;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.client.ui.fragments.LuluFragment;
import com.obreren.android.dudes.ui.tasks.CurrentDudeUserLoaderTask;

import java.util.Map;
import java.util.Random;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

public class Stats4Fragment extends LuluFragment {
	
	private static final String TAG = Stats4Fragment.class.getSimpleName();

	private class DudeProfileLoaderTask extends CurrentDudeUserLoaderTask {
		
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			mLoadingSpinner.setVisibility(View.VISIBLE);
		}
		
		/**
		 * When the inherited load returns null, the profile proxy is asked instead; its result is
		 * cast to CurrentDudeUser, so any other type would throw ClassCastException on the worker
		 * thread.
		 */
		@Override
		protected CurrentDudeUser doInBackground(LuluActivity... params) {
			
			CurrentDudeUser user = super.doInBackground(params);
			
			if (user == null) {
				// fall back to the profile proxy
				user = (CurrentDudeUser) mProfileProxy.getMyProfile();
			}
			
			return user;
		}
		
		/**
		 * The spinner is hidden only while an activity is still attached, so a cancel after
		 * detaching does not touch the views.
		 */
		@Override
		protected void onCancelled() {
			
			super.onCancelled();
			
			final LuluActivity activity = getLuluActivity();
			if (activity != null) {
				
				mLoadingSpinner.setVisibility(View.GONE);
			}
			
		}
		
		/**
		 * Views change only if the activity exists and is not finishing. A null profile shows the
		 * failure toast and leaves the stats container hidden.
		 */
		@Override
		protected void onPostExecute(@CheckForNull final CurrentDudeUser profile) {
			
			final LuluActivity activity = getLuluActivity();
			if (activity != null && !activity.isFinishing()) {
				
				
				mLoadingSpinner.setVisibility(View.GONE);
	
				if (profile != null) {
					
					updateViews(profile);
					
				} else /* GATEWAY FAILED */ {
					
					showToast(R.string.message_error_failure);
				}
			}
				
		}
		
	} /* ==> end DudeProfileLoaderTask */
	
    private DudeProfileLoaderTask mDudeProfileLoaderTask;
    
    private ViewGroup mStats1Container;
    
    
    private ProgressBar mLoadingSpinner;
    
    TextView scoreView;
    ImageView mEmailButton;
    ImageView mSmsButton;
    ImageView mFacebookButton;
    ImageView mTwitterButton;

    
    @Override
    public View onCreateView(final LayoutInflater inflater,final ViewGroup container,
            final Bundle savedInstanceState) {
        
    	final View view = inflater.inflate(R.layout.dude_stats4_fragment, null, false);
    	
    	mStats1Container = (ViewGroup) view.findViewById(R.id.stats4_container);
    	// The container stays hidden until updateViews runs, so a failed load never shows an empty
    	// score area.
    	mStats1Container.setVisibility(View.GONE);
    	mLoadingSpinner = (ProgressBar) view.findViewById(R.id.stats4_progress_bar);
    	scoreView = (TextView) view.findViewById(R.id.stats4_score);
    	
    	mEmailButton = (ImageView) view.findViewById(R.id.icon_email);
    	mSmsButton = (ImageView) view.findViewById(R.id.icon_sms);
    	mFacebookButton = (ImageView) view.findViewById(R.id.icon_facebook);
    	mTwitterButton = (ImageView) view.findViewById(R.id.icon_twitter);
        
        return view;
    }
	
	
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		loadDudeProfile();	
	}
	
	
	/**
	 * Cancelling here keeps a load that is still running from going on after the fragment is
	 * destroyed.
	 */
	@Override
	public void onDestroy() {
		
		if (mDudeProfileLoaderTask!=null) {
			mDudeProfileLoaderTask.cancel(true);
		}
		
		super.onDestroy();
	}
	
	
	/**
	 * Does nothing unless the fragment is attached and its views are accessible. Any earlier task
	 * is cancelled first, so only the newest load drives the views.
	 */
	public void loadDudeProfile(){
		
		if (getActivity() != null && canAccessViews()) {
			
			if (mDudeProfileLoaderTask!=null) {
				mDudeProfileLoaderTask.cancel(true);
			}
			
			mDudeProfileLoaderTask = new DudeProfileLoaderTask();
			
			//Actually run the task.
			mDudeProfileLoaderTask.luluExec(getLuluActivity());
		} 
	}
	
	
	/**
	 * A null overall score is shown as 0. The share text is built once per load and captured by
	 * all four listeners, so every button shares the same randomly chosen tag until the profile is
	 * loaded again.
	 */
	private void updateViews(@Nonnull final CurrentDudeUser dude) {
		
    	mStats1Container.setVisibility(View.VISIBLE);
    	
		final Float score = (dude.getOverall() == null) ? 
				0f : dude.getOverall().floatValue();
		
		scoreView.setVisibility(View.VISIBLE);
		scoreView.setText(GuyScores.toReadableScore(score, false));	
		
		final String shareString = generateShareString(dude);
		
		mEmailButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				DroidUtils.sendEmail(
						getActivity(), 
						getActivity().getString(R.string.send_email_in), 
						"", 
						getString(R.string.dude_share_score_title), 
						shareString);
				
			}
			
		});
		
		mSmsButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				DroidUtils.sendSms(
						getActivity(), 
						null, 
						shareString);
				
			}
		});
		
		mFacebookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// A new manager and ShareItem are built on each tap. The fixed caption, name and
				// ref, the resource image URL and the share text go into the feed post.
				final FacebookPostManager fbmgr = new FacebookPostManager(
						(LuluActivity) getActivity(),
						null,
						ShareItem.ShareKind.SHARE_STATS,
						LuluTrackingConstants.ShareEntryPoint.STATS4);

				
				final ShareItemBuilder builder = new ShareItemBuilder(ShareItem.ShareKind.SHARE_STATS);

				builder.caption("app.example")
						.name("Stats App")
						.description(shareString)
						.picture(
								getResources().getString(
										R.string.dude_share_score_image_url))
						.ref("sharestats");

				ShareItem item = new ShareItem(builder);

				fbmgr.showFacebookFeedPostRequest(item);
				
				
			}
			
		});
		
		mTwitterButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
		    
				// Hands the same share text to the Twitter composer, tagged with the STATS4 entry
				// point.
				final TwitterPostManager mgr = new TwitterPostManager(
						(LuluActivity)getActivity(), 
						null, 
						ShareItem.ShareKind.SHARE_STATS, 
						LuluTrackingConstants.ShareEntryPoint.STATS4);
				
				mgr.callTwitterComposer(shareString);
			}

		});
	}
	
	
	/**
	 * Picks a uniformly random key from the best-qualities map. For example, with 3 keys,
	 * nextInt(3) returns 0, 1 or 2, which indexes the key array; the order of that array is
	 * whatever the map's key set gives.
	 */
	private String getRandomPositiveHashtag(@Nonnull final CurrentDudeUser dude) {
		
		//may be null
		final Map<String, Integer> hashtagMap = dude.getBestQualities();
		
		if (hashtagMap != null && hashtagMap.keySet().size() > 0){
			
			final Random random = new Random();
			final int index = random.nextInt(hashtagMap.keySet().size());
			return (String) hashtagMap.keySet().toArray()[index];
		}
		
		// A null or empty map yields an empty string, which generateShareString passes straight to
		// String.format.
		return "";
	}
	
	
	
	/**
	 * Formats the share resource string with the random positive tag as its first argument and the
	 * readable score as its second. A missing overall score becomes 0, the same as in updateViews.
	 */
	private String generateShareString(@Nonnull final CurrentDudeUser dude ) {
		
		
		final Float score = (dude.getOverall() == null) ? 
				0f :  dude.getOverall().floatValue();
		
		final String shareString = String.format(
				getResources().getString(R.string.dude_share_score_string), 
			getRandomPositiveHashtag(dude), 
			GuyScores.toReadableScore(score, false)
		);
		
		return shareString;
	}
}
