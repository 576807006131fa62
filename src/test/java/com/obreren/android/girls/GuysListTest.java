/*
 * Opens the guys tab as the seed girl and finds the staggered grid. After each action, it polls
 * with settle until names(grid) or card(grid, name) shows the state the test server should
 * produce. The guys filter spinner is driven by position, and the settle labels name each
 * position's filter. The age spinner appears only after its filter is chosen. The heart tests
 * count requests in the server's log before and after a tap, so an earlier identical request is
 * not mistaken for the new one.
 */
package com.obreren.android.girls;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;

import com.etsy.android.grid.StaggeredGridView;
import com.fasterxml.jackson.databind.JsonNode;
import com.obreren.android.R;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The girl's guys grid: filters, pull to refresh, the heart and the tap to a profile.
 */
public class GuysListTest extends GuysDashboardBase {

	@Test
	public void eachFilterAsksTheApiForItsGuys() throws Exception {
		final View guys = openGuysTab();
		final StaggeredGridView grid = (StaggeredGridView) guys.findViewById(R.id.grid_view);
		final Spinner filter = (Spinner) guys.findViewById(R.id.guys_filter);
		settle("discover", () -> names(grid).containsAll(Arrays.asList("Ben Jones", "Carl Brown", "Dan Miller", "Eli Davis")));

		// Position 3 is the nearby filter. Only the first four names are compared, since more guys
		// may follow them.
		filter.setSelection(3);
		settle("nearby, closest to the girl first", () -> names(grid).size() >= 4 && names(grid).subList(0, 4).equals(Arrays.asList("Dan Miller", "Ben Jones", "Eli Davis", "Carl Brown")));

		filter.setSelection(6);
		settle("highest score first", () -> names(grid).size() >= 2 && names(grid).subList(0, 2).equals(Arrays.asList("Carl Brown", "Dan Miller")));

		filter.setSelection(4);
		final Spinner age = (Spinner) guys.findViewById(R.id.age_filter);
		// The age selector is shown only once the age filter at position 4 is chosen, so selecting
		// an age before this wait could act on a hidden spinner.
		settle("the age selector", () -> age.getVisibility() == View.VISIBLE);
		age.setSelection(2);
		settle("guys aged 22-24", () -> names(grid).equals(Arrays.asList("Ben Jones")));
		age.setSelection(1);
		settle("guys aged 19-21", () -> names(grid).equals(Arrays.asList("Dan Miller")));
	}

	@Test
	public void theAgeFilterLoadsTheRangeItOpensOn() throws Exception {
		final View guys = openGuysTab();
		final StaggeredGridView grid = (StaggeredGridView) guys.findViewById(R.id.grid_view);
		settle("discover", () -> names(grid).containsAll(Arrays.asList("Ben Jones", "Carl Brown", "Dan Miller", "Eli Davis")));

		// Spinners as on a device, not as Robolectric fakes them: the listener hears of a selection only when it changes.
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		try {
			// The age selector opens on 17-18: no seeded guy is that young.
			final Spinner filter = (Spinner) guys.findViewById(R.id.guys_filter);
			filter.setSelection(4);
			settle("no guys aged 17-18", () -> names(grid).isEmpty());
			filter.setSelection(0);
			settle("discover again", () -> names(grid).containsAll(Arrays.asList("Ben Jones", "Carl Brown", "Dan Miller", "Eli Davis")));
			// Back to the ages: 17-18 is still the selector's selection, and still loads.
			filter.setSelection(4);
			settle("no guys aged 17-18 again", () -> names(grid).isEmpty());
		} finally {
			// This is cleared in finally so that other tests get Robolectric's default spinner
			// behaviour.
			System.clearProperty("robolectric.useRealSpinnerSelection");
		}
	}

	@Test
	public void heartFavoritesThenUnfavoritesAGuy() throws Exception {
		final View guys = openGuysTab();
		final StaggeredGridView grid = (StaggeredGridView) guys.findViewById(R.id.grid_view);
		settle("the grid", () -> card(grid, "Carl Brown") != null);
		// Captured before the tap, so the later check can tell that the heart's drawable changed
		// state.
		final Object notFavorite = heart(grid, "Carl Brown");

		card(grid, "Carl Brown").findViewById(R.id.favorite).performClick();
		settle("Carl saved as a favorite", () -> favorites().equals(Arrays.asList("g2")));
		assertNotSame("a favorite's heart looks different", notFavorite, heart(grid, "Carl Brown"));

		((Spinner) guys.findViewById(R.id.guys_filter)).setSelection(2);
		// Position 2 is the favorites filter, so only the just-favorited guy may show; the second
		// tap then removes g2 from the server's list.
		settle("the favorites filter", () -> names(grid).equals(Arrays.asList("Carl Brown")));
		card(grid, "Carl Brown").findViewById(R.id.favorite).performClick();
		settle("Carl no longer a favorite", () -> favorites().isEmpty());
	}

	@Test
	public void heartKeepsItsStateOnA400AndRollsBackOnOtherErrors() throws Exception {
		final View guys = openGuysTab();
		final StaggeredGridView grid = (StaggeredGridView) guys.findViewById(R.id.grid_view);
		settle("the grid", () -> card(grid, "Eli Davis") != null);

		// Making g4 a favorite on the server behind the app's back leaves his heart off on screen,
		// so the tap sends a POST for a guy who is already a favorite. The assertion expects the
		// new state to stay.
		post("/api/4.2/me/favorite/", "{\"guy_id\": \"g4\"}");
		tapAndWaitForTheAnswer(card(grid, "Eli Davis").findViewById(R.id.favorite), "POST /api/4.2/me/favorite/");
		assertTrue("a 400 keeps the new state", card(grid, "Eli Davis").findViewById(R.id.favorite).isActivated());

		// Removing the favorite on the server the same way makes the app's DELETE ask for one that
		// no longer exists. The heart, switched off by the tap, is expected back on.
		send("DELETE", "/api/4.2/me/favorite/g4/", null);
		tapAndWaitForTheAnswer(card(grid, "Eli Davis").findViewById(R.id.favorite), "DELETE /api/4.2/me/favorite/g4/");
		assertTrue("a 404 rolls it back", card(grid, "Eli Davis").findViewById(R.id.favorite).isActivated());
	}

	/** What his card's heart shows now. */
	private static Object heart(StaggeredGridView grid, String name) {
		// Returns the constant state of the drawable shown for the current state. A different
		// state image gives a different object, which assertNotSame relies on.
		return ((ImageButton) card(grid, name).findViewById(R.id.favorite)).getDrawable().getCurrent().getConstantState();
	}

	/** Taps the heart, waits until the server got the request, and gives the app half a second for the answer. */
	private static void tapAndWaitForTheAnswer(View heart, String request) throws Exception {
		// Counts matching entries before the tap, so a request already in the log does not satisfy
		// the wait.
		final int before = Collections.frequency(sServer.requestLog(), request);
		heart.performClick();
		settle(request, () -> Collections.frequency(sServer.requestLog(), request) == before + 1);
		final long got = System.currentTimeMillis();
		// Wall-clock time is used here. Each settle poll also idles the main looper by 50 ms,
		// which lets the app handle the server's answer within the half second.
		settle("the answer", () -> System.currentTimeMillis() - got > 500);
	}

	@Test
	public void tapOnACardOpensHisProfile() throws Exception {
		final View guys = openGuysTab();
		final StaggeredGridView grid = (StaggeredGridView) guys.findViewById(R.id.grid_view);
		settle("the grid", () -> card(grid, "Dan Miller") != null);

		card(grid, "Dan Miller").performClick();
		// The card starts the profile for a result, so the intent is read from the for-result
		// queue. The request code and the extra keys are pinned as literal values.
		final ShadowActivity.IntentForResult next = shadowOf(mDashboard).getNextStartedActivityForResult();
		assertEquals(GuyProfileActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(211, next.requestCode);
		assertEquals("g3", next.intent.getStringExtra("com.obreren.android.wikidate.guy_id"));
		assertEquals("Dashboard", next.intent.getStringExtra("com.obreren.android.wikidate.entry_point"));
	}

	@Test
	public void pullToRefreshShowsAGuyAddedMeanwhile() throws Exception {
		final View guys = openGuysTab();
		final StaggeredGridView grid = (StaggeredGridView) guys.findViewById(R.id.grid_view);
		settle("the grid", () -> names(grid).contains("Ben Jones"));
		post("/api/4.2/guy/", "{\"first_name\": \"Finn\", \"last_name\": \"Green\", \"mobile\": \"+15555550299\"}");

		final SwipeRefreshLayout swipe = (SwipeRefreshLayout) guys.findViewById(R.id.swipe_container);
		// The refresh listener is private to SwipeRefreshLayout, so it is read by reflection and
		// called directly instead of faking a pull gesture.
		final Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// Set first so that the later check of isRefreshing being false shows the fragment ended
		// the refresh itself.
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
		settle("the refreshed grid", () -> !swipe.isRefreshing() && names(grid).contains("Finn Green"));
	}

	static List<String> favorites() {
		final List<String> ids = new ArrayList<String>();
		// path gives a missing node when the user has no favorites field, and iterating that node
		// yields nothing, so the list is then empty.
		for (JsonNode id : sServer.api().user("u1").path("favorites")) ids.add(id.asText());
		return ids;
	}

}
