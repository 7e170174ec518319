package com.torbelor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.torbelor.lib.internal.PLA_AbsListView;

/** Runs the app under Robolectric against the service replacement in stubs/service. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@BeforeClass
	public static void startService() {
		service.StubService.start();
	}

	/** The brand and designer pages reset the pull length when they stop; tests leave them open. Each test starts from the seed data. */
	@After
	public void reset() {
		PLA_AbsListView.SCROLL_LENGTH = 0;
		service.StubService.reset();
	}

	/** Runs the main looper until the app's worker threads have brought about the condition. */
	public static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("condition not reached");
	}
}
