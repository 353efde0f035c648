/*
 * Runs the bookshelf and import screens against rows put straight into the content database
 * through the DAO classes, then checks what the grid, list, group panel, dialogs and started
 * activities show. The database helper and context come from AbookaDbCase; the helpers at the
 * bottom put a book row in along with a file of placeholder text. Tests click views and then read
 * titles back by asking the adapters for fresh row views, so a result is seen just as the screen
 * would draw it. Work that runs off the main thread is polled for with LibraryServerTest.await,
 * and loopers are idled where posted work must finish first.
 */
package org.bridalor.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sky.epub.BookViewActivity;
import com.sky.epub.MagazineActivity;
import com.sky.epub.ReaderTest;
import com.welvador.abooka.AbookaDbCase;
import com.welvador.abooka.AbookaPhotoBookViewer_Activity;
import com.welvador.abooka.dao.AbookaSQLiteChange_BookGroupMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.util.AbookaFilePathUtil;
import com.welvador.common.util.InnSerializableUtil;

import com.epapyrus.plugpdf.sample.documentView.ReaderWithControllerActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.bridalor.android.ui.util.App_DB;
import org.bridalor.android.ui.util.DabookeUrlParam;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The bookshelf: its action bar, grid and list, search, edit mode and groups, the sort orders,
 * opening each kind of book, and the import of local files.
 */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest extends AbookaDbCase {
	/**
	 * A folder JUnit deletes after each test; it holds the book files one test makes.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void returningToTheShelfKeepsOneActionBar() {
		App_DB.setBridalorUse(context, "LIBRARY");
		MyBookActivity shelf = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		// A cancelled result and then a successful one both rebuild the shelf; after both, the
		// action bar must still hold one child, so a rebuild is expected to replace the bar rather
		// than add a second one.
		shelf.onActivityResult(17, Activity.RESULT_CANCELED, null);
		shelf.onActivityResult(17, Activity.RESULT_OK, new Intent().putExtra("DATA_TYPE", 3));
		assertEquals(1, ((LinearLayout) shelf.findViewById(R.id.linear_actionbar)).getChildCount());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void sortOrdersCompareIdsAsNumbersAndTextAsText() throws Exception {
		App_DB.setBridalorUse(context, "BRIDALOR");
		MyBookActivity shelf = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		// The comparator and the sort key are private fields, so reflection reads and sets them
		// and the test sorts plain rows with no database.
		Field compare = MyBookActivity.class.getDeclaredField("itemCompare");
		compare.setAccessible(true);
		Field orderBy = MyBookActivity.class.getDeclaredField("orderBy");
		orderBy.setAccessible(true);
		ArrayList<HashMap<String, String>> rows = new ArrayList<HashMap<String, String>>();
		// Forty rows: even ids get title "B" and odd ids "a"; ids that divide by 3 get writer
		// "Kim" and the others "lee".
		for (int id = 1; id <= 40; id++) {
			rows.add(book(id, id % 2 == 0 ? "B" : "a", id % 3 == 0 ? "Kim" : "lee"));
		}

		orderBy.set(shelf, "최신구매순");
		Collections.sort(rows, (Comparator<HashMap<String, String>>) compare.get(shelf));
		assertEquals("40", rows.get(0).get("CM_CONTENT_ID"));
		// Ids sorted as numbers, high first, give 40 at index 0 and 40 - 31 = 9 at index 31;
		// sorted as text, "9" would come first.
		assertEquals("9", rows.get(31).get("CM_CONTENT_ID"));

		orderBy.set(shelf, "제목순");
		Collections.sort(rows, (Comparator<HashMap<String, String>>) compare.get(shelf));
		// A plain code-point comparison would put "B" (66) ahead of "a" (97), so this order
		// expects title comparison to ignore case.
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
		// CM_MAIN_URL "localFile" marks a file on the phone; the plus sign in the lib code and
		// file name checks that the name is taken from the stored full path as it is.
		shelf.openPdfViewer(row);
		Intent started = shadowOf(shelf).getNextStartedActivity();
		assertEquals(ReaderWithControllerActivity.class.getName(), started.getComponent().getClassName());
		// The full path is split at its last slash: "/sdcard/books/" keeps the slash and
		// "scan+1.PDF" is what follows it. The position 0.5 comes from the row book() builds.
		assertEquals("/sdcard/books/", started.getStringExtra("FILE_PATH"));
		assertEquals("scan+1.PDF", started.getStringExtra("FILE_NAME"));
		assertEquals(0.5, started.getDoubleExtra("CM_POSITION", 0), 0);
	}

	@Test
	public void gridAndListShowTheShelfAndSearchFindsByTitle() throws Exception {
		App_DB.setBridalorUse(context, "BRIDALOR");
		shelfBook(1, "Sea Stories", "EPUB", "NONE", "", "localFile");
		shelfBook(2, "Mountain Notes", "EPUB", "NONE", "", "localFile");
		shelfBook(3, "The Sea Wolf", "EPUB", "NONE", "", "localFile");
		MyBookActivity shelf = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		GridView grid = (GridView) shelf.findViewById(R.id.gridView);
		ListView list = (ListView) shelf.findViewById(R.id.listView);
		// The books are listed newest first, ids 3, 2, 1, the reverse of the order they were
		// inserted.
		assertEquals("[The Sea Wolf, Mountain Notes, Sea Stories]", titles(grid));

		shelf.findViewById(R.id.linear_right).performClick();
		assertEquals(View.GONE, grid.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals("[The Sea Wolf, Mountain Notes, Sea Stories]", titles(list));

		shelf.findViewById(R.id.btn_search).performClick();
		Dialog search = ShadowDialog.getLatestDialog();
		((EditText) search.findViewById(R.id.ed_search)).setText("sea");
		search.findViewById(R.id.btn_ok).performClick();
		// The lower-case query matches "Sea" at the start of one title and in the middle of
		// another, so search is by part of the title and ignores case.
		assertEquals("[The Sea Wolf, Sea Stories]", titles(list));
		shelf.findViewById(R.id.linear_left).performClick();
		assertEquals(View.VISIBLE, grid.getVisibility());
		// Going back to the grid keeps the search result rather than reloading the whole shelf.
		assertEquals("[The Sea Wolf, Sea Stories]", titles(grid));
	}

	@Test
	public void editModeMovesCheckedBooksToANewGroupAndDeletesThemWithTheirFiles() throws Exception {
		App_DB.setBridalorUse(context, "BRIDALOR");
		File alpha = shelfBook(11, "Alpha", "EPUB", "NONE", "", "localFile");
		File beta = shelfBook(12, "Beta", "EPUB", "NONE", "", "localFile");
		// A page image stored under book 12's temp image folder, so the delete can be checked to
		// remove it with the book's own file.
		File page = new File(AbookaFilePathUtil.CheckAndBaseTalsaRaTempImagePath(context, "12"), "1.png");
		page.getParentFile().mkdirs();
		page.createNewFile();
		MyBookActivity shelf = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		GridView grid = (GridView) shelf.findViewById(R.id.gridView);

		// a new group from the slide-in panel
		shelf.findViewById(R.id.tv_bookgroup_name).performClick();
		assertEquals(View.VISIBLE, shelf.findViewById(R.id.linear_bookcase).getVisibility());
		shelf.findViewById(R.id.tv_addbookcase).performClick();
		Dialog add = ShadowDialog.getLatestDialog();
		((EditText) add.findViewById(R.id.ed_book_case_name)).setText("Comics");
		add.findViewById(R.id.btn_ok).performClick();
		assertEquals("Comics", groupTitle(shelf, -1));

		// edit mode: Beta checked and moved into the new group
		shelf.findViewById(R.id.btn_eidt).performClick();
		// Newest first puts Beta, id 12, at index 0; clicking its row in edit mode checks it.
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.linear).performClick();
		shelf.findViewById(R.id.btn_move).performClick();
		Dialog move = ShadowDialog.getLatestDialog();
		Spinner groups = (Spinner) move.findViewById(R.id.sp_selected);
		// Runs the work posted to the main looper before the last entry is chosen, since the
		// spinner needs its entries in place for getCount to count them.
		shadowOf(Looper.getMainLooper()).idle();
		// The last spinner entry is the group just added.
		groups.setSelection(groups.getCount() - 1);
		move.findViewById(R.id.btn_ok).performClick();
		assertEquals("해당컨텐츠의 그룹을 이동 하였습니다.", ShadowToast.getTextOfLatestToast());

		// choosing the group shows its books alone
		groupRow(shelf, -1).findViewById(R.id.linear_book_group_row).performClick();
		assertEquals("Comics", ((TextView) shelf.findViewById(R.id.tv_bookgroup_name)).getText().toString());
		assertEquals("[Beta]", titles(grid));

		// all checked and deleted: the row, the file and its page images go
		shelf.findViewById(R.id.btn_eidt).performClick();
		shelf.findViewById(R.id.btn_allcheck).performClick();
		shelf.findViewById(R.id.btn_delete).performClick();
		assertEquals("[]", titles(grid));
		// After the delete the row is gone from the database, its file and page image are gone,
		// and Alpha, which was not in the group, is untouched.
		assertNull(AbookaSQLiteView_ContentBiz.getInfo(helper, "localFile", "12"));
		assertFalse(beta.exists());
		assertFalse(page.exists());
		assertTrue(alpha.exists());
	}

	@Test
	public void groupsAreRenamedAndDeletedButTheDefaultGroupIsKept() throws Exception {
		App_DB.setBridalorUse(context, "BRIDALOR");
		AbookaSQLiteChange_BookGroupMasterBiz.InsertBookGroup(helper, "Travel");
		ArrayList<HashMap<String, String>> list = AbookaSQLiteChange_BookGroupMasterBiz.selectBookGroupList(helper);
		// The new group's id is read from the last row of the group list, the one just inserted.
		int travel = Integer.parseInt(list.get(list.size() - 1).get("BM_GROUP_ID"));
		shelfBook(21, "Gamma", "EPUB", "NONE", "", "localFile");
		AbookaSQLiteChange_ContentMasterBiz.UpdateBookGroup(helper, 21, travel);
		// The stored group id makes the shelf open on Travel, showing only the book moved into it.
		App_DB.setGroupId(context, travel);
		MyBookActivity shelf = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		GridView grid = (GridView) shelf.findViewById(R.id.gridView);
		assertEquals("Travel", ((TextView) shelf.findViewById(R.id.tv_bookgroup_name)).getText().toString());
		assertEquals("[Gamma]", titles(grid));

		shelf.findViewById(R.id.tv_bookgroup_name).performClick();
		shelf.findViewById(R.id.tv_edit).performClick();
		// Row 0 is the default group; in edit mode its rename and delete icons are hidden, so it
		// cannot be changed.
		assertEquals(View.GONE, groupRow(shelf, 0).findViewById(R.id.image_update).getVisibility());
		assertEquals(View.GONE, groupRow(shelf, 0).findViewById(R.id.image_delete).getVisibility());
		groupRow(shelf, -1).findViewById(R.id.image_update).performClick();
		Dialog rename = ShadowDialog.getLatestDialog();
		EditText name = (EditText) rename.findViewById(R.id.ed_book_case_name);
		assertEquals("Travel", name.getText().toString());
		name.setText("Trips");
		rename.findViewById(R.id.btn_ok).performClick();
		assertEquals("Trips", groupTitle(shelf, -1));

		// a deleted group's books go back to the default group, which is then shown
		groupRow(shelf, -1).findViewById(R.id.image_delete).performClick();
		// Once Travel is deleted only the default group row is left, the stored group id falls
		// back to 0 and Gamma's BM_GROUP_ID reads "0", so the book stays on the shelf.
		assertEquals(1, ((LinearLayout) shelf.findViewById(R.id.linear_book_append)).getChildCount());
		assertEquals(0, App_DB.getGroupId(context));
		assertEquals("0", AbookaSQLiteView_ContentBiz.getInfo(helper, "localFile", "21").get("BM_GROUP_ID"));
		assertEquals("[Gamma]", titles(grid));
	}

	@Test
	public void shelfRowsOpenByFileTypeAndProtectedBooksAreRefused() throws Exception {
		App_DB.setBridalorUse(context, "BRIDALOR");
		File books = folder.newFolder("books");
		// A local EPUB whose name has a space and brackets, with lib code "novel (1)", so the
		// reader must get the real file name.
		File novel = ReaderTest.epub(books, "novel (1).epub", false);
		insert(31, "Novel", "EPUB", novel, "NONE", "", "localFile", "novel (1)");
		shelfBook(32, "Photos", "ZIP", "NONE", "", "BRIDALOR");
		shelfBook(33, "Scan", "PDF", "OM", "", "BRIDALOR");
		File locked = new File(books, "34.EPUB");
		java.nio.file.Files.write(locked.toPath(), "not a licensed book".getBytes("UTF-8"));
		DabookeUrlParam licence = new DabookeUrlParam();
		licence.talsara_local_path = locked.getPath();
		// The licence is a serialized DabookeUrlParam in Base64 pointing at a file of plain text,
		// so reading it as a licensed book has to fail.
		insert(34, "Locked", "EPUB", locked, "OM", InnSerializableUtil.toBase64(licence), "BRIDALOR", "34");
		final MyBookActivity shelf = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		GridView grid = (GridView) shelf.findViewById(R.id.gridView);
		// Grid positions follow id, high first: 0 Locked, 1 Scan, 2 Photos, 3 Novel.
		assertEquals("[Locked, Scan, Photos, Novel]", titles(grid));

		// a local EPUB opens in place, in the reader its layout asks for
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.linear).performClick();
		// The reader is started after work off the main thread, so the intent is waited for rather
		// than read at once.
		Intent reader = LibraryServerTest.awaitStarted(shelf);
		assertEquals(BookViewActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals(books.getPath() + "/", reader.getStringExtra("BOOKPATH"));
		assertEquals("novel (1).epub", reader.getStringExtra("BOOKNAME"));
		// A cancelled result is returned as if the reader had closed, before the next row is
		// opened.
		shelf.onActivityResult(17, Activity.RESULT_CANCELED, null);

		grid.getAdapter().getView(2, null, grid).findViewById(R.id.linear).performClick();
		Intent photos = shadowOf(shelf).getNextStartedActivity();
		assertEquals(AbookaPhotoBookViewer_Activity.class.getName(), photos.getComponent().getClassName());
		assertEquals(32, photos.getIntExtra("CONTENT_ID", -1));

		// the store's PDF and EPUB need their licence: both are refused and the shelf stays usable
		grid.getAdapter().getView(1, null, grid).findViewById(R.id.linear).performClick();
		// Scan is a PDF with DRM "OM" and an empty licence, and is refused with a toast at once.
		assertEquals("not xsync file", ShadowToast.getTextOfLatestToast());
		// Clears the last toast so the wait below only ends on a new one from the Locked book.
		ShadowToast.reset();
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.linear).performClick();
		LibraryServerTest.await(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getTextOfLatestToast() != null;
			}
		});
		assertEquals("파일을 읽는데 실패하였습니다.", ShadowToast.getTextOfLatestToast());
		// Neither protected book started an activity, and Photos still opens after both refusals.
		assertNull(shadowOf(shelf).getNextStartedActivity());
		grid.getAdapter().getView(2, null, grid).findViewById(R.id.linear).performClick();
		assertEquals(AbookaPhotoBookViewer_Activity.class.getName(), shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void localFileIsImportedFromTheFolderListAndOpened() throws Exception {
		App_DB.setBridalorUse(context, "BRIDALOR");
		File books = new File(Environment.getExternalStorageDirectory(), "books");
		books.mkdirs();
		ReaderTest.epub(books, "harbour.epub", true);
		// A text file next to the EPUB; the folder list is expected to leave it out.
		new File(books, "notes.txt").createNewFile();
		final MyFileAddActivity files = Robolectric.buildActivity(MyFileAddActivity.class).setup().get();
		ListView list = (ListView) files.findViewById(R.id.book_list);
		fileRow(list, "books").performClick();
		// The folder shows one entry ahead of its files, then only harbour.epub.
		assertEquals("[상위폴더, harbour.epub]", fileNames(list));

		fileRow(list, "harbour.epub").performClick();
		final Dialog[] asked = new Dialog[1];
		// The import runs in the background, so the test polls until its question dialog is
		// showing.
		LibraryServerTest.await(new Callable<Boolean>() {
			public Boolean call() {
				asked[0] = ShadowDialog.getLatestDialog();
				return asked[0] instanceof AlertDialog && asked[0].isShowing();
			}
		});
		assertEquals("컨텐츠를 등록하였습니다. 최근 등록한 책을 여시겠습니까?", shadowOf((AlertDialog) asked[0]).getMessage().toString());
		((AlertDialog) asked[0]).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(MagazineActivity.class.getName(), LibraryServerTest.awaitStarted(files).getComponent().getClassName());

		// back goes up a folder; the book is on the shelf
		files.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(fileNames(list).contains("books"));
		// An imported local file is stored with mainUrl "localFile" and the file name without its
		// extension as its lib code.
		assertNotNull(AbookaSQLiteView_ContentBiz.getInfo(helper, "localFile", "harbour"));
		MyBookActivity shelf = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		assertEquals(1, ((GridView) shelf.findViewById(R.id.gridView)).getAdapter().getCount());

		// a file another app hands over comes to the import screen with its decoded path
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file://" + books.getPath() + "/my%20book.epub"));
		MyBookActivity handed = Robolectric.buildActivity(MyBookActivity.class, view).setup().get();
		assertEquals(books.getPath() + "/my book.epub", shadowOf(handed).getNextStartedActivity().getStringExtra("PATH"));
	}

	// ---- helpers ----

	/** A book on the shelf, its file made under the app's files; its code is its id. */
	private File shelfBook(int id, String title, String type, String drm, String licence, String mainUrl) throws Exception {
		File file = new File(context.getFilesDir(), id + "." + type);
		java.nio.file.Files.write(file.toPath(), "not a licensed book".getBytes("UTF-8"));
		insert(id, title, type, file, drm, licence, mainUrl, String.valueOf(id));
		return file;
	}

	private void insert(int id, String title, String type, File file, String drm, String licence, String mainUrl, String libCd) throws Exception {
		// Every count and flag is 0, and the date passed is 86,400,000 ms, one day, after now.
		AbookaSQLiteChange_ContentMasterBiz.InsertContent_InnoDrmImportBook(helper, id, "", type, file.getPath(), drm, title, "Pub", "Writer",
				"", "", licence, "", mainUrl, libCd, 0, 0, 0, 0, 0, 0, 0, 0, 0, "", new Date(System.currentTimeMillis() + 86400000L));
	}

	/**
	 * Builds each row with a null convertView and reads tv_title, giving a string like "[a, b]"
	 * that asserts compare in one step.
	 */
	private static String titles(AbsListView list) {
		ArrayList<String> titles = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_title)).getText().toString());
		}
		return titles.toString();
	}

	/** A row of the group panel's own groups; a negative index counts from the end. */
	private static View groupRow(MyBookActivity shelf, int index) {
		LinearLayout groups = (LinearLayout) shelf.findViewById(R.id.linear_book_append);
		return groups.getChildAt(index < 0 ? groups.getChildCount() + index : index);
	}

	private static String groupTitle(MyBookActivity shelf, int index) {
		return ((TextView) groupRow(shelf, index).findViewById(R.id.tv_title)).getText().toString();
	}

	/**
	 * Returns the row's root_list view, the one that takes the click; no row with that name fails
	 * the test with an AssertionError.
	 */
	private static View fileRow(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (name.equals(((TextView) row.findViewById(R.id.filename_text)).getText().toString())) {
				return row.findViewById(R.id.root_list);
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String fileNames(ListView list) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.filename_text)).getText().toString());
		}
		return names.toString();
	}

	/**
	 * A row with just the fields the sort and PDF tests read; CM_POSITION "0.5" is the value the
	 * PDF reader is expected to get.
	 */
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
