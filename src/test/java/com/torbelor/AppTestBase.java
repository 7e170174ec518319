/*
 * Base for the app's Robolectric tests. A custom runner shares one service package across
 * sandboxes; the service starts once per test class and is reset after every test. Helpers send
 * synthetic swipes and pulls, and waitFor pumps the main looper until background work produces a
 * result.
 */
package com.torbelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.torbelor.lib.internal.PLA_AbsListView;

/** Runs the app under Robolectric against the service replacement in stubs/service. */
@RunWith(AppTestBase.Runner.class)
public abstract class AppTestBase {

	/** Loads the service replacement outside Robolectric's sandboxes, so tests in every sandbox share one copy of it. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Classes under "service." are loaded outside Robolectric's instrumenting class
			// loader, so their static state, such as the running service, is one object in every
			// sandbox.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method)).doNotAcquirePackage("service.").build();
		}
	}

	@BeforeClass
	public static void startService() {
		// Runs once before the first test of each subclass.
		service.StubService.start();
	}

	/** The brand and designer pages reset the pull length when they stop; tests leave them open. Each test starts from the seed data. */
	@After
	public void reset() {
		// SCROLL_LENGTH is static and outlives a test, so it is zeroed here; the service then goes
		// back to its seed data.
		PLA_AbsListView.SCROLL_LENGTH = 0;
		service.StubService.reset();
	}

	/** A horizontal swipe across v, from one x to the other. */
	public static void fling(View v, float from, float to) {
		long t = SystemClock.uptimeMillis();
		// All events share down time t and y 200, so only x changes, with one midpoint move 20 ms
		// in.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (from + to) / 2, 200, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, to, 200, 0));
	}

	/** A pull down from the top of a list, far enough to start its refresh. */
	public static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		// Four moves 20 ms apart carry the finger 590 px down from y 10; the up lands at the last
		// y, so it adds no distance.
		int[] ys = { 10, 60, 200, 400, 600 };
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
		for (int i = 1; i < ys.length; i++)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	/** Runs the main looper until the app's worker threads have brought about the condition. */
	public static void waitFor(BooleanSupplier condition) {
		// Up to 300 rounds of idle plus a 50 ms sleep, about 15 s of real time, before failing.
		for (int i = 0; i < 300; i++) {
			// idle runs tasks posted to the main looper, such as results worker threads hand back;
			// the sleep gives those threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// An interruption fails the test as an assertion error.
				throw new AssertionError(e);
			}
		}
		fail("condition not reached");
	}
}
