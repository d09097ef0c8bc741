/*
 * Exercises the main screen under Robolectric: the splash screen handing over to it, the grid's
 * poet and form tabs with pinyin under each name, the buttons that start the settings, favourites
 * and search screens, and a first back press that only warns.
 */
package com.valnorix.flydoustudytangshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.valnorix.flydousetting.SettingActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	static MainActivity main() {
		return Drive.start(MainActivity.class, new Intent());
	}

	@Test
	public void splashHandsOverToMainScreen() {
		tangshi_welcome_class welcome = Drive.start(tangshi_welcome_class.class, new Intent());
		assertEquals("唐", ((TextView) welcome.findViewById(R.id.textview_tangshi_welcome_xml_tang)).getText().toString());
		// Advances the main looper by four seconds of virtual time so the splash's delayed
		// handover runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		Drive.next(welcome, MainActivity.class);
		// The splash screen finishes itself once it has started the main screen.
		assertEquals(true, welcome.isFinishing());
	}

	@Test
	public void gridShowsPoetsOrFormsWithPinyinAndButtonsOpenTheirScreens() {
		MainActivity main = main();
		GridView grid = (GridView) main.findViewById(R.id.gridview_activity_main);
		// The poet tab has 18 cells; the form tab below has 8, and pressing the poet tab again
		// brings back 18.
		assertEquals(18, grid.getAdapter().getCount());
		android.view.View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("李白30首", Drive.text(cell, R.id.textview_activity_main_fill_title));
		// The pinyin line comes from covertpinyin, so digits stay in place with spaces around
		// them.
		assertEquals("li bai 30 shou", Drive.text(cell, R.id.textview_activity_main_fill_pinyin));
		Drive.click(main, R.id.button_main_leibie);
		grid = (GridView) main.findViewById(R.id.gridview_activity_main);
		assertEquals(8, grid.getAdapter().getCount());
		assertEquals("wu yan jue ju", Drive.text(grid.getAdapter().getView(2, null, grid), R.id.textview_activity_main_fill_pinyin));
		Drive.click(main, R.id.button_main_renwu);
		assertEquals(18, ((GridView) main.findViewById(R.id.gridview_activity_main)).getAdapter().getCount());
		Drive.click(main, R.id.button_main_play);
		Intent setting = shadowOf(main).getNextStartedActivity();
		assertEquals(SettingActivity.class.getName(), setting.getComponent().getClassName());
		// The default is true, so reading false proves the extra was put and set to false.
		assertFalse(setting.getBooleanExtra("back", true));
		Drive.click(main, R.id.button_main_my);
		Drive.next(main, shoucanglook.class);
		Drive.click(main, R.id.button_main_sousuo);
		Drive.next(main, find_content_class.class);
	}

	@Test
	public void firstBackOnlyWarnsBeforeLeaving() {
		MainActivity main = main();
		// The key-down is delivered straight to onKeyDown, as a back press would deliver it.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// After one press the screen only shows the toast and keeps running.
		assertFalse(main.isFinishing());
	}
}
