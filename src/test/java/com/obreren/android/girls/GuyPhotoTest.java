/*
 * Opens the full-picture screen from seeded guy g1's profile and checks what a girl may do there.
 * One test uploads a picture with the guy's own key, then reports it through the options and
 * confirmation dialogs. It checks the flag the server records and then favorites him. The other
 * test uploads a picture to g1 with the girl's key, pages to it and deletes it. The delete button
 * appears only for her own picture. currentPictureId reads the shown picture's id from the pager
 * adapter so each test can tell which one is on screen.
 */
package com.obreren.android.girls;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.obreren.android.R;
import com.obreren.android.client.ui.adapters.pictures.FullPicturePagerAdapter;
import com.obreren.android.ui.activities.wikidate.GuyFullPictureActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A girl browses a guy's pictures full screen from his profile: reports one, favorites
 * him, deletes a picture she added (and only hers).
 */
public class GuyPhotoTest extends GuyProfileTestBase {

	@Test
	public void reportHisPictureAndFavoriteHim() throws Exception {
		// Posted on the guy's own path with his key, so the picture is his and not hers.
		final String his = upload("/gpi/2.2/me/image/", "guy-key-1");
		final FragmentActivity pictures = openPictures();
		// The screen opens on his picture; the next check shows no delete button for it.
		assertEquals(his, currentPictureId(pictures));
		assertFalse("not hers: no delete", pictures.findViewById(R.id.wikidate_guy_full_picture_delete_photo_button).isShown());
		assertEquals(Collections.emptyList(), blankControls(pictures));
		final ImageButton favorite = (ImageButton) pictures.findViewById(R.id.wikidate_guy_full_picture_favorite_button);
		// The icon's constant state before favoriting, compared by identity at the end to show the
		// icon changed.
		final Drawable.ConstantState notFavorite = favorite.getDrawable().getCurrent().getConstantState();

		pictures.findViewById(R.id.wikidate_guy_full_picture_report_button).performClick();
		// A one-element array lets the polling lambda return the dialog it finds.
		final GuyFullPictureActivity.MoreFullPictureDialogFragment[] options = new GuyFullPictureActivity.MoreFullPictureDialogFragment[1];
		waitFor("the options", () -> {
			// The options dialog is found by type, scanning all support fragments, rather than by
			// tag.
			for (android.support.v4.app.Fragment f : pictures.getSupportFragmentManager().getFragments()) {
				if (f instanceof GuyFullPictureActivity.MoreFullPictureDialogFragment) {
					options[0] = (GuyFullPictureActivity.MoreFullPictureDialogFragment) f;
				}
			}
			return options[0] != null;
		});
		final ListView list = find(options[0].getDialog().getWindow().getDecorView(), ListView.class);
		// Picking the first reason leads to the confirmation dialog, whose positive button sends
		// the report.
		list.performItemClick(list.getChildAt(0), 0, 0);
		pressDialogButton(pictures, "fragment_pic_report_confirmation", POSITIVE);
		waitFor("the report", () -> pictures.getString(R.string.picture_report_success).equals(ShadowToast.getTextOfLatestToast()));
		// The last recorded flag is taken as the one this report made.
		final JsonNode flag = sServer.api().flags().get(sServer.api().flags().size() - 1);
		assertEquals(his, flag.path("object_id").asText());
		assertEquals("guy_image", flag.path("kind").asText());
		assertEquals("u1", flag.path("user").asText());

		pictures.findViewById(R.id.wikidate_guy_full_picture_favorite_button).performClick();
		waitFor("him to be a favorite", () -> sServer.api().user("u1").path("favorites").toString().contains("\"g1\""));
		assertTrue(pictures.findViewById(R.id.wikidate_guy_full_picture_favorite_button).isSelected());
		assertNotSame("a favorite looks different", notFavorite, favorite.getDrawable().getCurrent().getConstantState());
		// After the favorite, the screen holds RESULT_OK for whoever opened it.
		assertEquals(Activity.RESULT_OK, shadowOf(pictures).getResultCode());
	}

	@Test
	public void deleteAPictureSheAdded() throws Exception {
		final String hers = upload("/api/4.2/guy/g1/image/", "girl-key-1");
		// Counted after her upload, so the delete must bring it down by exactly one.
		final int count = sServer.api().guy("g1", "u1").path("number_of_images").asInt();
		final FragmentActivity pictures = openPictures();
		final ViewPager pager = (ViewPager) pictures.findViewById(R.id.wikidate_guy_full_picture_viewpager);
		// Her upload is expected last in the pager; the jump skips smooth scrolling, and the wait
		// on her id confirms the page.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		waitFor("her picture", () -> hers.equals(currentPictureId(pictures)));
		assertTrue(pictures.findViewById(R.id.wikidate_guy_full_picture_delete_photo_button).isShown());
		assertEquals(Collections.emptyList(), blankControls(pictures));

		pictures.findViewById(R.id.wikidate_guy_full_picture_delete_photo_button).performClick();
		pressDialogButton(pictures, "fragment_pic_delete_photo", POSITIVE);
		// Confirming the delete closes the screen with RESULT_OK.
		waitFor("the screen to close", pictures::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(pictures).getResultCode());
		assertEquals(count - 1, sServer.api().guy("g1", "u1").path("number_of_images").asInt());
	}

	/** From Ben's (g1) profile, taps his picture. */
	private static FragmentActivity openPictures() throws Exception {
		final Activity profile = openProfile("g1");
		profile.findViewById(R.id.guy_profile_image).performClick();
		final Activity pictures = nextActivity();
		assertEquals(GuyFullPictureActivity.class, pictures.getClass());
		waitFor("his pictures", () -> pictures.findViewById(R.id.wikidate_guy_full_picture_viewpager).isShown());
		return (FragmentActivity) pictures;
	}

	/**
	 * Maps the pager's current index to its adapter item and returns that item's id.
	 */
	private static String currentPictureId(Activity pictures) {
		final ViewPager pager = (ViewPager) pictures.findViewById(R.id.wikidate_guy_full_picture_viewpager);
		return ((FullPicturePagerAdapter) pager.getAdapter()).getListItem(pager.getCurrentItem()).getId();
	}
}
