/*
 * Runs the reader screens under Robolectric against small EPUB files written during each test. The
 * epub helper builds a three-page package in a temporary folder, with or without the pre-paginated
 * layout flag; row and extras wrap that file into the shelf row map and the launch intent that the
 * activities are given. The tests check which reader the file list starts, and the magazine
 * reader's page label, seek bar, bookmarks, contents list and read-aloud buttons. They also check
 * that pausing a reader stores a position that the shelf later hands back when it reopens the
 * book. Most tests idle the main looper after setup so that queued work runs before any view is
 * read.
 */
package com.sky.epub;

import static com.welvador.abooka.AbookaTestBooks.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.zip.ZipOutputStream;

import org.bridalor.android.ui.MyBookActivity;
import org.bridalor.android.ui.MyFileAddActivity;
import org.bridalor.android.ui.R;
import org.bridalor.android.ui.util.App_DB;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Opening an EPUB: the layout of the book picks the reader, and each reader shows and keeps the
 * page.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {
	/**
	 * JUnit creates the folder before each test and deletes it afterwards, so every test writes
	 * its book files fresh.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void openBookViewerPicksReaderByLayout() throws Exception {
		MyFileAddActivity files = Robolectric.buildActivity(MyFileAddActivity.class).setup().get();

		// The two files differ only in the pre-paginated layout meta, so that flag alone decides
		// which reader starts; each getNextStartedActivity call takes the next queued launch in
		// order.
		files.openBookViewer(row(epub("magazine.epub", true)));
		Intent started = shadowOf(files).getNextStartedActivity();
		assertEquals(MagazineActivity.class.getName(), started.getComponent().getClassName());

		files.openBookViewer(row(epub("novel.epub", false)));
		started = shadowOf(files).getNextStartedActivity();
		assertEquals(BookViewActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void magazineShowsPageAndTogglesBookmark() throws Exception {
		File book = epub("magazine.epub", true);
		MagazineActivity magazine = Robolectric.buildActivity(MagazineActivity.class, extras(book, 0.0)).setup().get();
		// Runs the tasks queued on the main looper, so the page label is read after that work has
		// run.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1/3", ((TextView) magazine.findViewById(R.id.tv_page)).getText().toString());

		// The bookmark button toggles: the first click stores a bookmark under book code 7, the
		// code that extras puts in the intent, and the second click removes it.
		magazine.findViewById(R.id.btn_bookmark).performClick();
		assertNotNull(new SkyDatabase(magazine).fetchBookmarks(7, 1));
		magazine.findViewById(R.id.btn_bookmark).performClick();
		assertNull(new SkyDatabase(magazine).fetchBookmarks(7, 1));
	}

	@Test
	public void magazinePageNumbersAndBookmarksMatchThePage() throws Exception {
		File book = epub("magazine.epub", true);
		MagazineActivity magazine = Robolectric.buildActivity(MagazineActivity.class, extras(book, 2.0)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// Position 2.0 opens the third of three pages: the label is one-based ("3/3"), the seek
		// bar is zero-based (2), and pagePositionInBook keeps the value from the intent.
		assertEquals("3/3", ((TextView) magazine.findViewById(R.id.tv_page)).getText().toString());
		assertEquals(2, ((android.widget.SeekBar) magazine.findViewById(R.id.seekbar)).getProgress());
		assertEquals(2.0, magazine.pagePositionInBook, 0);

		magazine.findViewById(R.id.btn_bookmark).performClick();
		// The bookmark is set on page index 2, the reader moves to page 0, and the bookmark tab is
		// opened. The list row then reads "Page 3", and tapping it must bring the reader back to
		// index 2.
		magazine.fv.gotoPage(0);
		magazine.findViewById(R.id.btn_tap2).performClick();
		android.widget.ListView list = (android.widget.ListView) magazine.findViewById(R.id.listview_bookmark);
		android.view.View row = list.getAdapter().getView(0, null, list);
		assertEquals("Page 3", ((TextView) row.findViewById(R.id.tv_bookmark)).getText().toString());
		list.performItemClick(row, 0, 0);
		assertEquals(2, magazine.fv.getPageIndex());
	}

	@Test
	public void magazineContentsListAndReadAloudControls() throws Exception {
		File book = epub("magazine.epub", true);
		MagazineActivity magazine = Robolectric.buildActivity(MagazineActivity.class, extras(book, 0.0)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the first page reads aloud as soon as it shows
		assertTrue(magazine.fv.isPlayingStarted());
		// The media box opens. The first play click pauses reading and shows the play drawable,
		// and the second click resumes. Stop ends reading, next starts it again, and skip hides
		// the box.
		magazine.findViewById(R.id.btn_media).performClick();
		assertEquals(View.VISIBLE, magazine.findViewById(R.id.mediabox).getVisibility());
		magazine.findViewById(R.id.btn_play).performClick();
		assertTrue(magazine.fv.isPlayingPaused());
		assertEquals(R.drawable.viewer_media_play, shadowOf(magazine.findViewById(R.id.btn_play).getBackground()).getCreatedFromResId());
		magazine.findViewById(R.id.btn_play).performClick();
		assertFalse(magazine.fv.isPlayingPaused());
		magazine.findViewById(R.id.btn_stop).performClick();
		assertFalse(magazine.fv.isPlayingStarted());
		magazine.findViewById(R.id.btn_next).performClick();
		assertTrue(magazine.fv.isPlayingStarted());
		magazine.findViewById(R.id.btn_skip).performClick();
		assertEquals(View.GONE, magazine.findViewById(R.id.mediabox).getVisibility());

		// the contents list: each entry with its page; a tap opens that page and closes the list
		magazine.findViewById(R.id.btn_savelist).performClick();
		assertEquals(View.VISIBLE, magazine.findViewById(R.id.listbox).getVisibility());
		ListView list = (ListView) magazine.findViewById(R.id.listview);
		// nav.xhtml lists two entries. Row 1 is "Three", whose link p3.xhtml#end lands on the
		// third page, so that page shows "3" and opening it gives "3/3".
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Three", ((TextView) row.findViewById(R.id.tv_navpoint)).getText().toString());
		assertEquals("3", ((TextView) row.findViewById(R.id.tv_navpoint_page)).getText().toString());
		list.performItemClick(row, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, magazine.findViewById(R.id.listbox).getVisibility());
		assertEquals("3/3", ((TextView) magazine.findViewById(R.id.tv_page)).getText().toString());
	}

	@Test
	public void magazinePositionIsSavedOnPauseAndReopenedFromTheShelf() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		App_DB.setBridalorUse(context, "BRIDALOR");
		File book = epub("magazine.epub", true);
		// The stored row uses content id 7 to match BOOKCODE in extras, and its end date is
		// 86,400,000 ms (one day) ahead, so the book is still within its term.
		AbookaSQLiteChange_ContentMasterBiz.InsertContent_InnoDrmImportBook(AbookaSQLiteManager.getHelper(context), 7, "", "EPUB",
				book.getPath(), "NONE", "Magazine", "Pub", "Writer", "", "", "", "", "localFile", "magazine", 0, 0, 0, 0, 0, 0, 0, 0, 1, "",
				new Date(System.currentTimeMillis() + 86400000L));
		ActivityController<MagazineActivity> reading = Robolectric.buildActivity(MagazineActivity.class, extras(book, 0.0)).setup();
		// The reader moves to page index 2 and is paused. The test expects CM_POSITION to be
		// stored as 3.0 and the shelf to reopen with POSITION 2.0, one less than the stored value.
		// It also expects opening from the shelf to fill CM_LAST_READ_DATE.
		reading.get().fv.gotoPage(2);
		shadowOf(Looper.getMainLooper()).idle();
		reading.pause();
		assertEquals(3.0, Double.parseDouble(AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "localFile", "magazine").get("CM_POSITION")), 0);

		MyBookActivity shelf = Robolectric.buildActivity(MyBookActivity.class).setup().get();
		shelf.openBookViewer(AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "localFile", "magazine"));
		Intent reopen = shadowOf(shelf).getNextStartedActivity();
		assertEquals(2.0, reopen.getDoubleExtra("POSITION", -1), 0);
		assertFalse(AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "localFile", "magazine").get("CM_LAST_READ_DATE").isEmpty());
		MagazineActivity again = Robolectric.buildActivity(MagazineActivity.class, reopen).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3/3", ((TextView) again.findViewById(R.id.tv_page)).getText().toString());
	}

	@Test
	public void bookViewOpensPositionOneAtLastPageAndSavesItsPageForTheShelf() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		File book = epub("novel.epub", false);
		AbookaSQLiteChange_ContentMasterBiz.InsertContent_InnoDrmImportBook(AbookaSQLiteManager.getHelper(context), 8, "", "EPUB",
				book.getPath(), "NONE", "Novel", "Pub", "Writer", "", "", "", "", "localFile", "novel", 0, 0, 0, 0, 0, 0, 0, 0, 0, "",
				new Date(System.currentTimeMillis() + 86400000L));
		// BOOKCODE is overwritten with 8 to match the inserted novel. Position 1.0 is expected to
		// open the reflowable reader on its last page, index 2.
		ActivityController<BookViewActivity> reading = Robolectric.buildActivity(BookViewActivity.class, extras(book, 1.0).putExtra("BOOKCODE", 8)).setup();
		BookViewActivity reader = reading.get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, reader.rv.getPageIndex());
		// The label joins the TITLE extra, two spaces and the one-based page out of the total.
		assertEquals("Novel  3/3", reader.tv_page.getText().toString());
		reading.pause();
		HashMap<String, String> saved = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "localFile", "novel");
		// After the pause, the test expects CM_PAGE_INDEX 1.0 and CM_LAST_POSITION 4.0 in the row,
		// and the shelf's progress text for that book to read "100%".
		assertEquals(1.0, Double.parseDouble(saved.get("CM_PAGE_INDEX")), 0);
		assertEquals(4.0, Double.parseDouble(saved.get("CM_LAST_POSITION")), 0);
		ListView shelf = (ListView) Robolectric.buildActivity(MyBookActivity.class).setup().get().findViewById(R.id.listView);
		assertEquals("100%", ((TextView) shelf.getAdapter().getView(0, null, shelf).findViewById(R.id.tv_ing)).getText().toString());
	}

	/**
	 * The reader is given the folder (BOOKPATH, ending in "/") and the file name (BOOKNAME)
	 * separately. BOOKCODE 7 is the id the magazine tests use for bookmarks and the stored row.
	 */
	private Intent extras(File book, double position) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MagazineActivity.class);
		intent.putExtra("BOOKCODE", 7);
		intent.putExtra("TITLE", "Novel");
		intent.putExtra("BOOKNAME", book.getName());
		intent.putExtra("BOOKPATH", book.getParent() + "/");
		intent.putExtra("POSITION", position);
		return intent;
	}

	/**
	 * A minimal shelf row. CM_ORG_FILE_FULL_PATH points at the EPUB, and the flag and index
	 * columns are all "0".
	 */
	private static HashMap<String, String> row(File book) {
		HashMap<String, String> row = new HashMap<String, String>();
		row.put("CM_CONTENT_ID", "7");
		row.put("CM_TITLE", "Novel");
		row.put("CM_WRITER", "Writer");
		row.put("CM_ISRTN", "0");
		row.put("CM_ISREAD", "0");
		row.put("CM_ISVERTICALWRITING", "0");
		row.put("CM_PAGE_INDEX", "0");
		row.put("CM_SPREAD", "0");
		row.put("CM_ORIENTATION", "0");
		row.put("CM_ORG_FILE_FULL_PATH", book.getAbsolutePath());
		return row;
	}

	/**
	 * Writes into the rule's temporary folder so the file is deleted after the test.
	 */
	private File epub(String name, boolean fixedLayout) throws Exception {
		return epub(folder.getRoot(), name, fixedLayout);
	}

	/** A three-page EPUB 3 with a navigation document; its first page reads aloud. */
	public static File epub(File dir, String name, boolean fixedLayout) throws Exception {
		File file = new File(dir, name);
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		// The mimetype entry is written first, where EPUB readers look for it.
		put(zip, "mimetype", "application/epub+zip");
		put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		// The package lists nav.xhtml as the navigation document and spines p1 to p3 in order.
		// Only p1 carries a media-overlay, which is the page that reads aloud. The pre-paginated
		// meta is written only when fixedLayout is true.
		put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Novel</dc:title>"
				+ (fixedLayout ? "<meta property=\"rendition:layout\">pre-paginated</meta>" : "") + "</metadata>"
				+ "<manifest><item id=\"nav\" href=\"nav.xhtml\" properties=\"nav\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"p1\" href=\"p1.xhtml\" media-overlay=\"s1\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"p2\" href=\"p2.xhtml\" media-type=\"application/xhtml+xml\"/>"
				+ "<item id=\"p3\" href=\"p3.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine><itemref idref=\"p1\"/><itemref idref=\"p2\"/><itemref idref=\"p3\"/></spine></package>");
		put(zip, "OEBPS/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
				+ "<nav epub:type=\"toc\"><ol><li><a href=\"p1.xhtml\">One</a></li><li><a href=\"p3.xhtml#end\">Three</a></li></ol></nav></body></html>");
		// Each page's body holds just its own number, 1 to 3.
		for (int i = 1; i <= 3; i++) {
			put(zip, "OEBPS/p" + i + ".xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><body><p>" + i + "</p></body></html>");
		}
		// Closing the stream writes the zip's central directory; until then the archive cannot be
		// read as an EPUB.
		zip.close();
		return file;
	}
}
