package com.obreren.android.client.ui.tasks;

import android.os.AsyncTask;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.github.obreren.droid_utils.logging.LogUtils;
import com.github.obreren.droid_utils.tasks.ParallelAsyncTask;
import com.obreren.android.api.rest.exceptions.FailedLuluRequestException;
import com.obreren.android.api.rest.exceptions.LuluAuthenticationException;
import com.obreren.android.client.ui.activities.LuluActivity;

import java.util.concurrent.ExecutionException;

import javax.annotation.CheckForNull;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.ThreadSafe;

/**
 * Abstract {@link AsyncTask} written for Lulu.
 * <p>
 * Tasks are basically done in the same way, for sake of simplicity and to reduce code duplication
 * are merged in this super class.<br />
 * Forms the basis of all the Lulu ASyncTasks.
 * 
 * @param <Progress>
 *            the progress status of the task
 * @param <Result>
 *            the computed result
 * 
 */
@ThreadSafe
public abstract class LuluAsyncTask<Progress, Result>
		extends ParallelAsyncTask<LuluActivity, Progress, Result> {

	private static final String TAG = LuluAsyncTask.class.getSimpleName();

	/**
	 * Variables whose modification must be visible by the UI caller thread
	 */
	private volatile FailedLuluRequestException mException;

	/**
	 * The action associated with the task's screen.
	 */
	private volatile ContentProxy.ActionType mAction;

	/**
	 * 
	 * @param action
	 *            the action happening in {@link #doInBackground(LuluActivity...)}
	 * 
	 * @see ContentProxy.ActionType
	 */
	public LuluAsyncTask<Progress, Result> setAction(@Nullable final ContentProxy.ActionType action) {
		// Returns this for chaining. The field is volatile, so an action set on the UI thread is
		// visible in doInBackground().
		mAction = action;
		return this;
	}

	/**
	 * 
	 * @return the action happening in this task
	 */
	@CheckForNull
	public ContentProxy.ActionType getAction() {
		return mAction;
	}

	/**
	 * Gets the first of the messages returned by the server in case of errors, if any.
	 * 
	 * @return the error message, if set
	 */
	@CheckForNull
	public final String getLuluErrorMessage() {
		String error = null;

		// Null until handleExceptions() stores a request failure. Only the first server message is
		// returned; an empty or null array gives null.
		if (mException != null) {
			final String[] errorsStrings = mException.getErrorsStrings();
			if (errorsStrings != null && errorsStrings.length > 0) {
				error = errorsStrings[0];
			}
		}

		return error;
	}

	/**
	 * 
	 * @return the exception returned by the server in case on failed request
	 */
	@CheckForNull
	protected FailedLuluRequestException getLuluException() {
		return mException;
	}

	/**
	 * Executes the task in parallel.
	 * 
	 * @param extraParam
	 *            possible task extra parameters.
	 * @return the executed {@link AsyncTask}
	 * @see ParallelAsyncTask#parallelExec(Params[])
	 */
	public final AsyncTask<LuluActivity, Progress, Result> luluExec(final LuluActivity extraParam) {
		// The activity may be null, as addAndExecute(task) passes. Authentication is then never
		// requested.
		return this.parallelExec(new LuluActivity[] { extraParam });
	}

	/**
	 * Executed in the UI thread.
	 * 
	 * @see android.os.AsyncTask#onProgressUpdate(Object[])
	 */
	@Override
	protected void onProgressUpdate(final Progress... values) {

	}

	/**
	 * Executed in the UI thread.
	 * 
	 * @see android.os.AsyncTask#onPostExecute(Object)
	 */
	@Override
	protected void onPostExecute(Result result) {

	}

	/**
	 * Extending classes must catch exceptions and delegate them to this.
	 * 
	 * @param e
	 *            the exception to handle
	 * @param activity
	 *            the Lulu Activity in case the user must be alerted
	 */
	protected void handleExceptions(@Nonnull final Throwable e, @CheckForNull final LuluActivity activity) {

		// Only one level of ExecutionException is unwrapped; with no cause the wrapper itself is
		// handled.
		Throwable throwable = e;
		if (e instanceof ExecutionException) {
			throwable = e.getCause();
			if (throwable == null) {
				throwable = e;
			}
		}

		// Checked before the general branch because only this branch asks for authentication; both
		// store the exception as a FailedLuluRequestException.
		if (throwable instanceof LuluAuthenticationException) {

			mException = (FailedLuluRequestException) throwable;
			requestAuthentication(activity);

		} else if (throwable instanceof FailedLuluRequestException) {

			// Catches all the other known request failures
			mException = (FailedLuluRequestException) throwable;

		}

		// Every throwable is logged, stored or not. Other exceptions leave any earlier stored
		// failure in place.
		LogUtils.logException(getClass().getSimpleName(), "handleExceptions()", throwable);
	}

	/**
	 * Asks the given Activity, if any, to request the user authentication.
	 */
	private static void requestAuthentication(@CheckForNull final LuluActivity activity) {
		// Without an activity the failure is only stored and no prompt appears.
		if (activity != null) {
			activity.postRequestAuthentication();
		}
	}

	/**
	 * Must be implemented.
	 * 
	 * @see android.os.AsyncTask#doInBackground(Object[])
	 */
	@Override
	protected abstract Result doInBackground(@Nullable LuluActivity... params);

}
