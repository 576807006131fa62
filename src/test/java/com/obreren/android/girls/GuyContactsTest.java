/*
 * Drives the phone-contacts picker that the guys grid opens, for girl u1. openPicker installs a
 * three-entry address book and waits until the contacts manager's GUYS filter keeps two of them.
 * It then builds the picker. pick finds a row by name, taps it, and runs the add-contact service
 * that the tap starts. The first test checks that the contact is created and favorited and that
 * Done returns RESULT_OK and refreshes the grid. The second turns the "ks" flag on and checks that
 * only an invitation is posted. mGuys carries the guys tab view from openPicker to the grid check.
 */
package com.obreren.android.girls;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.github.obreren.droid_utils.content.ContentProxy.ActionType;
import com.obreren.android.PhoneContacts;
import com.obreren.android.LuluApplication;
import com.obreren.android.R;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.users.AbstractContactsManager.ContactsFilter;
import com.obreren.android.services.AddContactToLuluService;
import com.obreren.android.ui.activities.access.ContactsSelectionActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Picking phone contacts to add guys, or to invite them when the config's "ks" flag turns adding off, from
 * the guys grid.
 */
public class GuyContactsTest extends GuysDashboardBase {

	@Test
	public void pickingAContactAddsAndFavoritesHimThenDoneRefreshesTheGrid() throws Exception {
		final ContactsSelectionActivity picker = openPicker();
		pick(picker, "Sam Taylor");
		settle("Sam added to the app and favorited", () -> {
			// The new guy's id is assigned by the server, so each favorite id of u1 is looked up
			// until one has the expected first name.
			for (com.fasterxml.jackson.databind.JsonNode id : sServer.api().user("u1").path("favorites")) {
				if ("Sam".equals(sServer.api().guy(id.asText(), "u1").path("first_name").asText())) return true;
			}
			return false;
		});

		// Done must finish the picker with RESULT_OK, after which the grid is expected to list the
		// new guy.
		shadowOf(picker).clickMenuItem(R.id.menu_done);
		settle("the picker to close", picker::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		final StaggeredGridView grid = (StaggeredGridView) mGuys.findViewById(R.id.grid_view);
		settle("Sam in the refreshed guys grid", () -> names(grid).contains("Sam Taylor"));
	}

	@Test
	public void withAddingOffPickingAContactInvitesHim() throws Exception {
		// The flag is set on the server before the picker opens, and the finally block turns it
		// off again so later tests on the shared server see adding on.
		sServer.api().setClientConfig("ks", true);
		try {
			final ContactsSelectionActivity picker = openPicker();
			((ClientConfigProxy) LuluApplication.get().getContent(ContentManager.Content.CONFIG)).getClientConfig(ActionType.REFRESH);
			// The REFRESH fetch above makes the app read the changed flag. The log size taken now
			// limits the check below to requests made by the pick.
			final int before = sServer.requestLog().size();
			pick(picker, "Max Hill");
			settle("the invitation", () -> sServer.requestLog().contains("POST /api/4.2/invitation/"));
			final List<String> log = sServer.requestLog().subList(before, sServer.requestLog().size());
			// Neither a guy creation nor a favorite may appear among those requests; the log is
			// printed if one does.
			assertFalse(log.toString(), log.contains("POST /api/4.2/guy/") || log.contains("POST /api/4.2/me/favorite/"));
		} finally {
			sServer.api().setClientConfig("ks", false);
		}
	}

	private View mGuys;

	/** Opens the contacts picker as the guys grid's "add guys" card does, with the phone's contacts loaded. */
	private ContactsSelectionActivity openPicker() throws Exception {
		// Kept so the first test can reach the guys grid after the picker closes.
		mGuys = openGuysTab();
		// The phone's address book: two guys and a girl, with mobile numbers.
		PhoneContacts.install(new String[][] {
				{"1", "Sam Taylor", "(646) 470-2345"}, {"2", "Max Hill", "+1 415 867 5309"}, {"3", "Laura King", "(646) 470-9999"}});
		// Waits until the book is loaded; of the three entries, GUYS is expected to yield exactly
		// two.
		settle("the phone's guys", () -> LuluApplication.get().getContactsManager().getContacts(ContactsFilter.GUYS).size() == 2);
		return Robolectric.buildActivity(ContactsSelectionActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactsSelectionActivity.class)).setup().get();
	}

	/** Taps the contact's row, and runs the service the tap starts as the system would. */
	private void pick(ContactsSelectionActivity picker, String name) throws Exception {
		final RecyclerView list = (RecyclerView) picker.findViewById(R.id.contacts_list);
		// A one-element array lets the lambda hand the found row out, since captured locals must
		// be effectively final.
		final View[] row = new View[1];
		settle("the row of " + name, () -> {
			for (int i = 0; i < list.getChildCount(); i++) {
				final TextView text = (TextView) list.getChildAt(i).findViewById(R.id.contact_name);
				// Matches by contains, and a later matching row overwrites an earlier one.
				if (text != null && text.getText().toString().contains(name)) row[0] = list.getChildAt(i);
			}
			return row[0] != null;
		});
		row[0].performClick();
		// Robolectric only records the started service, so the test checks its class and then runs
		// create and startCommand (flags 0, start id 1) itself.
		final Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertTrue(service.getComponent().getClassName(), service.getComponent().getClassName().equals(AddContactToLuluService.class.getName()));
		Robolectric.buildService(AddContactToLuluService.class, service).create().startCommand(0, 1);
	}

}
