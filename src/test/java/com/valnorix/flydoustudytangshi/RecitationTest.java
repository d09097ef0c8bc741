/*
 * Drives the poem recitation list and its player, using Robolectric shadows, with the toast, the
 * started activity and the shared media player as the things checked. Each test first opens
 * MainActivity and then the list screen through list(), then reaches the player by clicking a row
 * through open(). The player's playback is read back from the static MainActivity.mediaplayer. The
 * tests need the order setUp, then list, then any page steps, because every helper waits on a
 * screen's loading image before returning.
 */
package com.valnorix.flydoustudytangshi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The recitation list (reached from the poem page's 切换播放) and its player. */
@RunWith(RobolectricTestRunner.class)
public class RecitationTest {
	/**
	 * Every track in these tests is this prefix plus a numeric id and "&m=1"; the id also names
	 * the saved download, so 1003 becomes fei-dou-tangshi/1003.wav.
	 */
	private static final String TRACK = "http://listen1.cxt8.com/go_download.aspx?ciid=2632&cdid=";

	@Before
	public void setUp() {
		Drive.sites();
		// Makes the shadow player treat any data source as a 60000 ms clip with no preparation
		// delay, so the tracks can be prepared and played, and the seek-bar check below has a
		// known length to work against.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	@Test
	public void listPagesWrapAndRowOpensPlayer() {
		tangshi_mp3_view_class view = list();
		ListView rows = (ListView) view.findViewById(R.id.listview_tangshi_mp3_view_xml);
		// Rows come in the site's interleaved order rather than by number: page one holds 1, 3, 2
		// and 4.
		assertEquals("1.春望,3.望岳,2.登高,4.静夜思", titles(rows));
		assertEquals("1. chun wang", Drive.text(rows.getAdapter().getView(0, null, rows), R.id.textview_about_author_xml_fill_pinyin));
		assertEquals("3. wang yue", Drive.text(rows.getAdapter().getView(1, null, rows), R.id.textview_about_author_xml_fill_pinyin));
		nextPage(view);
		assertEquals("5.月下独酌,7.夜雨寄北,6.相思,8.春晓", titles(rows));
		// Together with the click above, these four clicks reach page 6. That gives six pages of
		// four rows, ending with poems 21 to 24.
		for (int page = 3; page <= 6; page++) {
			nextPage(view);
		}
		assertEquals("21.行宫,23.登鹳雀楼,22.商山早行,24.枫桥夜泊", titles(rows));
		// Going past page 6 wraps round: a toast is shown and page one is loaded again.
		nextPage(view);
		assertEquals("已是最后一页了,自动返回首页", ShadowToast.getTextOfLatestToast());
		assertEquals("1.春望,3.望岳,2.登高,4.静夜思", titles(rows));
		// Row index 2 on page one is "2.登高", so the intent carries id 1002.
		tangshi_mp3_play_class player = open(view, 2);
		assertEquals("2.登高", player.getIntent().getStringExtra("title"));
		assertEquals(TRACK + "1002&m=1", player.getIntent().getStringExtra("href"));
		assertEquals("登高", text(player, R.id.textview_tangshi_mp3_play_title));
		// a page that cannot be fetched opens webclass
		Drive.stopSites();
		nextPage(view);
		assertEquals(webclass.class.getName(), shadowOf(view).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void playerPlaysShowsPoemPausesAndDownloadsTrack() throws Exception {
		// Row index 1 on page one is "3.望岳", whose track id is 1003.
		tangshi_mp3_play_class player = open(list(), 1);
		String track = TRACK + "1003&m=1";
		assertPlaying(track, player, "望岳");
		ListView related = (ListView) player.findViewById(R.id.listview_tangshi_mp3_play_xml);
		View row = related.getAdapter().getView(0, null, related);
		assertEquals("望岳\n杜甫", Drive.text(row, R.id.textview_tangshi_mp3_play_xml_fill_title));
		// performClick returns true only when a click listener was attached, so this also checks
		// that the 内容 button is wired.
		assertTrue(row.findViewById(R.id.button_tangshi_mp3_play_xml_fill_pp).performClick());
		Drive.loaded(player, R.id.image_tangshi_mp3_play_xml_wait);
		assertEquals(View.VISIBLE, player.findViewById(R.id.rl_tangshi_mp3_xml_content).getVisibility());
		GridView grid = (GridView) player.findViewById(R.id.gridview_tangshi_mp3_play_xml_content);
		// Cell index 1 holds the poem's second character, shown with its pinyin.
		View cell = grid.getAdapter().getView(1, null, grid);
		assertEquals("宗", Drive.text(cell, R.id.textview_tangshi_mp3_play_xml_content_fill));
		assertEquals("zong", Drive.text(cell, R.id.textview_tangshi_mp3_play_xml_content_fill_pinyin));
		// 内容 again, on a small screen, scrolled while the poem loads anew
		Drive.clickWhileScrolling(player, row.findViewById(R.id.button_tangshi_mp3_play_xml_fill_pp), grid, R.id.image_tangshi_mp3_play_xml_wait);
		assertEquals("宗", Drive.text(grid.getAdapter().getView(1, null, grid), R.id.textview_tangshi_mp3_play_xml_content_fill));

		// The play image toggles: the first click pauses, the second resumes.
		Drive.click(player, R.id.image_tangshi_mp3_play_xml_play);
		assertFalse(MainActivity.mediaplayer.isPlaying());
		Drive.click(player, R.id.image_tangshi_mp3_play_xml_play);
		assertTrue(MainActivity.mediaplayer.isPlaying());

		// The download path writes to external storage, so storage is set to mounted before the
		// click.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Drive.click(player, R.id.image_tangshi_mp3_play_xml_download);
		// Waits for any toast beginning with 下载, whether the download succeeded or failed, so a
		// failure shows up in the assertion below rather than as a hang.
		Drive.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("下载"));
		assertEquals("下载成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("100%", text(player, R.id.resultView));
		byte[] site;
		// The saved file must match the track's bytes exactly, as fetched again here.
		try (InputStream in = new URL(track).openStream()) {
			site = in.readAllBytes();
		}
		File saved = new File(Environment.getExternalStorageDirectory(), "fei-dou-tangshi/1003.wav");
		assertArrayEquals(site, Files.readAllBytes(saved.toPath()));

		// once the player is closed, its timer no longer moves the seek bar
		SeekBar bar = (SeekBar) player.findViewById(R.id.seekbar_tangshi_mp3_play_xml_play);
		Drive.destroy(player);
		// The pause lets any timer tick already queued run first. The value set next is just under
		// the 60000 ms length, so a tick still running would move it back.
		Thread.sleep(50);
		bar.setProgress(59999);
		Thread.sleep(100);
		assertEquals(59999, bar.getProgress());
	}

	/** 下一篇/上一篇 step from the row that was opened, on the page it was opened from. */
	@Test
	public void nextAndPreviousStepFromTheOpenedRow() {
		tangshi_mp3_view_class view = list();
		nextPage(view);
		tangshi_mp3_play_class player = open(view, 1);
		assertPlaying(TRACK + "1007&m=1", player, "夜雨寄北");
		// Steps go by row position on page two: from row 1 (7.夜雨寄北, id 1007) 下一篇 gives row 2
		// (6.相思), and 上一篇 twice gives row 1 and then row 0 (5.月下独酌).
		step(player, R.id.image_tangshi_mp3_play_xml_down);
		assertPlaying(TRACK + "1006&m=1", player, "相思");
		step(player, R.id.image_tangshi_mp3_play_xml_up);
		assertPlaying(TRACK + "1007&m=1", player, "夜雨寄北");
		step(player, R.id.image_tangshi_mp3_play_xml_up);
		assertPlaying(TRACK + "1005&m=1", player, "月下独酌");
		// This is a plain click and not step(), because at row 0 nothing is fetched: only a toast
		// appears, and the same track keeps playing.
		Drive.click(player, R.id.image_tangshi_mp3_play_xml_up);
		assertEquals("现在是第一篇，请点下一篇！", ShadowToast.getTextOfLatestToast());
		assertPlaying(TRACK + "1005&m=1", player, "月下独酌");
		// a step whose page cannot be fetched opens webclass, not the page fetched before
		Drive.stopSites();
		step(player, R.id.image_tangshi_mp3_play_xml_down);
		assertEquals(webclass.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * MainActivity is started first so that the static media player it holds exists before the
	 * list and player screens use it.
	 */
	private static tangshi_mp3_view_class list() {
		Drive.start(MainActivity.class, new Intent());
		Intent intent = new Intent().putExtra("href", "http://www.cxt8.com/static/chapter_2632/");
		tangshi_mp3_view_class view = Drive.start(tangshi_mp3_view_class.class, intent);
		Drive.loaded(view, R.id.image_tangshi_mp3_view_xml_wait);
		return view;
	}

	private static void nextPage(tangshi_mp3_view_class view) {
		step(view, R.id.button_tangshi_mp3_view_next);
	}

	/**
	 * Returns only after the player's loading image is gone, so its title and track are ready to
	 * assert.
	 */
	private static tangshi_mp3_play_class open(tangshi_mp3_view_class view, int row) {
		Drive.clickItem((ListView) view.findViewById(R.id.listview_tangshi_mp3_view_xml), row);
		tangshi_mp3_play_class player = Drive.next(view, tangshi_mp3_play_class.class);
		Drive.loaded(player, R.id.image_tangshi_mp3_play_xml_wait);
		return player;
	}

	/**
	 * Clicks a button that fetches a page, with the screen's list on a small screen scrolled while it
	 * loads, and waits until the screen's loading image is gone.
	 */
	private static void step(Activity a, int id) {
		// The list and loading image used are picked by screen type: the list screen gets its own
		// pair, and any other activity gets the player's pair.
		boolean view = a instanceof tangshi_mp3_view_class;
		Drive.clickWhileScrolling(a, a.findViewById(id),
				(ListView) a.findViewById(view ? R.id.listview_tangshi_mp3_view_xml : R.id.listview_tangshi_mp3_play_xml),
				view ? R.id.image_tangshi_mp3_view_xml_wait : R.id.image_tangshi_mp3_play_xml_wait);
	}

	private static void assertPlaying(String track, Activity player, String title) {
		assertTrue(MainActivity.mediaplayer.isPlaying());
		// The message names the expected track, so a failure shows which track should have been
		// playing.
		assertEquals("not playing " + track, DataSource.toDataSource(track), shadowOf(MainActivity.mediaplayer).getDataSource());
		assertEquals(title, text(player, R.id.textview_tangshi_mp3_play_title));
	}

	private static String titles(ListView rows) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			// A comma goes before every title but the first, giving for example "1.春望,3.望岳".
			b.append(i == 0 ? "" : ",").append(Drive.text(rows.getAdapter().getView(i, null, rows), R.id.textview_about_author_xml_fill_title));
		}
		return b.toString();
	}

	/**
	 * This reads a TextView on the activity's own content; the Drive.text calls above read from a
	 * row or cell view instead.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
