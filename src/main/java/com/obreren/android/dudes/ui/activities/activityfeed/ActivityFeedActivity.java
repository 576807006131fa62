/*
 * Plugs ActivityFeedListFragment into AbstractActivityFeedActivity by returning a new instance on
 * each getActivityFeedListFragment call. It also fixes the reported current-user gender to MALE,
 * and the method is final so subclasses cannot change it.
 */
package com.obreren.android.dudes.ui.activities.activityfeed;

import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.ui.activities.activityfeed.AbstractActivityFeedActivity;
import com.obreren.android.client.ui.fragments.activityfeed.AbstractActivityFeedListFragment;
import com.obreren.android.dudes.ui.fragments.activityfeed.ActivityFeedListFragment;

import javax.annotation.Nonnull;

public class ActivityFeedActivity extends AbstractActivityFeedActivity {

	@Override
	public AbstractActivityFeedListFragment getActivityFeedListFragment() {
		return new ActivityFeedListFragment();
	}
	
	@Override
	@Nonnull
	public final BaseUserProfile.Gender getCurrentUserGender() {
		return BaseUserProfile.Gender.MALE;
	}

}
