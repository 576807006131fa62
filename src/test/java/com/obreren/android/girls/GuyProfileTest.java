/*
 * Checks a guy's profile as the dashboard opens it, and its favorite buttons, against u1's
 * favorites on the server. The private openProfile first opens the guys tab and adds the Dashboard
 * entry point to the intent. It does not wait for the profile to show, so each test settles on
 * visible text itself. favorites reads u1's ids afresh on each call, which lets settle predicates
 * poll it.
 */
package com.obreren.android.girls;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.fasterxml.jackson.databind.JsonNode;
import com.obreren.android.R;
import com.obreren.android.ui.activities.wikidate.GuyFullPictureActivity;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A guy's profile as the grid opens it, and the favorite buttons on it and on his full picture.
 */
public class GuyProfileTest extends GuysDashboardBase {

	@Test
	public void profileShowsHisDataHashtagsAndReviewsAndCountsTheView() throws Exception {
		final Activity profile = openProfile("g2");
		settle("Carl's profile", () -> visibleText(profile).containsAll(Arrays.asList("Carl Brown", "26", "State University", "Los Angeles, CA")));
		settle("his review preview", () -> visibleText(profile).containsAll(Arrays.asList("1 review", "ex-girlfriend")));
		// Opening the profile must record exactly one view of g2.
		settle("the view hit", () -> sServer.api().guy("g2", "u1").path("number_of_profile_views").asInt() == 1);
		final String log = sServer.requestLog().toString();
		// Both the profile and its reviews must have been fetched; the whole log is printed on
		// failure.
		assertTrue(log, log.contains("GET /api/4.2/guy/g2/") && log.contains("GET /api/4.2/guy/g2/review/"));
	}

	@Test
	public void favoriteButtonFavoritesThenUnfavoritesAndTellsTheGrid() throws Exception {
		final StaggeredGridView grid = (StaggeredGridView) openGuysTab().findViewById(R.id.grid_view);
		settle("the grid", () -> card(grid, "Eli Davis") != null);
		card(grid, "Eli Davis").performClick();
		// The card starts the profile for a result. The intent is taken here so the profile can be
		// built from it and its result fed back to the dashboard by hand.
		final Intent open = shadowOf(mDashboard).getNextStartedActivityForResult().intent;
		final Activity profile = Robolectric.buildActivity(GuyProfileActivity.class, open).setup().get();
		settle("Eli's profile", () -> visibleText(profile).contains("Eli Davis"));

		profile.findViewById(R.id.favorite_from_profile).performClick();
		// Also waits for the button to be clickable again, so the second tap below isn't lost.
		settle("Eli saved as a favorite", () -> favorites().contains("g4") && profile.findViewById(R.id.favorite_from_profile).isClickable());
		// The grid is expected to update the card's heart from this result; without delivering it,
		// the check below has nothing to react to.
		shadowOf(mDashboard).receiveResult(open, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
		settle("his heart on in the grid", () -> card(grid, "Eli Davis").findViewById(R.id.favorite).isActivated());

		// A second tap on the same button toggles the favorite off.
		profile.findViewById(R.id.favorite_from_profile).performClick();
		settle("Eli no longer a favorite", () -> !favorites().contains("g4"));
	}

	@Test
	public void fullPictureFavoritesThenUnfavorites() throws Exception {
		final Activity profile = openProfile("g1");
		settle("Ben's profile", () -> visibleText(profile).contains("Ben Jones"));
		profile.findViewById(R.id.guy_profile_image).performClick();
		final Activity picture = nextActivity();
		assertEquals(GuyFullPictureActivity.class, picture.getClass());
		final View favorite = picture.findViewById(R.id.wikidate_guy_full_picture_favorite_button);
		// The button must be enabled before the first tap counts.
		settle("the favorite button", favorite::isEnabled);

		favorite.performClick();
		// Each toggle waits for both the server list and the button to be clickable again before
		// checking its selected state.
		settle("Ben saved as a favorite", () -> favorites().contains("g1") && favorite.isClickable());
		assertTrue(favorite.isSelected());
		favorite.performClick();
		settle("Ben no longer a favorite", () -> !favorites().contains("g1") && favorite.isClickable());
		assertFalse(favorite.isSelected());
	}

	/**
	 * Opens the guys tab first so the dashboard exists, and passes Dashboard as the entry point,
	 * unlike the base class version.
	 */
	private Activity openProfile(String guyId) throws Exception {
		openGuysTab();
		return Robolectric.buildActivity(GuyProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(), GuyProfileActivity.class)
				.putExtra(GuyProfileActivity.GUY_ID, guyId).putExtra(GuyProfileActivity.ENTRY_POINT, "Dashboard")).setup().get();
	}

	/**
	 * Builds a new list of u1's favorite ids from the server on every call.
	 */
	private static List<String> favorites() {
		final List<String> ids = new ArrayList<String>();
		for (JsonNode id : sServer.api().user("u1").path("favorites")) ids.add(id.asText());
		return ids;
	}
}
