/*
 * Puts an EPUB into a "books" folder on external storage, then walks from the home screen to the
 * file list and taps the folder and then the file. The import registers the file under
 * "localFile", keyed by its name without the extension. AsyncTask work is routed through
 * AbookaTestBooks.NOW, so the idle after each tap completes the folder change or the import.
 */
package com.welvador.abooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.welvador.abooka.dao.AbookaSQLiteManager;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;

import java.io.File;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * From the home screen to the device's file list: a folder opens, a tapped EPUB is imported and is
 * on the shelf with its title and author.
 */
@RunWith(RobolectricTestRunner.class)
public class AbookaImportLocalFileTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = AbookaTestBooks.freshApp();
		ShadowPausedAsyncTask.overrideExecutor(AbookaTestBooks.NOW);
	}

	/** Taps the row of the given name in the file list. */
	private void tap(AbookaLocalFileList_Activity list, String name) {
		// Matches rows by their "name" entry and clicks a freshly built row view, then idles so
		// the result is in place before the next step. If no row matches, it throws
		// AssertionError.
		ListView lv = (ListView)list.findViewById(R.id.book_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (name.equals(((HashMap<?, ?>)lv.getAdapter().getItem(i)).get("name"))) {
				lv.getAdapter().getView(i, null, lv).findViewById(R.id.root_list).performClick();
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError(name + " is not listed");
	}

	@Test
	public void fileListFromHomeImportsATappedEpub() throws Exception {
		// The folder is created under Robolectric's external storage, where the file list starts.
		File folder = new File(Environment.getExternalStorageDirectory(), "books");
		folder.mkdirs();
		AbookaTestBooks.makeEpub(folder, "small.epub", "기기의 책", "Han");

		AbookaMain_Activity home = Robolectric.buildActivity(AbookaMain_Activity.class).setup().get();
		home.findViewById(R.id.localfile_link).performClick();
		Intent next = Shadows.shadowOf(home).getNextStartedActivity();
		assertEquals(AbookaLocalFileList_Activity.class.getName(), next.getComponent().getClassName());
		AbookaLocalFileList_Activity list = Robolectric.buildActivity(AbookaLocalFileList_Activity.class, next).setup().get();

		tap(list, "books");
		tap(list, "small.epub");

		// The key "small" is the tapped file name without ".epub".
		HashMap<String, String> hm = AbookaSQLiteView_ContentBiz.getInfo(AbookaSQLiteManager.getHelper(context), "localFile", "small");
		assertNotNull(hm);
		assertEquals("기기의 책", hm.get("CM_TITLE"));
		assertEquals("Han", hm.get("CM_WRITER"));
	}
}
