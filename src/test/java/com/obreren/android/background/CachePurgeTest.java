/*
 * Exercises the disk cache purge paths. Low-storage and alarm broadcasts go to the manifest
 * receivers, which start DiskCachePurgeService; each test then runs that service itself and waits
 * until the expected file is gone. setUp puts two entries in the client_config cache directory,
 * one eight days old and one fresh, so an old-entry purge removes only the first and a full purge
 * removes both. A locale change is checked for clearing the disk cache, refetching the profile and
 * resetting the push tags.
 */
package com.obreren.android.background;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;

import com.obreren.android.LuluApplication;
import com.obreren.android.StandInTest;
import com.obreren.android.cache.DeviceStorageEventsReceiver;
import com.obreren.android.cache.DiskCachePurgeService;

import com.obreren.android.UrbanAirshipUtils;
import com.obreren.android.api.model.user.BaseUserProfile;
import com.urbanairship.push.PushManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Disk cache purges on low storage, from the scheduled alarm, and on a locale change.
 */
public class CachePurgeTest extends StandInTest {

	private Application mApp;
	private File mOld;
	private File mFresh;

	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// The directory is asserted to exist rather than created, so the test fails if the app no
		// longer sets up this cache directory.
		final File dir = new File(mApp.getCacheDir(), "client_config");
		assertTrue(dir.isDirectory());
		// Per these tests, eight days back is past the age an old-entry purge removes, and the
		// fresh entry stays within it.
		mOld = entry(dir, "old", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
		mFresh = entry(dir, "fresh", System.currentTimeMillis());
	}

	private static File entry(File dir, String name, long modified) throws Exception {
		final File f = new File(dir, name);
		// One byte is enough to create the file; the modification time is set only after the
		// stream is closed, because writing would move it to now.
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(1);
		}
		assertTrue(f.setLastModified(modified));
		return f;
	}

	/** Starts the service the app asked for, as the system would, and waits for its worker. */
	private static void runStartedService(Intent intent, File gone) throws Exception {
		// startCommand hands the intent to the IntentService worker, so the test polls for the
		// file to vanish instead of assuming it already has.
		Robolectric.buildIntentService(DiskCachePurgeService.class, intent).create().startCommand(0, 1);
		waitFor("the purge", () -> !gone.exists());
	}

	@Test
	public void lowStorageEvictsOldEntriesAtMostOnceInSixHours() throws Exception {
		// Exactly one manifest receiver answers storage-low, and the service it starts is read off
		// the shadow's started-service queue.
		assertEquals(1, BackgroundSupport.deliver(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW)));
		final Intent purge = shadowOf(mApp).getNextStartedService();
		assertEquals(DiskCachePurgeService.ACTION_PURGE_OLD, purge.getAction());
		runStartedService(purge, mOld);
		assertTrue(mFresh.exists());

		// A second low-storage signal right after a purge must start no service at all.
		BackgroundSupport.deliver(new Intent(Intent.ACTION_DEVICE_STORAGE_LOW));
		assertNull(shadowOf(mApp).getNextStartedService());
	}

	@Test
	public void scheduledPurgeAlarmRunsOldPurgeAndIsPutOffInForeground() throws Exception {
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(Application.ALARM_SERVICE));
		final ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull(alarm);
		// The first purge alarm is due more than 59 minutes ahead. getNextScheduledAlarm also
		// takes it off the shadow's list, so the count later starts from zero.
		assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(59));

		// Delivering the alarm's saved intent as a broadcast acts as if the alarm had fired.
		BackgroundSupport.deliver(shadowOf(alarm.operation).getSavedIntent());
		final Intent purge = shadowOf(mApp).getNextStartedService();
		assertEquals(DiskCachePurgeService.ACTION_PURGE_OLD, purge.getAction());

		// While an app screen shows, a delayable purge waits 15 minutes instead.
		LuluApplication.get().incrementVisibleActivitiesStack();
		try {
			Robolectric.buildIntentService(DiskCachePurgeService.class, purge).create().startCommand(0, 1);
			// Exactly one new alarm, due within 16 minutes, allows a margin over the 15-minute
			// delay; the old entry must still be there.
			waitFor("the delay alarm", () -> alarms.getScheduledAlarms().size() == 1
					&& alarms.getNextScheduledAlarm().getTriggerAtMs() < System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(16));
			assertTrue(mOld.exists());
		} finally {
			// The decrement sits in finally so that a failed wait never leaves a screen counted as
			// visible for the run below or for later tests.
			LuluApplication.get().decrementVisibleActivitiesStack();
		}
		// With no screen counted as visible, the same intent now purges.
		runStartedService(purge, mOld);
		assertTrue(mFresh.exists());
	}

	@Test
	public void purgeAllDeletesEveryEntry() throws Exception {
		final Intent all = new Intent(DiskCachePurgeService.ACTION_PURGE_ALL);
		// The intent is made explicit so that BackgroundSupport.deliver builds this receiver and
		// calls onReceive directly.
		all.setClass(mApp, DeviceStorageEventsReceiver.class);
		BackgroundSupport.deliver(all);
		// Waiting on the fresh entry, the one an old-entry purge would keep, shows the full purge
		// ran.
		runStartedService(shadowOf(mApp).getNextStartedService(), mFresh);
		assertFalse(mOld.exists());
	}

	@Test
	public void localeChangeClearsCachesRefetchesProfileAndRetagsPush() throws Exception {
		StandInTest.signInAs(BaseUserProfile.Gender.FEMALE);
		final Locale before = Locale.getDefault();
		// Push is enabled under US, then the default switches to France before the broadcast, so
		// the expected tags can only come from the change.
		Locale.setDefault(Locale.US);
		UrbanAirshipUtils.enableUAPush(BaseUserProfile.Gender.FEMALE, "u1");
		try {
			Locale.setDefault(Locale.FRANCE);
			final int served = sServer.requestLog().size();
			// Two manifest receivers take the locale change.
			assertEquals(2, BackgroundSupport.deliver(new Intent(Intent.ACTION_LOCALE_CHANGED)));
			assertEquals(new HashSet<String>(Arrays.asList("gender:female", "country:FR", "language:fr")),
					PushManager.shared().getTags());
			// Only requests logged after the broadcast are searched, so an earlier fetch of the
			// profile is not taken for the refetch.
			waitFor("the profile fetch", () -> sServer.requestLog().subList(served, sServer.requestLog().size())
					.contains("GET /api/4.2/me/"));
			waitFor("the cleared disk cache", () -> !mFresh.exists());
		} finally {
			// The default locale is JVM-wide, so it is restored for the tests that follow.
			Locale.setDefault(before);
		}
	}
}
