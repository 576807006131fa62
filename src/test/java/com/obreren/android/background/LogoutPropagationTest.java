package com.obreren.android.background;

import android.app.Activity;
import android.content.Intent;

import com.github.obreren.droid_utils.content.ContentProxy.ActionType;
import com.obreren.android.LuluApplication;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.authentication.LogoutActivity;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.GuysProxy;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A request refused with 401 logs the user out, and every open screen closes.
 */
public class LogoutPropagationTest extends StandInTest {

	@Test
	public void refusedKeyLogsOutAndClosesOpenScreens() throws Exception {
		// The running dashboard is kept so its closing can be watched later.
		final Activity dash = StandInTest.startAs(BaseUserProfile.Gender.FEMALE);
		// The key is replaced only after start, so the dashboard opened with a working key and
		// only the next request carries the refused one.
		AuthenticationManager.get().setApiKey(new ApiKey("revoked-key", BaseUserProfile.Gender.FEMALE, false));
		// Reaching fail means the refused key still loaded a guy, so the catch below is the
		// expected path.
		try {
			((GuysProxy) LuluApplication.get().getContent(ContentManager.Content.GUYS)).getGuy(ActionType.REFRESH, "g2");
			fail("an unknown key loads");
		} catch (LuluAuthenticationException expected) {
		}
		// The screens close after the exception has been handled, so this polls instead of
		// checking at once.
		waitFor("the dashboard to close", dash::isFinishing);
		final List<Intent> started = BackgroundSupport.startedActivities();
		// Only the last recorded start is checked, as the logout is expected to be the newest one.
		assertEquals(LogoutActivity.ACTION_LOGOUT, started.get(started.size() - 1).getAction());
		assertTrue(started.get(started.size() - 1).getBooleanExtra(LogoutActivity.EXTRA_START_LOGIN, false));
	}
}
