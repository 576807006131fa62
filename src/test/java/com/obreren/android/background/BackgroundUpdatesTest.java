package com.obreren.android.background;

import android.content.Intent;

import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * View hits sent in the background (SettingsTest covers the location update).
 */
public class BackgroundUpdatesTest extends StandInTest {

	@Test
	public void openedGuyProfileCountsAView() throws Exception {
		StandInTest.signInAs(BaseUserProfile.Gender.FEMALE);
		// The count is read before the screen is built, so the poll below sees only the hit that
		// the screen sends.
		final int before = sServer.api().guy("g2", "u1").path("number_of_profile_views").asInt();
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuyProfileActivity.class)
				.putExtra("com.obreren.android.wikidate.guy_id", "g2");
		Robolectric.buildActivity(GuyProfileActivity.class, intent).setup();
		// This polls instead of asserting at once because the hit is sent in the background, after
		// setup has returned.
		waitFor("the view hit", () -> sServer.api().guy("g2", "u1").path("number_of_profile_views").asInt() == before + 1);
	}
}
