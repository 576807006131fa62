package com.github.obreren.droid_utils.cache;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.annotation.concurrent.ThreadSafe;

/**
 * {@link FutureTask} whose result expires a given time after it is
 * completed.
 * 
 * @param <V>
 *            the result type
 */
@ThreadSafe
public class ExpiringFutureTask<V> extends FutureTask<V> {

	/** Time to live of the result, in ms */
	private final long mExpiration;

	private volatile long mStartTime;

	/**
	 * @param expiration
	 *            time to live of the result in ms (Long.MAX_VALUE: never)
	 */
	public ExpiringFutureTask(Callable<V> callable, long expiration) {
		super(callable);
		mExpiration = expiration;
		mStartTime = System.currentTimeMillis();
	}

	public ExpiringFutureTask(Runnable runnable, V result, long expiration) {
		super(runnable, result);
		mExpiration = expiration;
		mStartTime = System.currentTimeMillis();
	}

	@Override
	public void set(V v) {
		super.set(v);
	}

	@Override
	protected void done() {
		mStartTime = System.currentTimeMillis();
	}

	/**
	 * @return true if the result is older than the expiration time
	 */
	public boolean isExpired() {
		return isDone() && (System.currentTimeMillis() - mStartTime) >= mExpiration;
	}
}
