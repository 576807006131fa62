package com.obreren.android.background;

import android.app.Activity;
import android.content.Intent;

import com.github.obreren.droid_utils.cache.DiskCache;
import com.github.obreren.droid_utils.content.ContentProxy.ActionType;
import com.obreren.android.LuluApplication;
import com.obreren.android.LuluPreferences;
import com.obreren.android.StandInTest;
import com.obreren.android.api.model.ClientConfig;
import com.obreren.android.api.model.auth.ApiKey;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.authentication.AuthenticationManager;
import com.obreren.android.client.content.ClientConfigProxy;
import com.obreren.android.client.content.ContentManager;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.ui.activities.access.ObrerenSplashActivity;
import com.obreren.android.ui.activities.wikidate.GuyProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The cache and loader rules through the app's proxies: the client config
 * (one day, kept in preferences too) and guy profiles.
 */
public class CacheRulesTest extends StandInTest {

	private static int served(String request) {
		// Collections.frequency compares with equals, so only log entries equal to the whole
		// string are counted.
		return Collections.frequency(sServer.requestLog(), request);
	}

	private static ClientConfigProxy config() {
		return (ClientConfigProxy) LuluApplication.get().getContent(ContentManager.Content.CONFIG);
	}

	private static GuysProxy guys() {
		return (GuysProxy) LuluApplication.get().getContent(ContentManager.Content.GUYS);
	}

	/** Makes every stored client config look written the given time ago. */
	private static void ageConfigOnDisk(long ago) {
		// Backdating each file's modification time stands in for waiting; clearing memory
		// afterwards forces the next read to look at the disk copy's age.
		for (File f : new File(RuntimeEnvironment.getApplication().getCacheDir(), "client_config").listFiles()) {
			assertTrue(f.setLastModified(System.currentTimeMillis() - ago));
		}
		config().clearMemoryCache();
	}

	@Test
	public void clientConfigIsCachedForADayAndKeptInPreferences() throws Exception {
		// Counts are taken relative to this starting value, since earlier start-up work may
		// already have fetched the config.
		final int before = served("GET /api/4.2/clientconfig/");
		final ClientConfig first = config().getClientConfig(ActionType.NORMAL);
		assertNotNull(first);
		assertNotNull(config().getClientConfig(ActionType.NORMAL));
		assertEquals(before + 1, served("GET /api/4.2/clientconfig/"));

		// Twenty-three hours is inside the one-day window, so the count stays at before + 1.
		ageConfigOnDisk(TimeUnit.HOURS.toMillis(23));
		assertNotNull(config().getClientConfig(ActionType.NORMAL));
		assertEquals(before + 1, served("GET /api/4.2/clientconfig/"));

		// Twenty-five hours is past it, so the NORMAL read fetches again and the count reaches
		// before + 2.
		ageConfigOnDisk(TimeUnit.HOURS.toMillis(25));
		assertNotNull(config().getClientConfig(ActionType.NORMAL));
		assertEquals(before + 2, served("GET /api/4.2/clientconfig/"));

		// REFRESH ignores the fresh cache and fetches once more, for before + 3.
		config().getClientConfig(ActionType.REFRESH);
		assertEquals(before + 3, served("GET /api/4.2/clientconfig/"));

		// With the proxy's caches gone, the copy kept in preferences still answers, offline.
		config().clearMemoryCache();
		config().clearDiskCache(DiskCache.DiskCacheClearMode.ALL);
		// With both proxy caches empty, CACHE_ONLY returns null without a request, yet the static
		// getCachedConfig copy is still there.
		assertNull(config().getClientConfig(ActionType.CACHE_ONLY));
		assertNotNull(ClientConfigProxy.getCachedConfig());
		assertEquals(before + 3, served("GET /api/4.2/clientconfig/"));
	}

	@Test
	public void screenWithoutAnyConfigGoesBackToSplash() throws Exception {
		// A config is loaded first and then every copy is removed (memory, disk and the
		// CLIENT_CONFIG preference), so the screen finds none.
		config().getClientConfig(ActionType.NORMAL);
		signInAs(BaseUserProfile.Gender.FEMALE);
		config().clearMemoryCache();
		config().clearDiskCache(DiskCache.DiskCacheClearMode.ALL);
		LuluPreferences.get().edit().remove("CLIENT_CONFIG").commit();

		final Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuyProfileActivity.class)
				.putExtra("com.obreren.android.wikidate.guy_id", "g2");
		final Activity screen = Robolectric.buildActivity(GuyProfileActivity.class, intent).setup().get();
		// With no config anywhere, the screen finishes itself and starts the splash screen.
		assertTrue(screen.isFinishing());
		assertEquals(ObrerenSplashActivity.class.getName(),
				shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void guyProfilesComeFromCacheUntilRefreshedAndCacheOnlyNeverLoads() throws Exception {
		StandInTest.signInAs(BaseUserProfile.Gender.FEMALE);
		// CACHE_ONLY on a guy never loaded returns null and sends nothing.
		assertNull(guys().getGuy(ActionType.CACHE_ONLY, "g3"));
		assertEquals(0, served("GET /api/4.2/guy/g3/"));

		assertEquals("g3", guys().getGuy(ActionType.NORMAL, "g3").getId());
		assertEquals("g3", guys().getGuy(ActionType.NORMAL, "g3").getId());
		// Two NORMAL reads made one request, so the second came from the cache.
		assertEquals(1, served("GET /api/4.2/guy/g3/"));
		assertNotNull(guys().getGuy(ActionType.CACHE_ONLY, "g3"));

		guys().getGuy(ActionType.REFRESH, "g3");
		assertEquals(2, served("GET /api/4.2/guy/g3/"));
	}

	@Test
	public void failedRequestsReachTheCallerAsTheirOwnType() throws Exception {
		StandInTest.signInAs(BaseUserProfile.Gender.FEMALE);
		try {
			// LuluAuthenticationException is caught first, so a 404 reported as an authentication
			// failure fails the test instead of passing.
			guys().getGuy(ActionType.NORMAL, "no-such-guy");
			fail("a missing guy loads");
		} catch (LuluAuthenticationException e) {
			fail("a 404 reported as " + e);
		} catch (FailedLuluRequestException e) {
			assertEquals(404, e.getStatusCode());
		}

		AuthenticationManager.get().setApiKey(new ApiKey("revoked-key", BaseUserProfile.Gender.FEMALE, false));
		try {
			// With the unknown key the server answers 401; REFRESH makes sure a request is sent
			// even if g2 is cached.
			guys().getGuy(ActionType.REFRESH, "g2");
			fail("an unknown key loads");
		} catch (LuluAuthenticationException e) {
			assertEquals(401, e.getStatusCode());
		}
	}
}
