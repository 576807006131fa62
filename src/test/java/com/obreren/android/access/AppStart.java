package com.obreren.android.access;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.obreren.android.StandInTest;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.authentication.AuthenticationService;
import com.obreren.android.authentication.LoginManager;
import com.obreren.android.ui.activities.access.LoginActivity;
import com.obreren.android.ui.activities.access.LoginRegisterActivity;
import com.obreren.android.ui.activities.access.ObrerenSplashActivity;

import com.facebook.SharedPreferencesTokenCachingStrategy;
import com.facebook.TokenCachingStrategy;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host does, and follows the activities it starts.
 */
final class AppStart {

	private AppStart() {
	}

	/** Starts the manifest's launcher activity, with the data URI if one is given. */
	static Activity launch(Uri data) {
		final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		launch.setData(data);
		return Robolectric.buildActivity(ObrerenSplashActivity.class, launch).setup().get();
	}

	/**
	 * A first start with nothing saved: the splash loads the config and opens the intro. A key
	 * that an earlier test left in the app's memory is dropped first.
	 */
	static Activity firstStart() throws Exception {
		if (AuthenticationManager.get().getSavedApiKey() != null) {
			AuthenticationManager.get().invalidateKey();
		}
		launch(null);
		final Activity intro = StandInTest.nextActivity();
		assertEquals(LoginRegisterActivity.class, intro.getClass());
		return intro;
	}

	/** Lets LoginManager bind to the app's AuthenticationService, as the system does. */
	static void bindAuthenticationService() {
		final Application app = RuntimeEnvironment.getApplication();
		final AuthenticationService service = Robolectric.buildService(AuthenticationService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AuthenticationService.class),
				service.onBind(new Intent(app, AuthenticationService.class)));
	}

	/**
	 * Keeps a Facebook session of the token on this device, as an earlier sign-in does; it must
	 * come before the app first uses Facebook.
	 */
	static void keepFacebookSession(String token) {
		final Bundle session = new Bundle();
		session.putString(TokenCachingStrategy.TOKEN_KEY, token);
		session.putLong(TokenCachingStrategy.EXPIRATION_DATE_KEY, System.currentTimeMillis() + 86400000L);
		session.putStringArrayList(TokenCachingStrategy.PERMISSIONS_KEY, new ArrayList<String>(
				Arrays.asList("public_profile", "email", "user_birthday", "user_friends")));
		new SharedPreferencesTokenCachingStrategy(RuntimeEnvironment.getApplication()).save(session);
	}

	/** The login screen, opened by the app's login intent. */
	static Activity loginScreen() {
		final Intent intent = LoginManager.getLoginActivityIntent();
		assertEquals(LoginActivity.class.getName(), target(intent));
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** The class of the activity the intent opens. */
	static String target(Intent intent) {
		return intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0)
						.activityInfo.name;
	}

	/** Calls the URL with an API key, as another device of the user would; returns the status. */
	static int call(String method, String url, String key) throws Exception {
		final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Authorization", key);
		try {
			return connection.getResponseCode();
		} finally {
			connection.disconnect();
		}
	}
}
