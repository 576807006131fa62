/*
 * Shows each status string as a radio button row for choosing a status, reusing the recycled row
 * view when one is given. Only the text is set here, so the checked state is left as the view
 * already holds it.
 */
package com.obreren.android.dudes.ui.adapters.profile;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.obreren.android.R;
import com.obreren.android.client.ui.activities.LuluBaseActivity;
import com.obreren.android.client.ui.adapters.LuluArrayAdapter;

import java.util.List;

import javax.annotation.Nonnull;

/**
 * Adapter used for choosing a status
 *
 */
@SuppressLint("ViewConstructor")
public class StatusSelectionAdapter extends LuluArrayAdapter<String> {
	
	@SuppressWarnings("unused")
	private static final String TAG = StatusSelectionAdapter.class.getSimpleName();

	public StatusSelectionAdapter(@Nonnull LuluBaseActivity activity,
			@Nonnull List<String> status) {
		super(activity, status);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		/* If the view is null we create the cell */		
		if (convertView == null) {
			// The root of this layout must be a RadioButton, since the view is cast to one
			// directly below.
			convertView = getLayoutInflater().inflate(R.layout.layout_radial_blue_pressed, null);
		}

		final String item = getItem(position);
		
		RadioButton radialbox = (RadioButton) convertView;
		radialbox.setText(item);

		return convertView;
	}
}
