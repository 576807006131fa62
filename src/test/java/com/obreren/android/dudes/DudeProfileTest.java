/*
 * Tests the dude's profile editor under Robolectric, starting from the dashboard's edit button.
 * Robolectric does not launch started intents or route results. So each flow captures the intent
 * the screen starts, builds that activity itself, and feeds its result back to the profile with
 * receiveResult. Saved values are checked on the shared server through sServer. The picture
 * helpers share state through sFullPictureIntent: openFullPicture records the intent of the
 * full-screen picture it opened, and the test later returns that screen's result against it. The
 * view searches walk view trees depth-first and return the first match.
 */
package com.obreren.android.dudes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.AdapterView;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;

import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.image.Image;
import com.obreren.android.api.model.image.Picture;
import com.obreren.android.dudes.ui.activities.profile.DudeFullPictureActivity;
import com.obreren.android.dudes.ui.activities.profile.DudeProfileActivity;
import com.obreren.android.dudes.ui.activities.profile.DudeProfileHashtagsSelectionActivity;
import com.obreren.android.dudes.ui.activities.profile.DudeProfilePicturesGridActivity;
import com.obreren.android.dudes.ui.activities.profile.DudeProfileStatusSelectionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.obreren.android.dudes.DudeMeTest.startAsDude;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Editing the dude's profile, his relationship status, his hashtags and his
 * pictures.
 */
public class DudeProfileTest extends StandInTest {

	@Test
	public void editProfileShowsHashtagsStatusAndPictures() throws Exception {
		// The wait on a known hashtag ensures the profile is loaded before the blank-control
		// check.
		final Activity profile = openProfile();
		waitFor("his hashtags", () -> visibleText(profile).contains("#rude"));
		assertEquals(Collections.emptyList(), blankControls(profile));
		// The profile is expected to fetch his image list, which feeds the picture strip.
		assertTrue(sServer.requestLog().toString(), sServer.requestLog().contains("GET /gpi/2.2/me/image/"));
	}

	@Test
	public void pickedStatusIsSavedAndShown() throws Exception {
		final Activity profile = openProfile();
		waitFor("his status", () -> visibleText(profile).contains("Single, and happy"));
		profile.findViewById(R.id.profile_status).performClick();
		final Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(DudeProfileStatusSelectionActivity.class.getName(), pick.getComponent().getClassName());
		final Activity statuses = Robolectric.buildActivity(DudeProfileStatusSelectionActivity.class, pick).setup().get();
		final ListView list = (ListView) statuses.findViewById(android.R.id.list);
		// The list must have at least seven rows before the seventh one can be clicked.
		waitFor("the statuses", () -> list.getChildCount() > 6);
		// Clicking the row at position 6 is expected to pick and save "Getting serious", as the
		// server check below confirms.
		list.performItemClick(list.getChildAt(6), 6, 6);
		// The status screen finishes itself once the save is done, so finishing marks completion.
		waitFor("the status to be saved", statuses::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(statuses).getResultCode());
		assertEquals("Getting serious", sServer.api().storedGuy("g1").path("relationship_status").asText());

		// The profile gets the status screen's result by hand, since Robolectric does not route it
		// between activities that were built separately.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, null);
		waitFor("the new status", () -> visibleText(profile).contains("Getting serious"));
	}

	@Test
	public void turnOnsSelectionIsSavedAsOneGroup() throws Exception {
		final Activity profile = openProfile();
		waitFor("his hashtags", () -> visibleText(profile).contains("#music"));
		profile.findViewById(R.id.hashtags_turn_ons).performClick();
		final Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(DudeProfileHashtagsSelectionActivity.class.getName(), pick.getComponent().getClassName());
		final Activity hashtags = Robolectric.buildActivity(DudeProfileHashtagsSelectionActivity.class, pick).setup().get();
		// The check boxes are built after the choices load, so the wait is for one of them to
		// exist.
		waitFor("the choices", () -> checkBox(hashtags, "books") != null);
		assertTrue(checkBox(hashtags, "music").isChecked());
		checkBox(hashtags, "books").setChecked(true);
		checkBox(hashtags, "music").setChecked(false);
		checkBox(hashtags, "travel").setChecked(true);

		// done on the selection bar saves
		final Field mode = DudeProfileHashtagsSelectionActivity.class.getDeclaredField("mMode");
		// The action mode is held in the private field mMode, so reflection is used to finish it.
		// Finishing it is what triggers the save this test waits for.
		mode.setAccessible(true);
		((ActionMode) mode.get(hashtags)).finish();
		waitFor("the hashtags to be saved", hashtags::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(hashtags).getResultCode());
		final List<String> turnOns = new ArrayList<String>();
		// turn_ons is a JSON array on the stored guy, copied into a list of its texts.
		sServer.api().storedGuy("g1").path("turn_ons").forEach(t -> turnOns.add(t.asText()));
		// Two entries show the group was replaced as a whole: music, checked before, is gone, and
		// books and travel are in.
		assertEquals(2, turnOns.size());
		assertTrue(turnOns.toString(), turnOns.contains("books") && turnOns.contains("travel"));
		// the other group is left as it was
		assertEquals("rude", sServer.api().storedGuy("g1").path("turn_offs").path(0).asText());
	}

	@Test
	public void profilePictureThatFailsToLoadStillOpensThePicturesGrid() throws Exception {
		// his profile picture is deleted from another phone after the app loaded his profile, so its URL answers 404
		sServer.api().addGuyAccount("lost-picture-dude", "lost-picture-key");
		// The picture is uploaded straight to the server for this account, and the returned id is
		// used in the image URLs below.
		final String lost = upload("/gpi/2.2/me/image/", "lost-picture-key");
		final Activity dashboard = startAsDude("lost-picture-key");
		waitFor("his profile", () -> dashboard.findViewById(R.id.icon_generic_share).hasOnClickListeners());
		// A DELETE with his token removes the picture after the dashboard has loaded his profile.
		// The 204 confirms the profile now points at an image whose file is gone.
		final HttpURLConnection delete = (HttpURLConnection) new URL(sServer.url() + "/gpi/2.2/me/image/" + lost + "/").openConnection();
		delete.setRequestMethod("DELETE");
		delete.setRequestProperty("Authorization", "Token lost-picture-key");
		assertEquals(204, delete.getResponseCode());

		dashboard.findViewById(R.id.button_edit_profile).performClick();
		final Activity profile = nextActivity();
		assertEquals(DudeProfileActivity.class, profile.getClass());
		// The window's progress spinner has a framework id, so it is found by name through
		// getIdentifier.
		final View spinner = profile.getWindow().getDecorView().findViewById(
				profile.getResources().getIdentifier("progress_circular", "id", "android"));
		final View picture = profile.findViewById(R.id.profile_pic_container);
		// The wait requires three things: the lost file was requested, the spinner is hidden, and
		// the container is clickable. Together they ensure the tap lands after the failed load has
		// been handled.
		waitFor("the picture to stop loading", () -> sServer.requestLog().contains("GET /stub/file/" + lost)
				&& spinner.getVisibility() != View.VISIBLE && picture.isClickable());
		// a finger tap on the picture
		final long t = SystemClock.uptimeMillis();
		// A real DOWN then UP, 50 ms apart at the centre, goes through the view's touch handling,
		// which performClick would skip.
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, picture.getWidth() / 2, picture.getHeight() / 2, 0));
		picture.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, picture.getWidth() / 2, picture.getHeight() / 2, 0));
		assertEquals(DudeProfilePicturesGridActivity.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void uploadedPictureIsMadeProfilePictureThenDeleted() throws Exception {
		final Activity profile = openProfile();
		upload(profile);
		upload(profile);
		// The server lists his images in upload order, so index 0 is the first upload.
		final List<String> mine = sServer.api().ownImages("g1");
		assertEquals(2, mine.size());
		// the first upload became his profile picture
		assertEquals(mine.get(0), sServer.api().user("g1").path("image_id").asText());

		// the strip (his pictures but the profile one) opens the second full screen, where it is made the profile picture
		final List<Intent> changed = new ArrayList<Intent>();
		// The receiver is registered before the click so the picture-changed broadcast cannot be
		// missed. It is delivered later on the main looper, which is why the test waits for it
		// below.
		LocalBroadcastManager.getInstance(profile).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				changed.add(intent);
			}
		}, new IntentFilter("com.obreren.android.action.profile.PIC_CHANGED"));
		// The second upload is not the profile picture, so it appears in the strip and can be
		// opened.
		final Activity full = openFullPicture(profile, mine.get(1));
		full.findViewById(R.id.full_picture_make_profilepic_button).performClick();
		waitFor("the profile picture change", full::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());
		assertEquals(mine.get(1), sServer.api().user("g1").path("image_id").asText());
		waitFor("the picture-changed broadcast", () -> !changed.isEmpty());
		assertTrue(changed.get(0).hasExtra("com.obreren.android.menu.new_picture_key"));
		// The full-picture screen's result is handed back against the intent that opened it, so
		// the profile reloads its strip.
		shadowOf(profile).receiveResult(sFullPictureIntent, Activity.RESULT_OK, shadowOf(full).getResultIntent());
		// After the switch, the first upload is no longer the profile picture. It must now appear
		// in the strip, and the whole strip must match the server's list.
		waitFor("the strip to show the first one", () -> stripShowsGallery(profile) && stripPosition(profile, mine.get(0)) >= 0);

		// deleting the first one leaves the new profile picture in place
		final Activity again = openFullPicture(profile, mine.get(0));
		again.findViewById(R.id.full_picture_delete_button).performClick();
		// Deleting asks for confirmation in an AlertDialog, and its positive button confirms.
		waitFor("the confirmation", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// One image remains: the second upload, which stays the profile picture.
		waitFor("the deletion", () -> sServer.api().ownImages("g1").size() == 1);
		assertEquals(mine.get(1), sServer.api().ownImages("g1").get(0));
		assertEquals(mine.get(1), sServer.api().user("g1").path("image_id").asText());
	}

	/** Adds a picture as the camera gives it, through the profile's "add photo". */
	private static void upload(Activity profile) throws Exception {
		// The count before the upload gives both the expected count after it and the number used
		// in the content URI.
		final int before = sServer.api().ownImages("g1").size();
		waitFor("the add button", () -> profile.findViewById(R.id.add_photo_button).isEnabled());
		// The dialog that was latest before the click is remembered, so the wait detects a new
		// dialog and not an older one still recorded.
		final Dialog previous = ShadowDialog.getLatestDialog();
		profile.findViewById(R.id.add_photo_button).performClick();
		waitFor("the image dialog", () -> ShadowDialog.getLatestDialog() != previous);
		// The option list is the first ListView in the dialog's window.
		final ListView options = (ListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
		// the gallery: pick a photo it serves
		options.performItemClick(null, 1, 1);
		// The gallery option starts a GET_CONTENT picker for a result. That request is taken here,
		// to be answered below.
		final Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The URI ends in before + 1, so each upload gets its own address. For example, with no
		// images yet the first upload is .../media/1 and the second is .../media/2.
		final Uri photo = Uri.parse("content://media/external/images/media/" + (before + 1));
		// A few bytes are registered as the content behind the URI, so the app can read the picked
		// photo through its content resolver.
		shadowOf(profile.getContentResolver()).registerInputStream(photo,
				new ByteArrayInputStream(new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3, 4}));
		// The picker's answer carries the URI as data, as a picked gallery photo would.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		waitFor("the upload", () -> sServer.api().ownImages("g1").size() == before + 1);
		// After the upload, the add button is disabled until the strip reloads. Both conditions
		// must hold before the next upload can start.
		waitFor("the strip to reload", () -> profile.findViewById(R.id.add_photo_button).isEnabled() && stripShowsGallery(profile));
	}

	/** Whether the strip shows his pictures but the profile picture, as the stand-in holds them. */
	private static boolean stripShowsGallery(Activity profile) {
		// Builds the expected strip from the server's images minus the current profile picture.
		final List<String> gallery = sServer.api().ownImages("g1");
		gallery.remove(sServer.api().user("g1").path("image_id").asText());
		final List<String> shown = new ArrayList<String>();
		final AdapterView<?> strip = strip(profile);
		for (int i = 0; strip.getAdapter() != null && i < strip.getAdapter().getCount(); i++) {
			final Object item = strip.getAdapter().getItem(i);
			// Only items that are Image are counted, so any other adapter entries are left out of
			// the comparison.
			if (item instanceof Image) shown.add(((Picture) item).getId());
		}
		// List equality is order-sensitive, so the strip must show the pictures in the server's
		// order.
		return shown.equals(gallery);
	}

	/**
	 * Returns the strip position of the picture with this id, or -1 if it is absent or the adapter
	 * is not set yet.
	 */
	private static int stripPosition(Activity profile, String imageId) {
		final AdapterView<?> strip = strip(profile);
		for (int i = 0; strip.getAdapter() != null && i < strip.getAdapter().getCount(); i++) {
			final Object item = strip.getAdapter().getItem(i);
			if (item instanceof Picture && imageId.equals(((Picture) item).getId())) return i;
		}
		return -1;
	}

	/**
	 * The strip is the first AdapterView under the gallery fragment's view.
	 */
	private static AdapterView<?> strip(Activity profile) {
		return (AdapterView<?>) find(profile.findViewById(R.id.gallery_fragment), AdapterView.class);
	}

	/** The intent of the last full picture screen the strip opened. */
	private static Intent sFullPictureIntent;

	/**
	 * Opens the picture with this id full screen from the strip, records the intent in
	 * sFullPictureIntent, and returns the built screen once its buttons work.
	 */
	private static Activity openFullPicture(Activity profile, String imageId) throws Exception {
		waitFor("the picture in the strip", () -> stripPosition(profile, imageId) >= 0);
		final int position = stripPosition(profile, imageId);
		final AdapterView<?> strip = strip(profile);
		// The click is given a view built by the adapter for that position, so listeners that read
		// the view get a real one.
		strip.performItemClick(strip.getAdapter().getView(position, null, strip), position, position);
		Intent open;
		// Intents with no component are skipped until the explicit one for the full-picture screen
		// comes up.
		do {
			open = shadowOf(profile).getNextStartedActivity();
		} while (open.getComponent() == null);
		assertEquals(DudeFullPictureActivity.class.getName(), open.getComponent().getClassName());
		// Kept so the caller can send this screen's result back to the profile against the intent
		// that opened it.
		sFullPictureIntent = open;
		final Activity full = Robolectric.buildActivity(DudeFullPictureActivity.class, open).setup().get();
		// The delete button is enabled once the picture has loaded. The fixed 300 ms wait after it
		// lets the screen settle before the caller clicks.
		waitFor("the picture", () -> full.findViewById(R.id.full_picture_delete_button).isEnabled());
		final long end = System.currentTimeMillis() + 300;
		waitFor("a moment", () -> System.currentTimeMillis() > end);
		return full;
	}

	/**
	 * Depth-first, pre-order search that returns the first view of the given type, the root
	 * included. Returns null if there is none.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) return view;
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				final View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) return found;
			}
		}
		return null;
	}

	/**
	 * Walks the whole window for a check box whose label, with "#" removed, equals the tag. So
	 * "#books" matches "books". Returns null until the boxes exist.
	 */
	private static CheckBox checkBox(Activity activity, String tag) {
		final List<View> all = new ArrayList<View>();
		collectViews(activity.getWindow().getDecorView(), all);
		for (View v : all) {
			if (v instanceof CheckBox && ((CheckBox) v).getText().toString().replace("#", "").equals(tag)) return (CheckBox) v;
		}
		return null;
	}

	/**
	 * Adds the view and then, recursively, all its descendants in pre-order.
	 */
	private static void collectViews(View view, List<View> all) {
		all.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectViews(((ViewGroup) view).getChildAt(i), all);
		}
	}

	/** The dashboard's "Edit profile" button opens the profile editor. */
	static Activity openProfile() throws Exception {
		// The "guy-key-1" account is the seed guy stored as "g1", whose data the tests check on
		// the server.
		final Activity dashboard = startAsDude("guy-key-1");
		dashboard.findViewById(R.id.button_edit_profile).performClick();
		final Activity profile = nextActivity();
		assertEquals(DudeProfileActivity.class, profile.getClass());
		return profile;
	}
}
