/*
 * Checks a guy's Facebook sign-in end to end. With the service bound, a first start done and the
 * seed guy's Facebook session kept, the device gets a simulated GPS fix before the login button is
 * tapped. The test then expects the dude dashboard and the guy's saved key. It waits until the
 * server's request log holds every preload request, and finally until the stored guy record
 * carries both coordinates of the fix.
 */
package com.obreren.android.access;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.obreren.android.R;
import com.obreren.android.StandInTest;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.LuluLocationManager;
import com.obreren.android.dudes.ui.activities.dashboard.DudesDashboardActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static com.obreren.android.access.AppStart.bindAuthenticationService;
import static com.obreren.android.access.AppStart.firstStart;
import static com.obreren.android.access.AppStart.keepFacebookSession;
import static com.obreren.android.access.AppStart.loginScreen;
import static com.obreren.android.access.AppStart.target;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * For a guy: a Facebook account the API knows signs in to the dude dashboard, after
 * the guys' preload, which sends his location.
 */
public class GuyFacebookLoginTest extends StandInTest {

	@Test
	public void knownGuySignsInToDudeDashboardAfterPreload() throws Exception {
		bindAuthenticationService();
		firstStart();
		keepFacebookSession("fb-token-guy-1");
		// the device has a location fix
		final Location here = new Location(LocationManager.GPS_PROVIDER);
		// The coordinates are later looked for as text in the server's stored location, so these
		// exact digits must appear there.
		here.setLatitude(48.8566);
		here.setLongitude(2.3522);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// Waiting here ensures the app has a current location before the login starts the preload
		// that the server is later checked for.
		waitFor("the location fix", () -> LuluLocationManager.get().getCurrentLocation() != null);

		loginScreen().findViewById(R.id.loginButton).performClick();
		assertEquals(DudesDashboardActivity.class.getName(), target(nextIntent()));
		assertEquals("guy-key-1", AuthenticationManager.get().getSavedApiKeyValue());
		// views, the four hashtag lists, own pictures and the stats for tracking
		final List<String> preload = Arrays.asList("GET /gpi/2.2/me/views/", "GET /gpi/2.2/taglist/turn_ons/",
				"GET /gpi/2.2/taglist/turn_offs/", "GET /gpi/2.2/taglist/best_things/",
				"GET /gpi/2.2/taglist/worst_things/", "GET /gpi/2.2/me/image/", "GET /gpi/2/me/stats/");
		// containsAll ignores order and extra entries, so the preload may interleave with other
		// requests.
		waitFor("the guys' preload", () -> sServer.requestLog().containsAll(preload));
		// and his location
		waitFor("the location on the server", () -> sServer.api().storedGuy("g1").path("location").toString().contains("48.8566"));
		// Latitude was awaited above; longitude is only asserted, since it is read from the same
		// stored location.
		assertTrue(sServer.api().storedGuy("g1").path("location").toString().contains("2.3522"));
	}
}
