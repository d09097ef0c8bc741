package com.valnorix.flydoustudytangshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tangshisite.ReplacementSites;

/** Drives the app as a user does: starts the replacement sites, waits for worker threads, follows started screens. */
final class Drive {
	private static int port;
	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<>();

	static void sites() {
		// Reuses a running server; port 0 means none is running, and the system then picks a free
		// one.
		if (port == 0) {
			port = ReplacementSites.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	static void stopSites() {
		ReplacementSites.stop();
		// Reset so the next sites() starts a fresh server.
		port = 0;
	}

	/** Idles the main looper until the condition holds (worker threads post their results there). */
	static void until(BooleanSupplier done) {
		// Up to 300 rounds of 30 ms, about 9 seconds, before giving up.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One last idle delivers results posted after the final check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("waited too long", done.getAsBoolean());
	}

	/** Waits until the screen's loading image is hidden again (its worker thread has reported). */
	static void loaded(Activity a, int wait) {
		until(() -> a.findViewById(wait).getVisibility() == View.GONE);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(c.get(), c);
		return c.get();
	}

	/** Closes a screen that start brought up, through pause, stop and destroy. */
	static void destroy(Activity a) {
		// Only screens brought up through start can be destroyed here.
		controllers.remove(a).pause().stop().destroy();
	}

	/** The screen `from` started last, checked to be `cls`, and brought up. */
	static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return start(cls, intent);
	}

	static void click(Activity a, int id) {
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks row `position` of a list or grid as the user's tap does. */
	static void clickItem(AdapterView<?> list, int position) {
		// Without a layout the list has no children and an item click does nothing.
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
	}

	/**
	 * Lays `list` out one row high, as a small screen shows it, clicks `button`, which starts a
	 * fetch, scrolls the rows up by almost the list's height while the page loads, as the user's
	 * finger does, and waits until the loading image `wait` is gone.
	 */
	static void clickWhileScrolling(Activity a, View button, AbsListView list, int wait) {
		// A first full-size layout gives a real row height h.
		list.requestLayout();
		list.measure(0, 0);
		list.layout(0, 0, 1080, 1920);
		if (list.getChildCount() > 0) {
			int h = list.getChildAt(0).getHeight();
			// Now only one row fits, so scrolling by height minus 1 pixel leaves a row partly
			// visible while results arrive.
			list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			list.layout(0, 0, 1080, h);
		}
		assertTrue(button.performClick());
		// The scroll happens after the click, while the fetch is still running.
		list.scrollListBy(list.getHeight() - 1);
		loaded(a, wait);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
