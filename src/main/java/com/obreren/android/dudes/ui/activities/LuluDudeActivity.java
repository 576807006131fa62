/*
 * Base for activities that put a fixed icon on the action bar once the parent's onCreate has run,
 * and that always report the current user's gender as MALE; the final modifier keeps subclasses
 * from changing that.
 */
package com.obreren.android.dudes.ui.activities;

import android.os.Bundle;

import com.obreren.android.R;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.ui.activities.LuluActivity;

import javax.annotation.Nonnull;

public abstract class LuluDudeActivity extends LuluActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActionBar.setIcon(R.drawable.ld_actionbar_icon);
	}
	
	@Override
	@Nonnull
	public final BaseUserProfile.Gender getCurrentUserGender() {
		return BaseUserProfile.Gender.MALE;
	}

}
