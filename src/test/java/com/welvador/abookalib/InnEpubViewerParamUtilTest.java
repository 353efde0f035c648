/*
 * Checks that the viewer's state object survives serialization to Base64 text and back through the
 * util class, that a version 1000 object has its text size index changed into a font size exactly
 * once, and that per-spine page counts add up to a "current/total" page string. All three tests
 * build the object with createNewObject and the Robolectric application context. They then either
 * read it back through createNewObjectFromBase64 or work on it in place through the Paging
 * helpers.
 */
package com.welvador.abookalib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.welvador.abookalib.util.SerializationUtil;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The viewer's state travels as Base64 text (the shelf database keeps it): it must come back
 * whole, and a version 1000 object must be migrated to 1001 once.
 */
@RunWith(RobolectricTestRunner.class)
public class InnEpubViewerParamUtilTest {

	/**
	 * Robolectric's application context, which both createNewObject and the version 1000 size
	 * table lookup take.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void paramRoundTripsThroughBase64() throws Exception {
		InnEpubViewerParam param = InnEpubViewerParamUtil.createNewObject(context, "C100", "/books/C100/", "NONE");
		// Both overloads are set so that the round trip can show the spine index (3) and the CFI
		// string are kept as two separate values.
		InnEpubViewerParamUtil.setLastReadCfi(param, 3);
		InnEpubViewerParamUtil.setLastReadCfi(param, "epubcfi(/6/8!/4/2/1:0)");
		int bookmarkId = InnEpubViewerParamUtil.addBookMark(param, 3, "epubcfi(/6/8!/4/2)", "head line", new Date());
		int memoId = InnEpubViewerParamUtil.addMemo(param, 3, "epubcfi(/6/8!/4/2/1:0)", "epubcfi(/6/8!/4/2/1:5)", "Hello", "note", new Date());
		// The memo is looked up by its id after the round trip, so a bookmark and a memo must not
		// share an id.
		assertTrue(bookmarkId != memoId);

		String text = SerializationUtil.serialize(param);
		// serialize gives the Base64 text a caller would store, and createNewObjectFromBase64
		// turns it back into an object.
		InnEpubViewerParam back = InnEpubViewerParamUtil.createNewObjectFromBase64(context, text);

		assertEquals(1001, back.version);
		assertEquals("C100", back.contentInfo.contentId);
		assertEquals("/books/C100/", back.contentInfo.contentRootPath);
		assertEquals(3, InnEpubViewerParamUtil.getLastReadSpineIndex(back));
		assertEquals("epubcfi(/6/8!/4/2/1:0)", InnEpubViewerParamUtil.getLastReadCfi(back));
		// The object was created at version 1001, so reading it back leaves the text size index
		// unchanged.
		assertEquals(param.viewOptionInfo.textSizeIndex, back.viewOptionInfo.textSizeIndex);
		assertEquals(1, back.contentInfo.arrBookmarkInfo.size());
		assertEquals("epubcfi(/6/8!/4/2)", back.contentInfo.arrBookmarkInfo.get(0).cfi);
		assertEquals("note", InnEpubViewerParamInternalUtil.Highlight.getHighlightData(back, memoId).memo);
		assertTrue(InnEpubViewerParamInternalUtil.isValidateData(back));
	}

	@Test
	public void version1000TextSizeIndexBecomesFontSizeOnce() throws Exception {
		InnEpubViewerParam old = InnEpubViewerParamUtil.createNewObject(context, "C1", "/b/", "NONE");
		// Setting version 1000 and index 2 by hand makes this object look like one stored in the
		// older format.
		old.version = 1000;
		old.viewOptionInfo.textSizeIndex = 2;
		// position 2 of the dpi size table (22 or 32), not the position itself
		int expected = InnEpubViewerParam_Config.getTextSizeForVERSION_1000(context, 2);
		assertTrue(expected == 22 || expected == 32);

		InnEpubViewerParam migrated = InnEpubViewerParamUtil.createNewObjectFromBase64(context, SerializationUtil.serialize(old));
		assertEquals(1001, migrated.version);
		// After migration the field holds the font size taken from the table, not the position 2.
		assertEquals(expected, migrated.viewOptionInfo.textSizeIndex);

		// stored again, it is already 1001 and keeps its font size
		InnEpubViewerParam again = InnEpubViewerParamUtil.createNewObjectFromBase64(context, SerializationUtil.serialize(migrated));
		// Migration runs only on version 1000, so a second read keeps the font size instead of
		// using it as a table position.
		assertEquals(expected, again.viewOptionInfo.textSizeIndex);
	}

	@Test
	public void pagingInfoSumsSpinesUnderTheLayoutKey() {
		InnEpubViewerParam param = InnEpubViewerParamUtil.createNewObject(context, "C1", "/b/", "NONE");
		// The key is built from the current layout options, and page counts are stored under it.
		String key = InnEpubViewerParamInternalUtil.Paging.getKeyString(param);
		// the web view key is split on ':' and needs exactly three of them here
		assertEquals(4, key.split(":", -1).length);

		// Creates room for three spines under this key, each with no count yet.
		InnEpubViewerParamInternalUtil.Paging.insertPageInfo(param, key, 3);
		InnEpubViewerParamInternalUtil.Paging.updatePageCount(param, key, 0, 10);
		InnEpubViewerParamInternalUtil.Paging.updatePageCount(param, key, 1, 5);
		// The spine id is a string holding the spine index, and the page number counts within that
		// spine.
		param.contentInfo.lastReadSpineId = "1";
		param.contentInfo.lastReadPageNo = 2;
		// a spine still uncounted: no page info yet
		assertEquals(2, InnEpubViewerParamInternalUtil.Paging.getNotUpdatedSpineIndex(param, key));
		assertEquals("", InnEpubViewerParamUtil.getPagingInfo(param));

		InnEpubViewerParamInternalUtil.Paging.updatePageCount(param, key, 2, 7);
		// Total is 10 + 5 + 7 = 22, and the current page is spine 0's 10 pages plus page 2 of
		// spine 1, which is 12.
		assertEquals("12/22", InnEpubViewerParamUtil.getPagingInfo(param));
		// Spine 0 covers pages 1–10, spine 1 covers 11–15 and spine 2 covers 16–22, so page 12
		// maps to 1 and page 16 maps to 2.
		assertEquals(1, InnEpubViewerParamInternalUtil.Paging.getSpineIndexFromPageNo(param, key, 12));
		assertEquals(2, InnEpubViewerParamInternalUtil.Paging.getSpineIndexFromPageNo(param, key, 16));

		// a layout option change makes a new key, with no counts under it
		param.viewOptionInfo.textLineSizeIndex = 3;
		// The line size index is part of the key, so the counts made under the old key do not
		// apply to this one.
		String other = InnEpubViewerParamInternalUtil.Paging.getKeyString(param);
		assertTrue(!other.equals(key));
		assertTrue(!InnEpubViewerParamInternalUtil.Paging.isExistPageInfo(param, other));
	}
}
