/*
 * Shows a two-page walkthrough. Each page is a WalkThroughScreenFragment built from the gender
 * extra and the page index, and two bullet images mark the current page. Each page's first display
 * is tracked once per install through IntroPreferenceManager flags: page one is checked in
 * onCreate and again on selection, page two only on selection.
 */
package com.obreren.android.ui.activities.access;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.obreren.android.IntroPreferenceManager;
import com.obreren.android.R;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.tracking.AccessTracking;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.widgets.PagingControlViewPager;
import com.obreren.android.ui.fragments.access.WalkThroughScreenFragment;

import javax.annotation.Nonnull;

public class WalkThroughActivity extends LuluBaseActivity {
	
	private static final String TAG = WalkThroughActivity.class.getSimpleName();
	private IntroPreferenceManager mIntroPreferenceManager;
	private BaseUserProfile.Gender mUserGender;
	private PagingControlViewPager mPager;
	private WalkThroughFragmentAdapter mPagerAdapter;
	private ImageView mBullet1;
	private ImageView mBullet2;
	/**
	 * Extra key under which LoginActivity puts a Gender. If the extra is missing, mUserGender is
	 * null and null reaches every page fragment.
	 */
	public static final String GENDER = 
			"com.obreren.android.ui.activities.access.gender";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setNoActionBar();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.access_intro_activity);
		
		mIntroPreferenceManager = new IntroPreferenceManager(this);
		
		mUserGender = (BaseUserProfile.Gender) 
				getIntent().getSerializableExtra(GENDER);

		mPager = (PagingControlViewPager)
				findViewById(R.id.intro_viewpager);
		mBullet1 = (ImageView)findViewById(R.id.bullet1);
		mBullet2 = (ImageView)findViewById(R.id.bullet2);
		
		// Matches the pager's initial page 0.
		mBullet1.setSelected(true);
		
		mPagerAdapter = new WalkThroughFragmentAdapter(mFragmentManager);
		mPager.setAdapter(mPagerAdapter);
		
		// Checked here because ViewPager does not call onPageSelected for the page shown
		// initially.
		if ((mPager.getCurrentItem() == 0) && !mIntroPreferenceManager.isIntro1Shown()) {
			AccessTracking.trackIntroScreenDisplayed(getTrackingTool(), 1);
			mIntroPreferenceManager.setIntro1Shown(true);
		}
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
				//nothing
				
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				//nothing
			}

			@Override
			public void onPageSelected(int position) {
				// Only positions 0 and 1 exist, given the adapter's size of 2.
				switch (position) {
				case 0:
					mBullet1.setSelected(true);
					mBullet2.setSelected(false);
					if (!mIntroPreferenceManager.isIntro1Shown()) {
						AccessTracking.trackIntroScreenDisplayed(getTrackingTool(), 1);
						mIntroPreferenceManager.setIntro1Shown(true);
					}
					break;
				case 1:
					mBullet1.setSelected(false);
					mBullet2.setSelected(true);
					if (!mIntroPreferenceManager.isIntro2Shown()) {
						AccessTracking.trackIntroScreenDisplayed(getTrackingTool(), 2);
						mIntroPreferenceManager.setIntro2Shown(true);
					}
					break;
				default: break;
				}			
			}
		});
	}
	

	/**
	 * Being a FragmentPagerAdapter, getItem is called only when the fragment manager holds no
	 * fragment for that position yet.
	 */
	private class WalkThroughFragmentAdapter extends FragmentPagerAdapter{
		
		private static final int ADAPTER_SIZE = 2;
		
		public WalkThroughFragmentAdapter(@Nonnull FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return WalkThroughScreenFragment.newInstance(mUserGender, position);
		}

		@Override
		public int getCount() {
			return ADAPTER_SIZE;
		}
	}
}
