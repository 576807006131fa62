/*
 * Asks the user to confirm account deactivation in an alert dialog shown over an empty layout, and
 * reports the answer to the starting activity as its result. The result is set to RESULT_CANCELED
 * first, so only the positive button, which also prepares a "Delete Account" tracking event, turns
 * it into RESULT_OK. The negative button and a dialog cancel both just finish with the cancel
 * result.
 */
package com.obreren.android.client.ui.activities.settings;

import android.os.Bundle;

import com.obreren.android.R;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.tracking.LuluTrackingEvent;
import com.obreren.android.client.ui.activities.LuluCommonActivity;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;

public class DeactivateAccountActivity extends LuluCommonActivity {
	
	/**
	 * Request code under which SettingsActivity starts this screen and matches its result; a
	 * RESULT_OK there goes on to start the actual deactivation.
	 */
	public static final int REQUEST_DEACTIVATE = 990;
	
	private LuluAlertDialogFragment mObrerenAlertDialogFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Default operation is CANCEL
		setResult(RESULT_CANCELED);
		
		setContentView(R.layout.activity_empty_layout);
		
		int contentId;
		BaseUserProfile.Gender gender = getCurrentUserGender();
		// FEMALE users get the settings_deactivate_message_girl text; any other gender value gets
		// the default message.
		if (gender == BaseUserProfile.Gender.FEMALE) {
			contentId = R.string.settings_deactivate_message_girl;
		} else {
			contentId = R.string.settings_deactivate_message;
		}
		String content = getString(contentId);
		String title = getString(R.string.settings_deactivate_title);
		String posStr = getString(R.string.deactivate);
		String negStr = getString(R.string.cancel);
		
		mObrerenAlertDialogFragment = LuluAlertDialogFragment.newInstance(title,
				content, posStr, negStr, 0);
		
		mObrerenAlertDialogFragment.show(mFragmentManager, 
				"deactivate_fragment");
	}
	
	@Override
	public void onSuccessfulLogin() {
	}
	
	@Override
	public void onPositiveClick(LuluAlertDialogFragment dialogFragment) {
		// Deactivation confirmed
		LuluTrackingEvent.createEvent("Page Actioned").addProperty(
				"Q: Action Type", "Delete Account").prepare();
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onNegativeClick(LuluAlertDialogFragment dialogFragment) {
		dialogFragment.dismiss();
		finish();
	}
	
	@Override
	public void onDialogCancel(String tag) {
		// Treated as a negative click
		finish();
	}
}
