/*
 * Asks the user to confirm logging out in an alert dialog over an empty layout and returns the
 * answer as the activity result. RESULT_CANCELED is set up front, so only the positive button
 * yields RESULT_OK; the negative button and a dialog cancel finish with the cancel result.
 */
package com.obreren.android.client.ui.activities.settings;

import android.os.Bundle;

import com.obreren.android.R;
import com.obreren.android.client.ui.activities.LuluCommonActivity;
import com.obreren.android.client.ui.fragments.dialogs.LuluAlertDialogFragment;

public class LogoutConfirmationActivity extends LuluCommonActivity {
	
	/**
	 * SettingsActivity starts this screen with this code and, on RESULT_OK, starts the logout
	 * itself; the value must differ from DeactivateAccountActivity.REQUEST_DEACTIVATE (990)
	 * because both cases share one switch.
	 */
	public static final int REQUEST_LOGOUT_CONFIRMATION = 989;
	
	private LuluAlertDialogFragment mObrerenAlertDialogFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Default operation is CANCEL
		setResult(RESULT_CANCELED);
		
		setContentView(R.layout.activity_empty_layout);
		
		String content = getString(R.string.settings_logout_message);
		String title = getString(R.string.settings_logout_title);
		String posStr = getString(R.string.logout);
		String negStr = getString(R.string.cancel);
		
		mObrerenAlertDialogFragment = LuluAlertDialogFragment.newInstance(title,
				content, posStr, negStr, 0);
		
		mObrerenAlertDialogFragment.show(mFragmentManager, 
				"logout_confirmation_fragment");
	}
	
	@Override
	public void onSuccessfulLogin() {
	}
	
	@Override
	public void onPositiveClick(LuluAlertDialogFragment dialogFragment) {
		// Logout confirmed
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
