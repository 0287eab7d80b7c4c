/*
 * Runs work in order on one daemon thread. post() appends to a list guarded by its own monitor and
 * wakes the worker. The worker takes tasks from the head and runs each outside the lock, so a post
 * never waits on a running task. The same monitor guards the thread field, so concurrent start()
 * calls create at most one live worker.
 */
package com.cyvarix.next.util;

import android.util.Log;

import com.cyvarix.next.globals;

import java.util.LinkedList;

/**
 * Runs posted tasks one at a time, in the order they were posted, on a single background
 * thread. clear() drops the tasks still waiting; a task already running finishes.
 */
public class TaskQueue {
	private static final String TAG = TaskQueue.class.getSimpleName();

	private final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
	private Thread mThread = null;

	/**
	 * Starts the worker thread. Calling it again while the worker is alive does nothing, so a
	 * shared queue can be started by every user.
	 */
	public void start() {
		synchronized (mTasks) {
			if (mThread != null && mThread.isAlive())
				return;
			mThread = new Thread(new Runnable() {
				public void run() {
					work();
				}
			}, TAG);
			// The worker waits for tasks forever; as a daemon it does not keep the process alive.
			mThread.setDaemon(true);
			mThread.start();
		}
	}

	/**
	 * Queues the task behind those already posted. It runs once start() has been called.
	 */
	public void post(Runnable task) {
		synchronized (mTasks) {
			mTasks.addLast(task);
			mTasks.notifyAll();
		}
	}

	public void clear() {
		synchronized (mTasks) {
			mTasks.clear();
		}
	}

	private void work() {
		while (true) {
			Runnable task;
			synchronized (mTasks) {
				// The loop re-checks after each wake because wait can return spuriously. An
				// interrupt ends the worker and leaves queued tasks in place until a later start()
				// runs a new worker.
				while (mTasks.isEmpty()) {
					try {
						mTasks.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
				task = mTasks.removeFirst();
			}
			// A failing task is logged and the queue goes on with the next one.
			try {
				task.run();
			} catch (RuntimeException e) {
				if (globals.ENABLE_LOGS)
					Log.e(TAG, "Task failed", e);
			}
		}
	}
}
