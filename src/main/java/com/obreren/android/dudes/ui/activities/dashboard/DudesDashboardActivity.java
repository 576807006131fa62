/*
 * Hosts the dude dashboard, made of a view pager of tab fragments, a sliding tab strip, a floating
 * action button and a hint overlay. onCreate builds the pager adapter and restores the current tab
 * and the fake search count. The page-change listener keeps mCurrentTab in step and drives the
 * button, hints and tracking for each tab. onResume and onPause register and unregister the badge
 * receiver that updates the notifications tab. Tab positions are never hard-coded: each lookup
 * asks NavigationManager where a NavigationTabs value sits, so the adapter, listener and badge
 * code agree on positions. onResume also fetches client config and may show a non-cancelable
 * upgrade dialog; dismissing it opens the store page.
 */
package com.obreren.android.dudes.ui.activities.dashboard;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.example.android.common.view.SlidingTabLayout;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.lib.JavaUtils;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.obreren.android.DudeDashboardPreferencesManager;
import com.obreren.android.IntroPreferenceManager;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.rest.params.PaginatedGetParameters;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.notifications.badges.ActivityFeedBadgesManager;
import com.obreren.android.client.notifications.badges.ActivityFeedBadgesReceiver;
import com.obreren.android.client.tracking.LuluTrackingConstants;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.fragments.activityfeed.AbstractActivityFeedListFragment;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;
import com.obreren.android.dudes.ui.activities.LuluDudeMainActivity;
import com.obreren.android.dudes.ui.activities.truthbombs.TruthbombCreateActivity;
import com.obreren.android.dudes.ui.fragments.activityfeed.ActivityFeedListFragment;
import com.obreren.android.dudes.ui.fragments.dashboard.DudeMeFragment;
import com.obreren.android.dudes.ui.fragments.dashboard.ScoreExplainedFragment;
import com.obreren.android.events.UpdateChatBadgeEvent;
import com.obreren.android.interfaces.SlidingPagerWithIconInterface;
import com.obreren.android.routing.NavigationManager;
import com.obreren.android.routing.NavigationManager.NavigationTabs;
import com.obreren.android.ui.fragments.SexEdTabFragment;
import com.obreren.android.ui.fragments.chat.ChatRoomListFragment;
import com.obreren.android.ui.fragments.truthbombs.TruthBombHintListener;
import com.obreren.android.ui.fragments.truthbombs.TruthBombsListFragment;
import com.obreren.android.widget.CustomViewPager;

public class DudesDashboardActivity
		extends LuluDudeMainActivity
		implements DudeMeFragment.OnFragmentInteractionListener,
		AbstractActivityFeedListFragment.ActivityFeedLoadListener,
		AbstractActivityFeedListFragment.ActivityFeedDeleteListener,
		TruthBombHintListener {

	public static final String TAG = DudesDashboardActivity.class.getSimpleName();

	/**
	 * Static handler used only to post the delayed badge sync from onResume.
	 */
	private static final Handler HANDLER = new Handler();

	public static final String EXTRA_SELECTED_TAB = "com.obreren.android.wikidate.selected_tab";
	public static final String EXTRA_FIRST_TIME = "com.obreren.android.wikidate.first_time";
	/**
	 * Bundle key for the fake searches count, so a recreated activity passes the same number to
	 * DudeMeFragment.
	 */
	public static final String FAKE_SEARCHES_NUMBER = "fake_searches_number";

	private static final String SCORE_EXPLAINED_FRAGMENT_TAG = "score_explained_fragment_tag";

	public static final int RESULT_CODE_TRUTHBOMBS_NOTIFYDATASETCHANGED = 24348;

	public static final int RESULT_UPDATE_TB = 1;

	/**
	 * Fragment tag for the upgrade dialog. onResume checks for it before fetching config, and
	 * onDialogDismiss matches it to open the store page.
	 */
	private static final String TAG_UPGRADE_APPLICATION_DIALOG = "com.obreren.android.dialog.upgrade";

	private boolean mIsFirstTime;
	/**
	 * Between 1 and 49 on a first-time launch, restored from saved state on recreation, and
	 * otherwise 0.
	 */
	private int mFakeSearchesNumber;
	/**
	 * Pager position of the selected page, not a NavigationTabs value. Back handling, badges,
	 * resume and the action button all read it.
	 */
	private int mCurrentTab;
	private NavigationManager mNavMgr;

	/** Managers for user preferences and badges */
	private DudeDashboardPreferencesManager mPreferencesManager;
	private IntroPreferenceManager mIntroPreferencesManager;
	private ActivityFeedBadgesManager mBadgesManager;

	@InjectView(R.id.sliding_tabs)
	SlidingTabLayout mSlidingTabLayout;

	@InjectView(R.id.pager)
	CustomViewPager mViewPager;

	@InjectView(R.id.floating_action_button)
	ImageButton mActionButton;

	@InjectView(R.id.fab_hint_container)
	View mFabHintView;

	/**
	 * getItem hands out the tab fragments held here; instantiateItem keeps them pointing at the
	 * instances the pager actually shows.
	 */
	private LuluSectionsPagerAdapter mSectionsPagerAdapter;

	/**
	 * True only on a fresh creation whose intent set EXTRA_FIRST_TIME, and forced false on
	 * recreation, so a recreated activity passes false to DudeMeFragment.
	 */
	private boolean mIsFirstDashboardTracking;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		getActionBar().hide();

		setContentView(R.layout.dude_dashboard_activity_new);
		// Injection must follow setContentView, because the views are looked up in the inflated
		// layout.
		ButterKnife.inject(this);

		this.mNavMgr = NavigationManager.getInstance();

		this.mPreferencesManager = new DudeDashboardPreferencesManager(this);
		this.mIntroPreferencesManager = new IntroPreferenceManager(this);
		this.mBadgesManager = ActivityFeedBadgesManager.get();
		this.mIsFirstTime = getIntent().getBooleanExtra(EXTRA_FIRST_TIME, false);
		if (savedInstanceState == null) {
			mIsFirstDashboardTracking = mIsFirstTime;
			// nextInt(49) yields 0 to 48, so adding 1 gives a count from 1 to 49.
			if (this.mIsFirstTime) {
				// calculate fake searches number
				this.mFakeSearchesNumber = JavaUtils.RANDOM.nextInt(50 - 1) + 1;
			}
			// the router puts the selected tab as a NavigationTabs; its position depends on the enabled tabs
			final NavigationTabs selectedTab = (NavigationTabs) getIntent().getSerializableExtra(EXTRA_SELECTED_TAB);
			// A missing extra falls back to position 0. The intent carries a NavigationTabs value,
			// which is converted here to a position for the enabled tabs.
			this.mCurrentTab = (selectedTab != null) ? mNavMgr.getPositionForNavigationTab(selectedTab) : 0;
		} else {
			mIsFirstDashboardTracking = false;
			this.mFakeSearchesNumber = savedInstanceState.getInt(FAKE_SEARCHES_NUMBER);
			// Same key as the intent extra, but here it holds the int position written by
			// onSaveInstanceState.
			this.mCurrentTab = savedInstanceState.getInt(EXTRA_SELECTED_TAB);
		}

		// initialize the pages adapter
		this.mSectionsPagerAdapter = new LuluSectionsPagerAdapter(
				getSupportFragmentManager(),
				this.mFakeSearchesNumber,
				mIsFirstDashboardTracking);

		// Set up the ViewPager with the sections adapter.
		this.mViewPager.setAdapter(this.mSectionsPagerAdapter);
		// Keeps up to three pages on each side of the current one attached, so switching tabs
		// rarely destroys a fragment's views.
		this.mViewPager.setOffscreenPageLimit(3);

		// Hidden at start; onPageSelected shows it only on the truth bomb tab.
		this.mActionButton.setVisibility(View.GONE);

		// Must come after the adapter is set, because the tab strip is bound to the pager and its
		// adapter.
		initSlidingTabLayout();

		LuluTrackingEvent.createEvent("Page Displayed")
		.addProperty("Q: Page Type", "Me").prepare();
	}

	@Override
	public void onBackPressed() {
		// Only the truth bombs tab gets first refusal: its onBackPressed returning true consumes
		// the press. Otherwise, or if getItem gives null, the activity handles the press normally.
		if (this.mCurrentTab == mNavMgr
				.getPositionForNavigationTab(NavigationTabs.TRUTHBOMB)) {
			// let the truth bombs fragment handle the back press first
			final TruthBombsListFragment tbFragment = (TruthBombsListFragment) this.mSectionsPagerAdapter
					.getItem(this.mCurrentTab);
			if (tbFragment == null || !tbFragment.onBackPressed()) {
				super.onBackPressed();
			}
		} else {
			super.onBackPressed();
		}
	}

	private void initSlidingTabLayout () {
		// Each tab uses the notification_tab layout, with tab_text holding the title and tab_image
		// the icon.
		mSlidingTabLayout.setCustomTabView(R.layout.notification_tab, R.id.tab_text,
				R.id.tab_image);
		mSlidingTabLayout.setViewPager(mViewPager);

		// Starts the notifications tab at zero badges and not selected; the badge receiver updates
		// it later.
		mSlidingTabLayout.updateTabBadgesNum(
				mNavMgr.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS),
				0,
				false);

		mSlidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getIndicatorColor(int position) {
				return getResources().getColor(
						R.color.tab_highlight_color);
			}

			@Override
			public int getDividerColor(int position) {
				return getResources()
						.getColor(android.R.color.transparent);
			}
		});

		// Setup the page's change listener
		mSlidingTabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int tabNumber) {

				// in all cases, force the soft input to hide
				forceSoftInputHide();
				// Updated before anything else, since the tab lookup below and every later helper
				// key off mCurrentTab.
				DudesDashboardActivity.this.mCurrentTab = tabNumber;

				// hide the score explanation overlay if needed
				hideScoreExplanationOverlay();

				// Maps the pager position back to its NavigationTabs value, so the switch follows
				// the enabled tab order.
				final NavigationTabs selectedTab = DudesDashboardActivity.this.mNavMgr
						.getNavigationTagAtIndex(DudesDashboardActivity.this.mCurrentTab);
				switch (selectedTab) {

				// Opening notifications reloads the feed and marks it read, then scrolls the list
				// to the top.
				case NOTIFICATIONS: {

					// mark activity feed items as read
					onNotificationsDisplayed();

					// getItem hands back the instance the pager instantiated for that position,
					// so this is the same fragment shown in the pager.
					ActivityFeedListFragment notificationsFragment = (ActivityFeedListFragment) mSectionsPagerAdapter
							.getItem(tabNumber);
					notificationsFragment.moveToTop();
					mActionButton.setVisibility(View.GONE);
					break;
				}

				case DEAR_DUDE:
					mActionButton.setVisibility(View.GONE);
					break;

				// Only this tab shows the floating button, with the add icon; it also scrolls its
				// list to the top.
				case TRUTHBOMB: {
					// scroll to top
					final TruthBombsListFragment tbFragment = (TruthBombsListFragment) mSectionsPagerAdapter
							.getItem(tabNumber);
					tbFragment.moveToTop();

					mActionButton.setVisibility(View.VISIBLE);
					mActionButton.setImageResource(R.drawable.icon_add_dark_grey);
					break;
				}

				case ME:
					mActionButton.setVisibility(View.GONE);
					break;

				case CHATROOMS:
					mActionButton.setVisibility(View.GONE);
					break;
				}

				//send the tracking event for the selected tab
				trackTabChanged(selectedTab);

				// The hint appears only if it was not yet marked shown and its trigger condition
				// was met. Its display is tracked once, guarded by the reported flag. Leaving the
				// tab just hides the view without marking it shown.
				if (mCurrentTab == NavigationManager
						.getInstance()
						.getPositionForNavigationTab(NavigationTabs.TRUTHBOMB)) {
					if (!mIntroPreferencesManager.wasTbDudeHintShown()
							&& mIntroPreferencesManager.wasTbDudeHintConditionTriggered()) {
						showFabHint(
								getString(R.string.tb_guys_hint_title),
								getString(R.string.tb_hint_text));

						if (!mIntroPreferencesManager.wasTbDudeHintReported()) {
							LuluTrackingEvent.createEvent("Page Displayed")
							.addProperty("Q: Page Type",
									LuluTrackingConstants.TruthBombs.CREATE_HINT_DISPLAYED
									.getName()).prepare();
							mIntroPreferencesManager.setTbDudeHintReported(true);
						}
					}
				} else {
					hideFabHint(mFabHintView);
				}

				// Runs on every page change, so any selection in the notifications list is
				// cancelled whenever the user switches tabs.
				final ActivityFeedListFragment notificationsFragment = (ActivityFeedListFragment) mSectionsPagerAdapter
						.getItem(mNavMgr
								.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS));
				notificationsFragment.cancelSelection();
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
	 * send the tracking event for the selected tab
	 * @param selectedTab
	 */
	private void trackTabChanged(NavigationManager.NavigationTabs selectedTab) {

		String page = null;
		int selectedTabNum = this.mNavMgr
				.getPositionForNavigationTab(selectedTab);
		// Notifications sends nothing. Truth bombs and chat each send their own event with an
		// extra property (filter type or empty state) and return. The remaining tabs fall through
		// to the generic event below; for example, ME ends with Page Type "Me".
		switch(selectedTab) {
		case NOTIFICATIONS:
			return;
		case DEAR_DUDE:
			page = "Sex Ed Dashboard";
			break;
		case TRUTHBOMB:
			page = "Truth Bombs";
			TruthBombsListFragment tbFragment = (TruthBombsListFragment) this.mSectionsPagerAdapter.
			getItem(selectedTabNum);
			String selectedFilter = tbFragment.getFilter().getTrackingString();
			LuluTrackingEvent.createEvent("Page Displayed").
			addProperty("Q: Page Type", page).
			addProperty("Q: Filter Type", selectedFilter).
			prepare();
			return;
		case ME:
			page = "Me";
			break;
		case CHATROOMS:
			page = "Chat List";
			ChatRoomListFragment chatFragment = (ChatRoomListFragment) this.mSectionsPagerAdapter.
					getItem(selectedTabNum);
			LuluTrackingEvent.createEvent("Page Displayed").
			addProperty("Q: Page Type", page).
			addProperty("Q: Chat Empty State", chatFragment.isListEmpty()).
			prepare();
			return;
		}
		LuluTrackingEvent.createEvent("Page Displayed").
		addProperty("Q: Page Type", page).
		prepare();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the two values onCreate restores, with mCurrentTab stored as a position.
		outState.putInt(FAKE_SEARCHES_NUMBER, this.mFakeSearchesNumber);
		outState.putInt(EXTRA_SELECTED_TAB, this.mCurrentTab);
		super.onSaveInstanceState(outState);
	}

	/** Receiver for badges update and initial notifications */
	private final ActivityFeedBadgesReceiver mBadgesReceiver = new ActivityFeedBadgesReceiver() {

		// The count defaults to 0 when the extra is absent. Only the badge-updated action touches
		// the UI; any other action is ignored.
		public void onReceive(Context context, Intent intent) {
			int notificationsReceived = 0;
			notificationsReceived = intent.getIntExtra(
					"com.obreren.android.notification.badges.activity_feed", 0);

			final String action = intent.getAction();
			if ("com.obreren.android.action.badges.ACTION_BADGE_UPDATED".equals(action)) {
				updateBadgesUI(notificationsReceived);
				LogUtils.log(Log.DEBUG, TAG, "Badges update - ActivityFeed: " + notificationsReceived);
			}
		}
	};

	/**
	 * Update the notifications tab badge and title with the new badges count.
	 * @param badges
	 */
	private void updateBadgesUI(int badges) {
		// selected tells the tab strip whether the notifications tab is the current one.
		boolean selected = false;
		if (this.mCurrentTab == this.mNavMgr
				.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS)) {
			selected = true;
		}

		// For example, 3 badges while notifications is open shows 3 on the tab, then reloads the
		// feed and marks it read. A count of 0 or less shows 0.
		if (badges > 0) {
			mSlidingTabLayout.updateTabBadgesNum(
					mNavMgr.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS),
					badges,
					selected);

			if (selected) {
				// also mark all items as read
				onNotificationsDisplayed();
			}
		} else {
			mSlidingTabLayout.updateTabBadgesNum(
					mNavMgr.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS),
					0,
					selected);
		}


		ActivityFeedListFragment notificationsFragment = (ActivityFeedListFragment) mSectionsPagerAdapter
				.getItem(mNavMgr
						.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS));

		// The title reflects the count: 3 gives unread_notifications formatted with 3, and 0 gives
		// no_unread_notifications.
		if (notificationsFragment != null) {
			String title = getString(R.string.no_unread_notifications);
			if (badges > 0) {
				title = getString(R.string.unread_notifications, badges);
			}
			notificationsFragment.updateTitle(title);
		}
	}

	/** Delayed updates for badges count and content */
	private final Runnable mBadgesCountDelayedUpdater = new Runnable() {

		// Runs 100 ms after each resume to reload activity feed items through the badges manager.
		@Override
		public void run() {
			// Sync badges count, if needed
			DudesDashboardActivity.this.mBadgesManager.loadActivityFeedItems(false);
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Register the receiver for notification counts
		IntentFilter filter = ActivityFeedBadgesReceiver.getFilter();
		// Registered here and unregistered in onPause, so badge broadcasts reach the UI only while
		// the activity is resumed.
		LocalBroadcastManager.getInstance(this).registerReceiver(mBadgesReceiver, filter);
		HANDLER.postDelayed(mBadgesCountDelayedUpdater, 100);

		// If needed, mark activity feed items as read
		if (this.mCurrentTab == mNavMgr
				.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS)) {
			// Resuming on the notifications tab marks the feed read again, because no page-change
			// callback announces it.
			onNotificationsDisplayed();
		}

		if (mCurrentTab == NavigationManager
				.getInstance()
				.getPositionForNavigationTab(NavigationTabs.TRUTHBOMB)) {
			// Same hint rule as in onPageSelected, needed because resuming on the truth bomb tab
			// is not a page change.
			if (!mIntroPreferencesManager.wasTbDudeHintShown()
					&& mIntroPreferencesManager.wasTbDudeHintConditionTriggered()) {
				showFabHint(
						getString(R.string.tb_guys_hint_title),
						getString(R.string.tb_hint_text));

				if (!mIntroPreferencesManager.wasTbDudeHintReported()) {
					LuluTrackingEvent.createEvent("Page Displayed")
					.addProperty("Q: Page Type",
							LuluTrackingConstants.TruthBombs.CREATE_HINT_DISPLAYED
							.getName()).prepare();
					mIntroPreferencesManager.setTbDudeHintReported(true);
				}
			}
		}

		// Moves the pager to the restored or intent-chosen tab.
		mViewPager.setCurrentItem(this.mCurrentTab);

		// check if version update is required
		if (mFragmentManager.findFragmentByTag(TAG_UPGRADE_APPLICATION_DIALOG) == null) {
			// Config is requested only when no upgrade dialog is attached, so returning to the
			// activity does not stack a second dialog. A null config or a failed request is
			// ignored.
			ClientConfigProxy.getConfig(this,
					ContentProxy.ActionType.NORMAL,
					new ClientConfigProxy.ClientConfigListener() {

						@Override
						public void onConfigRequestFinished(ClientConfig clientConfig) {
							if (clientConfig != null) {
								onVersionInfoLoaded(clientConfig);
							}
						}

						@Override
						public void onConfigRequestFailed() {
							// NOP
						}
					});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Balances the registration made in onResume.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mBadgesReceiver);
	}

	@Override
	public void onFragmentInteraction(Uri uri) {

	}

	/**
	 * Starts a new fragment that displays the score explanation for the
	 * Obreren Dude algorithm.
	 *
	 * @param view
	 *            the view that requested the action
	 */
	public void onShowScoreExplanation(View view) {
		// Passes the stored improvement flag and last score into the overlay toggle.
		showScoreExplainFragment(
				mPreferencesManager.isScoreBetter(),
				mPreferencesManager.getLastScore());
	}

	private void showScoreExplainFragment(boolean hasScoreImproved,	float last_score) {

		FragmentManager mFragmentManager = getSupportFragmentManager();

		ScoreExplainedFragment fragment =
				(ScoreExplainedFragment) mFragmentManager
				.findFragmentByTag(SCORE_EXPLAINED_FRAGMENT_TAG);

		// An absent fragment means the overlay is closed, so it is added with a slide-in
		// animation; otherwise this call dismisses it, making the method a toggle.
		if (fragment == null) {

			fragment = ScoreExplainedFragment
					.newInstance(hasScoreImproved,	last_score);

			final FragmentTransaction ft = mFragmentManager.beginTransaction();
			ft.setCustomAnimations(R.anim.fade_in_slide_in_down, 0);
			ft.replace(R.id.dashboard_score_layout, fragment,
					SCORE_EXPLAINED_FRAGMENT_TAG);
			// commitAllowingStateLoss lets the commit proceed even after state was saved, though
			// the overlay may then be lost on restore.
			ft.commitAllowingStateLoss();

			// Executes the transaction now, so an immediate second call already finds the fragment
			// by tag and closes it.
			mFragmentManager.executePendingTransactions();

			LuluTrackingEvent.createEvent("Page Actioned")
			.addProperty("Q: Action Type",
					"Score Explained Actioned")
					.prepare();

		} else {
			fragment.dismissFragment();
		}

	}

	/**
	 * Called on every page change so the overlay does not stay over another tab.
	 */
	private void hideScoreExplanationOverlay () {
		final ScoreExplainedFragment fragment = (ScoreExplainedFragment) getSupportFragmentManager()
				.findFragmentByTag(SCORE_EXPLAINED_FRAGMENT_TAG);

		if (fragment != null) {
			fragment.dismissFragment();
		}
	}

	public void dismissFabHint(View hintView) {

		LuluTrackingEvent.createEvent("Page Actioned")
		.addProperty("Q: Action Type",
				LuluTrackingConstants.TruthBombs.CREATE_HINT_DISMISSED
				.getName()).prepare();

		hideFabHint(hintView);
		// Persisting the shown flag is what keeps the hint from returning on later tab switches
		// and resumes; hideFabHint alone does not.
		mIntroPreferencesManager.setTbDudeHintShown(true);
	}

	private void hideFabHint(View hintView) {
		if (hintView != null) {
			hintView.setVisibility(View.GONE);
		}
	}

	public void showFabHint(String hintTitle, String hintMessage) {
		// Does nothing while the hint container is null. The title and text views are looked up
		// inside it on each call.
		final View hintView = mFabHintView;
		if (hintView != null) {

			final TextView title = (TextView) hintView.findViewById(R.id.hint_title);
			title.setText(hintTitle);

			final TextView message = (TextView) hintView.findViewById(R.id.hint_text);
			message.setText(hintMessage);

			hintView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void displayCreateTruthBombHint() {
		// Unlike the tab-change path, this shows the hint without checking the shown flag.
		// Tracking still fires at most once through the reported flag.
		showFabHint(
				getString(R.string.tb_guys_hint_title),
				getString(R.string.tb_hint_text));

		if (!mIntroPreferencesManager.wasTbDudeHintReported()) {
			LuluTrackingEvent.createEvent("Page Displayed")
			.addProperty("Q: Page Type",
					LuluTrackingConstants.TruthBombs.CREATE_HINT_DISPLAYED
					.getName()).prepare();
			mIntroPreferencesManager.setTbDudeHintReported(true);
		}
	}

	@Override
	public void onTruthBombGeneralHintDismissed() {
		// show the floating action button if needed
		final NavigationTabs currentTab = this.mNavMgr
				.getNavigationTagAtIndex(mCurrentTab);
		// The button appears only if the truth bomb tab is still current when the general hint
		// closes.
		if (NavigationTabs.TRUTHBOMB == currentTab) {
			this.mActionButton.setVisibility(View.VISIBLE);
		}
	}

	@OnClick(R.id.floating_action_button)
	public void actionButtonButtonClicked(View view) {
		final NavigationTabs currentTab = this.mNavMgr
				.getNavigationTagAtIndex(mCurrentTab);
		// Only the truth bomb tab reacts. Tapping create counts as having seen the hint, tracks
		// the tap, then opens the creation screen.
		switch (currentTab) {
		case TRUTHBOMB:
			hideFabHint(mFabHintView);
			mIntroPreferencesManager.setTbDudeHintShown(true);
			LuluTrackingEvent.createEvent("Page Actioned")
			.addProperty("Q: Action Type",
					LuluTrackingConstants.TruthBombs.CREATE_BUTTON_ACTIONED
					.getName()).prepare();
			Intent create = new Intent(getApplicationContext(),
					TruthbombCreateActivity.class);
			startActivity(create);
			break;
		default:
			break;
		}
	}

	/**
	 * All five fragments are created once, eagerly, in the constructor, and are replaced by the
	 * instances the pager actually instantiates (restored ones included). getItem maps a position to
	 * one of them by asking NavigationManager for each tab's current position.
	 */
	public class LuluSectionsPagerAdapter
	extends FragmentPagerAdapter implements SlidingPagerWithIconInterface {

		private Fragment mStatsParentFragment;
		private TruthBombsListFragment mTruthBombsListFragment;
		private ActivityFeedListFragment mActivityFeedListFragment;
		private SexEdTabFragment mSexEdTabFragment;
		private ChatRoomListFragment mChatroomsListFragment;

		/**
		 * Eager creation gives getItem an instance for every tab before the pager has instantiated
		 * any.
		 */
		public LuluSectionsPagerAdapter(FragmentManager fm, int fakeSearches, boolean isFirstTime) {
			super(fm);
			this.mStatsParentFragment = DudeMeFragment.newInstance(fakeSearches, isFirstTime);
			this.mTruthBombsListFragment = new TruthBombsListFragment();
			this.mActivityFeedListFragment = new ActivityFeedListFragment();
			this.mSexEdTabFragment = new SexEdTabFragment();
			this.mChatroomsListFragment = new ChatRoomListFragment();
		}

		@Override
		public Fragment getItem(int position) {

			// Positions are queried on each call, so the position-to-fragment mapping follows the
			// current enabled tabs. A position matching no tab returns null.
			final int mineTBTabPos = mNavMgr
					.getPositionForNavigationTab(NavigationTabs.ME);
			final int truthBombsTabPos = mNavMgr
					.getPositionForNavigationTab(NavigationTabs.TRUTHBOMB);
			final int notificationsTabPos = mNavMgr
					.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS);
			final int sexEdTabPos = mNavMgr
					.getPositionForNavigationTab(NavigationTabs.DEAR_DUDE);
			final int chatroomsTabPos = mNavMgr
					.getPositionForNavigationTab(NavigationTabs.CHATROOMS);

			if (position == mineTBTabPos) {
				return this.mStatsParentFragment;
			} else if (position == truthBombsTabPos) {
				return this.mTruthBombsListFragment;
			} else if (position == notificationsTabPos) {
				return this.mActivityFeedListFragment;
			} else if (position == sexEdTabPos) {
				return this.mSexEdTabFragment;
			} else if (position == chatroomsTabPos) {
				return this.mChatroomsListFragment;
			} else {
				return null;
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter reuses a fragment already in the FragmentManager under its tag,
			// for example after recreation, and calls getItem only when none exists. Storing the
			// returned item keeps the cached fields pointing at the fragment actually displayed.
			final Object item = super.instantiateItem(container, position);
			if (position == mNavMgr.getPositionForNavigationTab(NavigationTabs.ME)) {
				this.mStatsParentFragment = (Fragment) item;
			} else if (position == mNavMgr.getPositionForNavigationTab(NavigationTabs.TRUTHBOMB)) {
				this.mTruthBombsListFragment = (TruthBombsListFragment) item;
			} else if (position == mNavMgr.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS)) {
				this.mActivityFeedListFragment = (ActivityFeedListFragment) item;
			} else if (position == mNavMgr.getPositionForNavigationTab(NavigationTabs.DEAR_DUDE)) {
				this.mSexEdTabFragment = (SexEdTabFragment) item;
			} else if (position == mNavMgr.getPositionForNavigationTab(NavigationTabs.CHATROOMS)) {
				this.mChatroomsListFragment = (ChatRoomListFragment) item;
			}
			return item;
		}

		@Override
		public int getCount() {
			// One page per enabled tab.
			return mNavMgr.getEnabledTabs().size();
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// A position with no tab yields a null title here, and a null icon in the two drawable
			// methods below.
			NavigationTabs tab = mNavMgr.getNavigationTagAtIndex(position);
			return tab != null ? tab.getTabTitle() : null;
		}

		@Override
		public Drawable getPageDrawable(int position) {
			NavigationTabs tab = mNavMgr.getNavigationTagAtIndex(position);
			return tab != null ? getResources().getDrawable(tab.getTabIcon()) : null;
		}

		@Override
		public Drawable getPageSelectedDrawable(int position) {
			NavigationTabs tab = mNavMgr.getNavigationTagAtIndex(position);
			return tab != null ? getResources().getDrawable(tab.getSelectedIcon()) : null;
		}
	}

	private void onNotificationsDisplayed() {
		final ActivityFeedListFragment fragment = (ActivityFeedListFragment) mSectionsPagerAdapter
				.getItem(mNavMgr.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS));

		// reload notifications
		PaginatedGetParameters params = new PaginatedGetParameters(20, 1);
		// Reloads the list with this activity as the load listener, then marks all feed items read
		// through the badges singleton.
		fragment.loadData(params, this, false);
		ActivityFeedBadgesManager.get().markActivityFeedItemsRead();
	}

	@Override
	public void onSuccessfulLogin() {

	}

	@Override
	public void onDeleteStarted() {
		setIndeterminateProgress(true);
	}

	@Override
	public void onDeleteCompleted(boolean successful) {

		// Skipped while finishing, so no progress or list update runs on an activity that is
		// closing.
		if (!isFinishing()) {
			setIndeterminateProgress(false);

			// notify adapter
			Fragment fragment = mSectionsPagerAdapter
					.getItem(mNavMgr.getPositionForNavigationTab(NavigationTabs.NOTIFICATIONS));
			// The instanceof check also covers a null from getItem.
			if (fragment instanceof ActivityFeedListFragment) {
				PaginatedGetParameters params = new PaginatedGetParameters(20, 1);
				((ActivityFeedListFragment) fragment).loadData(params, this, true);
			}
		}
	}

	@Override
	public void onDataLoaded(boolean successful) {
		// NOP
	}

	@Override
	public void onDialogDismiss(String tag) {
		// Open Android Market Intent for showing application detail
		if (TAG_UPGRADE_APPLICATION_DIALOG.equals(tag)) {
			// When the upgrade dialog closes, opens the store page for this app's package.
			final String appPackageName = LuluApplication.get().getPackageName();
			startActivity(DroidUtils.getApplicationMarketPage(appPackageName));
		}
	}

	private void onVersionInfoLoaded(ClientConfig clientConfig) {
		try {
			// Compares the server's "android" entry with the installed versionCode, and adds the
			// dialog only when the server version is newer.
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			ClientConfig.ApplicationVersion androidVersion = clientConfig
					.getApplicationVersions()
					.get("android");
			if (androidVersion.isNewerThan(pInfo.versionCode)) {

				// Create and show dialog inviting user to upgrade the app
				LuluAlertDialogFragment errorDialog = LuluAlertDialogFragment.newInstance(
						androidVersion.getTitle(),
						androidVersion.getText(),
						getString(R.string.update_lulu_now),
						null,
						null,
						0);
				// Not cancelable, so the back key or a touch outside does not dismiss it.
				errorDialog.setCancelable(false);

				FragmentTransaction transaction = mFragmentManager.beginTransaction();
				transaction.add(errorDialog, TAG_UPGRADE_APPLICATION_DIALOG);
				transaction.commitAllowingStateLoss();
			}

		} catch (PackageManager.NameNotFoundException e) {
			// Missing package info is only logged, and no dialog is shown.
			LogUtils.log(Log.DEBUG, TAG, "Could not verify application version");
		}
	}

	public void onEventMainThread(final UpdateChatBadgeEvent event) {
		// Skips the update while the tab layout field is null; otherwise it sets the chat tab's
		// count at its current position.
		if (mSlidingTabLayout != null) {
			mSlidingTabLayout.updateChatTabBadge(event.getBadgeNum(),
					mNavMgr.getPositionForNavigationTab(NavigationTabs.CHATROOMS));
		}
	}
}
