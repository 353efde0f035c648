package org.bridalor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.LinearLayout;

import com.epapyrus.plugpdf.sample.documentView.ReaderWithControllerActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.bridalor.android.ui.util.App_DB;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bookshelf: its action bar, the sort orders and the PDF hand-over of local files.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void returningToTheShelfKeepsOneActionBar() {
		App_DB.setBridalorUse(context, "LIBRARY");
		MyBookActivity shelf = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		shelf.onActivityResult(17, Activity.RESULT_CANCELED, null);
		shelf.onActivityResult(17, Activity.RESULT_OK, new Intent().putExtra("DATA_TYPE", 3));
		assertEquals(1, ((LinearLayout) shelf.findViewById(R.id.linear_actionbar)).getChildCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void sortOrdersCompareIdsAsNumbersAndTextAsText() throws Exception {
		App_DB.setBridalorUse(context, "BRIDALOR");
		MyBookActivity shelf = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		Field compare = MyBookActivity.class.getDeclaredField("itemCompare");
		compare.setAccessible(true);
		Field orderBy = MyBookActivity.class.getDeclaredField("orderBy");
		orderBy.setAccessible(true);
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		for (int id = 1; id <= 40; id++) {
			rows.add(book(id, id % 2 == 0 ? "B" : "a", id % 3 == 0 ? "Kim" : "lee"));
		}

		orderBy.set(shelf, "최신구매순");
		Collections.sort(rows, (Comparator<HashMap<String, String>>) compare.get(shelf));
		assertEquals("40", rows.get(0).get("CM_CONTENT_ID"));
		assertEquals("9", rows.get(31).get("CM_CONTENT_ID"));

		orderBy.set(shelf, "제목순");
		Collections.sort(rows, (Comparator<HashMap<String, String>>) compare.get(shelf));
		assertEquals("a", rows.get(0).get("CM_TITLE"));
		assertEquals("B", rows.get(39).get("CM_TITLE"));

		orderBy.set(shelf, "저자순");
		Collections.sort(rows, (Comparator<HashMap<String, String>>) compare.get(shelf));
		assertEquals("Kim", rows.get(0).get("CM_WRITER"));
	}

	@Test
	public void localPdfOpensByItsOwnFileName() {
		App_DB.setBridalorUse(context, "LIBRARY");
		MyBookActivity shelf = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		HashMap<String, String> row = book(7, "Scan", "Kim");
		row.put("CM_MAIN_URL", "localFile");
		row.put("CM_LIB_CD", "scan+1");
		row.put("CM_ORG_FILE_FULL_PATH", "/sdcard/books/scan+1.PDF");
		shelf.openPdfViewer(row);
		Intent started = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ReaderWithControllerActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("/sdcard/books/", started.getStringExtra("FILE_PATH"));
		assertEquals("scan+1.PDF", started.getStringExtra("FILE_NAME"));
		assertEquals(0.5, started.getDoubleExtra("CM_POSITION", 0), 0);
	}

	private static HashMap<String, String> book(int id, String title, String writer) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("CM_CONTENT_ID", String.valueOf(id));
		row.put("CM_TITLE", title);
		row.put("CM_WRITER", writer);
		row.put("CM_LAST_READ_DATE", "2024-01-01");
		row.put("CM_POSITION", "0.5");
		row.put("CM_LAST_POSITION", "1.0");
		return row;
	}
}
