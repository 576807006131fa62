package com.obreren.android.dudes.ui.fragments.profile;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obreren.android.R;
import com.obreren.android.api.model.LuluModel;
import com.obreren.android.api.model.dudes.CurrentDudeUser;
import com.obreren.android.client.ui.fragments.LuluFragment;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;

/**
 * Super class of all those fragments that wants to show the dude.
 * 
 */
public class AbstractDudeProfileContentFragment extends LuluFragment {

	/**
	 * Argument key under which the dude is stored as a string. Subclasses write it in newInstance
	 * and onCreate reads it back, so both sides must use this constant.
	 */
	public static final String CURRENT_DUDE_USER = "com.obreren.android.dudes.ui.fragments.profile.current_dude_user";

	protected CurrentDudeUser mCurrentDudeUser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The fragment must be created with arguments that hold CURRENT_DUDE_USER. Without them
		// getArguments() returns null and this line fails.
		final String dudeUserString = getArguments().getString(CURRENT_DUDE_USER);
		mCurrentDudeUser = LuluModel.parseFromString(dudeUserString, CurrentDudeUser.class);
	}
	
	/**
	 * Writes a profile item's header title.
	 * @param containerViewGroup the whole {@link ViewGroup} for this item
	 * @param titleResId resource ID of the title to write
	 */
	protected static void writeProfileItemTitle(@Nonnull ViewGroup containerViewGroup,
			int titleResId) {
		final TextView titleTextView = (TextView) containerViewGroup.findViewById(R.id.profile_item_title);
		titleTextView.setText(titleResId);
	}
	
	/**
	 * Writes the content of a profile item.
	 * @param containerViewGroup the whole {@link ViewGroup} for this item
	 * @param content non null (but maybe empty) string to write
	 * @param textColor the text color to set (or -1 in order to keep the current one)
	 */
	protected static void writeProfileItemContent(@Nonnull ViewGroup containerViewGroup,
			@Nonnull String content,
			int textColor) {
		final TextView contentTextView = (TextView) containerViewGroup.findViewById(R.id.profile_item_content);
		contentTextView.setText(content);
		// Blank content, whether empty or whitespace only, hides the view, so an item with nothing
		// to show takes no space.
		contentTextView.setVisibility(StringUtils.isNotBlank(content) ? View.VISIBLE : View.GONE);
		// -1 is the "keep current color" sentinel. As ARGB it equals 0xFFFFFFFF, opaque white, so
		// that exact color can never be set through this method.
		if (textColor != -1) {
			contentTextView.setTextColor(textColor);
		}
	}

	
}
