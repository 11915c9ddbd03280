/*
 * Polls a condition for the Robolectric tests, draining the main looper before each check so
 * results the app posts back from its own threads get to run.
 */
package com.callavik.ymt;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while the app's own threads work, until a condition holds. */
final class Wait {
	static void until(String what, long ms, BooleanSupplier done) {
		long end = System.currentTimeMillis() + ms;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			// The deadline is checked only after the condition, so a condition met at the last
			// moment still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
