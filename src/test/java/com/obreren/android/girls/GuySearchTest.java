/*
 * Drives the guys tab's search field through openSearch, types a query with setQuery, and polls
 * with settle until the results fragment's list shows the expected display names, as read by
 * results(). results() also stores the fragment in the results field, so code that reads that
 * field must run after a settle that called it. The tests cover the field's focus colours, the
 * suggested-guys footer, a tap through to the profile, a match found only among the phone's
 * contacts, and a query retried after its first request failed.
 */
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

import com.obreren.android.LuluApplication;
import com.obreren.android.PhoneContacts;
import com.obreren.android.R;
import com.obreren.android.client.users.AbstractContactsManager.ContactsFilter;
import com.obreren.android.network.HostsSetting;
import com.obreren.android.search.SearchableRecord;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;
import com.obreren.android.ui.fragments.search.GuySearchListFragment;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Searching guys by name from the guys tab: the matching guys, the suggested guys nearby, and a tap on a
 * result to his profile.
 */
public class GuySearchTest extends GuysDashboardBase {

	@Test
	public void typingANameListsTheMatchingGuysAndSuggestsNearbyOnes() throws Exception {
		final SearchView search = openSearch();
		// The field's background is looked up by the framework's own view name through
		// getIdentifier. Setting a state set and then reading getCurrent picks the colour drawn
		// for that state, so the focused and unfocused colours can be compared.
		final Drawable field = search.findViewById(search.getResources().getIdentifier("android:id/search_plate", null, null)).getBackground();
		field.setState(new int[] {android.R.attr.state_focused});
		final int focused = ((ColorDrawable) field.getCurrent()).getColor();
		field.setState(new int[0]);
		assertNotEquals("focused and unfocused apart", ((ColorDrawable) field.getCurrent()).getColor(), focused);
		assertNotEquals("the white cursor shows on the focused field", Color.WHITE, focused);
		search.setQuery("carl", false);
		settle("the results", () -> results().equals(Arrays.asList("Carl Brown")));
		// The results field was filled by the results() call inside the settle above; reading it
		// before that would find null.
		final ViewGroup suggested = (ViewGroup) results.getView().findViewById(R.id.search_list_footer_related_searches);
		settle("the suggested guys", () -> suggested.getChildCount() == 4);

		final ListView list = (ListView) results.getView().findViewById(android.R.id.list);
		// The last adapter position holds the footer, which must not count as a clickable result.
		assertFalse("a tap on the footer is no result's", list.getAdapter().isEnabled(list.getAdapter().getCount() - 1));
		// Position 0 is the only result, the seeded guy g2, so the profile intent must carry his
		// id and the search entry point.
		list.performItemClick(null, 0, 0);
		final Intent next = shadowOf(mDashboard).getNextStartedActivity();
		assertEquals(GuyProfileActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("g2", next.getStringExtra(GuyProfileActivity.GUY_ID));
		assertEquals("Search", next.getStringExtra(GuyProfileActivity.ENTRY_POINT));
	}

	@Test
	public void aNameOnlyInThePhonesContactsListsThatContact() throws Exception {
		final SearchView search = openSearch();
		// The phone's address book: one person, and no guy in the app by that name.
		PhoneContacts.install(new String[][] {{"1", "Sam Taylor", "(646) 470-2345"}});
		settle("the phone's contacts", () -> LuluApplication.get().getContactsManager().getContacts(ContactsFilter.PHONE).size() == 1);
		search.setQuery("taylor", false);
		settle("the contact in the results", () -> results().equals(Arrays.asList("Sam Taylor")));
		assertEquals("the list is shown", View.VISIBLE, results.getView().findViewById(android.R.id.list).getVisibility());
	}

	@Test
	public void aSearchThatFailedIsAskedAgainTheNextTime() throws Exception {
		final SearchView search = openSearch();
		final String stubs = System.getProperty(HostsSetting.PROPERTY);
		// nothing listens on port 1: the search fails as with no connection
		System.setProperty(HostsSetting.PROPERTY, "http://127.0.0.1:1");
		try {
			search.setQuery("brown", false);
			// results() runs first, so the field is fresh; the null checks then keep the view
			// lookup from failing before the fragment is attached.
			settle("the no-results message", () -> results().isEmpty() && results != null && results.getView() != null
					&& results.getView().findViewById(R.id.search_list_no_result).getVisibility() == View.VISIBLE);
		} finally {
			// This is restored in finally, so the next steps and later tests reach the test server
			// again even if the wait times out.
			System.setProperty(HostsSetting.PROPERTY, stubs);
		}

		// The connection is back: she clears the field and types the same name again.
		search.setQuery("", false);
		// Typing the same query again checks that the failure was not kept as its answer: a new
		// request must go out and now succeed.
		search.setQuery("brown", false);
		settle("the results", () -> results().equals(Arrays.asList("Carl Brown")));
	}

	private Fragment results;

	/**
	 * Returns the display texts of SearchableRecord items only, so the footer and any other row
	 * types are skipped. It gives an empty list while the fragment or its view is missing, and as
	 * a side effect refreshes the results field.
	 */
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

	/** Opens the guys tab's search field, with the suggested guys on. */
	private SearchView openSearch() throws Exception {
		// The search keeps the first config it reads for the whole run: every test here gives it the same.
		sServer.api().setClientConfig("ww", false);
		final SearchView search = (SearchView) openGuysTab().findViewById(R.id.searchGuys);
		// Expands the search view so its query field is open for setQuery.
		search.setIconified(false);
		return search;
	}
}
