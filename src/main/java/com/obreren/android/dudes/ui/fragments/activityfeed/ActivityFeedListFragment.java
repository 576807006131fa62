/*
 * Supplies the concrete look for the shared activity feed list: a blue title, a grey-yellow state
 * list for actioned items, a white-yellow one for the rest, and swipe to refresh turned on.
 */
package com.obreren.android.dudes.ui.fragments.activityfeed;

import android.content.res.ColorStateList;

import com.obreren.android.R;
import com.obreren.android.client.ui.fragments.activityfeed.AbstractActivityFeedListFragment;

/**
 * Fragment for the activity feed list
 *
 */
public class ActivityFeedListFragment extends AbstractActivityFeedListFragment {

	@Override
	public int getTitleColor() {
		// Returns a color resource id, not a resolved color, unlike the two state-list methods
		// below.
		return R.color.blue;
	}

	@Override
	public ColorStateList getActionedTextColor() {
		return getLuluActivity().getResources().getColorStateList(R.color.grey_yellow_state);
	}

	@Override
	public ColorStateList getNotActionedTextColor() {
		return getLuluActivity().getResources().getColorStateList(R.color.white_yellow_state);
	}

	@Override
	protected boolean isSwipeToRefreshEnabled() {
		return true;
	}
}
