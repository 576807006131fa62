/*
 * Shows a full-screen list of hashtags taken from the cached client config, picks the male or
 * female list by the saved API key gender, and returns the tapped hashtag to the caller. onCreate
 * hides the status bar, binds an ArrayAdapter backed by mHashtags to the list, wires the cancel
 * button and then fills the adapter from the config. Tapping a row sets RESULT_OK with a
 * "hashtag_extra" extra holding the shown text, including its leading "#", and finishes. If the
 * config or its hashtag section is missing, the list stays empty.
 */
package com.obreren.android.dudes.ui.activities.truthbombs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.dudes.ui.activities.LuluDudeMainActivity;

import java.util.ArrayList;
import java.util.List;

public class TruthbombHashtagsActivity extends LuluDudeMainActivity{

	/**
	 * The adapter is built on this same list, so its clear and addAll calls change it, and getView
	 * reads the current items through its own reference to it.
	 */
	private List<String> mHashtags = new ArrayList<String>();
	private ListView mListView;
	private TruthbombsHashtagsAdapter mAdapter;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		/* Hide notification bar */
		if (Build.VERSION.SDK_INT < 16) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			View v = getWindow().getDecorView();
			v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			getActionBar().hide();
		}
		
		setContentView(R.layout.truthbomb_hashtags_screen);
		
		mAdapter = new TruthbombsHashtagsAdapter(getApplicationContext(), mHashtags);
		mListView = (ListView) findViewById(R.id.tb_hashtags_listview);
		mListView.setAdapter(mAdapter);
		
		findViewById(R.id.tb_cancel_btn).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TruthbombHashtagsActivity.this.finish();
			}
		});
		
		// Must run after the adapter is created above, since it clears and refills that adapter.
		loadClientConfig();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the tasks held by the task manager before the activity is torn down.
		getTasksManager().cancelAllTasks(true);
		super.onDestroy();
	}
	
	private void loadClientConfig()
	{
		ClientConfig config = ClientConfigProxy.getCachedConfig();

		/* User config is not available: the view is not set  */
		if (config != null && config.getTruthbombConfig() != null && config.getTruthbombConfig().getHashtags() != null) {
			
			List<String> hashtags;
			
			// Any gender other than MALE, including a null one, gets the female list.
			if (BaseUserProfile.Gender.MALE.equals(AuthenticationManager.get().getSavedApiKeyGender()))
				hashtags = config.getTruthbombConfig().getHashtags().getMaleHashtags();
			else
				hashtags = config.getTruthbombConfig().getHashtags().getFemaleHashtags();
						
			mAdapter.clear();
			mAdapter.addAll(hashtags);
			mAdapter.notifyDataSetChanged();;
		}
	}

	/**
	 * Keeps the row's TextView in the row's tag, so a recycled row skips findViewById.
	 */
	public static class ViewHolder {
		public TextView hashtagRow;
	}
	
	public class TruthbombsHashtagsAdapter extends ArrayAdapter<String>
	{
		List<String> mTruthbombHashtags;
		
		public TruthbombsHashtagsAdapter(Context context, List<String> objects) {
			super(context, R.layout.truthbomb_hashtag_row, objects);
			mTruthbombHashtags = objects;
		}



		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;			
			if (convertView == null)
			{
				convertView = getLayoutInflater().inflate(R.layout.truthbomb_hashtag_row, null);
				holder = new ViewHolder();
				
				holder.hashtagRow = (TextView) convertView.findViewById(R.id.tb_hashtags_row_textview);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The shown text is "#" plus the item, so "funny" becomes "#funny", and that prefixed
			// text is what a tap returns.
			holder.hashtagRow.setText("#"+mTruthbombHashtags.get(position));
			// A new listener is set on every bind, so a recycled row returns the text it shows now
			// rather than the text it was first created for.
			holder.hashtagRow.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					Intent returnIntent = new Intent();
					returnIntent.putExtra("hashtag_extra", holder.hashtagRow.getText().toString());
					TruthbombHashtagsActivity.this.setResult(RESULT_OK,returnIntent);
					TruthbombHashtagsActivity.this.finish();
				}
			});

			return convertView;
		}
	}

	/**
	 * Empty because nothing has to happen here after a login.
	 */
	@Override
	public void onSuccessfulLogin() {
	}
	
}
