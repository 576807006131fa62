/*
 * Covers a Facebook sign-in by an account the server has deactivated. The seed girl's account is
 * deleted over HTTP with her key, her Facebook session is kept, and the login button is tapped.
 * The test waits for the alert dialog, checks its title and accepts it. It then expects the girls'
 * dashboard, the account active again on the server and the saved key mapped to u1.
 */
package com.obreren.android.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.ui.activities.wikidate.WikidateDashboardActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static com.obreren.android.access.AppStart.bindAuthenticationService;
import static com.obreren.android.access.AppStart.call;
import static com.obreren.android.access.AppStart.firstStart;
import static com.obreren.android.access.AppStart.keepFacebookSession;
import static com.obreren.android.access.AppStart.loginScreen;
import static com.obreren.android.access.AppStart.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The 423 rule: a deactivated account signing in with Facebook is offered reactivation,
 * and reactivated it reaches the dashboard.
 */
public class LockedAccountTest extends StandInTest {

	@Test
	public void lockedAccountIsReactivatedToDashboard() throws Exception {
		bindAuthenticationService();
		firstStart();
		// the seed girl deactivated her account, and this device kept her Facebook session
		assertEquals(204, call("DELETE", sServer.url() + "/api/4.2/me/", "girl-key-1"));
		// Kept after the deactivation and before the login screen is built, so the sign-in uses
		// her token.
		keepFacebookSession("fb-token-girl-1");

		final Activity login = loginScreen();
		login.findViewById(R.id.loginButton).performClick();
		// The prompt follows a server round trip, so the test waits until a dialog exists and is
		// showing.
		waitFor("the locked account prompt", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		final AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(login.getString(R.string.user_locked_error_title), shadowOf(prompt).getTitle().toString());
		// The positive button accepts reactivation, which leads to the dashboard below.
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		assertEquals(WikidateDashboardActivity.class.getName(), target(nextIntent()));
		assertTrue(sServer.api().user("u1").path("is_active").asBoolean());
		assertEquals("u1", sServer.api().userIdForKey(AuthenticationManager.get().getSavedApiKeyValue()));
	}
}
