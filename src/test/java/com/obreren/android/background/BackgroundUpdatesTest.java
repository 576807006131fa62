package com.obreren.android.background;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.obreren.android.StandInTest;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 57: view hits and profile-property updates sent in the background.
 */
public class BackgroundUpdatesTest extends StandInTest {

	@Test
	public void openedGuyProfileCountsAView() throws Exception {
		StandInTest.signInAs(BaseUserProfile.Gender.FEMALE);
		final int before = sServer.api().guy("g2", "u1").path("number_of_profile_views").asInt();
		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuyProfileActivity.class)
				.putExtra("com.obreren.android.wikidate.guy_id", "g2");
		Robolectric.buildActivity(GuyProfileActivity.class, intent).setup();
		waitFor("the view hit", () -> sServer.api().guy("g2", "u1").path("number_of_profile_views").asInt() == before + 1);
	}

	@Test
	public void knownLocationIsSentWhenTheDashboardOpens() throws Exception {
		final Location here = new Location(LocationManager.PASSIVE_PROVIDER);
		here.setLatitude(40.7128);
		here.setLongitude(-74.006);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(here);
		StandInTest.startAs(BaseUserProfile.Gender.FEMALE);
		waitFor("the location update", () -> sServer.api().user("u1").path("location").size() == 2);
		assertEquals(40.7128, sServer.api().user("u1").path("location").get(0).asDouble(), 0.001);
		assertEquals(-74.006, sServer.api().user("u1").path("location").get(1).asDouble(), 0.001);
	}
}
