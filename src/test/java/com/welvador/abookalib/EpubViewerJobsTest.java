package com.welvador.abookalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.welvador.abooka.abookalib.AbookaEpubLauncher;
import com.welvador.abooka.abookalib.AbookaEpubViewerActivity;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;
import com.welvador.abooka.util.AbookaFilePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The viewer's jobs, opened from the shelf's intent on a book unpacked where the shelf puts it.
 * Robolectric's WebView runs no script, so each test plays the page script's part: it answers
 * through the bridge's _Return methods with what the script sends, and reads the calls the Java
 * side makes from the web view's last loaded URL.
 */
@RunWith(RobolectricTestRunner.class)
public class EpubViewerJobsTest {

	static final int CONTENT_ID = 7001;
	final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void makeBook() throws Exception {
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
		put(root, "OEBPS/c1.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>1</title></head><body><p>Hello 100% first.</p></body></html>");
		put(root, "OEBPS/c2.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>2</title></head><body><p id=\"part\">Second.</p></body></html>");
	}

	private static void put(File root, String name, String text) throws Exception {
		File file = new File(root, name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}

	/** Opens the book the way the shelf does: the launcher's intent, then the activity's start. */
	InnEpubViewer_Main_Activity open(String ebookData) throws Exception {
		AbookaSQLiteView_ContentBizRow row = new AbookaSQLiteView_ContentBizRow(new java.util.HashMap<String, String>());
		row.cm_contentId = CONTENT_ID;
		row.cm_drmType = "NONE";
		row.cm_ebookData = ebookData;
		Intent intent = AbookaEpubLauncher.getIntentOpenEbook(context, row);
		ActivityController<AbookaEpubViewerActivity> controller = Robolectric.buildActivity(AbookaEpubViewerActivity.class, intent).setup();
		InnEpubViewer_Main_Activity activity = controller.get();
		// no page effect: the curl effect draws its frames in onDraw, which Robolectric never calls
		activity.paramEpubViewer.viewOptionInfo.pageEffectIndex = 0;
		for (int i = 0; i < 200 && activity.viewLayer.epubLayers[0].webView.getSpineIndex() == -1 && !activity.loadFailed; i++) {
			Thread.sleep(10);
			idle();
		}
		return activity;
	}

	/** Runs what is due on the main thread; the page animation keeps posting frames, so it is bounded. */
	static void idle() {
		for (int i = 0; i < 300 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	static InnEpubViewer_WebView viewOf(InnEpubViewer_Main_Activity activity, int spine) {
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
		String html = ((ShadowWebView) shadowOf(view)).getLastLoadDataWithBaseURL().data;
		Matcher m = Pattern.compile("InnEpub_Init\\( '([^']*)'").matcher(html);
		assertTrue(m.find());
		return m.group(1);
	}

	/** What the script answers after laying a page out in 'total' columns, at page 1. */
	static void playLoad(InnEpubViewer_WebView view, int total) {
		view.scriptBridge.InnEpub_Init_Return(pageToken(view), true);
		idle();
		assertEquals("javascript:InnEpub_Init_GetTotalCount('" + view.viewKey + "')", lastUrl(view));
		view.scriptBridge.InnEpub_Init_GetTotalCount_Return(view.viewKey, true, total, 0, "epubcfi(/4/2:0)", "Hello");
		idle();
	}

	@Test
	public void opensAtLastPositionAndTurnsPages() throws Exception {
		InnEpubViewer_Main_Activity activity = open("");
		InnEpubViewer_WebView front = viewOf(activity, 0);
		assertNotNull(front);
		String html = ((ShadowWebView) shadowOf(front)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("Hello 100% first.") && html.contains("function InnEpub_MoveNextPage"));

		// the page script's init token is accepted though the key moved on after the page was built
		playLoad(front, 3);
		assertEquals(4, front.loadState.getLoadStatus());
		assertEquals(View.INVISIBLE, activity.loadingLayer.getVisibility());

		// a tap on the right turns the page through the script
		tapAt(front, 0.9f);
		assertEquals("javascript:InnEpub_MoveNextPage('" + front.viewKey + "')", lastUrl(front));
		front.scriptBridge.InnEpub_MoveNextPage_Return(front.viewKey, true, "epubcfi(/4/2:40)", "page two", 2, 0, 480, 0);
		idle();
		assertEquals(2, front.getCurrentPage());
		assertEquals("epubcfi(/4/2:40)", activity.paramEpubViewer.contentInfo.lastReadCfi);

		// a fling back turns it back
		front.gestureHandler.onFling(MotionEvent.obtain(0, 0, 0, 10, 10, 0), MotionEvent.obtain(0, 0, 1, 300, 10, 0), 900f, 0f);
		assertEquals("javascript:InnEpub_MovePrevPage('" + front.viewKey + "')", lastUrl(front));

	}

	@Test
	public void nextOpenResumesAtTheSavedPosition() throws Exception {
		InnEpubViewerParam saved = InnEpubViewerParamUtil.createNewObject(context, String.valueOf(CONTENT_ID),
				AbookaFilePathUtil.CheckAndBaseExtractPath(context) + "/" + CONTENT_ID + "/", "NONE");
		saved.contentInfo.lastReadSpineId = "1";
		saved.contentInfo.lastReadCfi = "epubcfi(/4/2:40)";
		// the shelf keeps the viewer's state as Base64 text and hands it back on the next open
		InnEpubViewer_Main_Activity again = open(com.welvador.abookalib.util.SerializationUtil.serialize(saved));
		InnEpubViewer_WebView view = viewOf(again, 1);
		assertTrue(((ShadowWebView) shadowOf(view)).getLastLoadDataWithBaseURL().data.contains("Second."));
		playLoad(view, 2);
		assertEquals("javascript:InnEpub_MoveCfiPage('" + view.viewKey + "','epubcfi(/4/2:40)')", lastUrl(view));
	}

	@Test
	public void bookmarkTogglesFromTheToolbarAndHighlightsComeAndGo() throws Exception {
		InnEpubViewer_Main_Activity activity = open("");
		InnEpubViewer_WebView front = viewOf(activity, 0);
		playLoad(front, 3);

		View bookmarkButton = activity.menuLayer.findViewById(activity.resources.id.abookalib_toolbar_bookmark_btn);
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
		assertEquals("javascript:InnEpub_HLRemove('" + front.viewKey + "','" + info.id + "')", lastUrl(front));
	}

	static void tapAt(InnEpubViewer_WebView view, float xFraction) {
		view.layout(0, 0, 480, 800);
		view.gestureHandler.onSingleTapConfirmed(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 480 * xFraction, 100, 0));
	}
}
