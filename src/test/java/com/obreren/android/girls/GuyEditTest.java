/*
 * Covers editing on a guy's profile as girl u1. addGuy posts a new guy directly to the API with
 * the girl's key, so he is one she added rather than a member. openProfile then shows him. The
 * name test types a full name into the composer dialog and checks both the profile and how the
 * server splits it. The photo test answers the photo dialog's GET_CONTENT request with a PNG from
 * the cache dir and checks one stored image. The last test uses seeded g2: his name link is
 * hidden, and tapping his picture count opens the full-picture screen.
 */
package com.obreren.android.girls;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.obreren.android.R;
import com.obreren.android.client.ui.activities.access.RegistrationPictureActivity;
import com.obreren.android.ui.activities.wikidate.GuyFullPictureActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A girl edits the name of a guy she added who is not a member, or adds his photo; a
 * member's profile can't be edited.
 */
public class GuyEditTest extends GuyProfileTestBase {

	@Test
	public void editTheNameOfAGuySheAdded() throws Exception {
		// addGuy returns the id the server assigned, which the server checks below need.
		final String guyId = addGuy("+15555550311", "Mike");
		final FragmentActivity profile = (FragmentActivity) openProfile(guyId);
		assertEquals("Mike", ((TextView) profile.findViewById(R.id.guy_profile_name_text)).getText().toString());

		profile.findViewById(R.id.guy_profile_name_edit_link).performClick();
		waitFor("the name dialog", () -> profile.getSupportFragmentManager().findFragmentByTag("LuluComposerDialogFragment") != null);
		final android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
				profile.getSupportFragmentManager().findFragmentByTag("LuluComposerDialogFragment");
		// find returns the first shown EditText under the dialog's decor view, its text field.
		find(dialog.getDialog().getWindow().getDecorView(), EditText.class).setText("Mike Tyson Jr");
		// The server is expected to split at the first space: "Mike Tyson Jr" becomes first_name
		// "Mike" and last_name "Tyson Jr", as asserted below.
		pressDialogButton(profile, "LuluComposerDialogFragment", POSITIVE);

		waitFor("his new name", () -> "Mike Tyson Jr".equals(
				((TextView) profile.findViewById(R.id.guy_profile_name_text)).getText().toString()));
		final ObjectNode guy = sServer.api().guy(guyId, "u1");
		assertEquals("Mike", guy.path("first_name").asText());
		assertEquals("Tyson Jr", guy.path("last_name").asText());
	}

	@Test
	public void addThePhotoOfAGuySheAdded() throws Exception {
		final String guyId = addGuy("+15555550312", "Sam");
		final Activity profile = openProfile(guyId);
		final TextView pictures = (TextView) profile.findViewById(R.id.guy_profile_multiple_pic_number);
		// A guy she added with no photo shows the add-his-photo prompt instead of a count.
		assertEquals(profile.getString(R.string.wikidate_add_his_photo), pictures.getText().toString());

		pictures.performClick();
		// This dialog is a framework DialogFragment found through getFragmentManager, unlike the
		// support dialog in the name test, and its tag is the simple name of
		// RegistrationPictureActivity.
		final String tag = RegistrationPictureActivity.class.getSimpleName();
		waitFor("the photo dialog", () -> profile.getFragmentManager().findFragmentByTag(tag) != null);
		final DialogFragment dialog = (DialogFragment) profile.getFragmentManager().findFragmentByTag(tag);
		final ListView options = find(((AlertDialog) dialog.getDialog()).getWindow().getDecorView(), ListView.class);
		// The item at index 1 is the one that starts a GET_CONTENT picker, as the next assertion
		// checks.
		options.performItemClick(options.getChildAt(1), 1, 1);
		final Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A real file with the PNG bytes is written so the upload has content, and its file URI is
		// handed back as a gallery result would be.
		final File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		Files.write(picked.toPath(), PNG);
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// Once he has a photo, the label changes to the add-more-photos text.
		waitFor("his photo on the profile", () -> profile.getString(R.string.wikidate_add_more_photos).equals(pictures.getText().toString()));
		final ObjectNode guy = sServer.api().guy(guyId, "u1");
		assertEquals(1, guy.path("number_of_images").asInt());
		// The stored image's id must match a file the server recorded as uploaded.
		assertTrue(sServer.api().uploadedFile(guy.path("image").path("id").asText()) != null);
	}

	@Test
	public void aMembersNameAndPhotosCantBeEdited() throws Exception {
		final Activity profile = openProfile("g2");
		assertFalse(profile.findViewById(R.id.guy_profile_name_edit_link).isShown());
		final TextView pictures = (TextView) profile.findViewById(R.id.guy_profile_multiple_pic_number);
		// A member's label shows a count, here 0, rather than the add prompt.
		assertEquals("0", pictures.getText().toString());
		pictures.performClick();
		final Intent next = shadowOf(profile).getNextStartedActivity();
		assertEquals(GuyFullPictureActivity.class.getName(), next.getComponent().getClassName());
	}

	/** Adds a guy to her contacts on the API, as the app's add-a-guy screen does. */
	private static String addGuy(String mobile, String firstName) throws Exception {
		// The girl's key makes the guy one she added. The body is built by concatenation, so the
		// arguments must not contain quotes or backslashes.
		final String json = call("POST", "/api/4.2/guy/", "girl-key-1",
				"{\"mobile\":\"" + mobile + "\",\"first_name\":\"" + firstName + "\"}");
		return new ObjectMapper().readTree(json).path("id").asText();
	}
}
