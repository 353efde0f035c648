/*
 * Drives the group screen through its dialogs the way a user would. A long press on a row opens
 * AbookaGroupMenu_Dialog, each button opens the next dialog, and the helpers fetch that dialog as
 * ShadowDialog's latest and fill its public fields. Results are read back from toasts and from the
 * list adapter, whose items are maps holding an AbookaSQLiteView_ContentBizRow under "row". JUnit
 * runs AbookaDbCase's @Before first, so the database is fresh before setUp builds the activity.
 */
package com.welvador.abooka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.welvador.abooka.dao.AbookaSQLiteChange_ContentMasterBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBiz;
import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The group screen and its dialogs: create, rename, lock, open, unlock and delete a group.
 */
@RunWith(RobolectricTestRunner.class)
public class AbookaGroupTest extends AbookaDbCase {
	private AbookaBookGroup_Activity groups;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		groups = Robolectric.buildActivity(AbookaBookGroup_Activity.class,
				AbookaBookGroup_Activity.getIntentMaker(context, 0, 1, 1)).setup().get();
		list = (ListView) groups.findViewById(R.id.book_list);
	}

	/**
	 * A linear search by title that returns null when no group has that title, which is how
	 * renames and deletes are confirmed.
	 */
	private AbookaSQLiteView_ContentBizRow group(String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			AbookaSQLiteView_ContentBizRow row = (AbookaSQLiteView_ContentBizRow) ((HashMap<?, ?>) list.getAdapter().getItem(i)).get("row");
			if (row.sm_storageTitle.equals(title)) return row;
		}
		return null;
	}

	/**
	 * Uses the same scan as group() but returns the adapter index, or -1 if the title is absent.
	 */
	private int position(String title) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((AbookaSQLiteView_ContentBizRow) ((HashMap<?, ?>) list.getAdapter().getItem(i)).get("row")).sm_storageTitle.equals(title)) return i;
		}
		return -1;
	}

	/** Long-presses the group and returns its menu. */
	private AbookaGroupMenu_Dialog menu(String title) {
		// getView builds a new row view for the position, so the press works even before the
		// ListView has laid out its children.
		list.getAdapter().getView(position(title), null, list).findViewById(R.id.root_list).performLongClick();
		return (AbookaGroupMenu_Dialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Only ui_pwd_re_value is filled, which is enough for the open and unlock prompts in these
	 * tests. Locking fills both fields itself.
	 */
	private void enterPassword(String pwd) {
		AbookaGroupEditPassword_Dialog dialog = (AbookaGroupEditPassword_Dialog) ShadowDialog.getLatestDialog();
		dialog.ui_pwd_re_value.setText(pwd);
		dialog.ui_ok_btn.performClick();
	}

	private void createGroup(String title) {
		// The new button opens the edit dialog, and its OK creates the group under the entered
		// title.
		groups.findViewById(R.id.edit_new_btn).performClick();
		AbookaGroupEdit_Dialog edit = (AbookaGroupEdit_Dialog) ShadowDialog.getLatestDialog();
		edit.ui_edit_value.setText(title);
		edit.ui_ok_btn.performClick();
	}

	@Test
	public void createRenameLockOpenAndUnlock() throws Exception {
		createGroup("Travel");
		assertEquals("그룹을 생성하였습니다.", ShadowToast.getTextOfLatestToast());

		menu("Travel").ui_group_name_change_btn.performClick();
		AbookaGroupEdit_Dialog edit = (AbookaGroupEdit_Dialog) ShadowDialog.getLatestDialog();
		edit.ui_edit_value.setText("Trips");
		edit.ui_ok_btn.performClick();
		assertNull(group("Travel"));

		// Locking takes the password twice, and both entries are "1234" here.
		menu("Trips").ui_group_password_enable_btn.performClick();
		AbookaGroupEditPassword_Dialog lock = (AbookaGroupEditPassword_Dialog) ShadowDialog.getLatestDialog();
		lock.ui_pwd_value.setText("1234");
		lock.ui_pwd_re_value.setText("1234");
		lock.ui_ok_btn.performClick();
		// The id is captured so it can be compared with the GROUP_ID extra of the opened book
		// list.
		int id = group("Trips").sm_storageId;

		// Opening the locked group asks for the password; a wrong one opens nothing.
		list.getAdapter().getView(position("Trips"), null, list).findViewById(R.id.root_list).performClick();
		enterPassword("9999");
		assertEquals("비밀번호가 다릅니다.", ShadowToast.getTextOfLatestToast());
		// A wrong password must start no activity, so the next started activity is still null.
		assertNull(shadowOf(groups).getNextStartedActivity());
		enterPassword("1234");
		Intent opened = shadowOf(groups).getNextStartedActivity();
		assertEquals(AbookaBookList_Activity.class.getName(), opened.getComponent().getClassName());
		assertEquals(id, opened.getIntExtra("GROUP_ID", -1));

		// Unlocking also asks for the password. After the wrong "0000" the stored password is
		// still set, and only "1234" clears it to "".
		menu("Trips").ui_group_password_disable_btn.performClick();
		enterPassword("0000");
		assertEquals("비밀번호가 다릅니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(false, group("Trips").sm_storagePassword.equals(""));
		enterPassword("1234");
		assertEquals("", group("Trips").sm_storagePassword);
	}

	@Test
	public void longPressOnARowOnlyOpensItsMenu() throws Exception {
		// Idling first lets the ListView lay out its children, so getChildAt(0) is not null.
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(0).findViewById(R.id.root_list);
		long down = SystemClock.uptimeMillis();
		// The row is held for one second of main looper time, longer than the long-press timeout,
		// before the up event. The menu must appear and no activity may start, so the release is
		// not also treated as a tap.
		row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		row.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowDialog.getLatestDialog() instanceof AbookaGroupMenu_Dialog);
		assertNull(shadowOf(groups).getNextStartedActivity());
	}

	@Test
	public void deletedGroupsBooksGoBackToTheDefaultGroup() throws Exception {
		int book = AbookaTestBooks.addBook(context, "Kept", "EPUB", "/books", new Date());
		createGroup("Travel");
		// Moves the book from group 0 into Travel, so deleting Travel has a book to hand back.
		AbookaSQLiteChange_ContentMasterBiz.UpdateContentChangeStorage(helper, book, 0, group("Travel").sm_storageId);

		menu("Travel").ui_group_del_btn.performClick();
		assertEquals("그룹을 삭제하였습니다.", ShadowToast.getTextOfLatestToast());
		assertNull(group("Travel"));
		// After the delete, the book's storage id is 0 again and the default group counts one
		// book.
		assertEquals(0, AbookaSQLiteView_ContentBiz.getInfo(helper, book).cm_storageId);
		assertEquals(1, group("기본 책장").sm_contentCount);
		// The books of group 0, ordered by title ascending; "Kept" is the only one.
		ArrayList<AbookaSQLiteView_ContentBizRow> shelf = AbookaSQLiteView_ContentBiz.getContentList(helper, 0, "CM.CM_TITLE", "ASC");
		assertEquals("Kept", shelf.get(0).cm_title);

		// The default group itself stays.
		menu("기본 책장").ui_group_del_btn.performClick();
		assertEquals("기본 그룹은 삭제할 수 없습니다.", ShadowToast.getTextOfLatestToast());
	}
}
