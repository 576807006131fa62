package com.obreren.android;

import android.app.Activity;

import com.obreren.android.ui.activities.access.LoginRegisterActivity;
import com.obreren.android.ui.activities.access.ObrerenSplashActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The app's start as its host starts it: the manifest's launcher activity, against the stand-ins.
 * Also the README's start command; it prints each screen and its visible text.
 */
public class StartAppTest extends StandInTest {

	@Test
	public void launcherShowsSplashThenLoginRegister() throws Exception {
		final Activity splash = launch();
		print(splash);
		assertEquals(ObrerenSplashActivity.class, splash.getClass());

		final Activity next = nextActivity();
		print(next);
		assertEquals(LoginRegisterActivity.class, next.getClass());
		assertTrue(sServer.requestLog().toString(), sServer.requestLog().contains("GET /api/4.2/clientconfig/"));
	}

	private static void print(Activity activity) {
		System.out.println("Screen: " + activity.getClass().getSimpleName() + " " + visibleText(activity));
	}
}
