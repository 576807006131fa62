package com.obreren.android.girls;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import com.obreren.android.R;
import com.obreren.android.search.SearchableRecord;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;
import com.obreren.android.ui.fragments.search.GuySearchListFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching guys by name from the guys tab (job 14): the matching guys, the suggested guys nearby, and a tap on a
 * result to his profile.
 */
public class GuySearchTest extends GuysDashboardBase {

	@Test
	public void typingANameListsTheMatchingGuysAndSuggestsNearbyOnes() throws Exception {
		sServer.api().setClientConfig("ww", false);
		final View guys = openGuysTab();
		final SearchView search = (SearchView) guys.findViewById(R.id.searchGuys);
		search.setIconified(false);
		final Drawable field = search.findViewById(search.getResources().getIdentifier("android:id/search_plate", null, null)).getBackground();
		field.setState(new int[] {android.R.attr.state_focused});
		final int focused = ((ColorDrawable) field.getCurrent()).getColor();
		field.setState(new int[0]);
		assertNotEquals("focused and unfocused apart", ((ColorDrawable) field.getCurrent()).getColor(), focused);
		assertNotEquals("the white cursor shows on the focused field", Color.WHITE, focused);
		search.setQuery("carl", false);
		settle("the results", () -> results().equals(Arrays.asList("Carl Brown")));
		final ViewGroup suggested = (ViewGroup) results.getView().findViewById(R.id.search_list_footer_related_searches);
		settle("the suggested guys", () -> suggested.getChildCount() == 4);

		final ListView list = (ListView) results.getView().findViewById(android.R.id.list);
		list.performItemClick(null, 0, 0);
		final Intent next = shadowOf(mDashboard).getNextStartedActivity();
		assertEquals(GuyProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("g2", next.getStringExtra(GuyProfileActivity.GUY_ID));
		assertEquals("Search", next.getStringExtra(GuyProfileActivity.ENTRY_POINT));
	}

	private Fragment results;

	private List<String> results() {
		results = mDashboard.getSupportFragmentManager().findFragmentByTag(GuySearchListFragment.class.getSimpleName());
		final List<String> names = new ArrayList<String>();
		if (results == null || results.getView() == null) return names;
		final ListAdapter adapter = ((ListView) results.getView().findViewById(android.R.id.list)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof SearchableRecord) names.add(((SearchableRecord) adapter.getItem(i)).getDisplayText());
		}
		return names;
	}
}
