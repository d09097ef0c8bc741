/*
 * Starts the app the way the launcher does, checks that the launch intent points at the welcome
 * screen, and moves through it to MainActivity. It then prints each main-screen cell's title and
 * pinyin to standard output.
 */
package com.valnorix.flydoustudytangshi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's start here (mvn -B test -Dtest=StartApp): launches the launcher screen and prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		Drive.sites();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertEquals(tangshi_welcome_class.class.getName(), launch.getComponent().getClassName());
		tangshi_welcome_class welcome = Drive.start(tangshi_welcome_class.class, launch);
		// Four seconds of main-looper time let the splash ad's delayed onAdFailed run, which sends
		// the welcome screen on to MainActivity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		MainActivity main = Drive.next(welcome, MainActivity.class);
		GridView grid = (GridView) main.findViewById(R.id.gridview_activity_main);
		System.out.println("学唐诗 main screen:");
		// Each cell is built through the adapter directly, so every entry prints even if the grid
		// has not laid it out.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			android.view.View cell = grid.getAdapter().getView(i, null, grid);
			System.out.println("  " + Drive.text(cell, R.id.textview_activity_main_fill_title) + "  ("
					+ Drive.text(cell, R.id.textview_activity_main_fill_pinyin) + ")");
		}
	}
}
