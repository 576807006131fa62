package com.obreren.android.girls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;
import com.obreren.android.ui.activities.wikidate.GuyReviewActivity;
import com.obreren.android.ui.activities.wikidate.GuyReviewPreviewActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the girl-side tests of this package share: the seed girl signed in with the client
 * config loaded (as the splash leaves it), a guy's profile opened as the app opens it, and a few
 * look-ups.
 */
public abstract class GuyProfileTestBase extends StandInTest {

	@Before
	public void signIn() throws Exception {
		((ClientConfigProxy) LuluApplication.get().getContent(ContentManager.Content.CONFIG))
				.getClientConfig(ContentProxy.ActionType.NORMAL);
		signInAs(BaseUserProfile.Gender.FEMALE);
	}

	/** Opens a guy's profile with the intent the dashboard grid uses, and waits for it to show. */
	static Activity openProfile(String guyId) throws Exception {
		return openProfileController(guyId).get();
	}

	static ActivityController<GuyProfileActivity> openProfileController(String guyId) throws Exception {
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuyProfileActivity.class)
				.putExtra(GuyProfileActivity.GUY_ID, guyId);
		final ActivityController<GuyProfileActivity> controller = Robolectric.buildActivity(GuyProfileActivity.class, intent).setup();
		final Activity profile = controller.get();
		waitFor("the profile", () -> profile.findViewById(R.id.guy_profile_scroll_view).getVisibility() == View.VISIBLE);
		return controller;
	}

	/** Answers the first answer of each page of the review, and opens the preview. */
	static GuyReviewPreviewActivity answerReview(Activity review) throws Exception {
		assertEquals(GuyReviewActivity.class, review.getClass());
		for (int page = 0; page < 20 && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; page++) {
			final ListView[] list = new ListView[1];
			waitFor("a review page", () -> (list[0] = findList(review.getWindow().getDecorView())) != null
					&& list[0].getChildCount() > 0);
			final View row = list[0].getChildAt(0);
			(row instanceof CompoundButton ? row : row.findViewById(R.id.rootView)).performClick();
			waitFor("the answer", () -> true);
			if (findList(review.getWindow().getDecorView()) == list[0]) {
				review.findViewById(R.id.review_next_button).performClick();
			}
			waitFor("the next page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null
					|| findList(review.getWindow().getDecorView()) != list[0]);
		}
		return (GuyReviewPreviewActivity) nextActivity();
	}

	private static ListView findList(View view) {
		return find(view, ListView.class);
	}

	/** The first shown view of the class under the view. */
	static <T extends View> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final T found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses a button of the dialog fragment shown under the tag. */
	static void pressDialogButton(FragmentActivity activity, String tag, int which) throws Exception {
		waitFor("the dialog " + tag, () -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
		final DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
		((AlertDialog) dialog.getDialog()).getButton(which).performClick();
		waitFor("the click", () -> true);
	}

	static final int POSITIVE = DialogInterface.BUTTON_POSITIVE;

	/** A call to the stand-in API, as another client of it (e.g. the guy's app) would make it. */
	static String call(String method, String path, String key, String json) throws Exception {
		final HttpURLConnection connection = (HttpURLConnection) new URL(sServer.url() + path).openConnection();
		connection.setRequestMethod(method);
		connection.setRequestProperty("Authorization", "Token " + key);
		if (json != null) {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json");
			try (OutputStream out = connection.getOutputStream()) {
				out.write(json.getBytes(StandardCharsets.UTF_8));
			}
		}
		assertTrue(method + " " + path + ": " + connection.getResponseCode(), connection.getResponseCode() < 300);
		try (InputStream in = connection.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
