/*
 * Shared helpers for the app's Robolectric tests: starting the stub server, waiting for a
 * condition while running the main looper, draining AsyncTask's thread pool after every test, and
 * finding views in a view tree. waitFor and finishBackgroundTasks both alternate main-looper
 * idling with 20 ms sleeps, so work that background threads post is delivered on the main thread
 * between checks.
 */
package com.cyvarix.next;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;

import stubserver.StubServer;

/**
 * Starts the stub server and runs the main looper while the app's background tasks finish. Test
 * classes extend it, so each test's background tasks end before Robolectric resets the app: a task
 * that outlived its test would write into the next test's database and preferences.
 */
public class TestSupport {

	public static void startServer() {
		StubServer.start();
	}

	/** Lets this test's background tasks end while its application is still in place. */
	@After
	public void finishBackgroundTasks() {
		// The cast to ThreadPoolExecutor gives access to the active count and the queue, which the
		// Executor interface does not expose.
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		// The loop ends after five checks in a row that find no task active and none queued, which
		// is about 100 ms of sleeps. One busy check resets the count to 0, because a task that
		// finishes can post work that starts another task. The 30-second cap ends the loop without
		// failing if tasks never stop.
		for (int idleChecks = 0; idleChecks < 5 && System.currentTimeMillis() < end; ) {
			try {
				shadowOf(Looper.getMainLooper()).idle();
			} catch (RuntimeException afterTheTest) {
				// what a late result does once the test is over is no part of it
			}
			// For example, busy, idle, idle, busy gives counts 0, 1, 2, 0, so the quiet stretch
			// starts over.
			idleChecks = tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() ? idleChecks + 1 : 0;
			sleep();
		}
	}

	/** Idles the main looper until the condition holds; fails after 60 seconds. */
	public static void waitFor(BooleanSupplier condition) {
		// The condition is checked right after each idle, so a condition that already holds
		// returns without any sleep. The deadline is checked only after a failed check, so a
		// condition met just past the deadline still passes.
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			sleep();
		}
	}

	private static void sleep() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// An interrupted sleep becomes an AssertionError, which fails the current wait instead
			// of letting it continue.
			throw new AssertionError(e);
		}
	}

	/** Whether the launcher's start-up has ended: its first section load took the splash down, which a user waits for. */
	public static boolean started(Activity main) {
		return main.findViewById(R.id.splash_container).getVisibility() == View.GONE;
	}

	/** The first view of the given type under root, depth first. */
	public static <T extends View> T find(View root, Class<T> type) {
		// The root itself is tested first, so asking for its own type returns the root. When
		// nothing under the root matches, the result is null.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The article list of a section page of the main pager (its banner has id 2000 + section). */
	public static ListView sectionList(View pager, int section) {
		// Returns null while the section's page is not yet built, which lets waitFor conditions
		// call it early. Otherwise it searches the banner's parent, so the list must sit under the
		// same parent as the banner.
		View banner = pager.findViewById(2000 + section);
		return banner == null ? null : find((View) banner.getParent(), ListView.class);
	}
}
