package com.github.obreren.droid_utils.tasks;

import android.os.AsyncTask;
import android.os.Build;

/**
 * {@link AsyncTask} that can be run in parallel with the others, on the
 * {@link AsyncTask#THREAD_POOL_EXECUTOR}, on every API level.
 */
public abstract class ParallelAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	public ParallelAsyncTask() {
		super();
	}

	/**
	 * Executes the task in parallel with the other tasks.
	 * 
	 * @return this task
	 */
	@SafeVarargs
	public final AsyncTask<Params, Progress, Result> parallelExec(Params... params) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		}
		return execute(params);
	}
}
