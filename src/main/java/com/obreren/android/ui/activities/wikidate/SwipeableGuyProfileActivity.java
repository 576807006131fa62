/*
 * Shows a horizontally swipeable pager of guy profiles, fetched as one page sorted by
 * LATEST_CLOSE. onCreate wires the page listener and starts a background load through the tasks
 * manager. The load's onPostExecute installs the pager adapter, titles the activity with the first
 * profile and sends its view hit. After that, each page selection repeats the title and view-hit
 * steps for the chosen profile. onDestroy cancels any outstanding tasks.
 */
package com.obreren.android.ui.activities.wikidate;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.R;
import com.obreren.android.api.model.user.GuyProfile;
import com.obreren.android.api.model.wikidate.CardSorting;
import com.obreren.android.api.model.wikidate.GuysList;
import com.obreren.android.api.model.wikidate.ViewHitPayload;
import com.obreren.android.api.rest.params.GuysListParams;
import com.obreren.android.client.content.AbstractLuluContentProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.ui.activities.LuluActivity;
import com.obreren.android.ui.activities.LuluGirlActivity;
import com.obreren.android.ui.adapters.wikidate.GuyProfileFragmentPagerAdapter;
import com.obreren.android.ui.fragments.wikidate.GuyProfileFragment;
import com.obreren.android.ui.tasks.LuluGuysLoaderTask;

import java.util.List;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;

/**
 * Activity where you can swipe through different guys profiles
 * <p>
 * It presents the guys list loaded with the {@link CardSorting#LATEST_CLOSE}
 * sorting
 */
public class SwipeableGuyProfileActivity extends LuluGirlActivity
        implements GuyProfileFragment.GuyProfileFragmentCaller {
    
    private static final String TAG = SwipeableGuyProfileActivity.class
            .getSimpleName();
    
    private ViewPager mViewPager;
    
    @Override
    public void onCreate(@CheckForNull Bundle savedInstanceState) {
        // Set an indeterminate progress bar for this activity
        this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        // Must follow requestWindowFeature, because Android rejects window features requested
        // after content has been set.
        this.setContentView(R.layout.wikidate_swipeable_guyprofile_activity);
        
        // The pager has to be assigned before setViewPagerProperties, which registers its listener
        // on it.
        mViewPager = (ViewPager) this.findViewById(R.id.viewpager_guyProfile);
        setViewPagerProperties();
        
        // Get data
        final GuysProxy guysProxy = (GuysProxy) this
                .getContent(ContentManager.Content.GUYS);
        
        // Asks for page 1 with the default page size, so only the first batch of profiles is ever
        // swiped here.
        final GuysListParams guyListParams = new GuysListParams(
                1, GuysListParams.DEFAULT_LIMIT,
                CardSorting.LATEST_CLOSE);
        // Get profiles
        final GuysListLoaderTask guysListLoaderTask = new GuysListLoaderTask(
                guysProxy,
                guyListParams,
                this);
        // Runs the loader through the activity's tasks manager, which lets onDestroy cancel it
        // later.
        this.getTasksManager().addAndExecute(
                guysListLoaderTask,
                SwipeableGuyProfileActivity.this);
    }
    
    /**
     * Set the right properties for this {@link ViewPager}
     */
    private void setViewPagerProperties() {
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int pagePosition) {
                // The adapter cast holds because pages can only be selected after onPostExecute
                // has set a GuyProfileFragmentPagerAdapter.
                final GuyProfile guyProfile = ((GuyProfileFragmentPagerAdapter) mViewPager
                        .getAdapter()).getGuyProfile(pagePosition);
                SwipeableGuyProfileActivity.this.setTitle(guyProfile
                        .getFullName());
                
                LogUtils.log(Log.DEBUG, TAG, "SendProfileHit: "
                        + guyProfile.getFullName());
                // Every newly selected page sends one view hit, so swiping back to a profile
                // reports it again.
                sendProfileHit(guyProfile.getId());
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }
    
    /**
     * Sends a view hit for the given guy profile
     * 
     * @param candidateId
     *            the id of the viewed guy
     */
    private void sendProfileHit(final @Nonnull String candidateId) {
        // Tags the hit as a GUY_PROFILE view for the given id before it is handed to the shared
        // content proxy.
        final ViewHitPayload viewHitPayload = new ViewHitPayload(
                candidateId,
                ViewHitPayload.HitKind.GUY_PROFILE);
        AbstractLuluContentProxy.sendViewHit(viewHitPayload);
    }
    
    @Override
    public void onDestroy() {
        // Cancels tasks still held by the manager, such as the profile load, before the activity
        // is torn down.
        this.mTasksManager.cancelAllTasks(true);
        super.onDestroy();
    }
    
    @Override
    public void onSuccessfulLogin() {
    }
    
    /**
     * Loads the guy profiles which will be then swiped in this activity
     */
    private class GuysListLoaderTask extends LuluGuysLoaderTask {
        
        public GuysListLoaderTask(GuysProxy guysProxy,
                GuysListParams guyListParams,
                LuluActivity ac) {
            super(guysProxy, guyListParams);
        }
        
        @Override
        protected void onPostExecute(
                final @CheckForNull GuysList guysListResults) {
            // A null result or a null list is treated as a connection failure. The pager then
            // keeps no adapter and stays as it was.
            if (guysListResults == null
                    || guysListResults.getList() == null) {
                SwipeableGuyProfileActivity.this
                        .showToast(R.string.connection_error_dialog_subtitle);
                return;
            }
            
            final List<GuyProfile> allGuyProfiles = guysListResults.getList();
            final GuyProfileFragmentPagerAdapter swipeAdapter = new GuyProfileFragmentPagerAdapter(
                    SwipeableGuyProfileActivity.this
                            .getSupportFragmentManager(),
                    allGuyProfiles);
            // The adapter is set even for an empty list. The early return below then skips the
            // title, the hit and making the pager visible.
            mViewPager.setAdapter(swipeAdapter);
            if (allGuyProfiles.isEmpty()) {
                return;
            }
            
            // Show the first profile name on the title
            final GuyProfile firstGuyProfile = ((GuyProfileFragmentPagerAdapter) mViewPager
                    .getAdapter()).getGuyProfile(0);
            // Selecting page 0 on a fresh adapter goes through here rather than onPageSelected, so
            // the first title is set explicitly.
            SwipeableGuyProfileActivity.this.setTitle(firstGuyProfile
                    .getFullName());
            
            // Reports the first profile as viewed, because the listener only handles later page
            // changes.
            sendProfileHit(firstGuyProfile.getId());
            // The pager becomes visible only once at least one profile is available.
            mViewPager.setVisibility(View.VISIBLE);
        }
    }
    
    // GuyProfileFragmentCaller callbacks
    
    @Override
    public void onGuyProfileLoaded(@Nonnull GuyProfile guyProfile) {
    }
    
    @Override
    public void onGuyProfileNotValid(@Nonnull String guyId) {
        // Invalid profiles are only logged; they are not removed from the pager.
        LogUtils.log(Log.DEBUG, TAG, "onGuyProfileNotValid ID: " + guyId);
    }
    
    @Override
    public void onGuyProfileChanged(@Nonnull GuyProfile guyProfile) {
        // A changed profile is only logged; the title and pager content are not refreshed.
        LogUtils.log(Log.DEBUG, TAG, "onGuyProfileChanged: "
                + guyProfile.getFullName());
    }
    
}
