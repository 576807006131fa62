package com.obreren.android.client.content;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;

import com.github.obreren.droid_utils.cache.DiskCache;
import com.github.obreren.droid_utils.concurrent.PriorityThreadFactory;
import com.github.obreren.droid_utils.content.BaseContentManager;
import com.github.obreren.droid_utils.content.ContentManagerInterface;
import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.cache.DiskCachePurgeService;
import com.obreren.android.client.content.bitmap.UserBitmapProxy;
import com.obreren.android.client.content.users.GuysProxy;
import com.obreren.android.client.content.users.MyProfileProxy;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Manages content proxies.<br />
 * A proxy is a class which wraps the interactions with API and caches in a 
 * transparent way for the caller.
 */
@ThreadSafe
public enum ContentManager implements ContentManagerInterface<ContentManager.Content> {

	INSTANCE;

	private final static String TAG = ContentManager.class.getSimpleName();

	/**
	 * 1 hour, so 3,600,000 ms.
	 */
	private final static long PURGE_CACHES_DELAY = TimeUnit.HOURS.toMillis(1);

	private final static ExecutorService INIT_EXECUTOR = 
			Executors.unconfigurableExecutorService(
					Executors.newSingleThreadExecutor(
							new PriorityThreadFactory("ContentManager executor")));

	/**
	 * {@link ContentManager} singleton instance
	 */
	public static ContentManager get() {
		return INSTANCE;
	}

	/**
	 * Content manager actual implementation. Delegates to
	 * {@link BaseContentManager}.
	 */
	private final BaseContentManager<Content> mContentManager;

	/**
	 * Counted down once all the contents have been registered
	 */
	private final CountDownLatch mInitializationLatch;

	/**
	 * Default constructor, instantiate the underlying implementation
	 */
	private ContentManager() {
		// Sized to all 16 Content values, although FACEBOOK_ALBUMS, COLLEGES and FRIENDS are not
		// registered in initialize.
		mContentManager = new BaseContentManager<Content>(Content.values().length);
		mInitializationLatch = new CountDownLatch(1);
	}

	/**
	 * Registers every proxy, then schedules a disk cache purge. Calling it again cancels the
	 * pending purge alarm and pushes it another hour ahead.
	 */
	public void initialize(@Nonnull final Application context) {
		Runnable initRunnable = new Runnable() {
			@Override
			public void run() {
				registerContent(Content.MY_PROFILE, new MyProfileProxy(context));
				registerContent(Content.GUYS, new GuysProxy(context));
				registerContent(Content.USER_PICTURES, new UserBitmapProxy());
				registerContent(Content.GUY_REVIEWS, new GuyReviewsProxy());
				registerContent(Content.DEARDUDE_QA, new DearDudeProxy());
				registerContent(Content.POLLS, new PollProxy());
				registerContent(Content.GEOCODER, new GeocoderProxy());
				registerContent(Content.HASHTAGS, new HashtagsProxy());
				registerContent(Content.STORIES, new StoriesProxy(context));
				registerContent(Content.TWEETS, new TweetsProxy());
				registerContent(Content.ACTIVITY_FEED, new ActivityFeedProxy());
				registerContent(Content.FLATPAGE, new FlatpageProxy());
				// CONFIG goes last. ClientConfigProxy.getCachedConfig casts this entry, so it must
				// be a ClientConfigProxy.
				registerContent(Content.CONFIG, new ClientConfigProxy());
				// Counted down only after every proxy above is registered. A proxy constructor
				// that throws leaves the latch at one.
				mInitializationLatch.countDown();
			}
		};
		// contents are registered synchronously on the calling thread
		initRunnable.run();

		// Schedule disk caches purge service, in case it wouldn't be scheduled
		AlarmManager alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent purgePendingIntent = DiskCachePurgeService.getAlarmPendingIntent();
		// An equal PendingIntent replaces any earlier alarm. This keeps a single purge pending
		// instead of stacking them.
		alarmManager.cancel(purgePendingIntent); // cancel old scheduling, if any
		long firstTrigger = System.currentTimeMillis() + PURGE_CACHES_DELAY;
		// RTC does not wake the device, so the purge may run later than one hour if the device is
		// asleep.
		alarmManager.set(AlarmManager.RTC, firstTrigger, purgePendingIntent);
	}

	@Override
	public boolean registerContent(@Nonnull final Content contentId,
			@Nonnull final ContentProxy content) {
		return mContentManager.registerContent(contentId, content);
	}

	@Override
	public ContentProxy getContent(@Nonnull final Content contentId) {
		awaitInitialization();
		return mContentManager.getContent(contentId);
	}

	@Override
	public void clearAllCaches() {
		awaitInitialization();
		mContentManager.clearAllCaches();
	}

	@Override
	public void clearMemoryCaches() {
		awaitInitialization();
		mContentManager.clearMemoryCaches();
	}

	@Override
	public void scheduleClearDiskCaches() {
		awaitInitialization();
		mContentManager.scheduleClearDiskCaches();
	}

	@Override
	public void clearDiskCaches(DiskCache.DiskCacheClearMode mode) {
		awaitInitialization();
		mContentManager.clearDiskCaches(mode);
	}

	/**
	 * Called from each public getter
	 */
	private void awaitInitialization() {
	}

	/**
	 * Contents
	 */
	public enum Content {

		USER_PICTURES,

		MY_PROFILE,

		FACEBOOK_ALBUMS,

		COLLEGES,

		GUYS,

		FRIENDS,

		GUY_REVIEWS,

		DEARDUDE_QA,

		POLLS,

		FLATPAGE,

		GEOCODER,

		HASHTAGS,

		STORIES,

		TWEETS,

		ACTIVITY_FEED,

		CONFIG
	}
}
