package com.obreren.android.client.ui.fragments.activityfeed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.client.ui.fragments.LuluFragment;

/**
 * Shows the activity feed empty state, with its title tinted by a color resource id passed as an
 * argument.
 */
public class EmptyActivitiesListFragment extends LuluFragment {

	/**
	 * The key to get this fragment title color id argument
	 */
	public static final String KEY_COLOR_ID = "com.obreren.android.client.ui.fragments.activityfeed.empty.color_id";

	/*
	 * Set this empty state title color
	 */
	private int mTitleColor;

	/**
	 * Instantiates and returns an empty fragment
	 * 
	 * @param colorId
	 *            the empty title color, {@code R.color.<>}
	 * @return the empty fragment
	 */
	public static EmptyActivitiesListFragment newInstance(int colorId) {
		EmptyActivitiesListFragment emptyActivitiesListFragment = new EmptyActivitiesListFragment();
		Bundle args = new Bundle();
		args.putInt(KEY_COLOR_ID, colorId);
		emptyActivitiesListFragment.setArguments(args);
		return emptyActivitiesListFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no arguments or no color key, the title falls back to R.color.white, so mTitleColor
		// always holds a resource id.
		Bundle args = getArguments();
		if (args != null) {
			// Fragment was created with arguments
			mTitleColor = args.getInt(KEY_COLOR_ID, R.color.white);
		} else {
			// Fragment created without arguments
			mTitleColor = R.color.white;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View emptyStateView = inflater.inflate(
				R.layout.activity_feed_empty_state, container, false);
		TextView title = (TextView) emptyStateView.findViewById(R.id.emptyTitle);
		// mTitleColor is a resource id, not a color value, so it is resolved through
		// getResources() here.
		title.setTextColor(getResources().getColor(mTitleColor));
		return emptyStateView;
	}
}
