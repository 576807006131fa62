package com.obreren.android.client.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obreren.android.R;

/**
 * Full-screen "no connection" notice, put over the activity content while
 * the device is offline.
 */
public class NoNetworkAvailableFragment extends Fragment {

	public static NoNetworkAvailableFragment getInstance() {
		return new NoNetworkAvailableFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final TextView message = new TextView(getActivity());
		message.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		message.setGravity(Gravity.CENTER);
		message.setText(R.string.error_connection_unavailable);
		message.setTextColor(getResources().getColor(R.color.white));
		message.setBackgroundResource(R.color.darkest_gray);
		// Keeps the touches from reaching the content below
		message.setClickable(true);
		return message;
	}
}
