/*
 * Tests the bookshelf activity with books registered directly in the database. Each book also gets
 * an empty file named after its id and type in the files directory. The tests drive the shelf
 * through its buttons and adapters. Rows are read back through the HashMap items of the adapter,
 * and taps go through views the adapter binds. Viewer launches are checked through Robolectric's
 * queue of started intents, and deletion is checked on both the database rows and the files.
 */
package com.welvador.abooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.epapyrus.plugpdf.sample.documentView.ReaderWithControllerActivity;
import com.welvador.abooka.abookalib.AbookaEpubViewerActivity;
import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_StorageMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_UniqueKeyMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The bookshelf: list and grid, the sort orders, opening by type, multi-delete and moving to a
 * group.
 */
@RunWith(RobolectricTestRunner.class)
public class AbookaShelfTest extends AbookaDbCase {

	/** Registers a book with its original file the way the local import does. */
	private int addBook(String title, String type) throws Exception {
		// The file name is the content id plus the lowercased type, so id 7 of type ZIP gives
		// 7.zip. multiDeleteRemovesRowsAndFiles checks these names after deleting.
		int id = AbookaTestBooks.addBook(context, title, type, context.getFilesDir().getPath(), new Date());
		new File(context.getFilesDir(), id + "." + type.toLowerCase()).createNewFile();
		return id;
	}

	private AbookaBookList_Activity open(int groupId, int viewOption, int orderOption) {
		// Each test calls this with 1 and 3 for the view and order options.
		// listAndGridInEachSortOrder shows that starting state: the list visible and Apple in the
		// first row.
		Intent intent = AbookaBookList_Activity.getIntentMaker(context, groupId, "내서재", viewOption, orderOption);
		return Robolectric.buildActivity(AbookaBookList_Activity.class, intent).setup().get();
	}

	private static String title(AdapterView<?> view, int position) {
		// The adapter's items are maps that hold the database row under the key "row".
		return ((AbookaSQLiteView_ContentBizRow) ((HashMap<?, ?>) view.getAdapter().getItem(position)).get("row")).cm_title;
	}

	/** Taps a row as the user does: the row's root view, bound by the adapter. */
	private static void tap(AdapterView<?> view, int position) {
		// A null convertView makes the adapter inflate and bind a new row, so clicking its
		// root_list runs the same handler a real tap would.
		view.getAdapter().getView(position, null, view).findViewById(R.id.root_list).performClick();
	}

	@Test
	public void listAndGridInEachSortOrder() throws Exception {
		addBook("Banana", "EPUB");
		int cherry = addBook("Cherry", "EPUB");
		addBook("Apple", "EPUB");
		// Only Cherry gets a last-read time, so the read order below must put it first.
		AbookaSQLiteChange_ContentMasterBiz.UpdateLastReadStatus_Epub(helper, cherry, new Date(), "1/5", "");

		AbookaBookList_Activity shelf = open(0, 1, 3);
		ListView list = (ListView) shelf.findViewById(R.id.book_list);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("Apple", title(list, 0));
		assertEquals("Cherry", title(list, 2));

		// The books were added Banana, Cherry, Apple. The newest-first order reverses that,
		// putting Apple first and Banana last.
		shelf.findViewById(R.id.gnb_menu_order_new_btn).performClick();
		assertEquals("Apple", title(list, 0));
		assertEquals("Banana", title(list, 2));
		shelf.findViewById(R.id.gnb_menu_order_read_btn).performClick();
		assertEquals("Cherry", title(list, 0));

		shelf.findViewById(R.id.gnb_menu_view_thumbnail_btn).performClick();
		AdapterView<?> grid = (AdapterView<?>) shelf.findViewById(R.id.book_grid);
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Switching to the grid makes the list INVISIBLE rather than GONE.
		assertEquals(View.INVISIBLE, list.getVisibility());
		assertEquals(3, grid.getAdapter().getCount());
	}

	@Test
	public void bookOpensInTheViewerOfItsType() throws Exception {
		addBook("A epub", "EPUB");
		// With the starting order, the titles A, B and C place the EPUB, ZIP and PDF books in rows
		// 0, 1 and 2.
		int zip = addBook("B photos", "ZIP");
		addBook("C scan", "PDF");
		AbookaBookList_Activity shelf = open(0, 1, 3);
		ListView list = (ListView) shelf.findViewById(R.id.book_list);

		tap(list, 0);
		Intent viewer = shadowOf(shelf).getNextStartedActivity();
		assertEquals(AbookaEpubViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertNotNull(viewer.getSerializableExtra("CONTENT_INFO"));
		tap(list, 1);
		viewer = shadowOf(shelf).getNextStartedActivity();
		assertEquals(AbookaPhotoBookViewer_Activity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(zip, viewer.getIntExtra("CONTENT_ID", -1));
		tap(list, 2);
		viewer = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ReaderWithControllerActivity.class.getName(), viewer.getComponent().getClassName());
		// The PDF viewer receives the book's stored path with a separator added, not a content id.
		assertEquals(context.getFilesDir().getPath() + File.separator, viewer.getStringExtra("FILE_PATH"));
	}

	@Test
	public void multiDeleteRemovesRowsAndFiles() throws Exception {
		int one = addBook("One", "EPUB");
		int two = addBook("Two", "ZIP");
		AbookaBookList_Activity shelf = open(0, 1, 3);

		shelf.findViewById(R.id.gnb_menu_edit_btn).performClick();
		// In edit mode the toggle checks every row, so the remove button deletes both books.
		shelf.findViewById(R.id.edit_checkbox_toggle_btn).performClick();
		shelf.findViewById(R.id.edit_remove_btn).performClick();
		// The delete task runs on a background thread and reports with a toast.
		for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("컨텐츠를 삭제하였습니다.", ShadowToast.getTextOfLatestToast());

		assertNull(AbookaSQLiteView_ContentBiz.getInfo(helper, one));
		assertNull(AbookaSQLiteView_ContentBiz.getInfo(helper, two));
		assertFalse(new File(context.getFilesDir(), one + ".epub").exists());
		assertFalse(new File(context.getFilesDir(), two + ".zip").exists());
		// After the delete the shelf has reloaded and its list adapter is empty.
		assertEquals(0, ((ListView) shelf.findViewById(R.id.book_list)).getAdapter().getCount());
	}

	@Test
	public void movedBookShowsInItsGroupAndStillOpens() throws Exception {
		int book = addBook("Moved", "ZIP");
		addBook("Stays", "ZIP");
		int group = AbookaSQLiteChange_UniqueKeyMasterBiz.getUniqueKey(helper);
		AbookaSQLiteChange_StorageMasterBiz.InsertStorage(helper, group, "Travel");
		AbookaBookList_Activity shelf = open(0, 1, 3);
		ListView list = (ListView) shelf.findViewById(R.id.book_list);

		shelf.findViewById(R.id.gnb_menu_edit_btn).performClick();
		// In edit mode tapping row 0 selects Moved, which comes before Stays in the starting
		// order, instead of opening it.
		tap(list, 0);
		shelf.findViewById(R.id.edit_move_btn).performClick();
		AbookaGroupChange_Dialog dialog = (AbookaGroupChange_Dialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
		// The dialog's spinner is searched by group name, so the test does not depend on where
		// Travel sits among the groups.
		for (int i = 0; i < dialog.ui_select_group.getCount(); i++) {
			if ("Travel".equals(dialog.ui_select_group.getItemAtPosition(i))) dialog.ui_select_group.setSelection(i);
		}
		dialog.ui_ok_btn.performClick();

		// The shelf is opened on the new group's id to show that the moved book is listed there.
		AbookaBookList_Activity travel = open(group, 1, 3);
		ListView travelList = (ListView) travel.findViewById(R.id.book_list);
		assertEquals(1, travelList.getAdapter().getCount());
		assertEquals("Moved", title(travelList, 0));
		assertEquals(group, AbookaSQLiteView_ContentBiz.getInfo(helper, book).cm_storageId);
	}
}
