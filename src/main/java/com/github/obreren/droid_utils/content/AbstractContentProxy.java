package com.github.obreren.droid_utils.content;

import android.os.Process;

import com.github.obreren.droid_utils.cache.DiskCache;
import com.github.obreren.droid_utils.concurrent.PriorityThreadFactory;
import com.github.obreren.droid_utils.lib.DroidUtils;
import com.github.obreren.droid_utils.logging.LogUtils;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Base {@link ContentProxy}, with the shared background executors.
 */
@ThreadSafe
public abstract class AbstractContentProxy implements ContentProxy {

	/** Executor of the prefetch tasks */
	private static final ThreadPoolExecutor PREFETCH_EXECUTOR = newExecutor(
			DroidUtils.getCpuBoundPoolSize(), "ContentProxy prefetch",
			Process.THREAD_PRIORITY_BACKGROUND);

	/** Executor of the fire-and-forget, low priority tasks */
	private static final ThreadPoolExecutor LOW_PRIORITY_EXECUTOR = newExecutor(1,
			"ContentProxy low priority", Process.THREAD_PRIORITY_LOWEST);

	protected AbstractContentProxy() {
	}

	/**
	 * @return a fixed pool executor of threads at the given priority
	 */
	@Nonnull
	protected static ThreadPoolExecutor newExecutor(int threads, String name, int priority) {
		return new ThreadPoolExecutor(threads, threads, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>(), new PriorityThreadFactory(name, priority));
	}

	@Override
	public void clearCache() {
		clearMemoryCache();
		scheduleClearDiskCache();
	}

	@Override
	public abstract void clearMemoryCache();

	@Override
	public abstract void scheduleClearDiskCache();

	@Override
	public abstract void clearDiskCache(DiskCache.DiskCacheClearMode mode);

	/**
	 * Runs the task on the background prefetch executor.
	 */
	protected void prefetch(@Nonnull Runnable task) {
		PREFETCH_EXECUTOR.execute(new SafeRunnable(task));
	}

	/**
	 * Runs the task on the low priority executor.
	 */
	protected static void executeLowPriority(@Nonnull Runnable task) {
		LOW_PRIORITY_EXECUTOR.execute(new SafeRunnable(task));
	}

	/**
	 * Drops the queued prefetch and low priority tasks.
	 */
	public static void clearExecutors() {
		PREFETCH_EXECUTOR.getQueue().clear();
		LOW_PRIORITY_EXECUTOR.getQueue().clear();
	}

	/**
	 * Logs the exceptions of a task, so a failing task doesn't kill its thread.
	 */
	private static final class SafeRunnable implements Runnable {
		private final Runnable mTask;

		SafeRunnable(Runnable task) {
			mTask = task;
		}

		@Override
		public void run() {
			try {
				mTask.run();
			} catch (RuntimeException e) {
				LogUtils.logException(e);
			}
		}
	}
}
