package com.welvador.abooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static com.welvador.abooka.AbookaTestBooks.png;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.util.AbookaLocalFileImport_AsynTask;
import com.welvador.common.ui.InnAnimationCurlView;

import fi.harism.curl.InnCurlPage;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The photo-book viewer opens an image ZIP registered by the local import, turns its pages and
 * keeps the reading position for the next open and the shelf. Pages are told apart by the width
 * of the bitmap on screen: a 10, B 12, and the wide c (two comic pages) 20 per half.
 */
@RunWith(RobolectricTestRunner.class)
public class AbookaPhotoBookViewerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = AbookaTestBooks.freshApp();
		ShadowPausedAsyncTask.overrideExecutor(AbookaTestBooks.NOW);
	}

	// ---- helpers ----

	/** Writes the entries (name, bytes, name, bytes, ...) out of name order, imports the ZIP and returns its content id. */
	private int importZip(String libCd, Object... entries) throws Exception {
		File file = new File(tmp.getRoot(), libCd + ".zip");
		Files.write(file.toPath(), AbookaTestBooks.zip(entries));
		Handler main = new Handler(Looper.getMainLooper());
		new AbookaLocalFileImport_AsynTask(context, main, main, main).executeOnExecutor(AbookaTestBooks.NOW, file.getAbsolutePath(), libCd);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return Integer.parseInt(AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "localFile", libCd).get("CM_CONTENT_ID"));
	}

	private int importComic() throws Exception {
		return importZip("LB01", "c.png", png(40, 20), "B.png", png(12, 20), "a.png", png(10, 20), "notes.txt", "not a page");
	}

	/** Opens the viewer as the shelves start it. */
	private ActivityController<AbookaPhotoBookViewer_Activity> open(int contentId) {
		ActivityController<AbookaPhotoBookViewer_Activity> c = Robolectric.buildActivity(AbookaPhotoBookViewer_Activity.class,
				AbookaPhotoBookViewer_Activity.getIntentMaker(context, contentId)).setup();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	private static InnCurlPage sheet(AbookaPhotoBookViewer_Activity a, String name) throws Exception {
		Field f = InnAnimationCurlView.class.getDeclaredField(name);
		f.setAccessible(true);
		return (InnCurlPage) f.get(a.findViewById(R.id.curViewer));
	}

	/** Width of the page on the right (or the only page). */
	private static int shown(AbookaPhotoBookViewer_Activity a) throws Exception {
		return sheet(a, "mPageCurrent").getTexture(InnCurlPage.SIDE_FRONT).getWidth();
	}

	/** Width of the left page in photo mode: the back of the sheet before. */
	private static int shownLeft(AbookaPhotoBookViewer_Activity a) throws Exception {
		return sheet(a, "mPagePrevious").getTexture(InnCurlPage.SIDE_BACK).getWidth();
	}

	/** Taps the page view at a share of its width: 0.1 left third, 0.5 middle, 0.9 right third. */
	private static void tap(AbookaPhotoBookViewer_Activity a, float share) {
		View v = a.findViewById(R.id.curViewer);
		long t = SystemClock.uptimeMillis();
		float x = v.getWidth() * share, y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static void press(AbookaPhotoBookViewer_Activity a, int id) {
		long t = SystemClock.uptimeMillis();
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/** Drags the visible seekbar to progress and confirms the jump. */
	private static void seek(AbookaPhotoBookViewer_Activity a, int id, int progress) {
		SeekBar bar = (SeekBar) a.findViewById(id);
		bar.setProgress(progress);
		Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private String rate(int contentId) throws Exception {
		return AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), contentId).cm_positionRate;
	}

	// ---- jobs ----

	@Test
	public void opensTheImagesInNameOrderAtTheFirstPage() throws Exception {
		AbookaPhotoBookViewer_Activity a = open(importComic()).get();

		assertEquals(10, shown(a));
		tap(a, 0.9f);
		assertEquals(12, shown(a));
		tap(a, 0.9f);
		assertEquals(20, shown(a));
	}

	@Test
	public void comicPagesNamedJpegAreShown() throws Exception {
		AbookaPhotoBookViewer_Activity a = open(importZip("LB03", "b.png", png(12, 20), "a.jpeg", png(10, 20))).get();

		assertEquals(10, shown(a));
	}

	@Test
	public void turnsByTouchAndSeekbarInComicAndPhotoModeBothWays() throws Exception {
		int id = importComic();
		AbookaPhotoBookViewer_Activity a = open(id).get();

		tap(a, 0.5f);	// the middle opens the menu
		assertEquals(View.VISIBLE, a.findViewById(R.id.gnb_layer).getVisibility());
		seek(a, R.id.toolbar_seekbar, 1);
		assertEquals(12, shown(a));
		assertEquals("2/4", rate(id));

		// Reversed: the same page stays, the left third turns forward in the book.
		press(a, R.id.toolbar_reverse_btn);
		assertEquals(12, shown(a));
		tap(a, 0.1f);
		assertEquals(20, shown(a));
		assertEquals("3/4", rate(id));
		tap(a, 0.9f);
		tap(a, 0.9f);
		assertEquals(10, shown(a));
		assertEquals("1/4", rate(id));
		tap(a, 0.5f);
		seek(a, R.id.toolbar_seekbar_reverse, 2);
		assertEquals(12, shown(a));

		// Photo mode: one image across two pages, its halves left and right.
		press(a, R.id.toolbar_reverse_btn);
		press(a, R.id.gnb_mode_change_btn);
		assertEquals(5, shown(a));
		tap(a, 0.9f);
		assertEquals(6, shownLeft(a));
		assertEquals(6, shown(a));
		assertEquals("2/3", rate(id));
	}

	@Test
	public void keepsThePositionForTheNextOpenAndTheShelf() throws Exception {
		int id = importComic();
		ActivityController<AbookaPhotoBookViewer_Activity> c = open(id);
		tap(c.get(), 0.9f);
		tap(c.get(), 0.9f);
		c.pause().stop().destroy();

		assertEquals(20, shown(open(id).get()));

		ActivityController<AbookaBookList_Activity> shelf = Robolectric.buildActivity(AbookaBookList_Activity.class,
				AbookaBookList_Activity.getIntentMaker(context, 0, "Books", 1, 1)).setup();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) shelf.get().findViewById(R.id.book_list);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("75%", ((TextView) row.findViewById(R.id.percent_text)).getText().toString());
	}

	// ---- rules ----

	@Test
	public void reversedPhotoBookOpensAtItsCoverAndTurnsBackToIt() throws Exception {
		// A photo book: the OPF asks for photo mode, right-to-left, and names its pages and cover
		// by paths relative to the root of the ZIP.
		String opf = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<package xmlns=\"http://www.idpf.org/2007/opf\"><metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
				+ "<dc:title>Album</dc:title><meta name=\"contenttype\" content=\"P\"/><meta name=\"contentdirection\" content=\"L\"/>"
				+ "<meta name=\"cover\" content=\"a.png\"/>"
				+ "</metadata><manifest><item id=\"p1\" href=\"a.png\" media-type=\"image/png\"/>"
				+ "<item id=\"p2\" href=\"B.png\" media-type=\"image/png\"/><item id=\"p3\" href=\"c.png\" media-type=\"image/png\"/>"
				+ "</manifest><spine><itemref idref=\"p1\"/><itemref idref=\"p2\"/><itemref idref=\"p3\"/></spine></package>";
		int id = importZip("LB02", "photobook.inn", "", "package.opf", opf,
				"a.png", png(10, 20), "B.png", png(12, 20), "c.png", png(14, 20));
		AbookaPhotoBookViewer_Activity a = open(id).get();

		// The cover a is the first photo: its left half alone, the back of the last sheet.
		assertNull(sheet(a, "mPageCurrent").getTexture(InnCurlPage.SIDE_FRONT));
		assertEquals(5, shownLeft(a));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_exif_invisible).getVisibility());
		tap(a, 0.1f);
		assertEquals(6, shownLeft(a));
		assertEquals(6, shown(a));
		tap(a, 0.9f);
		assertEquals(5, shownLeft(a));
		assertEquals("1/3", rate(id));
	}
}
