/*
 * Base activity for the female side: on create it sets the action bar logo and enables up
 * navigation, reports the user's gender as FEMALE, and makes the action bar home button act as the
 * back button.
 */
package com.obreren.android.ui.activities;

import android.os.Bundle;
import android.view.MenuItem;

import com.obreren.android.R;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.ui.activities.LuluActivity;

import javax.annotation.Nonnull;

/**
 * Must be extended by all Activities for Girls
 */
public abstract class LuluGirlActivity extends LuluActivity {

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActionBar.setIcon(R.drawable.ll_actionbar_logo);
		mActionBar.setDisplayHomeAsUpEnabled(true);
	}

	@Override
	@Nonnull
	public final BaseUserProfile.Gender getCurrentUserGender() {
		// Final, so no subclass can report another gender.
		return BaseUserProfile.Gender.FEMALE;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result;
		switch (item.getItemId()) {
			// ActionBar's home button. Go back to the previous activity
			case android.R.id.home:
				// Returns to the previous activity on the back stack rather than navigating to a
				// fixed parent.
				super.onBackPressed();
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		return result;
	}
}
