/*
 * Runs the local import task on EPUB files written to a temporary folder and checks what it
 * registers under the seller "localFile" with the given library code. runImport starts the task on
 * the same-thread executor, which finishes the work inside the call, and then idles the main
 * looper so the success or fail message is recorded. The first test follows the kept original, the
 * unpacked chapter and the cover thumbnail. The others cover the fixed-layout flag, a missing file
 * and a file that is not a ZIP archive.
 */
package com.welvador.abooka.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.welvador.abooka.AbookaTestBooks;
import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

/**
 * A book file on the device is registered on the shelf by AbookaLocalFileImport_AsynTask. Runs with
 * the starts' native graphics, whose bitmap decoding needs java.io opened to the test JVM (pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AbookaLocalFileImportTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Context context;
	private final List<String> success = new ArrayList<String>();
	private final List<String> fail = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		context = AbookaTestBooks.freshApp();
	}

	/**
	 * The parameters are the absolute file path followed by the library code under which the book
	 * is registered.
	 */
	private void runImport(String... params) {
		new AbookaLocalFileImport_AsynTask(context, new Handler(Looper.getMainLooper()), AbookaTestBooks.recorder(success),
				AbookaTestBooks.recorder(fail)).executeOnExecutor(AbookaTestBooks.NOW, params);
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void importsLocalEpubWithItsMetadata() throws Exception {
		File epub = AbookaTestBooks.makeEpub(tmp.getRoot(), "small.epub", "작은 책", "Kim");

		// LB01 is the code used to find the book again with getInfo(helper, "localFile", "LB01").
		runImport(epub.getAbsolutePath(), "LB01");

		assertEquals(fail.toString(), 1, success.size());
		HashMap<String, String> hm = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "localFile", "LB01");
		assertNotNull(hm);
		assertEquals("작은 책", hm.get("CM_TITLE"));
		assertEquals("Kim", hm.get("CM_WRITER"));
		assertEquals("NONE", hm.get("CM_DRM_TYPE"));
		// The original is copied beside the shelf's other books and the unzipped book is kept.
		assertTrue(new File(hm.get("CM_ORG_FILE_FULL_PATH")).isFile());
		// The content id from the row names both the unpacked folder and the thumbnail file
		// checked below.
		int contentId = Integer.parseInt(hm.get("CM_CONTENT_ID"));
		// The unpacked book keeps the archive's own layout, so the chapter is found at
		// OEBPS/ch1.xhtml under the extract folder for that id.
		assertTrue(new File(AbookaFilePathUtil.CheckAndBaseExtractBookPath(context, contentId), "OEBPS/ch1.xhtml").isFile());
		// The cover's thumbnail is written and decodes.
		Bitmap thumbnail = BitmapFactory.decodeFile(AbookaFilePathUtil.CheckAndBaseThumbFilePath(context, contentId));
		// The cover is 240 px wide and the thumbnail must decode at 120 px. If the file cannot be
		// decoded, decodeFile returns null and the test fails here with a NullPointerException.
		assertEquals(120, thumbnail.getWidth());
	}

	/** Only an EPUB 3 book whose rendition:layout is pre-paginated is registered as fixed layout. */
	@Test
	public void epub3BookIsFixedLayoutOnlyWhenPrePaginated() throws Exception {
		// This book has metadata but no rendition:layout meta, so it must be stored as not fixed
		// layout.
		runImport(AbookaTestBooks.makeEpub3(tmp.getRoot(), "flow.epub", "<meta property=\"dcterms:modified\">2026-01-01T00:00:00Z</meta>").getAbsolutePath(), "LB04");
		runImport(AbookaTestBooks.makeEpub3(tmp.getRoot(), "fixed.epub", "<meta property=\"rendition:layout\">pre-paginated</meta>").getAbsolutePath(), "LB05");

		// Both imports add to the same success list, so two successes are expected.
		assertEquals(fail.toString(), 2, success.size());
		assertEquals("0", AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "localFile", "LB04").get("CM_ISFIXEDLAYOUT"));
		assertEquals("1", AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "localFile", "LB05").get("CM_ISFIXEDLAYOUT"));
	}

	@Test
	public void missingFileIsRefusedAndNothingRegistered() throws Exception {
		// The path points into the temporary folder but the file is never created.
		runImport(new File(tmp.getRoot(), "none.epub").getAbsolutePath(), "LB02");

		assertEquals(0, success.size());
		assertEquals(1, fail.size());
		assertNull(AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "localFile", "LB02"));
	}

	@Test
	public void fileThatIsNoEpubIsRefused() throws Exception {
		// The file has an .epub name but holds plain text, so it cannot be opened as a ZIP
		// archive.
		File bad = tmp.newFile("broken.epub");
		java.io.FileOutputStream out = new java.io.FileOutputStream(bad);
		out.write("not a zip".getBytes("UTF-8"));
		out.close();

		runImport(bad.getAbsolutePath(), "LB03");

		assertEquals(0, success.size());
		assertEquals(1, fail.size());
		assertNull(AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "localFile", "LB03"));
	}
}
