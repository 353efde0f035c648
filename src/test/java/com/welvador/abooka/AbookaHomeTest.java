/*
 * Adds rows straight into the shelf database, builds the main activity, and checks what the home
 * screen shows and which activity each link starts. The splash work runs on a background thread,
 * so the test polls in real time and idles the main looper to deliver the hide. The last test
 * passes an ACTIVITY_NAME extra and checks which book and viewer the home screen forwards to.
 */
package com.welvador.abooka;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import com.welvador.abooka.dao.AbookaSQLiteView_ContentBizRow;

import java.util.Date;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The home screen: splash, the grid of the newest books, its links, and "open the book just
 * imported".
 */
@RunWith(RobolectricTestRunner.class)
public class AbookaHomeTest extends AbookaDbCase {

	/**
	 * Fixes the storage path at "/books", so the tests only choose title, type and end date.
	 */
	static int addBook(Context context, String title, String type, Date endDate) throws Exception {
		return AbookaTestBooks.addBook(context, title, type, "/books", endDate);
	}

	@Test
	public void homeShowsSplashThenNewestBooksAndLinksToEachScreen() throws Exception {
		// The books are added oldest first, so "New" is the newest and should lead the grid.
		addBook(context, "Oldest", "EPUB", new Date());
		addBook(context, "Old", "EPUB", new Date());
		addBook(context, "Middle", "ZIP", new Date());
		addBook(context, "New", "ZIP", new Date());

		ActivityController<AbookaMain_Activity> controller = Robolectric.buildActivity(AbookaMain_Activity.class,
				new Intent(Intent.ACTION_MAIN));
		// setup() takes the activity through create, start and resume, which starts the splash
		// task.
		AbookaMain_Activity home = controller.setup().get();
		// The splash task sleeps its second on a background thread, then hides (GONE) the splash.
		for (int i = 0; i < 50 && home.findViewById(R.id.splash_layout).getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(View.GONE, home.findViewById(R.id.splash_layout).getVisibility());

		GridView grid = (GridView) home.findViewById(R.id.new_book_grid);
		// As many books as fit across the grid: 320 px wide, 86 dp a cover at density 1, so 3.
		home.onWindowFocusChanged(true);
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(context).getInt("ABOOKA_HOME_MAX_CNT", -1));
		assertEquals(3, grid.getAdapter().getCount());
		assertEquals("New", ((AbookaSQLiteView_ContentBizRow) ((HashMap<?, ?>) grid.getAdapter().getItem(0)).get("row")).cm_title);

		home.findViewById(R.id.book_list_link).performClick();
		assertEquals(AbookaBookList_Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.book_group_link).performClick();
		assertEquals(AbookaBookGroup_Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.library_link).performClick();
		assertEquals(AbookaLibraryOnline_Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		home.findViewById(R.id.setting_link).performClick();
		assertEquals(AbookaSetting_Activity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// The menu's library entry comes back through the home screen and opens the purchase list.
		home.findViewById(R.id.gnb_menu_navi_library_btn).performClick();
		// The intent started by the menu button is delivered back through newIntent and setIntent.
		// A pause and resume then make the home screen read it and forward to the library with
		// BUYLIST.
		Intent back = shadowOf(home).getNextStartedActivity();
		controller.newIntent(back);
		home.setIntent(back);
		controller.pause().resume();
		Intent library = shadowOf(home).getNextStartedActivity();
		assertEquals(AbookaLibraryOnline_Activity.class.getName(), library.getComponent().getClassName());
		assertEquals("BUYLIST", library.getStringExtra("ACTIVITY_SUBMENU_NAME"));
	}

	@Test
	public void openLastRegisteredOpensTheBookImportedLast() throws Exception {
		// About ten years ahead: 1000L * 3600 * 24 * 3650 = 315,360,000,000 ms. The long literal
		// keeps the product out of int range, where it would overflow.
		Date farEnd = new Date(System.currentTimeMillis() + 1000L * 3600 * 24 * 3650);
		addBook(context, "Kept long", "ZIP", farEnd);
		// The earlier book has the later end date, yet the one added last must open, in the photo
		// book viewer since it is a ZIP.
		int last = addBook(context, "Just imported", "ZIP", new Date());

		Intent intent = new Intent(context, AbookaMain_Activity.class).putExtra("ACTIVITY_NAME", "OPEN_LAST_REGIST_EBOOK");
		AbookaMain_Activity home = Robolectric.buildActivity(AbookaMain_Activity.class, intent).setup().get();
		Intent viewer = shadowOf(home).getNextStartedActivity();
		assertEquals(AbookaPhotoBookViewer_Activity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(last, viewer.getIntExtra("CONTENT_ID", -1));
	}
}
