/*
 * Before each test, writes two unpacked books into the shelf's extract folder: an EPUB 2 book with
 * two chapters and an NCX under CONTENT_ID, and an EPUB 3 book with a nav document under EPUB3_ID.
 * Each book is opened through the launcher's intent and an ActivityController. Because no script
 * runs, the tests call the script bridge's _Return methods themselves and then read the
 * javascript: URL the Java side loaded last. open waits until the front layer holds a spine or
 * loading fails, playLoad plays the init and page-count replies, and idle runs a bounded number of
 * main-looper tasks. viewOf finds the layer for a spine, since a spine's page can be on any of the
 * three layers.
 */
package com.welvador.abookalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvador.abooka.abookalib.AbookaEpubLauncher;
import com.welvador.abooka.abookalib.AbookaEpubViewerActivity;
import com.welvador.abooka.abookalib.AbookaEpubViewerImageActivity;
import com.welvador.abooka.abookalib.AbookaEpubViewerVideoActivity;
import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;
import com.welvador.abooka.util.AbookaFilePathUtil;
import com.welvador.abookalib.util.MediaPlayerUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

/**
 * The viewer's jobs, opened from the shelf's intent on a book unpacked where the shelf puts it.
 * Robolectric's WebView runs no script, so each test plays the page script's part: it answers
 * through the bridge's _Return methods with what the script sends, and reads the calls the Java
 * side makes from the web view's last loaded URL.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubViewerJobsTest {

	/**
	 * The folder name under the extract path; the last test also inserts a database row with this
	 * id.
	 */
	static final int CONTENT_ID = 7001;
	final Context context = RuntimeEnvironment.getApplication();

	static final int EPUB3_ID = 7002;

	@Before
	public void makeBook() throws Exception {
		// The spine is a, b, then the nav document marked linear="no". In the nav, "Inner" is
		// nested under "First" and "Last" points to b.xhtml#end.
		File root3 = new File(AbookaFilePathUtil.CheckAndBaseExtractPath(context) + "/" + EPUB3_ID + "/");
		put(root3, "mimetype", "application/epub+zip");
		put(root3, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OPS/package.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		put(root3, "OPS/package.opf", "<?xml version=\"1.0\"?><package version=\"3.0\" unique-identifier=\"id\" xmlns=\"http://www.idpf.org/2007/opf\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Nav Book</dc:title><dc:identifier id=\"id\">urn:y</dc:identifier></metadata>"
				+ "<manifest><item id=\"toc\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"nav\"/>"
				+ "<item id=\"a\" href=\"a.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"b\" href=\"b.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine><itemref idref=\"a\"/><itemref idref=\"b\"/><itemref idref=\"toc\" linear=\"no\"/></spine></package>");
		put(root3, "OPS/nav.xhtml", "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><head><title>Contents</title></head><body>"
				+ "<nav epub:type=\"toc\"><ol><li><a href=\"a.xhtml\">First</a><ol><li><a href=\"a.xhtml#sub\">Inner</a></li></ol></li>"
				+ "<li><a href=\"b.xhtml#end\">Last</a></li></ol></nav></body></html>");
		put(root3, "OPS/a.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>a</title></head><body><p id=\"sub\">Alpha.</p></body></html>");
		put(root3, "OPS/b.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>b</title></head><body><p id=\"end\">Beta.</p></body></html>");

		// c2 has an element with id "part", and the NCX's second entry points to c2.xhtml#part.
		File root = new File(AbookaFilePathUtil.CheckAndBaseExtractPath(context) + "/" + CONTENT_ID + "/");
		put(root, "mimetype", "application/epub+zip");
		put(root, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
				+ "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
		put(root, "OEBPS/content.opf", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\" unique-identifier=\"id\">"
				+ "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Two Chapters</dc:title><dc:identifier id=\"id\">urn:x</dc:identifier></metadata>"
				+ "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
				+ "<item id=\"c1\" href=\"c1.xhtml\" media-type=\"application/xhtml+xml\"/><item id=\"c2\" href=\"c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
				+ "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
		put(root, "OEBPS/toc.ncx", "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
				+ "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>One</text></navLabel><content src=\"c1.xhtml\"/></navPoint>"
				+ "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Two</text></navLabel><content src=\"c2.xhtml#part\"/></navPoint></navMap></ncx>");
		// The first test checks that the text with its percent sign reaches the page HTML
		// unchanged.
		put(root, "OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>1</title></head><body><p>Hello 100% first.</p></body></html>");
		put(root, "OEBPS/c2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>2</title></head><body><p id=\"part\">Second.</p></body></html>");
	}

	private static void put(File root, String name, String text) throws Exception {
		File file = new File(root, name);
		// Creates the folders each entry needs. A file that already exists is overwritten, which
		// lets one test replace a chapter before opening.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** Opens the book the way the shelf does: the launcher's intent, then the activity's start. */
	InnEpubViewer_Main_Activity open(String viewerState) throws Exception {
		// The row starts from an empty map and gets only the id, the DRM type and the saved viewer
		// text; an empty string means there is no saved state.
		AbookaSQLiteView_ContentBizRow row = new AbookaSQLiteView_ContentBizRow(new java.util.HashMap<String, String>());
		row.cm_contentId = CONTENT_ID;
		row.cm_drmType = "NONE";
		row.cm_LastRead = viewerState;
		return open(row);
	}

	ActivityController<AbookaEpubViewerActivity> controller;

	InnEpubViewer_Main_Activity open(AbookaSQLiteView_ContentBizRow row) throws Exception {
		Intent intent = AbookaEpubLauncher.getIntentOpenEbook(context, row);
		// setup() takes the activity through create, start and resume, which begins loading the
		// first chapter.
		controller = Robolectric.buildActivity(AbookaEpubViewerActivity.class, intent).setup();
		InnEpubViewer_Main_Activity activity = controller.get();
		// no page effect: the curl effect draws its frames in onDraw, which Robolectric never calls
		activity.paramEpubViewer.viewOptionInfo.pageEffectIndex = 0;
		// Sleeps in 10 ms steps, up to 1000 times, so background work can run, and idles the main
		// looper between steps. It stops early when the front web view reports a spine or
		// loadFailed is set; if the bound runs out, the assertions that follow fail instead.
		for (int i = 0; i < 1000 && activity.viewLayer.epubLayers[0].webView.getSpineIndex() == -1 && !activity.loadFailed; i++) {
			Thread.sleep(10);
			idle();
		}
		return activity;
	}

	/** Runs what is due on the main thread; the page animation keeps posting frames, so it is bounded. */
	static void idle() {
		// isIdle only counts tasks that are already due, and runOneTask runs one of them; the
		// limit of 300 stops a stream of reposted frames from keeping the loop going.
		for (int i = 0; i < 300 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	static InnEpubViewer_WebView viewOf(InnEpubViewer_Main_Activity activity, int spine) {
		// Checks the three page layers; null means no layer holds that spine.
		for (int i = 0; i < 3; i++) {
			if (activity.viewLayer.epubLayers[i].webView.getSpineIndex() == spine) return activity.viewLayer.epubLayers[i].webView;
		}
		return null;
	}

	static String lastUrl(InnEpubViewer_WebView view) {
		return ((ShadowWebView) shadowOf(view)).getLastLoadedUrl();
	}

	/** The token the page script gets in its onload call (InnEpub_Init). */
	static String pageToken(InnEpubViewer_WebView view) {
		// The token is the first single-quoted argument of the InnEpub_Init call in the loaded
		// HTML; the assertion fails if the page carries no such call.
		String html = ((ShadowWebView) shadowOf(view)).getLastLoadDataWithBaseURL().data;
		Matcher m = Pattern.compile("InnEpub_Init\\( '([^']*)'").matcher(html);
		assertTrue(m.find());
		return m.group(1);
	}

	/** What the script answers after laying a page out in 'total' columns, at page 1. */
	static void playLoad(InnEpubViewer_WebView view, int total) {
		// The reply must carry the page's own token. Only after it does the Java side request the
		// total count, and it does so with the view's key.
		view.scriptBridge.InnEpub_Init_Return(pageToken(view), true);
		idle();
		assertEquals("javascript:InnEpub_Init_GetTotalCount('" + view.viewKey + "')", lastUrl(view));
		// Reports 'total' pages, with the start point epubcfi(/4/2:0) and the text "Hello". The
		// bookmark tests later find these as the bookmark's CFI and its list title.
		view.scriptBridge.InnEpub_Init_GetTotalCount_Return(view.viewKey, true, total, 0, "epubcfi(/4/2:0)", "Hello");
		idle();
	}

	@Test
	public void opensAtLastPositionAndTurnsPages() throws Exception {
		InnEpubViewer_Main_Activity activity = open("");
		InnEpubViewer_WebView front = viewOf(activity, 0);
		assertNotNull(front);
		String html = ((ShadowWebView) shadowOf(front)).getLastLoadDataWithBaseURL().data;
		// The page HTML carries both the chapter text and the injected page script.
		assertTrue(html.contains("Hello 100% first.") && html.contains("function InnEpub_MoveNextPage"));

		// the page script's init token is accepted though the key moved on after the page was built
		playLoad(front, 3);
		// After the init reply and the count reply the load status is 4; the ignored-reply test
		// shows it stays at 1 without a valid init reply.
		assertEquals(4, front.loadState.getLoadStatus());
		assertEquals(View.INVISIBLE, activity.loadingLayer.getVisibility());

		// a tap on the right turns the page through the script
		tapAt(front, 0.9f);
		// tapAt(front, 0.9f) taps at x = 432 of a 480 px page, which falls on the right side.
		assertEquals("javascript:InnEpub_MoveNextPage('" + front.viewKey + "')", lastUrl(front));
		// The reply reports page 2 and its CFI, which becomes the content's last-read point.
		front.scriptBridge.InnEpub_MoveNextPage_Return(front.viewKey, true, "epubcfi(/4/2:40)", "page two", 2, 0, 480, 0);
		idle();
		assertEquals(2, front.getCurrentPage());
		assertEquals("epubcfi(/4/2:40)", activity.paramEpubViewer.contentInfo.lastReadCfi);

		// a fling back turns it back
		front.gestureHandler.onFling(MotionEvent.obtain(0, 0, 0, 10, 10, 0), MotionEvent.obtain(0, 0, 1, 300, 10, 0), 900f, 0f);
		assertEquals("javascript:InnEpub_MovePrevPage('" + front.viewKey + "')", lastUrl(front));

	}

	@Test
	public void aChapterThatCannotBeLaidOutEndsTheOpen() throws Exception {
		// The replacement chapter has no head element, so open's wait loop ends on loadFailed
		// rather than on a spine.
		put(new File(AbookaFilePathUtil.CheckAndBaseExtractPath(context) + "/" + CONTENT_ID + "/"), "OEBPS/c1.xhtml", "<html><body><p>No head.</p></body></html>");
		InnEpubViewer_Main_Activity activity = open("");
		assertTrue(activity.loadFailed);
	}

	@Test
	public void nextOpenResumesAtTheSavedPosition() throws Exception {
		// A parameter object built the way the viewer builds one, pointed at the second chapter
		// (spine "1") and a point inside it.
		InnEpubViewerParam saved = InnEpubViewerParamUtil.createNewObject(context, String.valueOf(CONTENT_ID),
				AbookaFilePathUtil.CheckAndBaseExtractPath(context) + "/" + CONTENT_ID + "/", "NONE");
		saved.contentInfo.lastReadSpineId = "1";
		saved.contentInfo.lastReadCfi = "epubcfi(/4/2:40)";
		// the shelf keeps the viewer's state as Base64 text and hands it back on the next open
		InnEpubViewer_Main_Activity again = open(com.welvador.abookalib.util.SerializationUtil.serialize(saved));
		// Spine 1 must be the page loaded, so the saved spine wins over the first chapter.
		InnEpubViewer_WebView view = viewOf(again, 1);
		assertTrue(((ShadowWebView) shadowOf(view)).getLastLoadDataWithBaseURL().data.contains("Second."));
		playLoad(view, 2);
		// After the load, the view moves to the saved CFI.
		assertEquals("javascript:InnEpub_MoveCfiPage('" + view.viewKey + "','epubcfi(/4/2:40)')", lastUrl(view));
	}

	@Test
	public void bookmarkTogglesFromTheToolbarAndHighlightsComeAndGo() throws Exception {
		InnEpubViewer_Main_Activity activity = open("");
		InnEpubViewer_WebView front = viewOf(activity, 0);
		playLoad(front, 3);

		View bookmarkButton = activity.menuLayer.findViewById(activity.resources.id.abookalib_toolbar_bookmark_btn);
		// The first touch adds a bookmark at the current page's CFI from playLoad, and a second
		// touch on the same page removes it.
		bookmarkButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(1, activity.paramEpubViewer.contentInfo.arrBookmarkInfo.size());
		assertEquals("epubcfi(/4/2:0)", activity.paramEpubViewer.contentInfo.arrBookmarkInfo.get(0).cfi);
		bookmarkButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(0, activity.paramEpubViewer.contentInfo.arrBookmarkInfo.size());

		// the script reports a finished selection, then the yellow button marks it
		front.scriptBridge.InnEpub_SelectionEnd_EndPoint_Return(front.viewKey, true, "epubcfi(/4/2:0)", "epubcfi(/4/2:5)", "Hello", 1, 1, 10, 50, 1, 10);
		idle();
		activity.viewLayer.getLayerBySpine(0).findViewById(activity.resources.id.abookalib_selection_color1_btn).performClick();
		idle();
		assertEquals(1, activity.paramEpubViewer.contentInfo.arrHighlightInfo.size());
		InnEpubViewerParam.HighlightInfo info = activity.paramEpubViewer.contentInfo.arrHighlightInfo.get(0);
		assertEquals("Hello", info.selectedText);

		// deleting it asks the script to remove that mark, not to create one
		front.deleteMemo(info.id);
		// Removing a highlight is sent to the script under the highlight's own id.
		assertEquals("javascript:InnEpub_HLRemove('" + front.viewKey + "','" + info.id + "')", lastUrl(front));
	}

	@Test
	public void backgroundPagingCountsPagesAndTheSeekBarJumps() throws Exception {
		InnEpubViewer_Main_Activity activity = open("");
		// Both visible chapters are loaded first: chapter one has 3 pages and chapter two has 2.
		playLoad(viewOf(activity, 0), 3);
		playLoad(viewOf(activity, 1), 2);
		// the hidden view lays out each chapter once and keeps its page count
		InnEpubViewer_WebView bg = activity.viewLayer.bgLayer.webView;
		for (int spine = 0; spine < 2; spine++) {
			// paging starts five seconds after the book opens
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
			assertEquals(spine, bg.getSpineIndex());
			playLoad(bg, spine == 0 ? 3 : 2);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		String key = InnEpubViewerParamInternalUtil.Paging.getKeyString(activity.paramEpubViewer);
		// -1 means every spine has a page count stored under the current paging key.
		assertEquals(-1, InnEpubViewerParamInternalUtil.Paging.getNotUpdatedSpineIndex(activity.paramEpubViewer, key));
		// With 3 + 2 = 5 pages in the book, the first page shows as "1/5".
		assertEquals("1/5", ((TextView) activity.viewLayer.getLayerBySpine(0).findViewById(ids(activity).abookalib_pagecount_text)).getText().toString());

		// a tap in the middle shows the menu and its page bar; page 5 of the book is page 2 of chapter two
		tapAt(viewOf(activity, 0), 0.5f);
		assertEquals(View.VISIBLE, activity.menuLayer.getVisibility());
		SeekBar bar = (SeekBar) activity.menuLayer.findViewById(ids(activity).abookalib_toolbar_seekbar);
		// Five pages give progress values 0 to 4.
		assertEquals(4, bar.getMax());
		// Progress 4 is book page 5. After chapter one's 3 pages that is page 2 of spine 1, which
		// is why MoveTargetPage is sent with 2 to the second chapter's view.
		bar.setProgress(4);
		// The jump waits for a confirmation dialog, whose positive button is clicked next.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		InnEpubViewer_WebView second = viewOf(activity, 1);
		assertEquals("javascript:InnEpub_MoveTargetPage('" + second.viewKey + "',2)", lastUrl(second));
	}

	@Test
	public void initReplyOfAnotherSpineOrLayoutIsIgnored() throws Exception {
		InnEpubViewer_Main_Activity activity = open("");
		InnEpubViewer_WebView front = viewOf(activity, 0);
		String token = pageToken(front);
		// The token's fields are colon-separated; the test changes field 1 and then field 4, and
		// each changed token must be ignored.
		String[] parts = token.split(":");
		parts[1] = "1";
		front.scriptBridge.InnEpub_Init_Return(join(parts), true);
		idle();
		// Status 1 shows the mismatched reply left the load where it was; a matching reply would
		// take it to 4.
		assertEquals(1, front.loadState.getLoadStatus());
		parts = token.split(":");
		parts[4] = "99";
		front.scriptBridge.InnEpub_Init_Return(join(parts), true);
		idle();
		assertEquals(1, front.loadState.getLoadStatus());
	}

	@Test
	public void epub3NavTocListsEntriesInOrderAndJumps() throws Exception {
		// A row for the EPUB 3 book, with no saved state.
		AbookaSQLiteView_ContentBizRow row = new AbookaSQLiteView_ContentBizRow(new java.util.HashMap<String, String>());
		row.cm_contentId = EPUB3_ID;
		row.cm_drmType = "NONE";
		InnEpubViewer_Main_Activity activity = open(row);
		InnEpubViewer_WebView front = viewOf(activity, 0);
		assertTrue(html(front).contains("Alpha."));
		playLoad(front, 2);

		// The menu button opens the context items, where the table-of-contents entry is clicked.
		touch(activity.menuLayer.findViewById(ids(activity).abookalib_toolbar_menu_btn));
		activity.findViewById(ids(activity).abooka_context_item_toc).performClick();
		assertEquals(View.VISIBLE, activity.tocLayer.getVisibility());
		ListView list = (ListView) activity.tocLayer.findViewById(ids(activity).abookalib_toc_list);
		// Three rows come from the nav list: First, the nested Inner, and Last.
		assertEquals(3, list.getAdapter().getCount());
		// document order, the nested entry one level deeper
		assertEquals("   First", rowText(list, 0, ids(activity).abookalib_title_text));
		// Each nesting level adds three spaces of indent: "First" has 3, and "Inner" at the second
		// level has 6.
		assertEquals("      Inner", rowText(list, 1, ids(activity).abookalib_title_text));
		assertEquals("   Last", rowText(list, 2, ids(activity).abookalib_title_text));

		// "Last" points to b.xhtml#end, so spine 1 is loaded; once loaded, it is moved to the
		// anchor name "end".
		clickRow(list, 2, ids(activity).abookalib_root_layout);
		InnEpubViewer_WebView target = viewOf(activity, 1);
		playLoad(target, 2);
		assertEquals("javascript:InnEpub_MoveAnchorName('" + target.viewKey + "','end')", lastUrl(target));
	}

	@Test
	public void bookmarkListJumpsAndEditModeDeletes() throws Exception {
		InnEpubViewer_Main_Activity activity = open("");
		InnEpubViewer_WebView front = viewOf(activity, 0);
		playLoad(front, 3);
		// Adds one bookmark at epubcfi(/4/2:0), titled "Hello" from playLoad's reply.
		touch(activity.menuLayer.findViewById(ids(activity).abookalib_toolbar_bookmark_btn));

		touch(activity.menuLayer.findViewById(ids(activity).abookalib_toolbar_menu_btn));
		activity.findViewById(ids(activity).abooka_context_item_bookmark).performClick();
		ListView list = (ListView) activity.bookMarkLayer.findViewById(ids(activity).abookalib_bookmark_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Hello", rowText(list, 0, ids(activity).abookalib_title_text));
		// Clicking the row sends the front view to the bookmark's CFI.
		clickRow(list, 0, ids(activity).abookalib_root_layout);
		assertEquals("javascript:InnEpub_MoveCfiPage('" + front.viewKey + "','epubcfi(/4/2:0)')", lastUrl(front));

		// Reopens the list, then switches to edit mode, checks every row and removes them, which
		// empties both the list and the stored bookmarks.
		activity.showBookMark();
		activity.bookMarkLayer.findViewById(ids(activity).abookalib_toolbar_edit_btn).performClick();
		activity.bookMarkLayer.findViewById(ids(activity).abookalib_toolbar_edit_checkbox_toggle_btn).performClick();
		activity.bookMarkLayer.findViewById(ids(activity).abookalib_toolbar_edit_remove_btn).performClick();
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, activity.paramEpubViewer.contentInfo.arrBookmarkInfo.size());
	}

	@Test
	public void memoIsWrittenRecolouredListedAndDeleted() throws Exception {
		InnEpubViewer_Main_Activity activity = open("");
		InnEpubViewer_WebView front = viewOf(activity, 0);
		playLoad(front, 3);
		front.scriptBridge.InnEpub_SelectionEnd_EndPoint_Return(front.viewKey, true, "epubcfi(/4/2:0)", "epubcfi(/4/2:5)", "Hello", 1, 1, 10, 50, 1, 10);
		idle();
		View page = activity.viewLayer.getLayerBySpine(0);
		// The memo button opens a dialog; its text is stored as the highlight's memo when the
		// register button is clicked.
		page.findViewById(ids(activity).abookalib_selection_memo_btn).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ids(activity).abookalib_msg_edit)).setText("my note");
		dialog.findViewById(ids(activity).abookalib_reg_btn).performClick();
		idle();
		InnEpubViewerParam.HighlightInfo info = activity.paramEpubViewer.contentInfo.arrHighlightInfo.get(0);
		assertEquals("my note", info.memo);
		// A new memo highlight is created in #0674d5 over the selection's start and end points.
		assertEquals("javascript:InnEpub_HLCreate('" + front.viewKey + "','" + info.id + "','epubcfi(/4/2:0)','epubcfi(/4/2:5)','#0674d5')", lastUrl(front));

		// a tap on the mark selects it; the red button recolours it
		front.scriptBridge.selectHighlight(String.valueOf(info.id));
		// A tap on a mark in the page reaches the Java side as selectHighlight with the mark's id,
		// which makes the colour buttons act on that highlight.
		idle();
		page.findViewById(ids(activity).abookalib_selection_color3_btn).performClick();
		idle();
		// The third colour button sets the stored colour to #d14257.
		assertEquals("#d14257", activity.paramEpubViewer.contentInfo.arrHighlightInfo.get(0).color);

		activity.showMemo();
		ListView list = (ListView) activity.memoLayer.findViewById(ids(activity).abookalib_memo_list);
		assertEquals(1, list.getAdapter().getCount());
		// The memo list shows the memo text, not the selected text.
		assertEquals("my note", rowText(list, 0, ids(activity).abookalib_memo_text));
		activity.memoLayer.findViewById(ids(activity).abookalib_toolbar_edit_btn).performClick();
		activity.memoLayer.findViewById(ids(activity).abookalib_toolbar_edit_checkbox_toggle_btn).performClick();
		activity.memoLayer.findViewById(ids(activity).abookalib_toolbar_edit_remove_btn).performClick();
		// Removing the memo also removes the highlight that carries it.
		assertEquals(0, activity.paramEpubViewer.contentInfo.arrHighlightInfo.size());
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void searchListsResultsLoadsMoreAndJumps() throws Exception {
		InnEpubViewer_Main_Activity activity = open("");
		InnEpubViewer_WebView front = viewOf(activity, 0);
		playLoad(front, 3);
		touch(activity.menuLayer.findViewById(ids(activity).abookalib_toolbar_menu_btn));
		activity.findViewById(ids(activity).abooka_context_item_search).performClick();
		((EditText) activity.searchLayer.findViewById(ids(activity).abookalib_search_text)).setText("Hello");
		// The search runs in its own hidden web view, which loads chapter one first.
		activity.searchLayer.findViewById(ids(activity).abookalib_search_btn).performClick();
		idle();
		InnEpubViewer_WebView searcher = activity.viewLayer.searchLayer.webView;
		assertTrue(html(searcher).contains("Hello 100% first."));
		playLoad(searcher, 3);
		// The arguments are the result format, the query, the result page (1 here), the numbers 10
		// and 30, and the tags placed around each match.
		assertEquals("javascript:InnEpub_Search('" + searcher.viewKey + "','JSON','Hello',1,10,30,'<b>','</b>')", lastUrl(searcher));
		// total_cnt 12 with curr_cnt 10 leaves results unlisted, which keeps the "more" button
		// shown.
		searcher.scriptBridge.InnEpub_Search_Return(searcher.viewKey, true, "{\"error_code\":0,\"error_msg\":\"\",\"total_cnt\":12,\"curr_cnt\":10,"
				+ "\"items\":[{\"cfi_start\":\"epubcfi(/4/2:0)\",\"cfi_end\":\"epubcfi(/4/2:5)\",\"page_num\":1,\"result_text\":\"<b>Hello</b> 100%\"}]}");
		idle();
		ListView list = (ListView) activity.searchLayer.findViewById(ids(activity).abookalib_search_list);
		assertEquals(1, list.getAdapter().getCount());
		// The row drops the <b> and </b> tags from the result text.
		assertEquals("Hello 100%", rowText(list, 0, ids(activity).abookalib_title_text));

		// twelve found, ten listed: "more" asks the same chapter for its second page
		View more = activity.searchLayer.findViewById(ids(activity).abookalib_search_more_btn);
		assertEquals(View.VISIBLE, more.getVisibility());
		more.performClick();
		idle();
		// "More" reloads the chapter in the search view, so the load replies are played again
		// before the page-2 request.
		playLoad(searcher, 3);
		assertEquals("javascript:InnEpub_Search('" + searcher.viewKey + "','JSON','Hello',2,10,30,'<b>','</b>')", lastUrl(searcher));
		// a failed search takes its loading cover away again
		searcher.scriptBridge.InnEpub_Search_Return(searcher.viewKey, false, "");
		// A failed reply with empty text must still hide the loading cover.
		idle();
		assertEquals(View.INVISIBLE, activity.searchLayer.findViewById(ids(activity).abookalib_search_loading_layer).getVisibility());

		clickRow(list, 0, ids(activity).abookalib_root_layout);
		// A result row moves the front view to the result's cfi_start.
		assertEquals("javascript:InnEpub_MoveCfiPage('" + front.viewKey + "','epubcfi(/4/2:0)')", lastUrl(front));
	}

	@Test
	public void settingsApplyToTheOpenBook() throws Exception {
		InnEpubViewer_Main_Activity activity = open("");
		playLoad(viewOf(activity, 0), 3);
		touch(activity.menuLayer.findViewById(ids(activity).abookalib_toolbar_setting_btn));
		// The settings dialog is the latest dialog shown after the toolbar's setting button is
		// touched.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((Spinner) dialog.findViewById(ids(activity).abooka_select_text_size)).setSelection(9);
		((Spinner) dialog.findViewById(ids(activity).abooka_select_theme_mode)).setSelection(2);
		((Spinner) dialog.findViewById(ids(activity).abooka_select_text_line_size)).setSelection(4);
		((Spinner) dialog.findViewById(ids(activity).abooka_select_screen_orientation)).setSelection(0);
		// The values take effect only when saved.
		dialog.findViewById(ids(activity).abookalib_save_btn).performClick();
		idle();

		InnEpubViewerParam.ViewOptionInfo options = activity.paramEpubViewer.viewOptionInfo;
		// Spinner position 9 is stored as text size index 20, which is also the font size checked
		// at the end.
		assertEquals(20, options.textSizeIndex);
		assertEquals(2, options.themeModeIndex);
		assertEquals(4, options.textLineSizeIndex);
		// Orientation position 0 is stored as a landscape request.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		// the chapter is laid out again in sepia, at the new line height and font size
		InnEpubViewer_WebView again = viewOf(activity, 0);
		// The chapter's new HTML carries the theme colour #feedde and the line height 2.1.
		assertTrue(html(again).contains("#feedde") && html(again).contains("2.1"));
		playLoad(again, 3);
		assertEquals(20, again.getSettings().getDefaultFontSize());
	}

	@Test
	public void imageVideoAndAudioOpenFromThePage() throws Exception {
		InnEpubViewer_Main_Activity activity = open("");
		InnEpubViewer_WebView front = viewOf(activity, 0);
		playLoad(front, 3);
		// The OEBPS folder of the unpacked book as a file URL, the form in which the page reports
		// media paths.
		String folder = "file://" + AbookaFilePathUtil.CheckAndBaseExtractPath(context) + "/" + CONTENT_ID + "/OEBPS/";

		// A double tap at (100, 200) asks the script for the image at that point, passing the
		// coordinates as floats.
		front.gestureHandler.onDoubleTap(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 200, 0));
		assertEquals("javascript:InnEpub_FindImage('" + front.viewKey + "',100.0,200.0)", lastUrl(front));
		// The path returned is passed to the image activity in the PATH extra.
		front.scriptBridge.InnEpub_FindImage_Return(front.viewKey, true, folder + "pic.png");
		idle();
		Intent image = shadowOf(activity).getNextStartedActivity();
		assertEquals(AbookaEpubViewerImageActivity.class.getName(), image.getComponent().getClassName());
		assertEquals(folder + "pic.png", image.getStringExtra("PATH"));

		// The clip is written first so that a file exists at the reported path.
		put(new File(AbookaFilePathUtil.CheckAndBaseExtractPath(context) + "/" + CONTENT_ID + "/"), "OEBPS/clip.mp4", "x");
		front.scriptBridge.selectMultimedia("inncontent_video://" + folder + "clip.mp4");
		idle();
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(AbookaEpubViewerVideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(folder + "clip.mp4", video.getStringExtra("PATH"));

		put(new File(AbookaFilePathUtil.CheckAndBaseExtractPath(context) + "/" + CONTENT_ID + "/"), "OEBPS/song.mp3", "x");
		// ShadowMediaPlayer needs media info registered for a data source before it can be played;
		// here it is 60000 ms long.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(folder + "song.mp3"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		front.scriptBridge.selectMultimedia("inncontent_audio://" + folder + "song.mp3");
		idle();
		assertTrue(MediaPlayerUtil.isPlayingSource(folder + "song.mp3"));
		// a ringing phone pauses it, the end of the call resumes it
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		// Moving the shadow's call state to ringing and back to idle reaches the player's call
		// listener.
		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "");
		assertTrue(!MediaPlayerUtil.isPlayingSource(folder + "song.mp3"));
		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, "");
		assertTrue(MediaPlayerUtil.isPlayingSource(folder + "song.mp3"));
		// Playback is stopped so it does not carry over into other tests.
		MediaPlayerUtil.stopPlayback();
	}

	@Test
	public void linksMoveAndTheStateComesBackFromTheShelfRow() throws Exception {
		String root = AbookaFilePathUtil.CheckAndBaseExtractPath(context) + "/" + CONTENT_ID + "/";
		// an imported book keeps its ISBN where the shell reads it as its EAN code
		AbookaSQLiteChange_ContentMasterBiz.InsertContent_LocalImportBook(AbookaSQLiteManager.getHelper(context), CONTENT_ID, "u1", "EPUB", root,
				"NONE", "Two Chapters", "", "", "9788912345678", "", "", 0, 0, 0, 0, 0, 0, 0, 0, 0, "", new Date());
		// The inserted row stores the unpacked folder as the original's path and the ISBN in the
		// field read back as cm_ebookData, and the book is opened from that row.
		InnEpubViewer_Main_Activity activity = open(AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), CONTENT_ID));
		InnEpubViewer_WebView front = viewOf(activity, 0);
		playLoad(front, 3);

		// a secure web link and a mail link with a subject go to other apps
		front.getWebViewClient().shouldOverrideUrlLoading(front, "https://example.com/");
		assertEquals("https://example.com/", shadowOf(activity).getNextStartedActivity().getDataString());
		// The mailto link's address, without its subject query, becomes the first EXTRA_EMAIL
		// entry.
		front.getWebViewClient().shouldOverrideUrlLoading(front, "mailto:me@example.com?subject=Hi");
		assertEquals("me@example.com", shadowOf(activity).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// a link in the page to the next chapter
		front.getWebViewClient().shouldOverrideUrlLoading(front, "file://" + root + "OEBPS/c2.xhtml");
		idle();
		InnEpubViewer_WebView second = viewOf(activity, 1);
		playLoad(second, 2);
		assertEquals("javascript:InnEpub_MoveFirstPage('" + second.viewKey + "')", lastUrl(second));
		// The reply puts the reader at epubcfi(/4/2:7), the point where the bookmark below is
		// added.
		second.scriptBridge.InnEpub_MoveFirstPage_Return(second.viewKey, true, "epubcfi(/4/2:7)", "Second", 1, 0, 0, 0);
		idle();
		touch(activity.menuLayer.findViewById(ids(activity).abookalib_toolbar_bookmark_btn));
		// Taking the activity through pause, stop and destroy writes the viewer state back to the
		// row that the next line reads.
		controller.pause().stop().destroy();

		// the saved state comes back on the next open, and the ISBN is still there
		AbookaSQLiteView_ContentBizRow row = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), CONTENT_ID);
		// The ISBN survives the save of the viewer state.
		assertEquals("9788912345678", row.cm_ebookData);
		// closed before its pages were counted: no "page/total" rate yet
		assertEquals("", row.cm_positionRate);
		InnEpubViewer_Main_Activity again = open(row);
		assertEquals(1, again.paramEpubViewer.contentInfo.arrBookmarkInfo.size());
		InnEpubViewer_WebView view = viewOf(again, 1);
		playLoad(view, 2);
		// The reopened viewer moves to the last-read CFI saved on destroy.
		assertEquals("javascript:InnEpub_MoveCfiPage('" + view.viewKey + "','epubcfi(/4/2:7)')", lastUrl(view));
		// the bookmark lies inside the page shown, which starts at another point: the toolbar removes it
		view.scriptBridge.InnEpub_GetCfiPageNumber_Return(view.viewKey, true, "epubcfi(/4/2:7)", "", 1);
		idle();
		touch(again.menuLayer.findViewById(ids(again).abookalib_toolbar_bookmark_btn));
		// The page shown contains the bookmark, so the toolbar touch removes it and leaves no
		// bookmarks.
		assertEquals(0, again.paramEpubViewer.contentInfo.arrBookmarkInfo.size());
	}

	static InnR.id ids(InnEpubViewer_Main_Activity activity) {
		return activity.resources.id;
	}

	static String html(InnEpubViewer_WebView view) {
		return ((ShadowWebView) shadowOf(view)).getLastLoadDataWithBaseURL().data;
	}

	/**
	 * Sends only ACTION_DOWN; the toolbar buttons these tests use act on that event alone.
	 */
	static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	static String rowText(ListView list, int position, int textId) {
		// Builds a fresh row view from the adapter, with no view to reuse, and reads the text of
		// the given child.
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	static void clickRow(ListView list, int position, int rootId) {
		// The click happens on a newly built row view, and idle then runs whatever the click
		// posted.
		list.getAdapter().getView(position, null, list).findViewById(rootId).performClick();
		idle();
	}

	/**
	 * Rebuilds a token split on ":". split drops trailing empty fields, so a token ending in ":"
	 * would not come back the same.
	 */
	static String join(String[] parts) {
		StringBuilder b = new StringBuilder(parts[0]);
		for (int i = 1; i < parts.length; i++) b.append(':').append(parts[i]);
		return b.toString();
	}

	/** A single tap at a fraction of a 480 px wide page. The width is set directly: Robolectric's web view keeps a zero frame through layout(). */
	static void tapAt(InnEpubViewer_WebView view, float xFraction) {
		// At this width, xFraction 0.5 is x = 240, the middle of the page, and 0.9 is x = 432, the
		// right side.
		view.setRight(480);
		view.gestureHandler.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 480 * xFraction, 100, 0));
	}
}
