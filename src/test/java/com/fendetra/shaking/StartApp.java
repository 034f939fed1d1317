/*
 * Drives the app from its launcher entry through the first-run guide to the main screen's tabs. At
 * each step it prints the screen's texts and saves a PNG of the screen under target/screens. start
 * builds every activity itself from the intents the app produces: first the launcher intent, then
 * whatever the welcome screen starts. show only reads and draws the window, so calling it changes
 * no app state.
 */
package com.fendetra.shaking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app as Android does, in Robolectric, against the replacement server
 * and prosody. Not a test: surefire runs it only when named (mvn test -Dtest=StartApp).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		ChatPushTest.startProsody();
		server.setVerbose(true);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The class is loaded by the name in the launch intent's component, so whichever activity
		// the manifest names as launcher is run. Robolectric's setup() takes it through create,
		// start and resume.
		Activity welcome = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		show(welcome, "1-start");
		ViewPager guide = (ViewPager) welcome.findViewById(R.id.fragment_recommend_lunbo);
		if (guide != null) {
			// first run: the guide pages, then a drag past the last one
			for (int i = 0; i < guide.getAdapter().getCount(); i++) {
				guide.setCurrentItem(i, false);
				waitFor(() -> true);
				show(welcome, "1-guide-" + (i + 1));
			}
			for (int i = 0; i < 2; i++) {
				guide.beginFakeDrag();
				guide.fakeDragBy(-50);
				guide.endFakeDrag();
				waitFor(() -> true);
			}
		}
		Intent[] next = new Intent[1];
		// The one-slot array lets the lambda keep the intent it finds; waitFor keeps asking until
		// the welcome screen has started something.
		waitFor(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		Activity main = Robolectric.buildActivity(Activity.class.getClassLoader()
				.loadClass(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		for (String tag : new String[] { "whisper", "yo", "theme" }) {
			tabs.setCurrentTabByTag(tag);
			// The deadline is fixed before the lambda, so each tab gets three seconds for its
			// content before the screenshot.
			long end = System.currentTimeMillis() + 3000;
			waitFor(() -> System.currentTimeMillis() > end);
			show(main, "2-main-" + tag);
		}
	}

	private static void show(Activity activity, String name) throws IOException {
		View decor = activity.getWindow().getDecorView();
		System.out.println("== " + name + ": " + activity.getClass().getName());
		System.out.println("   texts: " + texts(decor));
		// Bitmap.createBitmap rejects a zero width or height, which a window that was never laid
		// out reports, so each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
