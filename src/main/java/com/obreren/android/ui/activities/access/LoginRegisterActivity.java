/*
 * Shows three intro pages in a swipeable pager, with three bullet images marking which page is
 * current. onCreate builds the fragment adapter, finds the pager and bullets, and installs a
 * page-change listener. That listener clears all bullets, selects the one for the new position,
 * and sends a tracking event naming that screen. On reaching the last page, it asks the adapter to
 * animate the button of the fragment it created for position 2, which the adapter keeps for that
 * call.
 */
package com.obreren.android.ui.activities.access;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.obreren.android.R;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.widgets.PagingControlViewPager;
import com.obreren.android.ui.fragments.access.IntroScreenFragment;
import com.obreren.android.utils.ImageUtil;

import javax.annotation.Nonnull;

/**
 * This activity shows the intro screens in a pager with bullet indicators.
 */
public class LoginRegisterActivity extends LuluBaseActivity {

	private PagingControlViewPager mPager;
	private IntroFragmentAdapter mPagerAdapter;
	
	private ImageView mBullet1;
	private ImageView mBullet2;
	private ImageView mBullet3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		setNoActionBar();
		super.onCreate(savedInstanceState);
		// initialize the pager adapter
	    mPagerAdapter = new IntroFragmentAdapter(getSupportFragmentManager());
	    setContentView(R.layout.access_login_register_fragment);
	    
	    mPager  = (PagingControlViewPager) findViewById(R.id.intro_viewpager);
	    mBullet1 = (ImageView) findViewById(R.id.bullet1);
	    mBullet2 = (ImageView) findViewById(R.id.bullet2);
	    mBullet3 = (ImageView) findViewById(R.id.bullet3);
	    // Page 0 shows first and the listener is attached only afterwards, so its bullet is
	    // selected here rather than in onPageSelected.
	    mBullet1.setSelected(true);
	    
	    // With three pages, a limit of 2 keeps all of them attached from any position, so the
	    // fragment for page 2 is created at start-up.
	    mPager.setOffscreenPageLimit(2);
	    mPager.setPageMargin((int)ImageUtil.convertDpToPixel(5));
	    mPager.setAdapter(mPagerAdapter);
	    
	    mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
				@Override
				public void onPageSelected(int pos) {
					mBullet1.setSelected(false);
					mBullet2.setSelected(false);
					mBullet3.setSelected(false);
					switch (pos) {
						case 0:
							mBullet1.setSelected(true);
							LuluTrackingEvent.createEvent("Page Displayed")
								.addProperty("Q: Page Type", "Intro Screen1").prepare();
							break;
						case 1:
							mBullet2.setSelected(true);
							LuluTrackingEvent.createEvent("Page Displayed")
								.addProperty("Q: Page Type", "Intro Screen2").prepare();
							break;
						case 2:
							mPagerAdapter.animateButtonFade();
							mBullet3.setSelected(true);
							LuluTrackingEvent.createEvent("Page Displayed")
								.addProperty("Q: Page Type", "Intro Screen3").prepare();
							break;
					}
				}
					
				@Override
				public void onPageScrolled(int pos, float posOffset, int posOffsetPixels) {
				}
					
				@Override
				public void onPageScrollStateChanged(int state) {
				}
		});
	    
		// Logs the first intro screen, since onPageSelected does not report the starting page.
		LuluTrackingEvent.createEvent("Page Displayed")
		.addProperty("Q: Page Type", "Intro Screen1").prepare();
	}

	/**
	 * Adapter class for intro screen fragments.
	 */	
	private class IntroFragmentAdapter extends FragmentPagerAdapter {
	    
	    /**
	     * Must match the three bullets and the three cases in the page listener; any further
	     * position would select no bullet.
	     */
	    private static final int ADAPTER_SIZE = 3; // pager size
	    IntroScreenFragment mLastFragment; // last fragment, with button

	    public IntroFragmentAdapter(@Nonnull FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	IntroScreenFragment frag = IntroScreenFragment.newInstance(position);
	    	// Only the last page is remembered, because only it is animated when selected.
	    	if (position == 2) {
	    		mLastFragment = frag;
	    	}
	        return frag;
	    }

	    @Override
	    public int getCount() {
	        return ADAPTER_SIZE;
	    }
	    
	    public void animateButtonFade() {
	    	// Null until getItem has built position 2, in which case the call is skipped.
	    	if (mLastFragment != null) {
	    		mLastFragment.animateButton();
	    	}
	    }
	}
}
