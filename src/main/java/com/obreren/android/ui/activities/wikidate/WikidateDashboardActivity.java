/*
 * Hosts a tabbed dashboard in which a ViewPager, fed by DashboardPagerAdapter and mirrored by a
 * SlidingTabLayout, shows one fragment per enabled navigation tab. mCurrentTab records the
 * selected pager position and is restored from saved state or taken from the EXTRA_SELECTED_TAB
 * extra. The page-change listener updates that position, shows or hides the floating action button
 * and its hint, and sends tracking events. While the activity is resumed, a local broadcast
 * receiver and a delayed runnable keep the notifications tab badge current, and a client config
 * request may add an upgrade dialog that cannot be cancelled; dismissing it opens the market page.
 * Tab positions and tab kinds are translated through the NavigationManager throughout.
 */
package com.obreren.android.ui.activities.wikidate;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.example.android.common.view.SlidingTabLayout;
import com.example.android.common.view.SlidingTabLayout.TabColorizer;
import com.github.obreren.droid_utils.content.ContentProxy.ActionType;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.IntroPreferenceManager;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.ClientConfig.ApplicationVersion;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ClientConfigProxy.ClientConfigListener;
import com.obreren.android.client.notifications.badges.ActivityFeedBadgesManager;
import com.obreren.android.client.notifications.badges.ActivityFeedBadgesReceiver;
import com.obreren.android.client.tracking.LuluTrackingConstants.TruthBombs;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.SearchActivityManagerInterface.SearchActivityInterface;
import com.obreren.android.client.ui.fragments.activityfeed.AbstractActivityFeedListFragment.ActivityFeedDeleteListener;
import com.obreren.android.client.ui.fragments.activityfeed.AbstractActivityFeedListFragment.ActivityFeedLoadListener;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.dudes.ui.activities.truthbombs.TruthbombCreateActivity;
import com.obreren.android.events.UpdateChatBadgeEvent;
import com.obreren.android.interfaces.SlidingPagerWithIconInterface;
import com.obreren.android.routing.NavigationManager;
import com.obreren.android.routing.NavigationManager.NavigationTabs;
import com.obreren.android.search.Search;
import com.obreren.android.ui.activities.LuluGirlMainActivity;
import com.obreren.android.ui.fragments.LuluStyledDialogFragment;
import com.obreren.android.ui.fragments.LuluStyledDialogFragment.OnDialogActionButtonClickListener;
import com.obreren.android.ui.fragments.activityfeed.ActivityFeedListFragment;
import com.obreren.android.ui.fragments.chat.ChatRoomListFragment;
import com.obreren.android.ui.fragments.dashboard.girls.GuysListFragment;
import com.obreren.android.ui.fragments.stories.StoriesListFragment;
import com.obreren.android.ui.fragments.truthbombs.TruthBombHintListener;
import com.obreren.android.ui.fragments.truthbombs.TruthBombsListFragment;

/**
 * The listener interfaces let the hosted fragments and dialogs call back into this activity. The
 * search interface methods do nothing, and getCurrentQuery returns null.
 */
public class WikidateDashboardActivity extends LuluGirlMainActivity implements SearchActivityInterface, 
    ActivityFeedLoadListener, ActivityFeedDeleteListener, TruthBombHintListener, OnDialogActionButtonClickListener {
    
    private static final String TAG = WikidateDashboardActivity.class.getSimpleName();
    
    /**
     * Optional extra to specify the initial tab. Must be one of the {@link NavigationTabs} enums
     */
    public static final String EXTRA_SELECTED_TAB = "com.obreren.android.wikidate.selected_tab";
    
    /** Extra to request a dashboard refresh. */
    public static final String EXTRA_REFRESH = "com.obreren.android.wikidate.refresh_dashboard";
    
    /**
     * Optional extra to indicate that this activity is shown just after a first-time login/registration.
     */
    public static final String EXTRA_FIRST_TIME = "com.obreren.android.wikidate.first_time";
    
    /**
     * Optional extra key to specify the type of search action to perform.
     */
    public static final String EXTRA_SEARCH_ACTION = "com.obreren.android.wikidate.search_action";
    
    /**
     * onResume checks this tag to skip the config request while an upgrade dialog is attached, and
     * onDialogDismiss matches it to open the market page.
     */
    private static final String TAG_UPGRADE_APPLICATION_DIALOG = "com.obreren.android.dialog.upgrade";
    
    /**
     * Static, so it is shared by every instance of the activity. The no-argument constructor binds
     * it to the looper of the thread that initializes the class.
     */
    private static final Handler HANDLER = new Handler();
    
    /**
     * These four fields are assigned by the generated injector when ButterKnife.inject runs in
     * onCreate, and they stay null until then.
     */
    @InjectView(R.id.dashboard_viewpager) ViewPager mViewPager;
    @InjectView(R.id.sliding_tabs) SlidingTabLayout mSlidingTabLayout;
    @InjectView(R.id.floating_action_button) ImageButton mActionButton;
    @InjectView(R.id.fab_hint_container) View mFabHintView;
    
    private DashboardPagerAdapter mAdapter;
    /**
     * Holds a pager position, not a NavigationTabs value. It stays 0 when neither saved state nor
     * the extra sets it.
     */
    private int mCurrentTab;
    
    private NavigationManager mNavMgr;
    private ActivityFeedBadgesManager mBadgesManager;
    private IntroPreferenceManager mIntroPreferencesManager;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this call comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        
        mNavMgr = NavigationManager.getInstance();
        mIntroPreferencesManager = new IntroPreferenceManager(this);
        
        // remove title from Action Bar
        mActionBar.setTitle("");
        mActionBar.setLogo(R.drawable.ll_dashboard_logo);
        mActionBar.setDisplayUseLogoEnabled(true);
        
        mActionBar.hide();
        
        setContentView(R.layout.wikidate_dashboard_activity);
        // Fills the @InjectView fields, so every use of the pager, tab layout, button and hint
        // view must come after this call.
        ButterKnife.inject(this);
        
        // Each tab is inflated from a custom layout, with separate text and image ids for the
        // title and the icon.
        mSlidingTabLayout.setCustomTabView(R.layout.notification_tab, R.id.tab_text, R.id.tab_image);
        mBadgesManager = ActivityFeedBadgesManager.get();
        // The adapter creates one fragment per tab kind at this point, and its getItem hands back
        // those held instances.
        mAdapter = new DashboardPagerAdapter(getSupportFragmentManager());
        
        mViewPager.setAdapter(mAdapter);
        // Keeps up to three pages on each side of the current page alive. For example, with five
        // tabs and the pager on position 2, positions 0 to 4 all stay attached.
        mViewPager.setOffscreenPageLimit(3);
        
        initSlidingTabLayout();
        
        setProgressBarIndeterminateVisibility(false);
        
        // On first creation the tab comes from the intent extra. On recreation the saved int
        // position wins, so any extra in the relaunching intent is ignored.
        if (savedInstanceState == null) {
            // take the initial tab from the intent extra, if any
            NavigationTabs newTab = (NavigationTabs) getIntent().getSerializableExtra(EXTRA_SELECTED_TAB);
            // Without the extra, mCurrentTab keeps its default of 0. With it, the enum is
            // converted to its pager position.
            if (newTab != null) { // if extra was found
                mCurrentTab = mNavMgr.getPositionForNavigationTab(newTab);
            }
        } else {
            // this assures current / correct fragment will be loaded at activity recreation
            mCurrentTab = savedInstanceState.getInt(EXTRA_SELECTED_TAB);
        }
        
        // initialize an instance of the Search Manager
        Search.getInstance();
        // The button starts hidden. Only selecting the truth bomb tab, or dismissing the general
        // hint while on it, makes it visible.
        mActionButton.setVisibility(View.GONE);
        LuluTrackingEvent.createEvent("Page Displayed")
                .addProperty("Q: Page Type", "Dashboard")
                .prepare();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Register for ActivityFeed badges update
        IntentFilter filter = ActivityFeedBadgesReceiver.getFilter();
        // Registered here and unregistered in onPause, so badge broadcasts are handled only while
        // the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).
                registerReceiver(mBadgesReceiver, filter);
        
        // Update remotely the badges count from the server after a short delay
        HANDLER.postDelayed(mBadgesCountDelayedUpdater, 100);
     
        // Check if should mark some activity feed items as read
        mNavMgr.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS);
        // Resuming on the notifications tab reloads its first page and marks the feed items read
        // locally, which clears the badge.
        if (mCurrentTab == mNavMgr.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS)) {
            onNotificationsDisplayed();
        }
        
        // TB_Girls hint
        if (mCurrentTab == mNavMgr.getPositionForNavigationTab(NavigationTabs.TRUTHBOMB)
                && !mIntroPreferencesManager.wasTbGirlHintShown()
                && mIntroPreferencesManager.wasTbGirlHintConditionTriggered()) {
            // The hint shows only after its trigger condition has been recorded and until it is
            // marked shown. The tracking event fires at most once, guarded by the reported flag.
            showFabHint(getString(R.string.tb_girls_hint_title), getString(R.string.tb_hint_text));
            if (!mIntroPreferencesManager.wasTbGirlHintReported()) {
                LuluTrackingEvent.createEvent("Page Displayed")
                        .addProperty("Q: Page Type", TruthBombs.CREATE_HINT_DISPLAYED.getName())
                        .prepare();
                mIntroPreferencesManager.setTbGirlHintReported(true);
            }
        }
        
        // always set again right tab selected
        mViewPager.setCurrentItem(mCurrentTab);
        
        // While an upgrade dialog fragment is already attached, no new config request is made, so
        // resuming underneath it does not add a second dialog. Request failures are ignored.
        if (mFragmentManager.findFragmentByTag(TAG_UPGRADE_APPLICATION_DIALOG) == null) {
            ClientConfigProxy.getConfig(this, ActionType.NORMAL, new ClientConfigListener() {
                @Override
                public void onConfigRequestFinished(ClientConfig clientConfig) {
                    onVersionInfoLoaded(clientConfig);
                }
                
                @Override
                public void onConfigRequestFailed() {
                    // Do nothing
                }
            });
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the position so that onCreate reopens the same tab after the activity is
        // recreated.
        outState.putInt(EXTRA_SELECTED_TAB, mCurrentTab);
        
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onPause() {
        // Mirrors onResume: the pending badge load is removed and the receiver stops getting badge
        // broadcasts.
        HANDLER.removeCallbacks(mBadgesCountDelayedUpdater);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBadgesReceiver);
        
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        mTasksManager.cancelAllTasks(true);
        
        super.onDestroy();
    }
    
    @Override
    public void onBackPressed() {
        // On the truth bomb and guys tabs, the fragment gets the first chance to consume back. The
        // activity handles it only when the fragment's onBackPressed returns false.
        if (mCurrentTab == mNavMgr.getPositionForNavigationTab(NavigationTabs.TRUTHBOMB)) {
            // The cast relies on getItem mapping the TRUTHBOMB position to the held
            // TruthBombsListFragment.
            final TruthBombsListFragment tbFragment = (TruthBombsListFragment) mAdapter.getItem(mCurrentTab);
            if (!tbFragment.onBackPressed()) {
                super.onBackPressed();
            }
        } else if (mCurrentTab == mNavMgr.getPositionForNavigationTab(NavigationTabs.GUYS)) {
            final GuysListFragment fragment = (GuysListFragment) mAdapter.getItem(mCurrentTab);
            if (!fragment.onBackPressed()) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
    
    @Override
    public void showSearch(boolean show, boolean setMenuItem) {
    }
    
    @Override
    public String getCurrentQuery() {
        return null;
    }
    
    @Override
    public void onSuccessfulLogin() {
        // Cancels running tasks, then refreshes only the fragments that are currently visible:
        // stories load a new list and the feed reloads its first page. Other visible fragments are
        // left unchanged.
        mTasksManager.cancelAllTasks(true);
        int numFragments = mAdapter.getCount();
        for (int i = 0; i < numFragments; i++) {
            final Fragment fragment = mAdapter.getItem(i);
            if (fragment.isVisible()) {
                if (fragment instanceof StoriesListFragment) {
                    ((StoriesListFragment) fragment).loadNewList();
                } else if (fragment instanceof ActivityFeedListFragment) {
                    // These are the same paging parameters used by every feed reload in this
                    // class.
                    final PaginatedGetParameters params = new PaginatedGetParameters(20, 1);
                    ((ActivityFeedListFragment) fragment).loadData(params, this, true);
                }
            }
        }
    }
    
    // *****************************  Floating Action Button click handler and helpers  ****************************
    
    @Override
    public void displayCreateTruthBombHint() {
        // Called by a fragment through TruthBombHintListener. Unlike the onResume and page-change
        // paths, it shows the hint without checking the shown or condition flags, but it still
        // tracks the display only once.
        showFabHint(getString(R.string.tb_girls_hint_title), getString(R.string.tb_hint_text));
        
        // Tracking
        if (!mIntroPreferencesManager.wasTbGirlHintReported()) {
            LuluTrackingEvent.createEvent("Page Displayed")
                    .addProperty("Q: Page Type", TruthBombs.CREATE_HINT_DISPLAYED.getName())
                    .prepare();
            mIntroPreferencesManager.setTbGirlHintReported(true);
        }
    }
    
    /**
     * Called when the floating action button is tapped. Only the truth bomb tab handles it: it opens the
     * truth bomb creation and hides the hint view.
     * @param view View calling this method
     */
    @OnClick(R.id.floating_action_button)
    public void actionButtonButtonClicked(View view) {
        // The pager position is translated to a tab kind. Every kind except TRUTHBOMB falls to the
        // default branch, where the click has no effect.
        final NavigationTabs currentTab = mNavMgr.getNavigationTagAtIndex(mCurrentTab);
        switch (currentTab) {
        case TRUTHBOMB:
            LuluTrackingEvent.createEvent("Page Actioned")
                    .addProperty("Q: Action Type", TruthBombs.CREATE_BUTTON_ACTIONED.getName())
                    .prepare();
            startActivity(new Intent(getApplicationContext(), TruthbombCreateActivity.class));
            hideFabHint(mFabHintView);
            // Marking the hint shown stops both onResume and page selection from displaying it
            // again.
            mIntroPreferencesManager.setTbGirlHintShown(true);
            break;
        default:
            // do nothing for the moment
        }
    }
    
    /**
     * Records a dismissal event, hides the given view and marks the hint shown, so a dismissed
     * hint does not return on later resumes or tab changes.
     */
    public void dismissFabHint(View hintView) {
        LuluTrackingEvent.createEvent("Page Actioned")
            .addProperty("Q: Action Type", TruthBombs.CREATE_HINT_DISMISSED.getName())
            .prepare();
        hideFabHint(hintView);
        mIntroPreferencesManager.setTbGirlHintShown(true);
    }
    
    /**
     * Accepts null and then does nothing.
     */
    private void hideFabHint(View hintView) {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Sets the title and text views found inside mFabHintView, then makes it visible. If the view
     * has not been injected, nothing happens.
     */
    public void showFabHint(String title, String text) {
        final View hintView = mFabHintView;
        if (hintView != null) {
            final TextView hintTitle = (TextView) hintView.findViewById(R.id.hint_title);
            hintTitle.setText(title);
            final TextView hintText = (TextView) hintView.findViewById(R.id.hint_text);
            hintText.setText(text);
            hintView.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onTruthBombGeneralHintDismissed() {
        // we dismissed the hint: update the floating action button
        final NavigationTabs currentTab = mNavMgr.getNavigationTagAtIndex(mCurrentTab);
        // The button is re-shown only on the truth bomb tab; on other tabs a dismissal leaves it
        // as it was.
        if (NavigationTabs.TRUTHBOMB == currentTab) {
            mActionButton.setVisibility(View.VISIBLE);
        }
    }
    
    // *****************************  Update the ActivityFeed fragment instance  ****************************
    
    private void onNotificationsDisplayed() {
        // The cast assumes getItem maps the notifications position to the feed fragment. This
        // method runs on entering that tab, on resume while it is selected, and on badge updates
        // while it is selected.
        ActivityFeedListFragment fragment = (ActivityFeedListFragment) mAdapter.getItem(mNavMgr.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS));
        final PaginatedGetParameters params = new PaginatedGetParameters(20, 1);
        fragment.loadData(params, this, false);
        
        // update locally the badges number
        ActivityFeedBadgesManager.get().markActivityFeedItemsRead();
    }
    
    // *****************************  Badges BroadcastReceiver, Runnables, and handlers  ****************************
    
    private final ActivityFeedBadgesReceiver mBadgesReceiver = new ActivityFeedBadgesReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0, which updateBadgesUI treats as having no new notifications.
            int activityFeedBadges = intent.getIntExtra("com.obreren.android.notification.badges.activity_feed", 0);
            String action = intent.getAction();
            
            // Any other action that the receiver's filter lets through is ignored.
            if ("com.obreren.android.action.badges.ACTION_BADGE_UPDATED".equals(action)) {
                updateBadgesUI(activityFeedBadges);
                LogUtils.log(Log.DEBUG, TAG, "Badges update - ActivityFeed: " + activityFeedBadges);
            }
        }
    };
    
    /**
     * For example, a count of 3 with the notifications tab selected sets the badge to 3 with the
     * selected flag and then calls onNotificationsDisplayed to mark the items read. A count of 3
     * on another tab only shows 3. A count of 0 or less sets the badge to 0.
     */
    private void updateBadgesUI(int activityFeedBadges) {
        boolean notificationsTabSelected = false;
        if (mCurrentTab == mNavMgr.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS)) {
            notificationsTabSelected = true;
        }
        if (activityFeedBadges > 0) {
            // we have new notifications
            mSlidingTabLayout.updateTabBadgesNum(mNavMgr.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS), 
                    activityFeedBadges, notificationsTabSelected);
            
            // tapped notifications tab => remove the badge immediately
            if (notificationsTabSelected) {
                onNotificationsDisplayed();
            }
        } else {
            // no new notification
            mSlidingTabLayout.updateTabBadgesNum(mNavMgr.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS), 
                    0, notificationsTabSelected);
        }
    }
    
    /** Runnable used to update the badges count */
    private final Runnable mBadgesCountDelayedUpdater = new Runnable() {
        @Override
        public void run() {
            // Asks the badge manager to load activity feed items. It runs on the shared handler
            // 100 ms after each resume.
            mBadgesManager.loadActivityFeedItems(false);
        }
    };
    
    // ******************************************** UI setup **************************************
    
    /**
     * Initializes the sliding tab layout.
     */
    private void initSlidingTabLayout() {
        // Assign the ViewPager to the SlidingTabLayout, so that the tabs change when the ViewPager pages change
        mSlidingTabLayout.setViewPager(mViewPager);
        
        // set first notification badge
        mSlidingTabLayout.updateTabBadgesNum(mNavMgr.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS), 0, false);
        
        // Called as the ViewPager changes the selected tab
        mSlidingTabLayout.setOnPageChangeListener( new OnPageChangeListener() {
            
            @Override
            public void onPageSelected(int tabNumber) {
                forceSoftInputHide();
                
                // mCurrentTab must be updated first, because the tab kind lookup below,
                // onNotificationsDisplayed, onBackPressed and onActivityResult all read it.
                mCurrentTab = tabNumber;
                
                // update UI
                final NavigationTabs selectedTab = mNavMgr.getNavigationTagAtIndex(mCurrentTab);
                // Every case sets the button's visibility, and only TRUTHBOMB makes it visible;
                // every case except CHATROOMS also scrolls the page's list to the top. Entering
                // notifications additionally reloads its first page and marks items read.
                switch (selectedTab) {
                case TRUTHBOMB:
                    final TruthBombsListFragment tbFragment = (TruthBombsListFragment) mAdapter.getItem(tabNumber);
                    tbFragment.moveToTop();
                    // display the floating action button!
                    mActionButton.setVisibility(View.VISIBLE);
                    break;
                case NOTIFICATIONS:
                    onNotificationsDisplayed();
                    final ActivityFeedListFragment notificationsFragment = (ActivityFeedListFragment) mAdapter.getItem(tabNumber);
                    notificationsFragment.moveToTop();
                    mActionButton.setVisibility(View.GONE);
                    break;
                case DEAR_DUDE:
                    final StoriesListFragment sexEdFragment = (StoriesListFragment) mAdapter.getItem(tabNumber);
                    sexEdFragment.moveToTop();
                    mActionButton.setVisibility(View.GONE);
                    break;
                case GUYS:
                    final GuysListFragment guysFragment = (GuysListFragment) mAdapter.getItem(tabNumber);
                    guysFragment.moveToTop();
                    mActionButton.setVisibility(View.GONE);
                    break;
                case CHATROOMS:
                    mActionButton.setVisibility(View.GONE);
                    break;
                }
                
                trackTabChanged(selectedTab);
                
                // check if hint must be hidden
                final int truthbombTabNum = mNavMgr.getPositionForNavigationTab(NavigationTabs.TRUTHBOMB);
                // On the truth bomb tab the hint follows the same shown, condition and reported
                // checks as in onResume. Leaving the tab hides the hint without marking it shown,
                // so it can appear again on return.
                if (tabNumber == truthbombTabNum) {
                    // if the truth bomb tab is selected, we might display the corresponding TruthBomb hint
                    if (!mIntroPreferencesManager.wasTbGirlHintShown()
                            && mIntroPreferencesManager.wasTbGirlHintConditionTriggered()) {
                        showFabHint(getString(R.string.tb_girls_hint_title), getString(R.string.tb_hint_text));
                        if (!mIntroPreferencesManager.wasTbGirlHintReported()) {
                            LuluTrackingEvent.createEvent("Page Displayed")
                                    .addProperty("Q: Page Type", TruthBombs.CREATE_HINT_DISPLAYED.getName())
                                    .prepare();
                            mIntroPreferencesManager.setTbGirlHintReported(true);
                        }
                    }
                } else {
                    // scrolled out Tb_Girls tab?
                    hideFabHint(mFabHintView);
                }
                
                // empty selection for notifications
                final ActivityFeedListFragment fragment = (ActivityFeedListFragment) mAdapter.getItem(mNavMgr.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS));
                // Clears any selection in the notification list on every page change, whichever
                // tab was entered.
                fragment.cancelSelection();
                
                mAdapter.notifyDataSetChanged();
            }
            
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
            
            @Override
            public void onPageScrollStateChanged(int arg0) {}
        });
        
        // Every tab uses the same highlight color for its indicator and a transparent divider,
        // whatever its position.
        mSlidingTabLayout.setCustomTabColorizer( new TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tab_highlight_color);
            }
            
            @Override
            public int getDividerColor(int position) {
                return getResources().getColor(android.R.color.transparent);
            }
        });
    }
    
    /**
     * TRUTHBOMB and CHATROOMS each send their own event with an extra property and then return.
     * NOTIFICATIONS sends nothing. DEAR_DUDE and GUYS fall through to the shared event, which
     * carries only the page type.
     */
    private void trackTabChanged(NavigationTabs selectedTab) {
        // The tab kind is converted back to a position so that the matching fragment can be
        // fetched from the adapter.
        final int selectedTabNum = mNavMgr.getPositionForNavigationTab(selectedTab);
        String page = null;
        switch (selectedTab) {
        case TRUTHBOMB:
            page = "Truth Bombs";
            final TruthBombsListFragment tbFragment = (TruthBombsListFragment) mAdapter.getItem(selectedTabNum);
            // The truth bomb event also records which filter that fragment currently has selected.
            final String selectedFilter = tbFragment.getFilter().getTrackingString();
            LuluTrackingEvent.createEvent("Page Displayed")
                    .addProperty("Q: Page Type", page)
                    .addProperty("Q: Filter Type", selectedFilter)
                    .prepare();
            return;
        case NOTIFICATIONS:
            return;
        case DEAR_DUDE:
            page = "Sex Ed Dashboard";
            break;
        case GUYS:
            page = "Dashboard";
            break;
        case CHATROOMS:
            page = "Chat List";
            // The chat event reports whether the chat room list is empty at the moment the tab is
            // selected.
            final ChatRoomListFragment chatFragment = (ChatRoomListFragment) mAdapter.getItem(selectedTabNum);
            LuluTrackingEvent.createEvent("Page Displayed")
                    .addProperty("Q: Page Type", page)
                    .addProperty("Q: Chat Empty State", chatFragment.isListEmpty())
                    .prepare();
            return;
        }
        LuluTrackingEvent.createEvent("Page Displayed")
                .addProperty("Q: Page Type", page)
                .prepare();
    }
    
    /**
     * @param clientConfig Configuration with version info.
     */
    private void onVersionInfoLoaded(ClientConfig clientConfig) {
        try {
            // The installed versionCode is compared with the server entry stored under the
            // "android" key. The dialog is added only when the server version is newer.
            PackageInfo versionInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            ApplicationVersion serverVersion = clientConfig.getApplicationVersions().get("android");
            
            if (serverVersion.isNewerThan(versionInfo.versionCode)) {
                final LuluAlertDialogFragment errorDialog = LuluAlertDialogFragment.newInstance(
                        serverVersion.getTitle(),
                        serverVersion.getText(),
                        getString(R.string.update_lulu_now), null, null, 0);
                
                // the upgrade dialog can't be cancelled
                errorDialog.setCancelable(false);
                
                final FragmentTransaction t = mFragmentManager.beginTransaction();
                // allow state loss if for whatever reason the dialog fragment wants to be added after ss was called
                t.add(errorDialog, TAG_UPGRADE_APPLICATION_DIALOG);
                // If state is restored after a dialog added this way, the dialog can be missing;
                // onResume then finds no tagged fragment and requests the config again.
                t.commitAllowingStateLoss();
            }
        } catch (NameNotFoundException e) {
            // Should never happen
            LogUtils.log(Log.DEBUG, TAG, "Could not verify application version");
        }
    }
    
    // ******************************************** UI setup **************************************
    
    class DashboardPagerAdapter extends FragmentPagerAdapter implements SlidingPagerWithIconInterface {
        
        /**
         * There is one reference per tab kind. Each is created in the constructor and then
         * replaced in instantiateItem by the fragment the pager actually attaches.
         */
        private GuysListFragment mDashboardBandsFragment;
        private StoriesListFragment mStoriesListFragment;
        private ActivityFeedListFragment mActivityFeedListFragment;
        private TruthBombsListFragment mTruthBombsListFragment;
        private ChatRoomListFragment mChatroomsListFragment;
        
        public DashboardPagerAdapter(FragmentManager fm) {
            super(fm);
            
            mDashboardBandsFragment = new GuysListFragment();
            mStoriesListFragment = new StoriesListFragment();
            mActivityFeedListFragment = new ActivityFeedListFragment();
            mTruthBombsListFragment = new TruthBombsListFragment();
            mChatroomsListFragment = new ChatRoomListFragment();
        }
        
        @Override
        public int getCount() {
            // The count follows the navigation manager's enabled tabs. getItem and the title and
            // drawable methods return null for a position that has no tab kind.
            return mNavMgr.getEnabledTabs().size();
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            final NavigationTabs navigationTab = mNavMgr.getNavigationTagAtIndex(position);
            return navigationTab != null ? navigationTab.getTabTitle() : null;
        }
        
        @Override
        public Fragment getItem(int position) {
            // Returns only the held instances. The pager asks for an item only when no fragment
            // for that position is already in the manager, but this class also calls getItem
            // directly to reach the live fragments.
            final NavigationTabs navigationTab = mNavMgr.getNavigationTagAtIndex(position);
            if (navigationTab != null) {
                switch (navigationTab) {
                case TRUTHBOMB:
                    return mTruthBombsListFragment;
                case NOTIFICATIONS:
                    return mActivityFeedListFragment;
                case DEAR_DUDE:
                    return mStoriesListFragment;
                case GUYS:
                    return mDashboardBandsFragment;
                case CHATROOMS:
                    return mChatroomsListFragment;
                }
            }
            return null;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After recreation the pager reuses the restored fragments; getItem then hands them back.
            final Object item = super.instantiateItem(container, position);
            // After recreation the manager supplies restored fragment objects. Without these
            // reassignments, the activity's direct getItem calls would reach the unattached
            // instances created in the constructor.
            if (item instanceof TruthBombsListFragment) {
                mTruthBombsListFragment = (TruthBombsListFragment) item;
            } else if (item instanceof ActivityFeedListFragment) {
                mActivityFeedListFragment = (ActivityFeedListFragment) item;
            } else if (item instanceof StoriesListFragment) {
                mStoriesListFragment = (StoriesListFragment) item;
            } else if (item instanceof GuysListFragment) {
                mDashboardBandsFragment = (GuysListFragment) item;
            } else if (item instanceof ChatRoomListFragment) {
                mChatroomsListFragment = (ChatRoomListFragment) item;
            }
            return item;
        }
        
        @Override
        public Drawable getPageDrawable(int position) {
            final NavigationTabs navigationTab = mNavMgr.getNavigationTagAtIndex(position);
            // The plain icon is shown for an unselected tab, and getPageSelectedDrawable supplies
            // the icon for the selected one.
            return navigationTab != null ? getResources().getDrawable(navigationTab.getTabIcon()) : null;
        }
        
        @Override
        public Drawable getPageSelectedDrawable(int position) {
            final NavigationTabs navigationTab = mNavMgr.getNavigationTagAtIndex(position);
            return navigationTab != null ? getResources().getDrawable(navigationTab.getSelectedIcon()) : null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded only to the fragment at the current tab, whichever fragment
        // started the request.
        mAdapter.getItem(mCurrentTab).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDataLoaded(boolean successful) {
        // Do nothing for the moment
    }

    @Override
    public void onDeleteStarted() {
        setIndeterminateProgress(true);
    }

    @Override
    public void onDeleteCompleted(boolean successful) {
        // No UI work is done while the activity is finishing. Otherwise the progress indicator
        // stops and the feed reloads its first page, whether or not the delete succeeded.
        if (!isFinishing()) {
            setIndeterminateProgress(false);
            
            final Fragment fragment = mAdapter.getItem(mNavMgr.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS));
            if (fragment instanceof ActivityFeedListFragment) {
                final PaginatedGetParameters params = new PaginatedGetParameters(20, 1);
                ((ActivityFeedListFragment) fragment).loadData(params, this, true);
            }
        }
    }
    
    /**
     * Sets the chat tab's badge from the event's count. Nothing happens while mSlidingTabLayout is
     * not yet injected.
     */
    public void onEventMainThread(UpdateChatBadgeEvent event) {
        if (mSlidingTabLayout != null) {
            mSlidingTabLayout.updateChatTabBadge(event.getBadgeNum(), 
                    mNavMgr.getPositionForNavigationTab(NavigationTabs.CHATROOMS));
        }
    }
    
    @Override
    public void onDialogActionButtonClick(LuluStyledDialogFragment fragment) {
        // Every styled dialog's action click is routed to the guys fragment, whichever tab is
        // current.
        final Fragment currentTab = mAdapter.getItem(mNavMgr.getPositionForNavigationTab(NavigationTabs.GUYS));
        if (currentTab instanceof GuysListFragment) {
            ((GuysListFragment) currentTab).onEmptyDialogActionButtonClick(fragment);
        }
    }

	@Override
	public void onDialogDismiss(String tag) {
        // Dismissing the upgrade dialog opens the application's market page; dismissing a dialog
        // with any other tag does nothing.
        if (TAG_UPGRADE_APPLICATION_DIALOG.equals(tag)) {
            final String packageName = LuluApplication.get().getPackageName();
            startActivity(DroidUtils.getApplicationMarketPage(packageName));
        }
	}
}
