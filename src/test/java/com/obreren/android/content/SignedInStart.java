package com.obreren.android.content;

import android.app.Activity;
import android.content.Intent;

import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app from its launcher as a signed-in girl or guy: a first start loads the client
 * config and shows the sign-in screen, the seed user's key is saved as a finished sign-in leaves
 * it, and a second start of the launcher opens that user's dashboard.
 */
public abstract class SignedInStart extends StandInTest {

	public static Activity startAs(BaseUserProfile.Gender gender) throws Exception {
		launch();
		nextActivity();
		signInAs(gender);
		launch();
		return nextActivity();
	}

	private static void launch() {
		final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		try {
			Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class),
					launch).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
