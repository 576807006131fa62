/*
 * Tests leaving an account three ways: logout and deactivation from the two settings screens, and
 * a forced logout when the launcher meets a key the server rejects. The two settings paths share
 * one sequence. footer finds the last row of the preference list, and a tap there starts a
 * confirmation screen for a result. confirmThenLogOut then runs that screen and LogoutActivity,
 * handing each result back to the settings. Each test then checks the next screen, that the device
 * key is dropped and the server no longer maps the old key, and which local preferences survive.
 */
package com.obreren.android.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;

import com.obreren.android.IntroPreferenceManager;
import com.obreren.android.LuluPreferences;
import com.obreren.android.StandInTest;
import com.obreren.android.R;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.authentication.LogoutActivity;
import com.obreren.android.client.ui.activities.access.GenderSelectionActivity;
import com.obreren.android.client.ui.activities.settings.DeactivateAccountActivity;
import com.obreren.android.client.ui.activities.settings.LogoutConfirmationActivity;
import com.obreren.android.dudes.ui.activities.settings.DudesSettingsActivity;
import com.obreren.android.ui.activities.access.LoginRegisterActivity;
import com.obreren.android.ui.activities.settings.GirlsSettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static com.obreren.android.access.AppStart.firstStart;
import static com.obreren.android.access.AppStart.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging out and deactivating from the settings, and the logout forced by a 401
 * on the google-http stack; what the clean-up keeps and clears.
 */
public class LogoutTest extends StandInTest {

	@Test
	public void logoutFromSettingsDeletesKeyAndClearsSession() throws Exception {
		firstStart();
		signInAs(BaseUserProfile.Gender.FEMALE);
		// as her sign-in left them: the intro seen, a chat key
		new IntroPreferenceManager(RuntimeEnvironment.getApplication()).setIntroShown(true);
		// commit writes synchronously, so the chat key is in place before the logout runs.
		LuluPreferences.get().edit().putString("PUBNUB_AUTH_TOKEN", "chat-key").commit();
		// An unrelated open activity, to check that the logout finishes it too.
		final Activity open = Robolectric.buildActivity(GenderSelectionActivity.class).setup().get();
		final Activity settings = Robolectric.buildActivity(GirlsSettingsActivity.class).setup().get();

		// The logout row is found by its text inside the footer.
		withText(footer(settings), settings.getString(R.string.logout)).performClick();
		confirmThenLogOut(settings, LogoutConfirmationActivity.class, LogoutActivity.ACTION_LOGOUT);

		assertEquals(LoginRegisterActivity.class.getName(), target(nextIntent()));
		assertTrue(settings.isFinishing());
		// Both the settings and the other open screen end up finishing.
		assertTrue(open.isFinishing());
		// Removal of the key can lag behind the next screen, so it is awaited.
		waitFor("the key to be dropped", () -> AuthenticationManager.get().getSavedApiKey() == null);
		// The server no longer knows the old key, so the logout deleted it remotely as well.
		assertNull(sServer.api().userIdForKey("girl-key-1"));
		assertFalse(LuluPreferences.get().contains("PUBNUB_AUTH_TOKEN"));
		// the intro is not shown again
		assertTrue(new IntroPreferenceManager(RuntimeEnvironment.getApplication()).isIntroShown());
	}

	@Test
	public void deactivateFromSettingsDeletesUser() throws Exception {
		firstStart();
		signInAs(BaseUserProfile.Gender.MALE);
		final Activity settings = Robolectric.buildActivity(DudesSettingsActivity.class).setup().get();

		// The guys' settings footer exposes the deactivate control by id, whereas the logout row
		// is found by text.
		footer(settings).findViewById(R.id.settings_deactivate).performClick();
		confirmThenLogOut(settings, DeactivateAccountActivity.class, LogoutActivity.ACTION_DEACTIVATE);

		assertEquals(LoginRegisterActivity.class.getName(), target(nextIntent()));
		waitFor("the key to be dropped", () -> AuthenticationManager.get().getSavedApiKey() == null);
		// The record of g1 is still readable, only marked inactive.
		assertFalse(sServer.api().user("g1").path("is_active").asBoolean());
		assertNull(sServer.api().userIdForKey("guy-key-1"));
	}

	@Test
	public void revokedKeyOnStartForcesLogout() throws Exception {
		firstStart();
		// Saves a key under a value the test never registered, then launches as if it came from an
		// earlier sign-in.
		AuthenticationManager.get().setApiKey(new ApiKey("revoked-key", BaseUserProfile.Gender.FEMALE, false));
		AppStart.launch(null);

		Intent logout;
		// The launcher may start other intents first, so intents are taken until the logout action
		// appears.
		do {
			logout = nextIntent();
		} while (!LogoutActivity.ACTION_LOGOUT.equals(logout.getAction()));
		// The logout is asked to open the login flow once it finishes.
		assertTrue(logout.getBooleanExtra(LogoutActivity.EXTRA_START_LOGIN, false));
		final Activity logoutScreen = Robolectric.buildActivity(LogoutActivity.class, logout).setup().get();
		waitFor("the logout", logoutScreen::isFinishing);

		Intent next;
		// Intents are skipped until one targets the intro screen.
		do {
			next = nextIntent();
		} while (!LoginRegisterActivity.class.getName().equals(target(next)));
		waitFor("the key to be dropped", () -> AuthenticationManager.get().getSavedApiKey() == null);
	}

	/** The footer of the settings list, below the preferences. */
	private static ViewGroup footer(Activity settings) {
		// Idling the main looper lets queued work run, so the list's adapter is filled before it
		// is read.
		ShadowLooper.idleMainLooper();
		final ListView list = ((PreferenceActivity) settings).getListView();
		// The footer is the adapter's last item; passing null for the recycled view asks the
		// adapter for a new row view.
		return (ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static View withText(ViewGroup group, String text) {
		// Only direct children are searched; a text inside a nested group is not found.
		for (int i = 0; i < group.getChildCount(); i++) {
			final View child = group.getChildAt(i);
			if (child instanceof TextView && text.equals(((TextView) child).getText().toString())) {
				return child;
			}
		}
		// Throwing AssertionError makes a missing row fail the test like any assertion.
		throw new AssertionError("No view shows " + text);
	}

	/**
	 * Confirms the settings' dialog screen, then runs the logout screen that the settings start,
	 * handing each result back as the system does.
	 */
	private static void confirmThenLogOut(Activity settings, Class<? extends Activity> confirmation,
			String action) throws Exception {
		// The settings start the confirmation for a result, so the request is taken from the
		// shadow's for-result record.
		final ShadowActivity.IntentForResult confirm = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(confirmation.getName(), target(confirm.intent));
		final Activity dialogScreen = Robolectric.buildActivity(confirmation, confirm.intent).setup().get();
		// Idling lets the dialog appear before the latest dialog is read.
		ShadowLooper.idleMainLooper();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(dialogScreen.isFinishing());
		// Results are not delivered on their own here; the dialog screen's result code is passed
		// back to the settings, which then start the logout.
		shadowOf(settings).receiveResult(confirm.intent, shadowOf(dialogScreen).getResultCode(), null);

		final ShadowActivity.IntentForResult logout = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(action, logout.intent.getAction());
		// The screen is built from a copy of the intent, leaving the recorded intent as it was for
		// receiveResult.
		final Activity logoutScreen = Robolectric.buildActivity(LogoutActivity.class, new Intent(logout.intent)).setup().get();
		waitFor("the logout", logoutScreen::isFinishing);
		// The logout screen must have set RESULT_LOGGED_OUT before that same code is handed to the
		// settings.
		assertEquals(LogoutActivity.RESULT_LOGGED_OUT, shadowOf(logoutScreen).getResultCode());
		shadowOf(settings).receiveResult(logout.intent, LogoutActivity.RESULT_LOGGED_OUT, null);
	}
}
