/*
 * Boots the app as the launcher would and saves a screenshot: it starts the service, finds the
 * launcher activity through the package manager, runs it through setup, lets the main looper and
 * worker threads run for about ten seconds, then draws the decor view into a bitmap saved as PNG.
 * The NATIVE graphics mode makes that drawing produce real pixels.
 */
package com.torbelor;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

/**
 * Starts the app as Android would: the service replacement, then com.torbelor.App and the
 * launcher activity from the manifest; writes a PNG of the screen and prints its path.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(AppTestBase.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		// Called directly because this class is not an AppTestBase, so its @BeforeClass does not
		// run.
		service.StubService.start();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.torbelor.home");
		// Resolving the MAIN/LAUNCHER intent follows the manifest, so the test needs no change
		// when the launcher activity changes; get(0) needs at least one match.
		String name = org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(launch, 0).get(0).activityInfo.name;
		@SuppressWarnings("unchecked")
		Class<? extends Activity> main = (Class<? extends Activity>) Class.forName(name);
		// setup drives the activity through create, start, postCreate, resume and visible, like a
		// real launch.
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();
		// Each round advances looper time 100 ms and sleeps 100 ms of real time, so scheduled UI
		// work and worker threads both progress.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		// Drawn once, then the looper advances a second and the view is drawn again over the same
		// bitmap, so work posted during the first draw shows in the saved frame.
		root.draw(new Canvas(bitmap));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		root.draw(new Canvas(bitmap));
		// Relative to the working directory; the absolute path is printed so the file is easy to
		// find.
		File out = new File("target/start.png").getAbsoluteFile();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screenshot: " + out);
	}
}
