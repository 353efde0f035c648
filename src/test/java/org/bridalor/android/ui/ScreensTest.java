/*
 * Builds each activity in the table with Robolectric's full setup and the intent its callers would
 * send, then checks that the paired view is found and shown and that the activity is not
 * finishing. The image viewer gets a real 8 by 8 PNG written into a temporary folder, while the
 * book and clip paths point into that folder at files that are never created. A failing assertion
 * names the screen by its class's simple name.
 */
package org.bridalor.android.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.welvador.abooka.AbookaBookGroup_Activity;
import com.welvador.abooka.AbookaBookList_Activity;
import com.welvador.abooka.AbookaImportEbook_Activity;
import com.welvador.abooka.AbookaLibraryOnline_Activity;
import com.welvador.abooka.AbookaLocalFileList_Activity;
import com.welvador.abooka.AbookaPhotoBookViewer_Activity;
import com.welvador.abooka.AbookaSettingInfo_Activity;
import com.welvador.abooka.AbookaSettingLibrary_Activity;
import com.welvador.abooka.AbookaSetting_Activity;
import com.welvador.abooka.abookalib.AbookaEpubViewerImageActivity;
import com.welvador.abooka.abookalib.AbookaEpubViewerVideoActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.bridalor.android.ui.util.UrlParserUtil;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every screen of both programs opens, with the extras its callers pass, and shows its key view:
 * the layouts hold the views the code looks up, of the classes it casts to. No server is needed.
 * The launchers, the two readers and the EPUB viewer, which need a book, are opened by their own
 * tests (LauncherTest, ReaderTest, EpubViewerJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * A library domain used only to build URLs; the server is never called.
	 */
	private static final String LIB = "lib1.library.example";

	/**
	 * JUnit creates the folder before the test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void everyScreenOpensWithItsKeyView() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		File image = folder.newFile("page.png");
		// ImageIO writes a real PNG, so the image viewer gets a file that can be decoded.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", image);
		// Each entry pairs an intent with the id of the view that must be shown.
		Object[][] screens = {
				{ new Intent(c, IntroActivity2.class), android.R.id.content },
				{ new Intent(c, StoreActivity.class), R.id.linear_actionbar },
				{ new Intent(c, MyBookActivity.class), R.id.linear_actionbar },
				{ new Intent(c, WebActivity.class).putExtra("URL", UrlParserUtil.b2cGuideUrl).putExtra("DATA_TYPE", 6), R.id.webView },
				{ new Intent(c, WebCategoryActivity.class).putExtra("URL", UrlParserUtil.webCategoryUrl(LIB))
						.putExtra("MAIN_URL", LIB).putExtra("TITLE", "Lib"), R.id.linear_actionbar },
				{ new Intent(c, CategoryActivity.class).putExtra("URL", UrlParserUtil.categoryUrl(LIB))
						.putExtra("MAIN_URL", LIB).putExtra("TITLE", "Lib"), R.id.linear_actionbar },
				{ new Intent(c, DetailCategoryListActivity.class).putExtra("URL", UrlParserUtil.searchUrl(LIB, "a"))
						.putExtra("MAIN_URL", LIB).putExtra("TITLE", "Lib").putExtra("SUB_TITLE", "a"), R.id.listView },
				{ new Intent(c, DetailCategoryActivity.class).putExtra("DETAIL_URL", UrlParserUtil.detailUrl(c, LIB, "B1"))
						.putExtra("MAIN_URL", LIB).putExtra("TITLE", "").putExtra("SUB_TITLE", "").putExtra("COUNT", "")
						.putExtra("TYPE", "LIST").putExtra("TAG_NAME", "html"), R.id.linear_actionbar },
				{ new Intent(c, LibraryActivity.class), R.id.linear_actionbar },
				{ new Intent(c, LibraryAccountSettingActivity.class), R.id.linear_actionbar },
				{ new Intent(c, LibrarySettingActivity.class), R.id.linear_actionbar },
				{ new Intent(c, BridalorSettingActivity.class), R.id.linear_actionbar },
				{ new Intent(c, MyFileAddActivity.class), R.id.book_list },
				{ AbookaBookList_Activity.getIntentMaker(c, 0, "All", 1, 1), R.id.gnb_prev_btn },
				{ AbookaBookGroup_Activity.getIntentMaker(c, 0, 1, 1), R.id.gnb_prev_btn },
				{ new Intent(c, AbookaLocalFileList_Activity.class), R.id.book_list },
				{ new Intent(c, AbookaImportEbook_Activity.class).putExtra("PATH", folder.getRoot() + "/book.epub"), android.R.id.content },
				{ new Intent(c, AbookaLibraryOnline_Activity.class), R.id.webview },
				{ new Intent(c, AbookaSetting_Activity.class), R.id.version_text },
				{ new Intent(c, AbookaSettingInfo_Activity.class), R.id.webview },
				{ new Intent(c, AbookaSettingLibrary_Activity.class), R.id.webview },
				{ AbookaPhotoBookViewer_Activity.getIntentMaker(c, 1), R.id.curViewer },
				{ new Intent(c, AbookaEpubViewerImageActivity.class).putExtra("PATH", image.getPath()), R.id.imageViewer },
				{ new Intent(c, AbookaEpubViewerVideoActivity.class).putExtra("PATH", folder.getRoot() + "/clip.mp4"), R.id.abookalib_videoview },
		};
		for (Object[] screen : screens) {
			Intent intent = (Intent) screen[0];
			@SuppressWarnings("unchecked")
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
			// Runs the work posted during setup before the view is checked.
			shadowOf(Looper.getMainLooper()).idle();
			View key = activity.findViewById((Integer) screen[1]);
			// isShown needs the view and all its parents to be visible and attached.
			assertTrue(cls.getSimpleName(), key != null && key.isShown());
			// An activity that finishes itself, for instance over a missing extra, fails here.
			assertFalse(cls.getSimpleName(), activity.isFinishing());
		}
	}
}
