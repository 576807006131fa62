package com.obreren.android;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.network.HostsSetting;
import com.obreren.stubs.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the stand-in servers of stubs/ on loopback, with the
 * setting pointing the app at them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {

	public static StubServer sServer;

	@BeforeClass
	public static void startStandIns() throws Exception {
		sServer = StubServer.start();
		System.setProperty(HostsSetting.PROPERTY, sServer.url());
	}

	@AfterClass
	public static void stopStandIns() {
		sServer.stop();
	}

	/** A 1x1 PNG */
	public static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

	/**
	 * Signs in as the stand-in API's seed girl (u1) or guy (g1), as a finished sign-in leaves it,
	 * with the client config the splash loads first (a signed-in user's tabs are built from it).
	 */
	public static void signInAs(BaseUserProfile.Gender gender) throws Exception {
		((ClientConfigProxy) LuluApplication.get().getContent(ContentManager.Content.CONFIG))
				.getClientConfig(ContentProxy.ActionType.NORMAL);
		AuthenticationManager.get().setApiKey(gender == BaseUserProfile.Gender.FEMALE
				? new ApiKey("girl-key-1", gender, false) : new ApiKey("guy-key-1", gender, false));
	}

	/**
	 * Starts the manifest's launcher activity, as the host starts the app.
	 */
	public static Activity launch() throws Exception {
		final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
				.asSubclass(Activity.class), launch).setup().get();
	}

	/**
	 * Starts the app signed in as the gender's seed user, and returns the screen the splash leads to.
	 */
	public static Activity startAs(BaseUserProfile.Gender gender) throws Exception {
		signInAs(gender);
		launch();
		return nextActivity();
	}

	/**
	 * Runs the main looper, real time passing for the app's background work, until the condition
	 * holds; fails after 15 s.
	 */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		final long end = System.currentTimeMillis() + 15000;
		while (true) {
			ShadowLooper.idleMainLooper();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("Timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the app to start an activity, without starting it. */
	public static Intent nextIntent() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor("an activity to start", () ->
				(next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/**
	 * Waits for the app to start an activity, and starts it as the system would.
	 */
	public static Activity nextActivity() throws Exception {
		final Intent next = nextIntent();
		final String name = next.getComponent() != null ? next.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0)
						.activityInfo.name;
		final Class<? extends Activity> cls = Class.forName(name).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	/** Uploads a picture to the stand-in API as the guy's or another app would. */
	public static String upload(String path, String key) throws Exception {
		final HttpURLConnection connection = (HttpURLConnection) new URL(sServer.url() + path).openConnection();
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Authorization", "Token " + key);
		connection.setRequestProperty("Content-Type", "image/png");
		connection.setDoOutput(true);
		try (OutputStream out = connection.getOutputStream()) {
			out.write(PNG);
		}
		assertEquals(201, connection.getResponseCode());
		return new ObjectMapper().readTree(connection.getInputStream()).path("id").asText();
	}

	/**
	 * The texts that a person sees on the activity's screen.
	 */
	public static List<String> visibleText(Activity activity) {
		final List<String> texts = new ArrayList<String>();
		for (View view : shownViews(activity)) {
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				texts.add(((TextView) view).getText().toString());
			}
		}
		return texts;
	}

	/**
	 * The controls on the activity's screen that show neither a word nor an image: buttons and
	 * tappable texts with no text, and image buttons or tappable images with no drawable; named by
	 * their ids.
	 */
	public static List<String> blankControls(Activity activity) {
		final List<String> blank = new ArrayList<String>();
		for (View view : shownViews(activity)) {
			final boolean noWord = view instanceof TextView && !(view instanceof EditText) && !(view instanceof CompoundButton)
					&& (view instanceof Button || view.hasOnClickListeners()) && ((TextView) view).getText().length() == 0;
			final boolean noImage = view instanceof ImageView && (view.isClickable() || view.hasOnClickListeners())
					&& ((ImageView) view).getDrawable() == null;
			if (noWord || noImage) {
				blank.add(view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : view.toString());
			}
		}
		return blank;
	}

	/** The views on the activity's screen that are shown, in layout order. */
	private static List<View> shownViews(Activity activity) {
		final List<View> shown = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), shown);
		return shown;
	}

	private static void collect(View view, List<View> shown) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		shown.add(view);
		if (view instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), shown);
			}
		}
	}
}
