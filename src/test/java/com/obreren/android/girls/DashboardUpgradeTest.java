package com.obreren.android.girls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The girl dashboard under a client config that hides the truth bombs and sex ed tabs and asks for a newer app:
 * fewer tabs, and a forced-upgrade dialog that leads to the store page.
 */
public class DashboardUpgradeTest extends GuysDashboardBase {

	@Test
	public void configHidesTabsAndForcesTheUpgrade() throws Exception {
		sServer.api().setFeatureShown("truthbombs", false);
		sServer.api().setFeatureShown("sexed", false);
		sServer.api().setMinimumAndroidVersion("2");
		openGuysTab();
		assertEquals(Arrays.asList("Guys", "Chats", "Notifications"), GirlDashboardTest.tabs(mDashboard));

		settle("the upgrade dialog", () -> mDashboard.getSupportFragmentManager().findFragmentByTag("com.obreren.android.dialog.upgrade") != null);
		final DialogFragment upgrade = (DialogFragment) mDashboard.getSupportFragmentManager().findFragmentByTag("com.obreren.android.dialog.upgrade");
		assertFalse(upgrade.isCancelable());
		((AlertDialog) upgrade.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle("the store page", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		final Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());
	}
}
