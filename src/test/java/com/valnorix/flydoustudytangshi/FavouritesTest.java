package com.valnorix.flydoustudytangshi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.valnorix.flydoudata.ToDoDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	@Test
	public void savedPoemsAreListedAndALongPressDeletesOne() {
		ToDoDB db = new ToDoDB(RuntimeEnvironment.getApplication());
		// The first two arguments are what the screen shows as a row's title and content, as the
		// assertions below check.
		db.insert("静夜思\n李白", "床前明月光，疑是地上霜。", "静夜思 全文");
		db.insert("春望\n杜甫", "国破山河在，城春草木深。", "春望 全文");
		db.close();
		MainActivity main = Drive.start(MainActivity.class, new Intent());
		Drive.click(main, R.id.button_main_my);
		shoucanglook look = Drive.next(main, shoucanglook.class);
		ListView list = (ListView) look.findViewById(R.id.listview_shoucang_look);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("静夜思\n李白", Drive.text(list.getAdapter().getView(0, null, list), R.id.textview_main_lookfill_title));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("春望\n杜甫", Drive.text(row, R.id.textview_main_lookfill_title));
		assertEquals("国破山河在，城春草木深。", Drive.text(row, R.id.textview_main_lookfill_content));
		// Deletes position 0 (静夜思), although the row view passed is row 1; the listener uses only
		// the position.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dismissal and any posted work run before the rows are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getAdapter().getCount());
		row = list.getAdapter().getView(0, null, list);
		// After the deletion the former second row has moved to position 0.
		assertEquals("春望\n杜甫", Drive.text(row, R.id.textview_main_lookfill_title));
		Drive.click(look, R.id.button_main_look_search);
		Drive.next(look, find_content_class.class);
	}
}
