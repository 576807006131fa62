/*
 * Overrides openGuysTab to post 45 extra guys to the test server before the dashboard opens, so
 * the grid has more than its first page of 40. Each test waits for the first page, then drags the
 * grid repeatedly inside settle until the next page or the add-guys card appears.
 */
package com.obreren.android.girls;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.etsy.android.grid.StaggeredGridView;
import com.obreren.android.R;
import com.obreren.android.ui.activities.access.ContactsSelectionActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The guys grid past its first page of 40: paging on scroll, and the "add guys" card.
 */
public class GuysPagingTest extends GuysDashboardBase {

	@Override
	View openGuysTab() throws Exception {
		// i runs from 10 to 54, giving 45 guys, and the two-digit suffix keeps each name and
		// mobile distinct.
		for (int i = 10; i < 55; i++) {
			post("/api/4.2/guy/", "{\"first_name\": \"Guy\", \"last_name\": \"No" + i + "\", \"mobile\": \"+155555503" + i + "\"}");
		}
		return super.openGuysTab();
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		final StaggeredGridView grid = (StaggeredGridView) openGuysTab().findViewById(R.id.grid_view);
		settle("the first page", () -> names(grid).size() == 40);

		settle("the second page", () -> {
			drag(grid);
			// Dragging inside the condition repeats the gesture on every poll, until the grid
			// holds 49 names.
			return names(grid).size() == 49;
		});
	}

	@Test
	public void addGuysCardOpensContacts() throws Exception {
		final StaggeredGridView grid = (StaggeredGridView) openGuysTab().findViewById(R.id.grid_view);
		settle("the first page", () -> names(grid).size() == 40);
		settle("the add guys card", () -> {
			drag(grid);
			return promo(grid) != null;
		});

		promo(grid).performClick();
		final ShadowActivity.IntentForResult next = shadowOf(mDashboard).getNextStartedActivityForResult();
		assertEquals(ContactsSelectionActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(212, next.requestCode);
	}

	/** A finger dragging the grid up by most of its height. */
	private static void drag(View grid) {
		final long t = SystemClock.uptimeMillis();
		// For a grid 800 high, the finger goes down at 790, moves up in steps of 20 to 30, and
		// lifts at 10.
		final int x = grid.getWidth() / 2, from = grid.getHeight() - 10;
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int y = from - 20; y > 10; y -= 20) {
			grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 10, 0));
	}

	private static View promo(StaggeredGridView grid) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			// The first laid-out child holding a background_image view is taken as the add-guys
			// card; the method returns null while none is on screen.
			if (grid.getChildAt(i).findViewById(R.id.background_image) != null) return grid.getChildAt(i);
		}
		return null;
	}
}
