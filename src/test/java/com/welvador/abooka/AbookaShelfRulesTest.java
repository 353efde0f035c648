/*
 * Tests the content queries behind the shelf screens directly against the database helper provided
 * by AbookaDbCase. Books and groups are created through the change classes and read back through
 * AbookaSQLiteView_ContentBiz and the library list query. The move calls take a content id
 * followed by source and target group ids.
 */
package com.welvador.abooka;

import static org.junit.Assert.assertEquals;

import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_LibraryMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_LibraryMasterBiz.DBT_LIBRARY_MASTER;
import com.welvador.abooka.dao.AbookaSQLiteChange_StorageMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteChange_UniqueKeyMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The queries the shelf screens rest on: locked groups, group counts on a move, and the
 * library list's order.
 */
@RunWith(RobolectricTestRunner.class)
public class AbookaShelfRulesTest extends AbookaDbCase {

	/**
	 * Each book is EPUB in /books and dated now, so only the title differs between books.
	 */
	private int addBook(String title) throws Exception {
		return AbookaTestBooks.addBook(context, title, "EPUB", "/books", new Date());
	}

	private int count(int group) throws Exception {
		// Reads the content count from the first row getGroupList returns for the given group id.
		return AbookaSQLiteView_ContentBiz.getGroupList(helper, group, "SM.SM_STORAGE_ID", "ASC").get(0).sm_contentCount;
	}

	@Test
	public void booksOfALockedGroupStayOffHomeAndTheWholeShelf() throws Exception {
		addBook("Open");
		int hidden = addBook("Hidden");
		int group = AbookaSQLiteChange_UniqueKeyMasterBiz.getUniqueKey(helper);
		AbookaSQLiteChange_StorageMasterBiz.InsertStorage(helper, group, "Private");
		// Moves the book from group 0 to the new group. The two counts checked next show each
		// group holding one book before the lock.
		AbookaSQLiteChange_ContentMasterBiz.UpdateContentChangeStorage(helper, hidden, 0, group);
		assertEquals(1, count(0));
		assertEquals(1, count(group));
		// Setting a password locks the group. The home and whole-shelf queries below must then
		// leave its book out, while the group's own list still returns it.
		AbookaSQLiteChange_StorageMasterBiz.UpdatePassword(helper, group, "locked");

		ArrayList<AbookaSQLiteView_ContentBizRow> home = AbookaSQLiteView_ContentBiz.getNewContents_ForHome(helper, 10);
		assertEquals(1, home.size());
		assertEquals("Open", home.get(0).cm_title);
		ArrayList<AbookaSQLiteView_ContentBizRow> shelf = AbookaSQLiteView_ContentBiz.getContentList(helper, 0, "CM.CM_TITLE", "ASC");
		assertEquals(1, shelf.size());
		assertEquals("Hidden", AbookaSQLiteView_ContentBiz.getContentList(helper, group, "CM.CM_TITLE", "ASC").get(0).cm_title);
	}

	@Test
	public void moveFromAGroupTheBookIsNotInLeavesTheCounts() throws Exception {
		int book = addBook("Stays");
		int group = AbookaSQLiteChange_UniqueKeyMasterBiz.getUniqueKey(helper);
		AbookaSQLiteChange_StorageMasterBiz.InsertStorage(helper, group, "Other");
		// The move names a source group the book was never in. Whether the call throws or not, the
		// book's group and both counts must stay unchanged.
		try {
			AbookaSQLiteChange_ContentMasterBiz.UpdateContentChangeStorage(helper, book, group, 0);
		} catch (Exception refused) {
		}
		assertEquals(0, AbookaSQLiteView_ContentBiz.getInfo(helper, book).cm_storageId);
		assertEquals(1, count(0));
		assertEquals(0, count(group));
	}

	@Test
	public void libraryListPutsHangulBeforeLatinBeforeOthers() throws Exception {
		// The titles are inserted digit first, then Latin, then Hangul, the reverse of the
		// expected order, so the order must come from selectLibrary and not from insertion.
		String[] titles = { "7 Library", "Alpha Library", "가람 도서관" };
		for (int i = 0; i < titles.length; i++) {
			HashMap<String, String> lib = new HashMap<String, String>();
			lib.put(DBT_LIBRARY_MASTER.LM_DOMAIN, "lib" + i + ".example");
			lib.put(DBT_LIBRARY_MASTER.LM_TITLE, titles[i]);
			lib.put(DBT_LIBRARY_MASTER.LM_LIBRARY_ID, String.valueOf(i));
			AbookaSQLiteChange_LibraryMasterBiz.insertLibrary(helper, null, lib);
		}
		ArrayList<HashMap<String, String>> list = AbookaSQLiteChange_LibraryMasterBiz.selectLibrary(helper);
		assertEquals("가람 도서관", list.get(0).get(DBT_LIBRARY_MASTER.LM_TITLE));
		assertEquals("Alpha Library", list.get(1).get(DBT_LIBRARY_MASTER.LM_TITLE));
		assertEquals("7 Library", list.get(2).get(DBT_LIBRARY_MASTER.LM_TITLE));
	}
}
