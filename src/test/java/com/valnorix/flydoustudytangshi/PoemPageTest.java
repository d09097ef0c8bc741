/*
 * Tests the poem page shi_content_class, reached from the main grid through the poet page: its
 * pinyin grid, reading aloud through Robolectric's text-to-speech shadow, pausing and replaying,
 * saving to favourites, dropping the call listener on destroy, and the dialogs shown when the
 * engine fails. open() keeps the poet page in a field, because the save test later opens the
 * favourites screen from it. engineStarts reports the engine ready and runs the main looper one
 * task at a time, so the utterance callbacks are still queued when the test inspects them.
 */
package com.valnorix.flydoustudytangshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import cn.itcast.service.PreferencesService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PoemPageTest {
	/**
	 * This is exactly the text the engine is given: every line ends in a newline and every line
	 * after the first starts with a space.
	 */
	private static final String POEM = "国破山河在，城春草木深。\n 感时花溅泪，恨别鸟惊心。\n 烽火连三月，家书抵万金。\n 白头搔更短，浑欲不胜簪。\n";
	/**
	 * Set by open(), so that a test can go back to the poet page.
	 */
	private about_author_class poet;

	/** MainActivity → 杜甫 → 春望: the poem page, once its page has arrived (its reading has started). */
	private shi_content_class open() {
		Drive.sites();
		MainActivity main = Drive.start(MainActivity.class, new Intent());
		Drive.clickItem((GridView) main.findViewById(R.id.gridview_activity_main), 0);
		poet = Drive.next(main, about_author_class.class);
		ListView poems = (ListView) poet.findViewById(R.id.listview_about_author_xml);
		// The adapter is set only after the page's worker has posted its result.
		Drive.until(() -> poems.getAdapter() != null);
		assertEquals("春望", Drive.text(poems.getAdapter().getView(0, null, poems), R.id.textview_about_author_xml_fill_title));
		Drive.clickItem(poems, 0);
		shi_content_class page = Drive.next(poet, shi_content_class.class);
		GridView grid = (GridView) page.findViewById(R.id.gridview_shi_content_xml_content);
		Drive.until(() -> grid.getAdapter() != null);
		return page;
	}

	/**
	 * The engine starts; main-looper tasks run one at a time until it has been given the text, so
	 * Robolectric's own onStart/onDone for the utterance stay queued (an idle would finish the
	 * reading at once).
	 */
	private static TextToSpeech engineStarts() {
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The shadow never calls onInit by itself, so success is reported here.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// Tries up to 300 steps, sleeping while the looper is empty so that worker threads can
		// post their results.
		for (int i = 0; i < 300 && shadowOf(tts).getLastSpokenText() == null; i++) {
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else {
				try {
					Thread.sleep(30);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return tts;
	}

	/** The dialogs shown so far with this title, oldest first. */
	private static List<AlertDialog> shown(String title) {
		// String.valueOf turns a null title into "null", so untitled dialogs never match.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof AlertDialog
				&& title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
				.map(d -> (AlertDialog) d).collect(Collectors.toList());
	}

	private static void press(AlertDialog d, int button) {
		d.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void poemShownWithPinyinReadAloudPausedAndSaved() {
		// The assertions below read "80" back as volume 0.8 and "4" as audio stream 4.
		new PreferencesService(RuntimeEnvironment.getApplication()).save("40", "60", "80", "4", "2");
		shi_content_class page = open();
		assertEquals("chun wang\n春望", Drive.text(page.getWindow().getDecorView(), R.id.textview_shi_content_xml_title));
		assertEquals("du fu\n杜甫", Drive.text(page.getWindow().getDecorView(), R.id.textview_shi_content_xml_zuozhe));
		GridView grid = (GridView) page.findViewById(R.id.gridview_shi_content_xml_content);
		// Each character has its own cell; punctuation shows itself in both views, and cell 13,
		// between the lines, is blank.
		String[][] cells = { { "国", "guo" }, { "深", "shen" }, { "。", "。" }, { "", "" }, { "感", "gan" } };
		int[] at = { 0, 10, 11, 13, 14 };
		for (int i = 0; i < at.length; i++) {
			View cell = grid.getAdapter().getView(at[i], null, grid);
			assertEquals(cells[i][0], Drive.text(cell, R.id.textview_tangshi_mp3_play_xml_content_fill));
			assertEquals(cells[i][1], Drive.text(cell, R.id.textview_tangshi_mp3_play_xml_content_fill_pinyin));
		}

		TextToSpeech tts = engineStarts();
		assertEquals(POEM, shadowOf(tts).getLastSpokenText());
		assertEquals(0.8f, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0);
		assertEquals(4, ShadowTextToSpeech.getLastParams().getInt(TextToSpeech.Engine.KEY_PARAM_STREAM));
		// The first press stops the engine and toasts a pause.
		Drive.click(page, R.id.button_shi_content_xml_play);
		assertTrue(shadowOf(tts).isStopped());
		assertEquals("暂停播放", ShadowToast.getTextOfLatestToast());
		// The second press speaks the whole poem again, and the idle in click lets the queued
		// completion run, hence the 播放完成 toast.
		Drive.click(page, R.id.button_shi_content_xml_play);
		assertEquals(2, shadowOf(tts).getSpokenTextList().size());
		assertEquals(POEM, shadowOf(tts).getLastSpokenText());
		// the reading has reached its end; 播放 reads the poem again
		assertEquals("播放完成", ShadowToast.getTextOfLatestToast());
		// After a completed reading, pressing play builds a new engine, which must read the poem
		// once.
		Drive.click(page, R.id.button_shi_content_xml_play);
		TextToSpeech again = engineStarts();
		assertNotSame(tts, again);
		assertEquals(List.of(POEM), shadowOf(again).getSpokenTextList());
		shadowOf(Looper.getMainLooper()).idle(); // and reads it to the end

		// The saved title is the poem's pinyin and name followed by the author's pinyin and name.
		Drive.click(page, R.id.button_shi_content_xml_save);
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		Drive.click(poet, R.id.button_about_author_xml_my);
		shoucanglook mine = Drive.next(poet, shoucanglook.class);
		ListView saved = (ListView) mine.findViewById(R.id.listview_shoucang_look);
		assertEquals(1, saved.getAdapter().getCount());
		assertEquals("chun wang\n春望\ndu fu\n杜甫", Drive.text(saved.getAdapter().getView(0, null, saved), R.id.textview_main_lookfill_title));

		// a closed poem page no longer listens for calls
		TelephonyManager phone = page.getSystemService(TelephonyManager.class);
		// The page listens for call state while it is open and for nothing once destroyed.
		assertEquals(PhoneStateListener.LISTEN_CALL_STATE, shadowOf(phone).getEventFlags());
		Drive.destroy(page);
		assertEquals(PhoneStateListener.LISTEN_NONE, shadowOf(phone).getEventFlags());
	}

	@Test
	public void engineErrorWhileReadingOffersTheRecitations() {
		shi_content_class page = open();
		TextToSpeech tts = engineStarts();
		// the stand-in names its utterances "utterance" + n; this is the page's first
		shadowOf(tts).getUtteranceProgressListener().onError("utterance1", TextToSpeech.ERROR_NETWORK);
		shadowOf(Looper.getMainLooper()).idle();
		List<AlertDialog> offers = shown("切换播放");
		assertEquals(1, offers.size());
		press(offers.get(0), DialogInterface.BUTTON_POSITIVE);
		Intent recitations = shadowOf(page).getNextStartedActivity();
		assertEquals(tangshi_mp3_view_class.class.getName(), recitations.getComponent().getClassName());
		assertEquals("http://www.cxt8.com/static/chapter_2632/", recitations.getStringExtra("href"));
	}

	@Test
	public void missingSpeechComponentOffersItsInstaller() {
		shi_content_class page = open();
		// A failed init also offers 切换播放; declining it leads to a new engine, whose init fails
		// again.
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
		Drive.until(() -> shown("切换播放").size() == 1);
		press(shown("切换播放").get(0), DialogInterface.BUTTON_NEGATIVE);
		// the engine made anew for the next reading cannot start either
		shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.ERROR);
		shadowOf(Looper.getMainLooper()).idle();
		// Install dialogs may already have been shown, so the new one is expected at index before.
		int before = shown("安装语音组件").size();
		Drive.click(page, R.id.button_shi_content_xml_play);
		Drive.until(() -> shown("安装语音组件").size() == before + 1);
		press(shown("安装语音组件").get(before), DialogInterface.BUTTON_POSITIVE);
		// The install dialog's positive button starts the text-to-speech data install action.
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(page).getNextStartedActivity().getAction());
	}
}
