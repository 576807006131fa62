package com.obreren.android.ui.fragments.activityfeed;

import android.content.res.ColorStateList;

import com.obreren.android.R;
import com.obreren.android.client.ui.fragments.activityfeed.AbstractActivityFeedListFragment;

/**
 * A concrete feed list that supplies the title and message colors and turns on swipe to refresh.
 */
public class ActivityFeedListFragment extends AbstractActivityFeedListFragment {

    /**
     * Returns the color resource for the titles
     */
    @Override
    public int getTitleColor() {
        // This is a color resource ID, not a resolved color value.
        return R.color.pink;
    }

    /**
     * Returns the {@link ColorStateList} for the messages of actioned
     * activity feed items
     */
    @Override
    public ColorStateList getActionedTextColor() {
        // This needs the fragment to be attached to its activity. The state list changes the color
        // with the view's state.
        return getLuluActivity().getResources().getColorStateList(
                R.color.grey_yellow_state);
    }

    /**
     * Returns the {@link ColorStateList} for the messages of not actioned
     * activity feed items
     */
    @Override
    public ColorStateList getNotActionedTextColor() {
        return getLuluActivity().getResources().getColorStateList(
                R.color.white_yellow_state);
    }

    /**
     * Enables swipe to refresh
     */
    @Override
    protected boolean isSwipeToRefreshEnabled() {
        return true;
    }

}
