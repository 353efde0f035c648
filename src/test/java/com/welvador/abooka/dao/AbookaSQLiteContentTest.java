/*
 * Checks, against a Robolectric database opened through AbookaSQLiteManager, that the shelf's five
 * master tables exist, and that rows written by the local-import and DRM-import inserts come back
 * through both getInfo lookups. One lookup takes a seller and book code and returns a map keyed by
 * column name; the other takes a content id and returns a row object. Each test takes its content
 * id from getUniqueKey before it inserts. The last test shows that the seller/code lookup matches
 * both values exactly and reads quoted input as a value.
 */
package com.welvador.abooka.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvador.common.dao.InnSQLiteOpenHelper;

import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The bookshelf database: its tables, and a content row written by the import's insert and read
 * back by the lookups the shelves and the store use.
 */
@RunWith(RobolectricTestRunner.class)
public class AbookaSQLiteContentTest {

	private Context context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// The helper is held statically; each test starts from its own database.
		AbookaSQLiteManager.uninitHelpers();
	}

	@Test
	public void createsTablesAndReadsBackAnInsertedContentRow() throws Exception {
		InnSQLiteOpenHelper helper = AbookaSQLiteManager.getHelper(context);

		// The id comes from the unique-key table, so it also exercises that table's creation.
		int contentId = AbookaSQLiteChange_UniqueKeyMasterBiz.getUniqueKey(helper);
		long rtn = AbookaSQLiteChange_ContentMasterBiz.InsertContent_LocalImportBook(helper, contentId, "uuid-1", "EPUB",
				"/books/1.epub", "NONE", "작은 책", "Test Press", "Kim", "", "localFile", "B001",
				0, 0, 0, 0, 0, 0, 0, 0, 0, "", new Date());
		// The test treats any negative return from the insert as a failed write.
		assertTrue(rtn >= 0);

		SQLiteDatabase db = helper.getReadableDatabase();
		// sqlite_master lists every table. Each name is followed by a space, so contains(table + "
		// ") does not accept a longer name that merely begins with the expected one.
		Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
		StringBuilder tables = new StringBuilder();
		while (c.moveToNext()) tables.append(c.getString(0)).append(' ');
		c.close();
		for (String table : new String[] {"STORAGE_MASTER", "CONTENT_MASTER", "UNIQUE_KEY_MASTER", "LIBRARY_MASTER", "BOOKGROUP_MASTER"}) {
			assertTrue(table + " in " + tables, tables.toString().contains(table + " "));
		}

		// The map holds every value as a string, so the integer id is compared through
		// String.valueOf.
		HashMap<String, String> hm = AbookaSQLiteView_ContentBiz.getInfo(helper, "localFile", "B001");
		assertNotNull(hm);
		assertEquals(String.valueOf(contentId), hm.get("CM_CONTENT_ID"));
		assertEquals("작은 책", hm.get("CM_TITLE"));
		assertEquals("Kim", hm.get("CM_WRITER"));
		assertEquals("/books/1.epub", hm.get("CM_ORG_FILE_FULL_PATH"));

		// The id lookup returns a typed row whose fields use the cm_ names, for example cm_drmType
		// and cm_libCd.
		AbookaSQLiteView_ContentBizRow row = AbookaSQLiteView_ContentBiz.getInfo(helper, contentId);
		assertNotNull(row);
		assertEquals("NONE", row.cm_drmType);
		assertEquals("B001", row.cm_libCd);
	}

	@Test
	public void textWithABackslashIsStoredAsGiven() throws Exception {
		InnSQLiteOpenHelper helper = AbookaSQLiteManager.getHelper(context);
		int contentId = AbookaSQLiteChange_UniqueKeyMasterBiz.getUniqueKey(helper);
		AbookaSQLiteChange_ContentMasterBiz.InsertContent_LocalImportBook(helper, contentId, "uuid-3", "EPUB",
				"/books/3.epub", "NONE", "Tom\\Jerry's", "", "", "", "localFile", "B003",
				0, 0, 0, 0, 0, 0, 0, 0, 0, "", new Date());

		// The Java literal is the text Tom\Jerry's, with one backslash and one apostrophe, and it
		// must come back unchanged.
		assertEquals("Tom\\Jerry's", AbookaSQLiteView_ContentBiz.getInfo(helper, contentId).cm_title);
	}

	@Test
	public void storeLookupMatchesBothSellerAndBookCode() throws Exception {
		InnSQLiteOpenHelper helper = AbookaSQLiteManager.getHelper(context);
		int contentId = AbookaSQLiteChange_UniqueKeyMasterBiz.getUniqueKey(helper);
		// The DRM import receives the seller "SP1" and the book code "P9" as separate arguments.
		// These are the two values the store lookup below matches on.
		AbookaSQLiteChange_ContentMasterBiz.InsertContent_InnoDrmImportBook(helper, contentId, "SP1_P9", "EPUB",
				"/books/2.EPUB", "OM", "산 책", "", "", "", "", "LICENSE", "", "SP1", "P9",
				0, 0, 0, 0, 0, 0, 0, 0, 0, "", new Date());

		// A match needs both values; a wrong code or a wrong seller gives null.
		assertNotNull(AbookaSQLiteView_ContentBiz.getInfo(helper, "SP1", "P9"));
		assertNull(AbookaSQLiteView_ContentBiz.getInfo(helper, "SP1", "P8"));
		assertNull(AbookaSQLiteView_ContentBiz.getInfo(helper, "SP2", "P9"));
		// A value with a quote is matched, not taken as SQL.
		assertNull(AbookaSQLiteView_ContentBiz.getInfo(helper, "SP1' OR '1'='1", "P9"));
	}
}
