/*
 * Checks the settings screen opened from the main screen. One test saves three seek bars and two
 * picked options, then reopens the screen to see that they are shown again. The other sends a
 * feedback message and reads it back from shared preferences.
 */
package com.valnorix.flydoustudytangshi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;

import com.valnorix.flydousetting.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private static SettingActivity open(MainActivity main) {
		Drive.click(main, R.id.button_main_play);
		return Drive.next(main, SettingActivity.class);
	}

	private static SeekBar bar(Activity a, int id) {
		return (SeekBar) a.findViewById(id);
	}

	/**
	 * The choice list lives in a popup window, so the item is clicked in the latest popup's
	 * content view after the button opens it.
	 */
	private static void pick(Activity a, int button, int list, int position) {
		Drive.click(a, button);
		Drive.clickItem((AdapterView<?>) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(list), position);
	}

	@Test
	public void savedSettingsAreShownAgainAndABarAtZeroIsSavedAsOne() {
		MainActivity main = Drive.start(MainActivity.class, new Intent());
		SettingActivity s = open(main);
		// A progress of 0 is set on purpose: after saving and reopening it reads back as 1.
		bar(s, R.id.seekbar_activity_setting_ys).setProgress(0);
		bar(s, R.id.seekbar_activity_setting_yd).setProgress(70);
		bar(s, R.id.seekbar_activity_setting_yl).setProgress(90);
		// Position 1 of the voice-type list shows as "系统", and position 2 of the voice grid shows
		// as "凯瑟琳", as checked below.
		pick(s, R.id.button_activity_setting_voicetype, R.id.listview_choose_type_content, 1);
		pick(s, R.id.button_activity_setting_voicer, R.id.gridview_choose_voice, 2);
		Drive.click(s, R.id.button_activity_setting_save);
		s = open(main);
		assertEquals(1, bar(s, R.id.seekbar_activity_setting_ys).getProgress());
		assertEquals(70, bar(s, R.id.seekbar_activity_setting_yd).getProgress());
		assertEquals(90, bar(s, R.id.seekbar_activity_setting_yl).getProgress());
		assertEquals("系统", Drive.text(s.getWindow().getDecorView(), R.id.button_activity_setting_voicetype));
		assertEquals("凯瑟琳", Drive.text(s.getWindow().getDecorView(), R.id.button_activity_setting_voicer));
	}

	@Test
	public void feedbackMessageIsStored() {
		SettingActivity s = open(Drive.start(MainActivity.class, new Intent()));
		Drive.click(s, R.id.btnactivity_setting_feedback);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText("拼音很好");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The save happens in work posted to the main looper, so the looper is idled before the
		// preference is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("拼音很好", s.getSharedPreferences("umeng_feedback", Context.MODE_PRIVATE).getString("messages", ""));
	}
}
