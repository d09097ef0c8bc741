/*
 * Drives the screens that fetch pages of a poetry site through the HTTP proxy that Drive.sites
 * sets up, and checks what they show and which screen each tap starts. The tests cover the poet
 * and form pages, search by author, title or text, empty or unknown search words, pages that lack
 * the blocks a screen reads, and a missing network. sitesBack calls Drive.sites after each test,
 * so a test that stopped the sites leaves them running for the next.
 */
package com.valnorix.flydoustudytangshi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlinePagesTest {
	/**
	 * A poem's page address is P + id + ".htm", as opensPoem checks.
	 */
	private static final String P = "http://tools.2345.com/tangshi/";

	@After
	public void sitesBack() {
		// Drive.sites starts the sites again only when a test stopped them; otherwise it just sets
		// the proxy properties again.
		Drive.sites();
	}

	/** Taps cell `pos` of the main grid (after `tab`, if not 0) and brings up the page it starts. */
	private static <T extends Activity> T open(int tab, int pos, Class<T> cls) {
		MainActivity main = Drive.start(MainActivity.class, new Intent());
		if (tab != 0) {
			Drive.click(main, tab);
		}
		// clickItem lays the grid out first, so the tap has a row view to click.
		Drive.clickItem((GridView) main.findViewById(R.id.gridview_activity_main), pos);
		return Drive.next(main, cls);
	}

	/** Row `pos` of a list: its text in view `id`. */
	private static String row(AdapterView<?> list, int pos, int id) {
		return Drive.text(list.getAdapter().getView(pos, null, list), id);
	}

	/** Taps row `pos` and checks that it starts the poem page for `id`. */
	private static void opensPoem(Activity a, AdapterView<?> list, int pos, String id) {
		Drive.clickItem(list, pos);
		Intent poem = shadowOf(a).getNextStartedActivity();
		assertEquals(shi_content_class.class.getName(), poem.getComponent().getClassName());
		// The poem page receives its page address in the "href" extra.
		assertEquals(P + id + ".htm", poem.getStringExtra("href"));
	}

	@Test
	public void poetPageShowsIntroAndPoemsWhichOpenThePoemPage() {
		Drive.sites();
		about_author_class page = open(0, 0, about_author_class.class);
		// Waits until the page's loading image is hidden, which means its worker has reported.
		Drive.loaded(page, R.id.image_about_author_xml_wait);
		View v = page.getWindow().getDecorView();
		// The title shows the pinyin line above the Chinese name.
		assertEquals("du fu 39 shou\n杜甫 39首", Drive.text(v, R.id.textview_about_author_xml_title));
		assertEquals("杜甫（712—770），字子美，自号少陵野老，盛唐现实主义诗人，后人称他为“诗圣”，他的诗被誉为“诗史”。",
				Drive.text(v, R.id.textview_about_author_xml_js));
		assertEquals("杜甫 收录在《唐诗三百首》中的诗", Drive.text(v, R.id.textview_about_author_xml_sl));
		ListView list = (ListView) page.findViewById(R.id.listview_about_author_xml);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("登高", row(list, 1, R.id.textview_about_author_xml_fill_title));
		assertEquals("deng gao", row(list, 1, R.id.textview_about_author_xml_fill_pinyin));
		// Row 1, 登高, must start the poem page with the denggao address.
		opensPoem(page, list, 1, "denggao");
		Drive.click(page, R.id.button_about_author_xml_my);
		Drive.next(page, shoucanglook.class);
	}

	@Test
	public void formPageShowsDescriptionAndPoemsWhichOpenThePoemPage() {
		Drive.sites();
		// Cell 2 of the form tab is 五言绝句, whose pinyin the main screen test checks.
		tangshi_content_class page = open(R.id.button_main_leibie, 2, tangshi_content_class.class);
		Drive.loaded(page, R.id.image_tangshi_content_xml_wait);
		View v = page.getWindow().getDecorView();
		assertEquals("wu yan jue ju\n五言绝句", Drive.text(v, R.id.textview_tangshi_content_xml_title));
		assertEquals("绝句，或称截句、断句、短句，是近体诗的一类:由四句组成，五字句的称五言绝句。", Drive.text(v, R.id.textview_tangshi_content_xml_js));
		ListView list = (ListView) page.findViewById(R.id.listview_tangshi_content_xml);
		assertEquals(8, list.getAdapter().getCount());
		// The form page's rows use the same row layout ids as the poet page, and each title joins
		// the poem name and the poet.
		assertEquals("相思 王维", row(list, 1, R.id.textview_about_author_xml_fill_title));
		assertEquals("xiang si wang wei", row(list, 1, R.id.textview_about_author_xml_fill_pinyin));
		opensPoem(page, list, 1, "xiangsi");
		Drive.click(page, R.id.button_tangshi_content_xml_search);
		Drive.next(page, find_content_class.class);
	}

	/**
	 * Picks the spinner's search type, types the word, presses 搜索 and waits for the answer; the
	 * user scrolls the last results, on a small screen, while the search runs.
	 */
	private static void search(find_content_class find, int type, String word) {
		((Spinner) find.findViewById(R.id.spinner_find_content_xml)).setSelection(type);
		// Idling lets the spinner's selection listener run before the word is typed and the button
		// is pressed.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) find.findViewById(R.id.edittext_find_content_xml)).setText(word);
		// The results list is scrolled while the search runs, so its answer must still arrive and
		// be counted correctly.
		Drive.clickWhileScrolling(find, find.findViewById(R.id.button_find_content_xml),
				(ListView) find.findViewById(R.id.listview_find_content_xml), R.id.image_find_content_xml_wait);
	}

	@Test
	public void searchByAuthorTitleOrTextFindsThePoemAndOpensIt() {
		Drive.sites();
		MainActivity main = Drive.start(MainActivity.class, new Intent());
		Drive.click(main, R.id.button_main_sousuo);
		find_content_class find = Drive.next(main, find_content_class.class);
		ListView list = (ListView) find.findViewById(R.id.listview_find_content_xml);
		// The index of each word is its spinner position: 0 searches by author, 1 by title and 2
		// by text.
		String[] words = { "李白", "静夜", "举头望明月" }; // 作者, 诗名, 内容
		int[] found = { 2, 1, 1 };
		for (int type = 0; type < 3; type++) {
			search(find, type, words[type]);
			// The word is the failure message, so a failing assertion names the search that
			// failed.
			assertEquals(words[type], found[type], list.getAdapter().getCount());
			// All three searches must put 静夜思 by 李白 first.
			assertEquals("静夜思\n李白", row(list, 0, R.id.text_find_content_xml_fill_content));
		}
		opensPoem(find, list, 0, "jingyesi");
	}

	@Test
	public void searchWithEmptyOrUnknownWordSaysNothingFound() {
		Drive.sites();
		MainActivity main = Drive.start(MainActivity.class, new Intent());
		Drive.click(main, R.id.button_main_sousuo);
		find_content_class find = Drive.next(main, find_content_class.class);
		search(find, 0, "");
		// With an empty word the toast has nothing between 您查找的 and 没有内容.
		assertEquals("您查找的没有内容，请重新输入查找！", ShadowToast.getTextOfLatestToast());
		search(find, 1, "无此诗");
		// With an unknown word the toast repeats the word in that gap.
		assertEquals("您查找的无此诗没有内容，请重新输入查找！", ShadowToast.getTextOfLatestToast());
	}

	/** Each online screen, given a page of the site that lacks the blocks it reads, opens webclass. */
	@Test
	public void pageWithoutTheExpectedBlocksOpensWebclass() {
		Drive.sites();
		Drive.start(MainActivity.class, new Intent());
		// Each screen is given the other kind of page: the poet and form screens get a poem page,
		// and the poem screen gets a poet page.
		String poem = P + "jingyesi.htm", poet = P + "dufu.htm";
		failsOn(about_author_class.class, poem, R.id.image_about_author_xml_wait);
		failsOn(tangshi_content_class.class, poem, R.id.image_tangshi_content_xml_wait);
		failsOn(shi_content_class.class, poet, R.id.image_shi_content_xml_wait);
		failsOn(tangshi_mp3_view_class.class, poem, R.id.image_tangshi_mp3_view_xml_wait);
	}

	private static void failsOn(Class<? extends Activity> cls, String href, int wait) {
		Activity page = Drive.start(cls, new Intent().putExtra("href", href));
		Drive.loaded(page, wait);
		// The screen's class name is the failure message, so a failure says which screen did not
		// fall back to webclass.
		assertEquals(cls.getName(), webclass.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void poetPageWithoutNetworkOpensWebclassWhoseButtonsCloseIt() {
		Drive.sites();
		// stopSites leaves the proxy properties set, so fetches go to a port that no longer
		// answers.
		Drive.stopSites();
		about_author_class page = open(0, 0, about_author_class.class);
		Drive.loaded(page, R.id.image_about_author_xml_wait);
		Intent failed = shadowOf(page).getNextStartedActivity();
		assertEquals(webclass.class.getName(), failed.getComponent().getClassName());
		// webclass is started with the very intent the failing page sent.
		webclass retry = Drive.start(webclass.class, failed);
		// The restart button only finishes webclass.
		Drive.click(retry, R.id.button_dialog_restart);
		assertTrue(retry.isFinishing());
		webclass set = Drive.start(webclass.class, failed);
		Drive.click(set, R.id.button_dialog_set);
		// The settings button opens the wireless settings and then finishes webclass.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(set).getNextStartedActivity().getAction());
		assertTrue(set.isFinishing());
	}
}
