package com.obreren.android.screens;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.client.ui.activities.LuluCommonActivity;
import com.obreren.android.client.ui.activities.LuluTestActivity;
import com.obreren.android.client.ui.activities.about.AboutActivity;
import com.obreren.android.client.ui.pictures.PicturePickerUIElements;
import com.obreren.android.dudes.ui.activities.activityfeed.ActivityFeedActivity;
import com.obreren.android.dudes.ui.activities.profile.DudeProfilePicturesActivity;
import com.obreren.android.dudes.ui.fragments.profile.DudePicturePickerFragment;
import com.obreren.android.ui.activities.wikidate.SwipeableGuyProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Screens the manifest declares that no in-app path opens: each opened by its intent, loading what
 * its code loads from the stand-ins.
 */
public class UnlinkedScreensTest extends StandInTest {

	private static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setClass replaces any component, so callers' intents carry only extras. setup runs
		// create, start and resume before the activity is returned.
		return Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup().get();
	}

	@Test
	public void swipeableGuyProfilesTitleEachGuyAndSendProfileHits() throws Exception {
		signInAs(BaseUserProfile.Gender.FEMALE);
		final SwipeableGuyProfileActivity activity = open(SwipeableGuyProfileActivity.class, new Intent());
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager_guyProfile);
		// The pager becomes visible only once the guys have loaded, so the count below is read
		// after loading.
		waitFor("the guys pager", () -> pager.getVisibility() == View.VISIBLE);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("Ben Jones", activity.getTitle().toString());
		// Opening a profile sends a view hit asynchronously, so the test waits for g1's counter
		// for u1 to reach 1.
		waitFor("a profile hit for the first guy",
				() -> sServer.api().guy("g1", "u1").path("number_of_profile_views").asInt() == 1);

		// Paging to the second guy retitles the screen and sends g2's hit. Both counters are
		// expected to read exactly 1, one hit each.
		pager.setCurrentItem(1);
		assertEquals("Carl Brown", activity.getTitle().toString());
		waitFor("a profile hit for the second guy",
				() -> sServer.api().guy("g2", "u1").path("number_of_profile_views").asInt() == 1);
	}

	@Test
	public void aboutShowsVersionAndFlatpages() throws Exception {
		signInAs(BaseUserProfile.Gender.FEMALE);
		final AboutActivity activity = open(AboutActivity.class,
				new Intent().putExtra(LuluCommonActivity.EXTRA_GENDER, BaseUserProfile.Gender.FEMALE));
		// The flatpage titles load from the API, so the test waits for one to appear before
		// checking the version.
		waitFor("the flatpages", () -> visibleText(activity).contains("Privacy Policy"));
		// The line must hold the app name and the installed versionName followed by a space. A
		// longer version that only starts with the same digits does not match.
		assertTrue(visibleText(activity).toString(), visibleText(activity).contains("Obreren "
				+ RuntimeEnvironment.getApplication().getPackageManager()
						.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName + " "));
	}

	@Test
	public void dudeActivityFeedListsTheGuysActivity() throws Exception {
		// Activity-feed screens belong to guys, so the session is a male one.
		signInAs(BaseUserProfile.Gender.MALE);
		final ActivityFeedActivity activity = open(ActivityFeedActivity.class, new Intent());
		waitFor("the feed", () -> visibleText(activity).contains("A truthbomb near you is taking off"));
	}

	@Test
	public void dudePicturesOpensThePickerInTheAskedModeWithHisPictures() throws Exception {
		signInAs(BaseUserProfile.Gender.MALE);
		// Both uploads use the guy's key. The first upload's id is the one the picker is expected
		// to select as the profile picture.
		final String profilePicture = upload("/gpi/2.2/me/image/", "guy-key-1");
		upload("/gpi/2.2/me/image/", "guy-key-1");
		final DudeProfilePicturesActivity change = open(DudeProfilePicturesActivity.class, new Intent());
		assertEquals("Change profile picture", change.getTitle().toString());
		final DudePicturePickerFragment picker = (DudePicturePickerFragment) change.getSupportFragmentManager()
				.findFragmentById(R.id.dude_picture_picker_fragment);
		// The picker selects a picture only after his pictures load.
		waitFor("his pictures", () -> picker.getSelectedPicture() != null);
		// The row at index 1 previews the album, and it holds both uploads.
		assertEquals(2, ((PicturePickerUIElements.AlbumPreviewRow) picker.getListAdapter().getItem(1)).pictures.size());
		assertEquals(profilePicture, picker.getSelectedPicture().getId());
		// With the change-profile extra set to false, the same screen opens in add mode, and its
		// title changes to match.
		final DudeProfilePicturesActivity add = open(DudeProfilePicturesActivity.class,
				new Intent().putExtra(DudeProfilePicturesActivity.EXTRA_CHANGE_PROFILE, false));
		assertEquals("Add photo", add.getTitle().toString());
	}

	@Test
	public void testActivityRunsWithAnEmptyFrame() {
		// The test activity runs signed out, and its content view's first child is an empty
		// FrameLayout.
		final LuluTestActivity activity = open(LuluTestActivity.class, new Intent());
		final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof FrameLayout);
		assertEquals(0, ((FrameLayout) content.getChildAt(0)).getChildCount());
	}
}
