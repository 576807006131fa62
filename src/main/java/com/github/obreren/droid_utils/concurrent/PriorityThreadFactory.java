package com.github.obreren.droid_utils.concurrent;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.concurrent.ThreadSafe;

/**
 * {@link ThreadFactory} whose threads run at the given Android (nice) priority,
 * see {@link Process#setThreadPriority(int)}. Threads are named name-N.
 */
@ThreadSafe
public class PriorityThreadFactory implements ThreadFactory {

	private final String mName;
	private final int mPriority;
	private final AtomicInteger mCount = new AtomicInteger(1);

	/**
	 * Creates a factory of {@link Process#THREAD_PRIORITY_BACKGROUND} threads.
	 */
	public PriorityThreadFactory(@Nonnull String name) {
		this(name, Process.THREAD_PRIORITY_BACKGROUND);
	}

	public PriorityThreadFactory(@Nonnull String name, int androidPriority) {
		mName = name;
		mPriority = androidPriority;
	}

	@Override
	public Thread newThread(@Nonnull final Runnable r) {
		return new Thread(new Runnable() {
			@Override
			public void run() {
				Process.setThreadPriority(mPriority);
				r.run();
			}
		}, mName + "-" + mCount.getAndIncrement());
	}
}
