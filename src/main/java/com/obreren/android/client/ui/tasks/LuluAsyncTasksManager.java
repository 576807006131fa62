package com.obreren.android.client.ui.tasks;

import android.os.AsyncTask;

import com.github.obreren.droid_utils.content.ContentProxy;
import com.obreren.android.client.ui.activities.LuluActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.annotation.concurrent.NotThreadSafe;

/**
 * Holds a provider for Lulu {@link AsyncTask}s and allows to cancel them.<br />
 * Not thread safe.
 * 
 */
@NotThreadSafe
public class LuluAsyncTasksManager {

	/**
	 * All the {@link AsyncTask}s currently managed
	 */
	private final ArrayList<LuluAsyncTask<?, ?>> mManagedTasks = new ArrayList<LuluAsyncTask<?, ?>>();

	/*
	 * ---------------------------------------------------
	 * TASK MANAGEMENT METHODS
	 * ---------------------------------------------------
	 */

	/**
	 * Adds the given task to those managed by this manager.
	 * <p>
	 * This is generally called by {@link #addAndExecute(LuluAsyncTask)}.
	 * 
	 * @param task
	 *            the task to add
	 */
	protected void addTask(@Nonnull final LuluAsyncTask<?, ?> task) {
		// No duplicate check: a task added twice is counted twice by cancelTask(), and
		// cancelTaskAndRemove() removes only the first entry.
		mManagedTasks.add(task);
	}

	/**
	 * Adds all the given tasks to those managed by this manager.
	 * 
	 * @param tasks
	 *            the tasks to add
	 */
	public void addAllTasks(@Nonnull final Collection<LuluAsyncTask<?, ?>> tasks) {
		// Entries must not be null, since cancelTask() calls getClass() on every managed task.
		mManagedTasks.addAll(tasks);
	}

	/**
	 * Add the async task to the current ones and executes it.
	 * 
	 * @param task
	 *            the task to manage then to execute
	 * @return the executed task
	 */
	@Nonnull
	public AsyncTask<LuluActivity, ?, ?> addAndExecute(@Nonnull final LuluAsyncTask<?, ?> task) {
		this.addTask(task);
		// Runs with a null activity, so an authentication failure cannot prompt the user.
		return task.luluExec(null);
	}

	/**
	 * Add the async task to the current ones and executes it.
	 * 
	 * @param task
	 *            the task to manage then to execute
	 * @param luluactivity
	 *            an activity suitable for handling LuluException cases, can be null if not
	 *            available
	 * @return the executed task
	 */
	@Nonnull
	public AsyncTask<LuluActivity, ?, ?> addAndExecute(@Nonnull final LuluAsyncTask<?, ?> task,
			@Nullable final LuluActivity luluactivity) {
		this.addTask(task);
		return task.luluExec(luluactivity);
	}

	/**
	 * Adds the action to the task, then adds the task to the current ones and executes it.
	 * <p>
	 * An action is a codified representation of what this task is going to do.
	 * 
	 * @param task
	 *            the task to manage then to execute
	 * @param luluactivity
	 *            an activity suitable for handling LuluException cases, can be null if not
	 *            available
	 * @param actionType
	 *            the action done by the task
	 * @return the executed task
	 */
	@Nonnull
	public AsyncTask<LuluActivity, ?, ?> addAndExecute(@Nonnull final LuluAsyncTask<?, ?> task,
			@Nullable final LuluActivity luluactivity,
			@Nonnull final ContentProxy.ActionType actionType) {

		// Set before execution so the action is visible once doInBackground() runs.
		task.setAction(actionType);
		return addAndExecute(task, luluactivity);
	}

	/**
	 * Cancels all the tasks of the given type.
	 * <p>
	 * Cancelled tasks are not removed from those managed.
	 * 
	 * @param taskClass
	 *            the exact class of the tasks to cancel
	 * @param mayInterruptIfRunning
	 *            whether we would like, if the task it currently running, to interrupt it
	 * @return the number of cancelled tasks, possibly 0
	 */
	@Nonnegative
	public <C> int cancelTask(@Nonnull final Class<? extends C> taskClass,
			final boolean mayInterruptIfRunning) {

		int cancelledTasks = 0;

		for (final LuluAsyncTask<?, ?> task : mManagedTasks) {
			// Exact class match: subclasses of taskClass are not cancelled. Matching tasks stay
			// managed and are counted again on later calls, finished or not.
			if (task.getClass().equals(taskClass)) {
				task.cancel(mayInterruptIfRunning);
				++cancelledTasks;
			}
		}

		return cancelledTasks;
	}

	/**
	 * Cancels the given task and removes it from those currently managed by this class.
	 * <p>
	 * The given task is compared by reference with the managed ones.
	 * 
	 * @param task
	 *            the task to cancel
	 * @param mayInterruptIfRunning
	 *            whether we would like, if the task it currently running, to interrupt it
	 * @return if the task was removed
	 */
	public <C> boolean cancelTaskAndRemove(@Nonnull final AsyncTask<LuluActivity, ?, ?> task,
			final boolean mayInterruptIfRunning) {

		final Iterator<LuluAsyncTask<?, ?>> iterator = mManagedTasks.iterator();

		while (iterator.hasNext()) {
			final LuluAsyncTask<?, ?> iteratorTask = iterator.next();
			// Compared by reference, not equals(); only the first matching entry is cancelled and
			// removed.
			if (iteratorTask == task) {

				// Gracefully tries to stop this task
				task.cancel(mayInterruptIfRunning);
				iterator.remove();

				return true;
			}
		}

		return false;
	}

	/**
	 * Cancels all the managed tasks and stops managing them.
	 * 
	 * @param mayInterruptIfRunning
	 *            whether we would like, if the task it currently running, to interrupt it
	 */
	public void cancelAllTasks(final boolean mayInterruptIfRunning) {
		for (final LuluAsyncTask<?, ?> task : mManagedTasks) {
			if (task != null) {
				task.cancel(mayInterruptIfRunning);
			}
		}
		// The list is emptied after cancelling, finished tasks included, so the manager can be
		// reused.
		mManagedTasks.clear();
	}

}
